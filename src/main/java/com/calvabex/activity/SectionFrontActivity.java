package com.calvabex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.ads.nativo.NativoAdManager;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.audio.MediaBrowserHelper;
import com.calvabex.database.ContentTable;
import com.calvabex.fragments.AboutFragment;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.AudioSectionFrontFragment;
import com.calvabex.fragments.HomePageFragment;
import com.calvabex.fragments.MoreFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SectionSelectorFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.UserConsentBottomSheetDialogFragment;
import com.calvabex.fragments.VideoChatFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.fragments.WebkitFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.model.SectionContentModel;
import com.calvabex.model.SectionContentViewModel;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.AppUpdateHelper;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.TabBarData;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.SybeMexLibraryInterface;

import java.util.ArrayList;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener,
        SectionHandler.OnSectionChangeListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnScrollChangeListener,
        SettingsPageFragment.OnSettingsMenuClosedListener, TimelineSettingsFragment.OnTimelineSettingsChangedListener,
        InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener,
        OnContentDisplayedListener, FullPageStateChangeListener,
        VideoPlayerStripFragment.VideoPlayerCloseListener, ZeamLocationDialogListener {

    public static final String NOTIFY_DOWNLOAD_COMPLETE = "DOWNLOAD_COMPLETE";
    public static final String NOTIFY_ALARM_STOP = "ALARM_FOREGROUND_STOP";
    public static final String NOTIFY_ALARM_PLAY = "ALARM_FOREGROUND_PLAY";
    private final int REQUEST_CODE_NOTIFICATION = 100;
    /**
     * Static, so the value is shared by every instance of this activity and survives its
     * recreation.
     */
    public static boolean refreshAudioDownloadStatus = false;

    private BottomNavigationView bottomNavigationView;
    private View header = null;
    private View playerView = null;
    private HomePageFragment homePageFragment;
    private SectionFrontFragment sectionFrontFragment;
    private MyHomeFragment myHomeSectionFragment;
    private VideoChatFragment videoChatFragment;
    public VideoPlayerStripFragment videoPlayerStripFragment;
    private AudioSectionFrontFragment audioSectionFrontFragment;
    private boolean launchedFromAudioPushNotification = false;
    private boolean isFullScreen = false;
    private FragmentContainerView sfListFragmentContainer, playerFragmentContainer;
    private SectionContentViewModel viewModel;
    private AppUpdateHelper mAppUpdater = null;
    private MediaBrowserHelper mMediaBrowserHelper = null;
    private MediaControllerCompat mMediaController = null;
    private int lastSavedIndex;
    private AlarmBroadcastReceiver alarmBroadcastReceiver = null;
    private int audioPlayerViewStubId = 0;
    private OnVideoPlayerCreatedListener onVideoPlayerCreatedListener;

    public int getLastSavedIndex() {
        return lastSavedIndex;
    }

    public int getCurrentNavIndex() {
        return currentNavIndex;
    }

    public ArrayList<TabBarData> getTabBarDataList() {
        return tabBarDataList;
    }

    int currentNavIndex = Constants.FIRST_TAB;
    ArrayList<TabBarData> tabBarDataList = new ArrayList<>();

    private final BroadcastReceiver audioDownloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ArrayList<ContentTable.ContentItem> contentItemList = SectionContentModel.getInstance().getContentList();
                String action = intent.getAction();

                if (NOTIFY_DOWNLOAD_COMPLETE.equals(action)) {
                    // The audio list reloads only when the first item of the current content has
                    // type 3. The static refresh flag is cleared only on that path.
                    if (contentItemList != null && !contentItemList.isEmpty() && contentItemList.get(0).getType() == 3) {
                        if (audioSectionFrontFragment != null) {
                            audioSectionFrontFragment.loadSectionContent();
                        }
                        refreshAudioDownloadStatus = false;
                    }

                    // A toast shows only when the broadcast carries extras. A null or empty
                    // toastMsg falls back to the download-cancel text.
                    if (intent.getExtras() != null) {
                        String toastMsg = intent.getExtras().getString("toastMsg");
                        if (toastMsg != null && !toastMsg.isEmpty()) {
                            Toast.makeText(SectionFrontActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SectionFrontActivity.this, R.string.download_cancel_text, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }
    };


    /**
     * Each menu item id is used directly as an index into tabBarDataList, so item ids must match
     * list positions (setUpDefaultTabs adds ids 0, 1 and 2 in list order). Returning false means
     * the bar does not mark the item itself; markTabAsSelected does that in the load paths.
     */
    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        if (currentNavIndex != item.getItemId()) {
            if (tabBarDataList.get(item.getItemId()).getSection_id() > 0) {
                SectionHandler.NewsSection selectedSection = SectionHandler.getSection(
                        tabBarDataList.get(item.getItemId()).getSection_id());
                if (selectedSection != null) {
                    loadSectionInTabBar(item.getItemId(), selectedSection, selectedSection);
                }
            } else if (tabBarDataList.get(item.getItemId()).getType() != null) {
                loadTabByType(tabBarDataList.get(item.getItemId()).getType(), item.getItemId());
            }
        } else {
            // Tapping the already selected tab reloads only a tab with no section id whose type is
            // home or "More"; other tabs ignore the repeat tap.
            if ((tabBarDataList.get(item.getItemId()).getSection_id() <= 0)
                    && ((tabBarDataList.get(item.getItemId()).getType().equalsIgnoreCase(Constants.TAB_TYPE_HOME)
                    || tabBarDataList.get(item.getItemId()).getType().equalsIgnoreCase("More")))) {
                loadTabByType(tabBarDataList.get(item.getItemId()).getType(), item.getItemId());
            }
        }
        // Throws if the menu item has no title.
        logTabViewedEvent(Objects.requireNonNull(item.getTitle()).toString());
        return false;
    };

    public boolean pipFlag = false;

    // Reloads the section content once the requested permissions have been answered
    private final ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // An empty result means nothing was answered, so nothing reloads. Any answer,
                // granted or denied, triggers a refresh: directly when the section list is
                // visible, otherwise through the view model's news section.
                if (!result.isEmpty()) {
                    viewModel.setIsSectionRefreshing(true);
                    if (sectionFrontFragment != null && sectionFrontFragment.isVisible()) {
                        loadSectionContent(true, -1);
                    } else {
                        viewModel.getNewsSection()
                                .observe(this, section -> viewModel.updateSectionContent(section, null, -1));
                    }
                }
            });


    /**
     * Returns early when the app has no about text. Otherwise it opens the settings fragment and
     * adds the about page on top of it in the same container.
     */
    public void showAboutFragment() {
        if (!Utils.isAboutTextAvailable(SectionFrontActivity.this)) {
            return;
        }
        showSettingsFragment(false, Constants.TAB_TYPE_SETTINGS, Utils.getMenuTabIndex(this));
        markTabAsSelected(Utils.getMenuTabIndex(this));

        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings").add(
                        FBAnalytics.Param.SETTINGS_ITEM, "About App")
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(FBAnalytics.Param.PLATFORM, this.getResources().getString(R.string.platform)).build());
        WhizGoogleAnalytics.logEvent("Settings", "Selection", "About App");
        getSupportFragmentManager().beginTransaction().add(R.id.sfListFragmentContainer,
                new AboutFragment(), "ABOUT_PAGE_FRAGMENT").commit();
    }

    private boolean showUserConsentDialog() {
        if (!UserPrefs.isUserConsentAccepted()) {
            String userConsentScreenData = AppConfig.getUserConsentScreen();
            if (!TextUtils.isEmpty(userConsentScreenData)) {
                try {
                    JSONObject userConsentScreenJOData = new JSONObject(userConsentScreenData);
                    String userConsentText = userConsentScreenJOData.optString("user_consent_text");
                    if (!TextUtils.isEmpty(userConsentText)) {
                        UserConsentBottomSheetDialogFragment userConsentBottomSheetDialogFragment = getUserConsentBottomSheetDialogFragment();
                        // DialogFragment.show() commits normally, and a normal commit throws after
                        // the state is saved, so that case adds the dialog with
                        // commitAllowingStateLoss instead.
                        if (getSupportFragmentManager().isStateSaved()) {
                            getSupportFragmentManager().beginTransaction().add(userConsentBottomSheetDialogFragment,
                                    UserConsentBottomSheetDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
                        } else {
                            userConsentBottomSheetDialogFragment.show(getSupportFragmentManager(),
                                    UserConsentBottomSheetDialogFragment.class.getSimpleName());
                        }
                        // True only when the consent dialog was really shown. Missing config,
                        // empty text or bad JSON all return false, so the other startup dialogs
                        // still get their turn.
                        return true;
                    }
                } catch (JSONException e) {
                    Log.w(getClass().getName(), e);
                }
            }
        }
        return false;
    }

    @NonNull
    private UserConsentBottomSheetDialogFragment getUserConsentBottomSheetDialogFragment() {
        UserConsentBottomSheetDialogFragment userConsentBottomSheetDialogFragment = new UserConsentBottomSheetDialogFragment();
        // Declining consent closes the activity. Accepting goes on to the push prompt and, for a
        // section of type 16, starts the video chat.
        userConsentBottomSheetDialogFragment.setUserConsentDialogEventListener(isConsentGiven -> {
            if (isConsentGiven) {
                showPushConfirmationDialog();
                SectionHandler.NewsSection section = SectionHandler.getCurrentSection();
                if (section != null && section.mSectionType == 16) {
                    if(videoChatFragment != null) {
                        videoChatFragment.playVideo();
                    }
                }
            } else {
                finish();
            }
        });
        // Not cancelable, so the user must accept or decline before using the app.
        userConsentBottomSheetDialogFragment.setCancelable(false);
        return userConsentBottomSheetDialogFragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initLiveTVFeedHandler();
        showAppStartAd();
        super.onCreate(savedInstanceState);
        Log.d("", "SectionFrontActivity::onCreate()");
        setPortraitOnlyOnPhone();
        EdgeToEdge.enable(this);
        mAppUpdater = new AppUpdateHelper();
        setContentView(R.layout.section_front);
        Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.section_front_container));

        playerFragmentContainer = findViewById(R.id.playerFragmentContainer);

        createPlaceHolderForMiniVideoPlayer();

        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.fade_out);
        viewModel = new ViewModelProvider(this).get(SectionContentViewModel.class);

        // The startup dialogs short-circuit, so at most one of consent, push or CCPA shows per
        // launch. The update check runs only when no dialog at all is shown, and geofencing only
        // when none of the first three is.
        new Handler().postDelayed(() -> {
            if (!showUserConsentDialog() && !showPushConfirmationDialog() && !showCCPAMessageDialog()) {
                if (!showDomainVerificationDialog()) {
                    mAppUpdater.checkForUpdate(this);
                }

                initGeofenceIfNeeded();
            }
        }, 1000);

        MFApp.onCreateDefaultActivity();
        startAnalytics();


        try {
            if (SybeMexLibraryInterface.getInstance() != null)
            SybeMexLibraryInterface.getInstance().onBeginStartup(this);
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }

        initChromeTabs();

        NativoAdManager.init();

        validateAuth0User();

        Utils.isWeatherApp();

        showSnackBarForAppLaunchSound();

        // Posted on the container view half a second later, after the placeholder from
        // createPlaceHolderForMiniVideoPlayer exists.
        findViewById(R.id.section_front_container).postDelayed(this::createMiniVideoPlayer, 500);

        setUpTabBarUi();
        // Shows the update toast each time the refresh state turns false.
        viewModel.isSectionRefreshing().observe(this, refreshing -> {
            if (!refreshing) {
                showToast(getResources().getString(R.string.data_update_msg));
            }
        });
        // Logs the first tab only after setUpTabBarUi has filled the list.
        if (tabBarDataList != null && !tabBarDataList.isEmpty()) {
            logTabViewedEvent(tabBarDataList.get(Constants.FIRST_TAB).getTitle());
        }

    }

    /**
     * The selector's expansion state lives in static fields that outlast the activity, so it is
     * reset each time the tab bar is built.
     */
    private void setUpTabBarUi(){
        //reset group expansion state for section selector fragment
        SectionSelectorFragment.lastOpenedGroupIndex = -1;
        SectionSelectorFragment.sectionsExpanded = true;
        SectionSelectorFragment.othersExpanded = true;

        bottomNavigationView = findViewById(R.id.navigation);
        // Cleared first so a rebuild does not add duplicate menu items.
        bottomNavigationView.getMenu().clear();

        tabBarDataList = Utils.parseTabBarData(this, bottomNavigationView);

        // With no parsed tabs, three default tabs are appended to the freshly assigned empty list,
        // giving positions 0 to 2.
        if (tabBarDataList.isEmpty()) {
            setUpDefaultTabs();
        }

        bottomNavigationView.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        Utils.setIconTextColorTint(this, bottomNavigationView);
        TextView paperName = findViewById(R.id.textPaperName);
        paperName.setText(AppConfig.getPaperName());
    }

    public void setUpDefaultTabs(){
        TabBarData homeTab = Utils.getTabBarInfo(this, getString(R.string.menu_home), getString(R.string.menu_home), 0, "house");
        homeTab.setSection(getString(R.string.menu_section));
        // With a default section, the home tab takes the section-id path in the item listener
        // instead of the type path.
        if (SectionHandler.getDefaultSection()!= null) {
            homeTab.setSection_id(SectionHandler.getDefaultSection().mSectionId);
        }
        tabBarDataList.add(homeTab);

        tabBarDataList.add(Utils.getTabBarInfo(this, getString(R.string.menu_text), getString(R.string.menu_sections),  1, ""));
        tabBarDataList.add(Utils.getTabBarInfo(this, getString(R.string.menu_settings), getString(R.string.menu_settings), 2, ""));

        bottomNavigationView.getMenu().add(Menu.NONE, 0, Menu.NONE,
                tabBarDataList.get(0).getTitle()).setIcon(tabBarDataList.get(0).getDrawable());
        bottomNavigationView.getMenu().add(Menu.NONE, 1, Menu.NONE,
                tabBarDataList.get(1).getTitle()).setIcon(tabBarDataList.get(1).getDrawable());
        bottomNavigationView.getMenu().add(Menu.NONE, 2, Menu.NONE,
                tabBarDataList.get(2).getTitle()).setIcon(tabBarDataList.get(2).getDrawable());
    }

    /**
     * commitNow, so the web fragment is gone before loadTabByType starts its own transactions. Any
     * failure is only printed.
     */
    public void removeWebKitFragment() {

        try{
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
            if (fragment instanceof WebkitFragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An unrecognised tab type changes nothing here, but the audio player stub is still updated
     * for the index.
     */
    public void loadTabByType(String tabType, int index) {
        removeWebKitFragment();
        if (tabType.equalsIgnoreCase(Constants.TAB_TYPE_MENU)
                || tabType.equalsIgnoreCase(Constants.TAB_TYPE_SETTINGS)
                || tabType.equalsIgnoreCase(Constants.TAB_TYPE_SEARCH)
                || tabType.equalsIgnoreCase(Constants.TAB_TYPE_SAVED)) {
            pauseWebkitMedia();
            hideSubSectionsView();
            showSettingsFragment(false, tabType, index);
            markTabAsSelected(index);
            setMiniPlayerVisibility(View.GONE, 0);
            hideAdhesionAdLayout();

        } else if (tabType.equalsIgnoreCase(Constants.TAB_TYPE_HOME)) {
            onSettingsMenuClosed();
            hideSubSectionsView();
            setHeaderAppIcon();
            showMyHomeFragment();
            markTabAsSelected(index);
        } else if(tabType.equalsIgnoreCase(getString(R.string.more))){
            openMoreFragment();
            markTabAsSelected(index);
            hideAdhesionAdLayout();
        }
        showAudioPlayerViewStub(index);
    }

    public void openMoreFragment() {
        // Does nothing when the More menu is empty.
        if (!Utils.getMoreScreenMenu(this).isEmpty()) {
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sectionName)).setText(getString(R.string.more));
            setHeaderButtons();
            MoreFragment moreFragment = new MoreFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sfHomePageFragmentContainer, moreFragment)
                    .commitNow();
            showHeader();
            // Always marks the fifth tab. loadTabByType then marks the tapped index after this
            // returns.
            markTabAsSelected(Constants.FIFTH_TAB);
            setMiniPlayerVisibility(View.GONE, 0);
        }
    }

    public interface OnVideoPlayerCreatedListener {
        void onVideoPlayerCreated();
    }

    public void hideSubSectionsView() {
        findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);
    }

    /**
     * Any earlier settings fragment is removed by tag before the new one is added, so at most one
     * fragment with that tag is present.
     */
    public void showSettingsFragment(boolean openSettings, String tabType, int menuIndex) {

        Analytics.logEvent("Section Navigation", "Menu", null);
        WhizGoogleAnalytics.logEvent("Section Navigation", "Menu", "");

        // Pass data to fragment
        Bundle settingsFragmentArgs = new Bundle();
        settingsFragmentArgs.putBoolean("openSettings", openSettings);
        settingsFragmentArgs.putInt("menuSelected", menuIndex);
        settingsFragmentArgs.putString("type", tabType);

        try {
            Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
            if (settingsFragment != null)
                getSupportFragmentManager().beginTransaction().remove(Objects.requireNonNull(settingsFragment)).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.sfListFragmentContainer).setVisibility(View.VISIBLE);
        SettingsPageFragment settingsPageFragment = new SettingsPageFragment();
        settingsPageFragment.setArguments(settingsFragmentArgs);
        getSupportFragmentManager().beginTransaction().add(R.id.sfListFragmentContainer, settingsPageFragment,
                "SETTINGS_PAGE_FRAGMENT").commit();

        if (tabBarDataList != null && !tabBarDataList.isEmpty()) {
            int selectedIndex = Utils.getMenuTabIndex(this);
            // The first tab whose type matches tabType is marked. With no match, the menu tab
            // index is used.
            for (int i = 0; i < tabBarDataList.size(); i++) {
                if (tabType.equalsIgnoreCase(tabBarDataList.get(i).getType())) {
                    selectedIndex = i;
                    break;
                }
            }
            markTabAsSelected(selectedIndex);
        }
        header.setVisibility(View.GONE);
        hideFloatingSubmitButton();
    }

    /**
     * Only pauses a WebkitFragment in the home container, so its media stops while the
     * settings-type tabs are shown.
     */
    private void pauseWebkitMedia(){
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);

        if (f instanceof WebkitFragment) {
            ((WebkitFragment) f).onPause();
        }
    }

}
