/*
 * Drives the main screen: a bottom tab bar built from parsed tab data, a header, and a list
 * container and a home-page container whose fragments are swapped as tabs, sections and push
 * launches change. onSectionChanged stores the section in the shared SectionContentModel and, by
 * type, loads list content on a worker thread or opens home, My Home, video chat, live audio or
 * the video player. Audio is queued through a MediaBrowserHelper controller and played once
 * SubscriptionManager reports a positive validation. On a cold start onResume runs initActivity,
 * which routes push extras. Each resume also registers the download receiver that onPause removes.
 */
package com.calvabex.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.calvabex.adapter.SubSectionsAdapter;
import com.calvabex.ads.AdUtils;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.ads.ForegroundAd;
import com.calvabex.ads.nativo.NativoAdManager;
import com.calvabex.alertbar.AlertBar;
import com.calvabex.alerttable.AlertTable;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.LibMParticleCallback;
import com.calvabex.analytics.Parsely;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.audio.AudioAutoStartHelper;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.AudioService;
import com.calvabex.audio.MediaBrowserHelper;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ProductsTable;
import com.calvabex.database.SectionTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.fragments.AboutFragment;
import com.calvabex.fragments.AlarmBottomDialog;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
import com.calvabex.fragments.AudioSectionFrontFragment;
import com.calvabex.fragments.CCPAMessageDialogFragment;
import com.calvabex.fragments.DiscoverStationsFragment;
import com.calvabex.fragments.DomainVerificationPromptBottomSheetDialogFragment;
import com.calvabex.fragments.HomePageFragment;
import com.calvabex.fragments.ISayFragment;
import com.calvabex.fragments.LocationPermissionDialogFragment;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.fragments.MiniAudioPlayerFragment;
import com.calvabex.fragments.MoreFragment;
import com.calvabex.fragments.MyHomeEditPageFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.fragments.PrivacySettingsFragment;
import com.calvabex.fragments.PushNotificationConsentDialogFragment;
import com.calvabex.fragments.SavedStoryFragment;
import com.calvabex.fragments.SearchFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SectionSelectorFragment;
import com.calvabex.fragments.SettingsFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TickerFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.UserConsentBottomSheetDialogFragment;
import com.calvabex.fragments.VideoChatFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.fragments.WebkitFragment;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.HomeSectionModel;
import com.calvabex.model.LiveTVSection;
import com.calvabex.model.PaymeterModel;
import com.calvabex.model.SectionContentModel;
import com.calvabex.model.SectionContentViewModel;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.Auth0LoginListener;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.timeline.TimeLineHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.AppUpdateHelper;
import com.calvabex.utils.Constants;
import com.calvabex.utils.InAppReviewManager;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SharingHelper;
import com.calvabex.utils.TabBarData;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.SybeMexLibraryInterface;
import com.calvabex.weather.Weather;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity hosts the section front fragments, the mini audio player, the video player strip
 * and the download and alarm receivers.
 *
 * Activity that having current tab fragments(section fronts) as a list.
 *
 * Host screen for the section front. It also receives activity and permission results for update
 * flows, publication reset, location, push and downloads, keyed by fixed request codes.
 *
 * Hosts the section front screens and the fragments stacked over them (home, My Home, video chat,
 * settings, audio player). Click, scroll, refresh, settings and player callbacks all arrive on
 * this activity.
 *
 * Main section screen. It switches the list container among list, audio, My Home and video chat
 * fragments as sections change, and hosts the header, tab bar, spinner, audio player and ads.
 */
public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener,
        SectionHandler.OnSectionChangeListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnScrollChangeListener,
        SettingsPageFragment.OnSettingsMenuClosedListener, TimelineSettingsFragment.OnTimelineSettingsChangedListener,
        InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener,
        OnContentDisplayedListener, FullPageStateChangeListener,
        VideoPlayerStripFragment.VideoPlayerCloseListener, ZeamLocationDialogListener {

    /**
     * Intent actions for the broadcasts this activity listens for. onResume builds its filters
     * from the same literal strings rather than these constants, so a change here has to be made
     * there as well.
     */
    public static final String NOTIFY_DOWNLOAD_COMPLETE = "DOWNLOAD_COMPLETE";
    public static final String NOTIFY_ALARM_STOP = "ALARM_FOREGROUND_STOP";
    public static final String NOTIFY_ALARM_PLAY = "ALARM_FOREGROUND_PLAY";
    /**
     * Request code passed to requestPermissions for the notification permission.
     * onRequestPermissionsResult matches it as its own case, so it must not collide with the fixed
     * location, storage and download codes handled there.
     */
    private final int REQUEST_CODE_NOTIFICATION = 100;
    /**
     * Static, so it is shared by every instance. When it is true at onResume, a synthetic
     * download-complete broadcast is sent and the flag is cleared. The download receiver also
     * clears it after refreshing an audio list.
     */
    public static boolean refreshAudioDownloadStatus = false;

    private BottomNavigationView bottomNavigationView;
    /**
     * Header bar, assigned in setupUI. The code that hides or shows it dereferences it directly,
     * so those calls depend on setupUI having run first.
     */
    private View header = null;
    /**
     * View handed to enterFullScreen and returned by exitFullScreen, so the caller can put the
     * player back where it came from.
     */
    private View playerView = null;
    /**
     * Fragment references are created lazily and reused. A non-null reference also counts as proof
     * that its screen was shown, for example in shouldFinishAppOnBackPress and in the list
     * container's child-removed handler.
     */
    private HomePageFragment homePageFragment;
    private SectionFrontFragment sectionFrontFragment;
    private MyHomeFragment myHomeSectionFragment;
    private VideoChatFragment videoChatFragment;
    /**
     * Public and replaced in enterFullScreenVideoPlayerStrip. It is cleared in onDestroy, and many
     * methods pause, resume or hide the strip through it.
     */
    public VideoPlayerStripFragment videoPlayerStripFragment;
    private AudioSectionFrontFragment audioSectionFrontFragment;
    /**
     * Set once a push launch has started audio, so that autoStartLiveRadioPlayer does not replace
     * that playback with the auto-start station.
     */
    private boolean launchedFromAudioPushNotification = false;
    /**
     * True between enterFullScreen (or enterFullScreenVideoPlayerStrip) and the matching exit.
     * onConfigurationChanged reapplies status-bar hiding while it is set, and loadVideoChatSection
     * keeps the header hidden.
     */
    private boolean isFullScreen = false;
    /**
     * The list container is bound in setupUI and the player container in onCreate. Several checks
     * treat an empty list container as meaning that a home-type page is in front.
     */
    private FragmentContainerView sfListFragmentContainer, playerFragmentContainer;
    private SectionContentViewModel viewModel;
    /**
     * Created in onCreate and recreated in onResume if missing. The consent, push, domain and
     * location dialogs call checkForUpdate on it when they close.
     */
    private AppUpdateHelper mAppUpdater = null;
    /**
     * The helper is built on the first prepareMediaBrowser call and released in onDestroy. The
     * controller is set when the browser connects and stays null until then, so every queue
     * operation checks it first.
     */
    private MediaBrowserHelper mMediaBrowserHelper = null;
    private MediaControllerCompat mMediaController = null;
    private int lastSavedIndex;
    private AlarmBroadcastReceiver alarmBroadcastReceiver = null;
    /**
     * Id of the view inflated from the mini audio player stub. A value of 0 means the stub has not
     * been inflated yet, and until then showAudioPlayerViewStub and setBottomMargin change
     * nothing.
     */
    private int audioPlayerViewStubId = 0;
    /**
     * Called by createMiniVideoPlayer each time it creates a new strip fragment, before the
     * fragment is added. It is set from outside through setOnVideoPlayerCreatedListener.
     */
    private OnVideoPlayerCreatedListener onVideoPlayerCreatedListener;

    public int getLastSavedIndex() {
        return lastSavedIndex;
    }

    public int getCurrentNavIndex() {
        return currentNavIndex;
    }

    /**
     * Returns the live list rather than a copy. The static getTabIndex reads it after casting a
     * Context to this activity.
     */
    public ArrayList<TabBarData> getTabBarDataList() {
        return tabBarDataList;
    }

    /**
     * Index of the selected bottom tab, updated by markTabAsSelected and loadSectionInTabBar. The
     * selection listener indexes tabBarDataList with the menu item id, so item ids are used as
     * list positions.
     */
    int currentNavIndex = Constants.FIRST_TAB;
    /**
     * Replaced in setUpTabBarUi by the parsed tab data. setUpDefaultTabs appends to it when
     * parsing yields no tabs.
     */
    ArrayList<TabBarData> tabBarDataList = new ArrayList<>();

    private final BroadcastReceiver audioDownloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reads the content of whatever section the shared model currently holds, so the
                // audio refresh below happens only while that section is an audio list.
                ArrayList<ContentTable.ContentItem> contentItemList = SectionContentModel.getInstance().getContentList();
                String action = intent.getAction();

                if (NOTIFY_DOWNLOAD_COMPLETE.equals(action)) {
                    // A first item of type 3 marks an audio list. Only then is the audio section
                    // front reloaded and the pending-refresh flag cleared. Any other list leaves
                    // the flag as it was.
                    if (contentItemList != null && !contentItemList.isEmpty() && contentItemList.get(0).getType() == 3) {
                        if (audioSectionFrontFragment != null) {
                            audioSectionFrontFragment.loadSectionContent();
                        }
                        refreshAudioDownloadStatus = false;
                    }

                    // A toast appears only when the broadcast carries extras. A missing or empty
                    // toastMsg falls back to the download-cancelled text, so a sender reporting
                    // success must pass its own message, as onResume does with Download Complete.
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


    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        // A different tab is loaded by its section id when that id is positive, and otherwise by
        // its type string. A positive id that SectionHandler cannot resolve does nothing.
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
            // Reselecting the current tab reloads it only for an id-less Home or More tab, for
            // example to come back from a sub page opened inside it. Any other reselection only
            // logs the event.
            if ((tabBarDataList.get(item.getItemId()).getSection_id() <= 0)
                    && ((tabBarDataList.get(item.getItemId()).getType().equalsIgnoreCase(Constants.TAB_TYPE_HOME)
                    || tabBarDataList.get(item.getItemId()).getType().equalsIgnoreCase("More")))) {
                loadTabByType(tabBarDataList.get(item.getItemId()).getType(), item.getItemId());
            }
        }
        // The tab-viewed event is logged for every tap, including reselections and tabs whose
        // loading was refused.
        logTabViewedEvent(Objects.requireNonNull(item.getTitle()).toString());
        // Returning false leaves the checked state to markTabAsSelected, which the loaders call
        // once a tab actually opens. A location section refused in canProceedWithSectionLoading
        // therefore keeps the previous tab highlighted.
        return false;
    };

    /**
     * Public so other components can set it. While it is true, onUserLeaveHint returns before
     * minimizing the strip player.
     */
    public boolean pipFlag = false;

    // Reloads the section content once the requested permissions have been answered
    private final ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // An empty result, as when the request is cancelled, leaves the section untouched.
                // Any answer, granted or denied, triggers a content refresh.
                if (!result.isEmpty()) {
                    // The refreshing flag is raised first. When it later turns false, the observer
                    // set in onCreate shows the data-updated toast.
                    viewModel.setIsSectionRefreshing(true);
                    // With the list fragment on screen the reload runs here. Otherwise the section
                    // that showZeamLocationDialog saved in the view model is observed, and its
                    // content is updated with no target position (-1).
                    if (sectionFrontFragment != null && sectionFrontFragment.isVisible()) {
                        loadSectionContent(true, -1);
                    } else {
                        viewModel.getNewsSection()
                                .observe(this, section -> viewModel.updateSectionContent(section, null, -1));
                    }
                }
            });


    public void showAboutFragment() {
        // Does nothing when no about text is configured, so the menu tab is not selected either.
        if (!Utils.isAboutTextAvailable(SectionFrontActivity.this)) {
            return;
        }
        // The settings page is added under the menu tab first, and the about page is then added on
        // top of it in the same container with the tag ABOUT_PAGE_FRAGMENT, which
        // handleSettingsPage looks for to close it.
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
        // Returns true only when the dialog was shown. In onCreate that stops the push, privacy
        // and update prompts for this pass, and the consent callback starts the push prompt itself
        // later.
        if (!UserPrefs.isUserConsentAccepted()) {
            String userConsentScreenData = AppConfig.getUserConsentScreen();
            if (!TextUtils.isEmpty(userConsentScreenData)) {
                try {
                    JSONObject userConsentScreenJOData = new JSONObject(userConsentScreenData);
                    // Only a non-empty user_consent_text shows the dialog. Malformed JSON is
                    // logged and treated as nothing shown, so the startup chain carries on.
                    String userConsentText = userConsentScreenJOData.optString("user_consent_text");
                    if (!TextUtils.isEmpty(userConsentText)) {
                        UserConsentBottomSheetDialogFragment userConsentBottomSheetDialogFragment = getUserConsentBottomSheetDialogFragment();
                        // show() cannot be used once the state is saved, so in that case the
                        // fragment is added through a transaction that tolerates state loss.
                        if (getSupportFragmentManager().isStateSaved()) {
                            getSupportFragmentManager().beginTransaction().add(userConsentBottomSheetDialogFragment,
                                    UserConsentBottomSheetDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
                        } else {
                            userConsentBottomSheetDialogFragment.show(getSupportFragmentManager(),
                                    UserConsentBottomSheetDialogFragment.class.getSimpleName());
                        }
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
        // Accepting chains into the push prompt and starts a video chat section (type 16) that was
        // held back. Declining finishes the activity, which stops the audio service and clears the
        // shared model.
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
        // The dialog cannot be dismissed without an answer, so the callback above always decides
        // what happens next.
        userConsentBottomSheetDialogFragment.setCancelable(false);
        return userConsentBottomSheetDialogFragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The live TV listener and the start-ad check are set up before super.onCreate. The ad
        // work is posted to the main looper, so it runs after onCreate has returned.
        initLiveTVFeedHandler();
        showAppStartAd();
        super.onCreate(savedInstanceState);
        Log.d("", "SectionFrontActivity::onCreate()");
        setPortraitOnlyOnPhone();
        EdgeToEdge.enable(this);
        mAppUpdater = new AppUpdateHelper();
        setContentView(R.layout.section_front);
        // Insets margins are applied to the root container right after the layout is set, before
        // any fragment is added.
        Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.section_front_container));

        playerFragmentContainer = findViewById(R.id.playerFragmentContainer);

        // Reserves the strip height on tablets before any content appears; see
        // createPlaceHolderForMiniVideoPlayer.
        createPlaceHolderForMiniVideoPlayer();

        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.fade_out);
        // The view model is scoped to this activity, so the permission launcher and the zeam
        // dialog share it with the observers set here.
        viewModel = new ViewModelProvider(this).get(SectionContentViewModel.class);

        // Prompts are chained after one second: consent, then push, then the privacy overlay. The
        // update check and geofence setup run here only when none of them was shown, because each
        // dialog's close path starts them itself.
        new Handler().postDelayed(() -> {
            if (!showUserConsentDialog() && !showPushConfirmationDialog() && !showCCPAMessageDialog()) {
                // showDomainVerificationDialog returns false on every path, so checkForUpdate
                // follows it even when the verification dialog appears.
                if (!showDomainVerificationDialog()) {
                    mAppUpdater.checkForUpdate(this);
                }

                initGeofenceIfNeeded();
            }
        }, 1000);

        MFApp.onCreateDefaultActivity();
        // Analytics start on their own thread (see startAnalytics), so onCreate does not wait for
        // them.
        startAnalytics();


        try {
            // The weather library interface may be absent. A failure during its startup is logged
            // and does not stop onCreate.
            if (SybeMexLibraryInterface.getInstance() != null)
            SybeMexLibraryInterface.getInstance().onBeginStartup(this);
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }

        initChromeTabs();

        NativoAdManager.init();

        // Stored account credentials are checked at launch; see validateAuth0User.
        validateAuth0User();

        Utils.isWeatherApp();

        showSnackBarForAppLaunchSound();

        // Tries to create the strip player 500 ms after layout. initLiveTVFeedHandler triggers the
        // same method when the feed loads, and createMiniVideoPlayer returns early once a strip
        // has been added.
        findViewById(R.id.section_front_container).postDelayed(this::createMiniVideoPlayer, 500);

        // The tab bar is built here and built again at the end of initActivity, after push
        // routing.
        setUpTabBarUi();
        // Each time the refreshing flag switches to false, the data-updated toast is shown.
        viewModel.isSectionRefreshing().observe(this, refreshing -> {
            if (!refreshing) {
                showToast(getResources().getString(R.string.data_update_msg));
            }
        });
        // Logs the first tab as viewed at launch. An empty tab list skips the event.
        if (tabBarDataList != null && !tabBarDataList.isEmpty()) {
            logTabViewedEvent(tabBarDataList.get(Constants.FIRST_TAB).getTitle());
        }

    }

    private void setUpTabBarUi(){
        //reset group expansion state for section selector fragment
        SectionSelectorFragment.lastOpenedGroupIndex = -1;
        SectionSelectorFragment.sectionsExpanded = true;
        SectionSelectorFragment.othersExpanded = true;

        bottomNavigationView = findViewById(R.id.navigation);
        // The menu is cleared before parsing, so repeated calls from onCreate and initActivity
        // start from an empty menu instead of stacking items.
        bottomNavigationView.getMenu().clear();

        tabBarDataList = Utils.parseTabBarData(this, bottomNavigationView);

        // With no configured tabs, three fixed tabs (home, sections menu, settings) are added with
        // item ids 0, 1 and 2.
        if (tabBarDataList.isEmpty()) {
            setUpDefaultTabs();
        }

        // The listener is attached after the menu is filled, so filling the menu does not fire it.
        bottomNavigationView.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        Utils.setIconTextColorTint(this, bottomNavigationView);
        TextView paperName = findViewById(R.id.textPaperName);
        paperName.setText(AppConfig.getPaperName());
    }

    public void setUpDefaultTabs(){
        // The home tab points at the default section when one exists. Otherwise its section id
        // keeps whatever value getTabBarInfo gave it.
        TabBarData homeTab = Utils.getTabBarInfo(this, getString(R.string.menu_home), getString(R.string.menu_home), 0, "house");
        homeTab.setSection(getString(R.string.menu_section));
        if (SectionHandler.getDefaultSection()!= null) {
            homeTab.setSection_id(SectionHandler.getDefaultSection().mSectionId);
        }
        tabBarDataList.add(homeTab);

        tabBarDataList.add(Utils.getTabBarInfo(this, getString(R.string.menu_text), getString(R.string.menu_sections),  1, ""));
        tabBarDataList.add(Utils.getTabBarInfo(this, getString(R.string.menu_settings), getString(R.string.menu_settings), 2, ""));

        // Item ids 0, 1 and 2 match the list positions, which the selection listener relies on
        // when it indexes tabBarDataList with getItemId.
        bottomNavigationView.getMenu().add(Menu.NONE, 0, Menu.NONE,
                tabBarDataList.get(0).getTitle()).setIcon(tabBarDataList.get(0).getDrawable());
        bottomNavigationView.getMenu().add(Menu.NONE, 1, Menu.NONE,
                tabBarDataList.get(1).getTitle()).setIcon(tabBarDataList.get(1).getDrawable());
        bottomNavigationView.getMenu().add(Menu.NONE, 2, Menu.NONE,
                tabBarDataList.get(2).getTitle()).setIcon(tabBarDataList.get(2).getDrawable());
    }

    /**
     * Removes a webkit page from the home-page container with an immediate commit, so
     * loadTabByType continues with the container already empty. Failures are printed and ignored.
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

    public void loadTabByType(String tabType, int index) {
        // Runs first for every tab type, so a webkit page never stays under the page opened next.
        removeWebKitFragment();
        // Menu, settings, search and saved tabs share the settings page and receive the tab type
        // as an argument. The strip player and adhesion ad are hidden while it shows.
        if (tabType.equalsIgnoreCase(Constants.TAB_TYPE_MENU)
                || tabType.equalsIgnoreCase(Constants.TAB_TYPE_SETTINGS)
                || tabType.equalsIgnoreCase(Constants.TAB_TYPE_SEARCH)
                || tabType.equalsIgnoreCase(Constants.TAB_TYPE_SAVED)) {
            // Web media is paused before the settings page covers the webkit page, because the
            // webkit fragment is not removed on this path when it sits in another container.
            pauseWebkitMedia();
            hideSubSectionsView();
            showSettingsFragment(false, tabType, index);
            markTabAsSelected(index);
            setMiniPlayerVisibility(View.GONE, 0);
            hideAdhesionAdLayout();

        } else if (tabType.equalsIgnoreCase(Constants.TAB_TYPE_HOME)) {
            // Home first reshows the floating submit button through onSettingsMenuClosed, then
            // shows My Home.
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
        // Runs for every type. The mini audio player is shown only when the index is the first
        // tab.
        showAudioPlayerViewStub(index);
    }

    public void openMoreFragment() {
        // Does nothing when the More menu is empty, and the caller still marks the passed index.
        if (!Utils.getMoreScreenMenu(this).isEmpty()) {
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sectionName)).setText(getString(R.string.more));
            setHeaderButtons();
            MoreFragment moreFragment = new MoreFragment();

            // An immediate commit attaches the More fragment before the header is shown and the
            // tab selected.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sfHomePageFragmentContainer, moreFragment)
                    .commitNow();
            showHeader();
            // The fifth tab is marked whatever index the caller passed. loadTabByType then marks
            // its own index, so that index wins there.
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

    public void showSettingsFragment(boolean openSettings, String tabType, int menuIndex) {

        Analytics.logEvent("Section Navigation", "Menu", null);
        WhizGoogleAnalytics.logEvent("Section Navigation", "Menu", "");

        // Pass data to fragment
        Bundle settingsFragmentArgs = new Bundle();
        // The arguments tell the page whether to open settings directly, which menu index is
        // selected, and which tab type it stands for.
        settingsFragmentArgs.putBoolean("openSettings", openSettings);
        settingsFragmentArgs.putInt("menuSelected", menuIndex);
        settingsFragmentArgs.putString("type", tabType);

        try {
            Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
            // An existing settings page is removed before a new one is added, so at most one page
            // carries the SETTINGS_PAGE_FRAGMENT tag. Both transactions are queued and applied in
            // the order they were committed.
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

        // The tab selected is the first whose type matches tabType, ignoring case, with the menu
        // tab index as the fallback. For example, types [Home, Menu, Search] with tabType search
        // selects 2.
        if (tabBarDataList != null && !tabBarDataList.isEmpty()) {
            int selectedIndex = Utils.getMenuTabIndex(this);
            for (int i = 0; i < tabBarDataList.size(); i++) {
                if (tabType.equalsIgnoreCase(tabBarDataList.get(i).getType())) {
                    selectedIndex = i;
                    break;
                }
            }
            markTabAsSelected(selectedIndex);
        }
        // The header is hidden while the settings page is up and comes back through showHeader or
        // the page's own close handling.
        header.setVisibility(View.GONE);
        hideFloatingSubmitButton();
    }

    private void pauseWebkitMedia(){
        // Calls onPause on the webkit fragment directly, outside its lifecycle, to stop its media
        // while it stays attached.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);

        if (f instanceof WebkitFragment) {
            ((WebkitFragment) f).onPause();
        }
    }

    /**
     * Horizontal layout manager for the subsection strip, whose smooth scroll runs at a fixed
     * speed set below.
     */
    public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
        public SmoothScrollLinearLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            LinearSmoothScroller smoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            return super.computeScrollVectorForPosition(targetPosition);
                        }

                        //This controls the speed of the smooth scroll
                        @Override
                        protected float calculateSpeedPerPixel
                        (DisplayMetrics displayMetrics) {
                            // The value is milliseconds per pixel: 150 divided by densityDpi, so a
                            // 480 dpi screen gives 0.3125 ms per pixel. A larger constant makes
                            // the scroll slower.
                            float DPI = 150F;
                            return DPI / displayMetrics.densityDpi;
                        }
                    };
            // The scroller is created for each call, so every request starts from the current
            // position.
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Opens a section chosen from a tab. clickedSection supplies the subsection strip and
     * sectionToLoad is the section actually shown. The tab bar passes the same section for both.
     */
    public void loadSectionInTabBar(int cNavIndex, SectionHandler.NewsSection clickedSection, SectionHandler.NewsSection sectionToLoad) {
        // Sections without a positive id are ignored before any UI changes.
        if (!(sectionToLoad.mSectionId > 0))
            return;

        // The strip video is paused because the tab's content takes over the screen.
        if (videoPlayerStripFragment != null)
            videoPlayerStripFragment.pauseVideo();

        showAudioPlayerViewStub(cNavIndex);
        hideAdhesionAdLayout();

        findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);

        // A refused location section returns here after the audio stub and ad changes, leaving the
        // subsection strip hidden and the previous tab selected.
        if (!canProceedWithSectionLoading(clickedSection)) {
            return;
        }

        // The strip player is hidden once loading can go ahead.
        setMiniPlayerVisibility(View.GONE, 0);

        // Set up subsection view
        SectionHandler.NewsSection currentSection =
                setUpSubSections(clickedSection, sectionToLoad);
        // Type 20 (Launch App) keeps the current tab index and highlight, because it opens another
        // app rather than a page in this screen.
        if (currentSection.mSectionType != 20)
            currentNavIndex = cNavIndex;

        // Load the section page
        if (currentSection == null)
            return;

        // Web media is paused before the new section's page is set up.
        pauseWebkitMedia();
        handleSectionType(currentSection);
        // The title comes from the tab entry, or from the More menu entry when the More tab is
        // current.
        updateTabBarSectionName(cNavIndex, currentSection);

        if (20 != currentSection.mSectionType)
            markTabAsSelected(cNavIndex);
    }

    /**
     * Checks whether section loading can proceed.
     * For location-based sections, requires location permissions unless they were denied at least twice.
     */
    private boolean canProceedWithSectionLoading(SectionHandler.NewsSection clickedSection) {
        // Check for location-based sections
        if (clickedSection.mSectionType == 10 ||
                (clickedSection.mSubSectionList != null &&
                        !clickedSection.mSubSectionList.isEmpty() &&
                        clickedSection.mSubSectionList.get(0).mSectionType == 10)) {
            // Location is requested through checkLocationPermissionsForBaron. A denial counter of
            // 0 or 1 returns false and waits for the answer, while a counter of 2 or more lets the
            // section open without permission.
            if (!checkLocationPermissionsForBaron()) {
                if (UserPrefs.getLPDeniedCounter() < 2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles different section types and delegates to appropriate handlers.
     */
    private void handleSectionType(SectionHandler.NewsSection section) {
        switch (section.mSectionType) {
            // Type 2 is a list section loaded into the list container through SectionHandler.
            case 2:
                setHeaderButtons();
                openListFragment(section.mSectionId);
                break;

            case 6: // Web Kit
                // Webkit pages use the home-page container, so the list container is hidden first.
                findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
                findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
                if (section.mUrl != null) {
                    // An e-edition webkit section goes through SectionSelectorFragment. Any other
                    // URL opens in the tab bar's web view with the header hidden. A section
                    // without a URL only switches the containers.
                    if (SectionSelectorFragment.isWebkitEEdition(section)) {
                        SectionSelectorFragment.loadSection(section, this);
                    } else {
                        Utils.launchUrlInTabBar(this, section.mUrl, section.mLabel, section.mLabel, false);
                        hideHeaderForWebkit();
                    }
                }
                break;

            case 10:    // Baron weather
                // Without the weather library interface, a type 10 section does nothing.
                if (SybeMexLibraryInterface.getInstance() != null) {
                    // A URL of location opens the location picker instead of a weather fragment.
                    if ("location".equalsIgnoreCase(section.mUrl)) {
                        SybeMexLibraryInterface.getInstance().launchBSLocationActivity(this);
                    } else {
                        displayBaronFragment(section);
                    }
                }
                break;

            case 13: // Weather
                // Type 13 hands the section to the weather detail page.
                Weather.INSTANCE.showWeatherDetailPage(this, section);
                break;

            case 17: // show MyHome Fragment
                showMyHomeFragment();
                break;

            case 18: // Show Home Page
                showHomePage();
                break;

            case 20: // Launch App
                Utils.launchApp(this, section);
                break;

            default:
                // No handling for other section types
                break;
        }
    }

    // This method updates the tab bar section name.
    private void updateTabBarSectionName(int cNavIndex, SectionHandler.NewsSection clickedSection) {
        // An index outside the tab list leaves the title unchanged.
        if (tabBarDataList != null && tabBarDataList.size() > cNavIndex) {
            TextView title = (TextView) findViewById(R.id.sectionName);
            // The More tab with a non-empty "more" menu takes the title from the menu entry whose
            // section id matches the clicked section or its positive parent id. If no entry
            // matches, the title is left as it was.
            if (!Utils.getMoreScreenMenu(this).isEmpty() && getCurrentNavIndex() == Constants.MORE_TAB) {
                for (TabBarData tabBarData : Utils.getMoreScreenMenu(this)) {
                    if ((clickedSection.mParentId > 0 && clickedSection.mParentId == tabBarData.getSection_id())
                            || (clickedSection.mSectionId == tabBarData.getSection_id())) {
                        title.setText(tabBarData.getTitle());
                        break;
                    }
                }
            } else {
                title.setText(tabBarDataList.get(cNavIndex).getTitle());
            }
        }
    }

    /**
     * Shows the subsection strip and returns the section to load. Only type 2 subsections, and
     * type 10 ones whose URL is forecast, map or alerts, are listed. For example, types [2, 6, 10
     * map, 2] with the fourth as sectionToLoad list three entries with scrollPosition 2.
     */
    private SectionHandler.NewsSection setUpSubSections(SectionHandler.NewsSection clickedSection, SectionHandler.NewsSection sectionToLoad) {
        if (clickedSection.mSubSectionList != null && !clickedSection.mSubSectionList.isEmpty()) {
            findViewById(R.id.subsections_recycler_view).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sb_recycler_view);
            // A new layout manager is set on every call, with the fixed scroll speed of
            // SmoothScrollLinearLayoutManager.
            LinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);

            List<SectionHandler.NewsSection> contentSubSections = new ArrayList<>();
            int scrollPosition = 0;
            if (!clickedSection.mSubSectionList.isEmpty()) {
                // While the strip shows, the home-page container is hidden so the list content
                // sits under the strip.
                findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < clickedSection.mSubSectionList.size(); i++) {
                    // The and binds tighter than the or, so type 2 always qualifies while type 10
                    // needs one of the three URLs.
                    if (clickedSection.mSubSectionList.get(i).mSectionType == 2 ||
                            clickedSection.mSubSectionList.get(i).mSectionType == 10 &&
                                    (clickedSection.mSubSectionList.get(i).mUrl.equalsIgnoreCase("forecast") || clickedSection.mSubSectionList.get(i).mUrl.equalsIgnoreCase("map") || clickedSection.mSubSectionList.get(i).mUrl.equalsIgnoreCase("alerts"))) {
                        contentSubSections.add(clickedSection.mSubSectionList.get(i));
                        if (clickedSection.mSubSectionList.get(i).mSectionId == sectionToLoad.mSectionId) {
                            // The position counts listed entries only, because subsections that
                            // were skipped take no slot in the adapter.
                            scrollPosition = contentSubSections.size() - 1;
                        }
                    }
                }

                SubSectionsAdapter subSectionsAdapter = new SubSectionsAdapter(contentSubSections, this, scrollPosition);
                recyclerView.setAdapter(subSectionsAdapter);
                recyclerView.smoothScrollToPosition(scrollPosition);
            } else {
                findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            // Clicking the parent itself, with the same id, loads its first listed subsection.
            // With no listed subsections the parent is returned as it is.
            if (clickedSection.mSectionId == sectionToLoad.mSectionId && !contentSubSections.isEmpty()) {
                return contentSubSections.get(0);
            }
        } else {
            findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);
        }
        return sectionToLoad;
    }

    /**
     * Puts a weather fragment from the library interface into the list container, chosen by label
     * or URL: forecast, map (radar) or alerts. A section matching none of them adds no fragment
     * and passes null to setBaronButtons.
     */
    public void displayBaronFragment(final SectionHandler.NewsSection currentSection) {
        if(SybeMexLibraryInterface.getInstance()!=null){
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.VISIBLE);
            showHeader();
            setHeaderButtons();
            Fragment mFragment = null;
            if (currentSection.mLabel.equalsIgnoreCase("Current Conditions & Forecast") || currentSection.mUrl.equalsIgnoreCase("forecast")) {
                // Only the forecast path passes the section's ad code to the library before its
                // fragment is created.
                SybeMexLibraryInterface.getInstance().onLaunchBaronFragments(Utils.getBaronAdCode(currentSection));
                mFragment = SybeMexLibraryInterface.getInstance().newBaronForeCastFragment();
                // An immediate commit attaches the fragment before setBaronButtons wires the radar
                // settings button to it.
                getSupportFragmentManager().beginTransaction().replace(R.id.sfListFragmentContainer, mFragment).commitNow();
            } else if (currentSection.mLabel.equalsIgnoreCase("Interactive Radar") || currentSection.mUrl.equalsIgnoreCase("map")) {
                mFragment = SybeMexLibraryInterface.getInstance().newBaronRadarFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.sfListFragmentContainer, mFragment).commitNow();
            } else if (currentSection.mLabel.equalsIgnoreCase("Watches & Warnings") || currentSection.mLabel.equalsIgnoreCase("Alerts") || currentSection.mUrl.equalsIgnoreCase("alerts")) {
                mFragment = SybeMexLibraryInterface.getInstance().newBaronAlertsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.sfListFragmentContainer, mFragment).commitNow();
            }
            setBaronButtons(currentSection, mFragment);
        }
    }

    private void setBaronButtons(final SectionHandler.NewsSection currentSection, Fragment mFragment) {
        // The tool row is made visible first. Alerts hides it again, and a section matching no
        // case leaves it visible with its buttons unchanged.
        findViewById(R.id.baron_layout).setVisibility(View.VISIBLE);
        // Forecast shows the location button and hides share and radar settings. Map shows
        // location and radar settings. Alerts hides the row and all three buttons.
        if (currentSection.mLabel.equalsIgnoreCase("Current Conditions & Forecast") || currentSection.mUrl.equalsIgnoreCase("forecast")) {
            ImageView locationIcon = (ImageView) findViewById(R.id.location_icon);
            locationIcon.setVisibility(View.VISIBLE);
            locationIcon.setOnClickListener(view -> {
                if (SybeMexLibraryInterface.getInstance() != null) {
                    SybeMexLibraryInterface.getInstance().launchBSLocationActivity(SectionFrontActivity.this);
                }
            });
            ImageView share = findViewById(R.id.baron_share);
            share.setVisibility(View.GONE);
            findViewById(R.id.baron_layout).findViewById(R.id.radar_settings).setVisibility(View.GONE);
        } else if (currentSection.mLabel.equalsIgnoreCase("Interactive Radar") || currentSection.mUrl.equalsIgnoreCase("map")) {
            ImageView locationIcon = (ImageView) findViewById(R.id.location_icon);
            locationIcon.setVisibility(View.VISIBLE);
            locationIcon.setOnClickListener(view -> {
                if (SybeMexLibraryInterface.getInstance() != null) {
                    SybeMexLibraryInterface.getInstance().launchBSLocationActivity(SectionFrontActivity.this);
                }
            });
            ImageView share = findViewById(R.id.baron_layout).findViewById(R.id.baron_share);
            share.setVisibility(View.GONE);
            ImageView radar_settings = (ImageView) findViewById(R.id.radar_settings);
            radar_settings.setVisibility(View.VISIBLE);
            radar_settings.setOnClickListener(view -> {
                if (SybeMexLibraryInterface.getInstance() != null) {
                    // The radar settings screen receives the radar fragment that it configures.
                    SybeMexLibraryInterface.getInstance().launchBSRadarSettingsActivity(SectionFrontActivity.this, mFragment);
                }
            });
        } else if (currentSection.mLabel.equalsIgnoreCase("Watches & Warnings") || currentSection.mLabel.equalsIgnoreCase("Alerts") || currentSection.mUrl.equalsIgnoreCase("alerts")) {
            findViewById(R.id.baron_layout).setVisibility(View.GONE);
            findViewById(R.id.baron_layout).findViewById(R.id.location_icon).setVisibility(View.GONE);
            findViewById(R.id.baron_layout).findViewById(R.id.baron_share).setVisibility(View.GONE);
            findViewById(R.id.baron_layout).findViewById(R.id.radar_settings).setVisibility(View.GONE);
        }
    }

    private void logTabViewedEvent(String tabName) {
        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("TabViewed")
                .add("item_name", tabName)
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                .build());
    }

    /**
     * Selects a tab
     */
    public void markTabAsSelected(int index) {
        Menu menu = bottomNavigationView.getMenu();
        // An index at or beyond the menu size is ignored and currentNavIndex is left as it was.
        // Otherwise the checked item and currentNavIndex change together.
        if (menu.size() > index) {
            menu.getItem(index).setChecked(true);
            currentNavIndex = index;
        }
    }

    private void showSnackBarForAppLaunchSound() {
        // The hint shows while the stored flag is false and the launch-sound option equals 1. The
        // flag is set to true afterwards on every call, so the hint appears at most once.
        boolean gdprCleared = UserPrefs.isFirstLaunch();
        int appLaunchSoundOption = getResources().getInteger(R.integer.app_launch_sound_setting);

        if (appLaunchSoundOption == 1 && !gdprCleared) {
            UIUtils.showSnackbarWithDismissAction(findViewById(R.id.section_front_container),
                    "You can disable app launch sound from setting.");
        }

        UserPrefs.setIsFirstLaunch(true);
    }

    /**
     * Starts live audio after the section content first appears. It is skipped after a push launch
     * started audio. It runs on a worker thread, and prepareMediaBrowser moves the browser start
     * to the UI thread.
     */
    private void autoStartLiveRadioPlayer() {
        if (launchedFromAudioPushNotification)
            return;
        new Thread("autoStartLiveRadioPlayer") {
            @Override
            public void run() {
                // A player-notification launch reconnects with no URL, so the existing session is
                // reused without a new play request.
                if (getIntent().getBooleanExtra("AudioPlayer", false)) {
                    prepareMediaBrowser(null);
                } else {
                    if (getIntent().getBooleanExtra("RadioAlarm", false)) {
                        Log.d(getClass().getSimpleName(), "Radio Alarm Triggered!");
                    }

                    // The auto-start metadata decides what plays. A null result skips playback
                    // altogether.
                    MediaMetadataCompat radioAutoStartMetaData = AudioAutoStartHelper.getAudioMetaData();
                    if (radioAutoStartMetaData != null) {
                        createAudioPlayerUI();
                        // The library is cleared so the queue holds only the auto-start item.
                        AudioLibrary.getInstance().clear();
                        AudioLibrary.getInstance().addAudioItem(radioAutoStartMetaData);
                        String mediaUrl = radioAutoStartMetaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
                        prepareMediaBrowser(mediaUrl);
                        // The section id stored in the metadata under SECTION_ID picks the section
                        // name that is logged.
                        long sectionId = radioAutoStartMetaData.getLong("SECTION_ID");
                        String videoTitle = radioAutoStartMetaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

                        SectionHandler.NewsSection s = SectionHandler.getSection(sectionId);
                        if (s != null) {
                            String sectionName = s.mLabel;
                            // For a stations section (type 14), analytics logs the first favorite
                            // station's handle instead of the section label.
                            if (s.mSectionType == 14 && (StationsModel.getInstance() != null)
                                    && !StationsModel.getInstance().getFavoriteStationsList().isEmpty()) {
                                sectionName = StationsModel.getInstance().getFavoriteStationsList().get(0).getHandleId();
                            }

                            // The event is logged only when live audio autoplay is enabled. The
                            // connection and queueing above happen either way.
                            if (UserPrefs.isLiveAudioAutoPlayEnabled()) {
                                FBAnalytics.EventBuilder eventBuilder = new FBAnalytics.EventBuilder();
                                eventBuilder.setEventName("AudioPlayed");
                                eventBuilder.add(FBAnalytics.Param.CONTENT_URL, mediaUrl)
                                        .add(FBAnalytics.Param.SECTION_NAME, sectionName)
                                        .add(FBAnalytics.Param.VIDEO_TITLE, videoTitle)
                                        .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, mediaUrl)
                                        .add("method", "Autoplay")
                                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
                                FBAnalytics.logEvent(eventBuilder.build());
                            }
                        }
                    }
                }
            }
        }.start();
    }

    private void prepareMediaBrowser(final String mediaUrl) {
        // Connects with no section id and without forcing live playback.
        prepareMediaBrowser(mediaUrl, 0);
    }

    private void prepareMediaBrowser(final String mediaUrl, final long sectionId) {
        prepareMediaBrowser(mediaUrl, sectionId, false);
    }

    /**
     * Builds the browser helper on the first call and starts it on the UI thread. The overrides
     * capture this first call's URL, section id and live flag. Later calls only start the existing
     * helper again and do not change those captured values.
     */
    private void prepareMediaBrowser(String currentMediaUrl, long currentMediaSectionId, boolean startLiveAudioService) {
        try {
            if (mMediaBrowserHelper == null) {
                mMediaBrowserHelper = new MediaBrowserHelper(this, AudioService.class) {
                    @Override
                    protected void onConnected(MediaControllerCompat mediaController) {
                        Log.d(MFApp.class.getSimpleName(), "onConnected(MFApp) " + SectionFrontActivity.this);
                        // The controller is stored for addAudioLibraryItemsToPlayQueue,
                        // onLiveAudioSectionSelected and onSectionChanged, which skip queue
                        // changes while it is null.
                        SectionFrontActivity.this.mMediaController = mediaController;
                    }

                    @Override
                    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                        super.onChildrenLoaded(parentId, children);
                        MediaControllerCompat mediaController = getMediaController();
                        if (mediaController == null)
                            return;

                        // Each AudioLibrary item is appended to the session queue once the
                        // children load.
                        for (MediaBrowserCompat.MediaItem mediaItem : AudioLibrary.getInstance().getMediaItems())
                            mediaController.addQueueItem(mediaItem.getDescription());

                        // Play is requested only with a URL, and then only when there is no
                        // playback state, a section id was given, or the player is neither playing
                        // nor paused. A URL-only call while paused therefore leaves the paused
                        // item alone.
                        if (currentMediaUrl != null &&
                                (mediaController.getPlaybackState() == null ||
                                        currentMediaSectionId > 0 ||
                                        (mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING &&
                                                mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PAUSED))) {

                            // The metadata is published and the validated flag reset before the
                            // subscription check, so the player UI shows the item while the check
                            // runs.
                            AudioPlayerViewModel.getInstance().setMediaMetadata(AudioLibrary.getInstance().getMetadata(currentMediaUrl));
                            AudioPlayerViewModel.getInstance().setSubscriptionValidated(false);

                            // With a section id, validation uses the stations section for type 14,
                            // the section itself for type 3, and for type 2 the story found by
                            // URL, whose first media entry is played (or its URI when it has no
                            // media).
                            if(currentMediaSectionId > 0) {
                                SectionHandler.NewsSection section = SectionHandler.getSection(currentMediaSectionId);
                                if(section != null) {
                                    if(section.mSectionType == 14) {
                                        if(StationsModel.getInstance() != null) {
                                            SubscriptionManager.getInstance().validateSubscription(SectionFrontActivity.this, StationsModel.getInstance().getSection()).addObserver((o, arg) -> {
                                                if ((boolean) arg) {
                                                    mediaController.getTransportControls().playFromMediaId(currentMediaUrl, null);
                                                }
                                            });
                                        }
                                    } else if(section.mSectionType == 3) {
                                        SubscriptionManager.getInstance().validateSubscription(SectionFrontActivity.this, section).addObserver((o, arg) -> {
                                            if ((boolean) arg) {
                                                mediaController.getTransportControls().playFromMediaId(currentMediaUrl, null);
                                            }
                                        });
                                    } else if(section.mSectionType == 2) {
                                        ContentTable.ContentItem contentItem = ContentTable.getInstance().findStoryContentByUrl(currentMediaUrl, currentMediaSectionId);
                                        if(contentItem != null) {
                                            String audioUrl = null;
                                            if(contentItem.getMediaCount() > 0) {
                                                try {
                                                    JSONArray contentMediaList = new JSONArray(contentItem.getMediaList());
                                                    // The media field of the first entry is taken. An
                                                    // empty array or a null first entry leaves audioUrl
                                                    // null.
                                                    if (contentMediaList.length() > 0 && !contentMediaList.isNull(0))
                                                        audioUrl = contentMediaList.getJSONObject(0).optString("media");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                audioUrl = contentItem.getUri();
                                            }
                                            String finalAudioUrl = audioUrl;
                                            SubscriptionManager.getInstance().validateSubscription(SectionFrontActivity.this, contentItem).addObserver((o, arg) -> {
                                                if ((boolean) arg) {
                                                    mediaController.getTransportControls().playFromMediaId(finalAudioUrl, null);
                                                }
                                            });
                                        } else {
                                            SubscriptionManager.getInstance().validateSubscription(SectionFrontActivity.this, section).addObserver((o, arg) -> {
                                                if ((boolean) arg) {
                                                    mediaController.getTransportControls().playFromMediaId(currentMediaUrl, null);
                                                }
                                            });
                                        }
                                    }
                                }
                            } else if(AudioAutoStartHelper.isAutoPlayEnabled(SectionFrontActivity.this) || startLiveAudioService) {
                                if(StationsModel.getInstance() != null) {
                                    SubscriptionManager.getInstance().validateSubscription(SectionFrontActivity.this, StationsModel.getInstance().getSection()).addObserver((o, arg) -> {
                                        if ((boolean) arg) {
                                            mediaController.getTransportControls().playFromMediaId(currentMediaUrl, null);
                                        }
                                    });
                                } else {
                                    SectionHandler.NewsSection section = SectionHandler.getSection(AudioPlayerViewModel.getInstance().getCurrentMediaSectionId());
                                    SubscriptionManager.getInstance().validateSubscription(SectionFrontActivity.this, section).addObserver((o, arg) -> {
                                        if ((boolean) arg) {
                                            mediaController.getTransportControls().playFromMediaId(currentMediaUrl, null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                };
            }

            // The strip video is flagged as paused by the user whenever audio is prepared.
            if(videoPlayerStripFragment != null)
                videoPlayerStripFragment.setPausedByUser(true);

            // The browser is started on the UI thread because this method is also called from
            // worker threads, such as the one in autoStartLiveRadioPlayer.
            runOnUiThread(() -> {
                mMediaBrowserHelper.onStart();
            });
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
    }

    /**
     * Returns true when the mini player view did not exist at the time of the call. The inflation
     * is posted to the UI thread and may not have happened yet, which is why sendPlaybackRequest
     * retries 800 ms later when it gets true.
     */
    public boolean createAudioPlayerUI() {
        if(findViewById(R.id.miniAudioPlayer) == null) {
            runOnUiThread(() -> {
                // The stub is gone once an earlier post inflated it, so a second queued post does
                // nothing.
                if (findViewById(R.id.miniAudioPlayerViewStub) != null) {
                    ViewStub v = findViewById(R.id.miniAudioPlayerViewStub);
                    v.inflate();

                    // The inflated id is kept so later margin updates find the player after the
                    // stub is gone.
                    audioPlayerViewStubId = v.getInflatedId();

                    View sfHomePageContainerView = findViewById(R.id.sfHomePageFragmentContainer);
                    ConstraintLayout.LayoutParams sfHomePageContainerParams = (ConstraintLayout.LayoutParams)
                            sfHomePageContainerView.getLayoutParams();
                    // The home-page container is raised by the player height. When a ticker is
                    // present its scaled height is added, so a ticker height of 40 gives
                    // miniAudioPlayerHeight plus Utils.scalePixels(40).
                    sfHomePageContainerParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.miniAudioPlayerHeight);
                    sfHomePageContainerView.setLayoutParams(sfHomePageContainerParams);

                    if (findViewById(R.id.tickerLayout) != null) {
                        View tickerView = findViewById(R.id.tickerLayout);
                        ConstraintLayout.LayoutParams tickerParams = (ConstraintLayout.LayoutParams)
                                tickerView.getLayoutParams();
                        // The ticker is raised by the player height too, so it sits above the
                        // player.
                        tickerParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.miniAudioPlayerHeight);
                        tickerView.setLayoutParams(tickerParams);

                        String tickerJsonStr = AppConfig.getTicker();
                        if (tickerJsonStr != null && !tickerJsonStr.isEmpty()) {
                            try {
                                JSONObject tickerObj = new JSONObject(tickerJsonStr);
                                int height = tickerObj.optInt("height");
                                sfHomePageContainerParams.bottomMargin += Utils.scalePixels(this, height);
                                sfHomePageContainerView.setLayoutParams(sfHomePageContainerParams);
                            } catch (JSONException e) {
                                Log.w(this.getClass().getName(), e);
                            }
                        }
                    }
                }
            });

            return true;
        } else {
            return false;
        }
    }



    private void createTickerView() {
        // Runs only when ticker config exists and the ticker is not inflated yet, so the fragment
        // is added once.
        if (AppConfig.getTicker() != null) {
            if (findViewById(R.id.tickerLayout) == null) {
                if(findViewById(R.id.tickerViewStub) != null) {
                    ViewStub v = findViewById(R.id.tickerViewStub);
                    v.inflate();
                    getSupportFragmentManager().beginTransaction().replace(R.id.tickerLayout, new TickerFragment()).commitAllowingStateLoss();

                    View sfListFragmentContainerView = findViewById(R.id.sfListFragmentContainer);
                    ConstraintLayout.LayoutParams sfListFragmentContainerParams = (ConstraintLayout.LayoutParams)
                            sfListFragmentContainerView.getLayoutParams();
                    // The current margin is kept when the ticker JSON is empty or cannot be
                    // parsed.
                    int sfListFragmentContainerMargin = sfListFragmentContainerParams.bottomMargin;

                    String tickerJsonStr = AppConfig.getTicker();
                    if (tickerJsonStr != null && tickerJsonStr.length() > 0) {
                        try {
                            JSONObject tickerObj = new JSONObject(tickerJsonStr);
                            int height = tickerObj.optInt("height");
                            // Unlike createAudioPlayerUI, this replaces the list container's
                            // margin with the scaled ticker height instead of adding to it.
                            sfListFragmentContainerMargin = Utils.scalePixels(MFApp.getContext(), height);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    sfListFragmentContainerParams.bottomMargin = sfListFragmentContainerMargin;
                    sfListFragmentContainerView.setLayoutParams(sfListFragmentContainerParams);
                }
            }
        }
    }

    private void startAnalytics() {
        Thread analyticsThread = new Thread("startAnalytics")
        {
            @Override
            public void run() {
                // Tracking, analytics setup and the subscriber property all run on this worker
                // thread, off the main thread.
                Parsely.startTracking(getApplicationContext());
                AnalyticsManager.initAnalytics(SectionFrontActivity.this);

                // The subscriber status is 1 when any of the three login flags is set and 0
                // otherwise.
                AnalyticsManager.setUserSubscriberStatus((UserPrefs.isLoggedIn() || UserPrefs.getAuthorisation()||  UserPrefs.isAuth0LoggedIn())? 1: 0);
            }
        };
        analyticsThread.start();
    }


    @Override
    public void onResume() {
        // Sampled before super.onResume, so it reflects whether the settings page was resumed on
        // entering this resume.
        isSettingsPageOpen= isSettingsPageOpen();
        super.onResume();

        // A visible strip resumes only when My Home is in the home-page container and the list
        // container is empty. Otherwise a page covers it and it is paused.
        if (videoPlayerStripFragment != null && videoPlayerStripFragment.isVisible()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
            if (sfListFragmentContainer != null && sfListFragmentContainer.getChildCount() == 0 && fragment instanceof MyHomeFragment) {
                videoPlayerStripFragment.resumeVideo(false);
            } else {
                videoPlayerStripFragment.pauseVideo();
            }
        }

        SectionHandler.NewsSection currentSection = SectionContentModel.getInstance().getSection();

        // Any current section or home-type fragment marks a warm start, which refetches sections
        // in the background and reloads an outdated current section. Otherwise sections are
        // initialised and initActivity builds the screen.
        if ((currentSection != null || myHomeSectionFragment != null || homePageFragment != null ||
                    videoChatFragment != null) &&
                sfListFragmentContainer != null) {

            new Thread("RefreshAppConfig-WarmStart") {
                @Override
                public void run() {
                    // Warm start: fetch the sections again
                    NetworkHelper.getSections(SectionFrontActivity.this, false);
                }
            }.start();

            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
            // Reloads are skipped while the settings page is visible. Weather apps and weather
            // section types (10 and 13) are never reloaded here.
            if ((fragment == null || !fragment.isVisible()) && currentSection != null) {
                try {
                    if (SectionTable.getInstance().isUpdateNeeded(currentSection) &&
                            !Utils.isWeatherApp() &&
                            currentSection.mSectionType != 10 &&
                            currentSection.mSectionType != 13) {

                        SectionHandler.reloadCurrentSection(true);
                    }

                    // Radar and forecast weather fragments are rebuilt on every warm resume, so
                    // they show fresh data.
                    if(currentSection.mSectionType == 10 &&
                            (currentSection.mLabel.equalsIgnoreCase("Interactive Radar") ||
                            currentSection.mLabel.equalsIgnoreCase("Current Conditions & Forecast")))
                        displayBaronFragment(currentSection);
                } catch (Exception e) {
                    Log.w(this.getClass().getName(), e);
                }
            }
        } else {
            try {
                // A failed initialisation shows an error and returns before the receivers are
                // registered and onResumeDefaultActivity runs.
                boolean result = SectionHandler.initSections(this, null);
                if (!result) {
                    showToast("Something went wrong. Cannot load news. Please try again later");
                    return;
                }
            } catch (Exception e) {
                Log.w(this.getClass().getName(), e);
                showToast("Something went wrong. Cannot load news. Please try again later");
                return;
            }

            // Alert bars are created into their fixed layout slots only on this cold path. Warm
            // resumes only update them below.
            AlertBar.createAlerBars(this, R.id.breakingNewsLayout, R.id.liveTVLayout);

            // The alert table is used only when My Home does not show alerts itself. The same
            // check guards update, pause and destroy.
            if(MyHomeSectionModel.getInstance() == null || !(MyHomeSectionModel.getInstance().isShowAlerts()))
                AlertTable.getInstance(this, R.id.alertTableListLayout);

            // The shared model is cleared before initActivity, so onSectionChanged sees no current
            // section and loads the first one in full.
            SectionContentModel.getInstance().destroy();
            initActivity();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
        // Weather is refreshed only while My Home is visible in the home-page container.
        if(!Utils.isWeatherApp() &&
                findViewById(R.id.sfHomePageFragmentContainer).getVisibility() == View.VISIBLE &&
                fragment instanceof MyHomeFragment)
            Weather.INSTANCE.setWeather(this, R.id.weatherLayout, false);

        AlertBar.update();

        if(MyHomeSectionModel.getInstance() == null || !(MyHomeSectionModel.getInstance().isShowAlerts()))
            AlertTable.update();

        MFApp.onResumeDefaultActivity();

        // Registered on every resume and removed in onPause. From API 33 it is registered as not
        // exported, so only broadcasts from this app reach it.
        IntentFilter intentFilter =  new IntentFilter("DOWNLOAD_COMPLETE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(audioDownloadBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audioDownloadBroadcastReceiver, intentFilter);
        }

        // The alarm receiver is registered once per instance and stays registered across pauses
        // until onDestroy.
        if (getResources().getBoolean(R.bool.enableAlarm) &&
                alarmBroadcastReceiver == null) {
            alarmBroadcastReceiver = new AlarmBroadcastReceiver();
            IntentFilter alarmStartedIntentFilter =  new IntentFilter("ALARM_FOREGROUND_PLAY");
            alarmStartedIntentFilter.addAction("ALARM_FOREGROUND_STOP");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(alarmBroadcastReceiver, alarmStartedIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(alarmBroadcastReceiver, alarmStartedIntentFilter);
            }

        }

        // A download that finished while another screen was in front is reported now through the
        // receiver that was just registered.
        if(refreshAudioDownloadStatus){
            Intent intent = new Intent();
            String toastMessage = "Download Complete";
            intent.putExtra("toastMsg", toastMessage);
            intent.setAction("DOWNLOAD_COMPLETE");
            MFApp.getContext().sendBroadcast(intent);
            refreshAudioDownloadStatus = false;
        }


        if(mAppUpdater == null) {
            // Recreated if missing, because the update checks below dereference it.
            mAppUpdater = new AppUpdateHelper();
        }

        mAppUpdater.checkIfAppUpdateIsPending(this, findViewById(R.id.section_front_container));
        AdvtIdHelper.getAdId();
    }

    @Override
    public void onPause() {
        Log.d("", "SectionFrontActivity::onPause()");


        AlertBar.pause();

        if(MyHomeSectionModel.getInstance() == null || !(MyHomeSectionModel.getInstance().isShowAlerts()))
            AlertTable.pause();
        MFApp.onPauseDefaultActivity();
        try {
            // Unregistering a receiver that was never registered throws, for example after
            // onResume returned early. The catch absorbs that.
            if(audioDownloadBroadcastReceiver != null)
                unregisterReceiver(audioDownloadBroadcastReceiver);
            
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(videoPlayerStripFragment != null) {
            // The strip is told the pause comes from a fragment transaction, and this activity
            // stops receiving its close events. createMiniVideoPlayer registers for them again for
            // each new strip.
            videoPlayerStripFragment.setPauseDueToChildFragmentTransaction(true);
            VideoPlayerStripFragment.removeVideoPlayerCloseListener(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        Log.e("MFDEBUG", "SectionFrontActivity::onDestroy()");
        Parsely.stopTracking(this);
        MFApp.onDestroyDefaultActivity();

        // Unregistered only when the alarm feature is on and a receiver exists. The field is
        // cleared even if unregistering fails.
        if (getResources().getBoolean(R.bool.enableAlarm) &&
                alarmBroadcastReceiver != null) {
            try {
                unregisterReceiver(alarmBroadcastReceiver);
            } catch (Exception e) {
                Log.w(this.getClass().getName(), e);
            } finally {
                alarmBroadcastReceiver = null;
            }
        }

        if(mMediaBrowserHelper != null) {
            // The browser connection is closed and dropped, so the next instance builds its own
            // helper.
            mMediaBrowserHelper.onStop();
            mMediaBrowserHelper = null;
        }

        videoPlayerStripFragment = null;

        // Live TV state and the application's last-opened URL map are reset together with this
        // screen.
        LiveTVSection.destroy();
       ((MFApp) this.getApplication()).lastOpenedURLHashMap.clear();
        // The measurement interface, when present, is reset and stopped, and the player's static
        // DAI flags are cleared.
        NielsenLibraryInterface instance = NielsenLibraryInterface.getInstance();
        if(instance!= null){
            instance.resetDAISFPosition();
            WhizVideoPlayer.isDAIPlaying = false;
            WhizVideoPlayer.isDAISFPlaying = false;
            instance.stop();
            instance.end();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        Log.e("MFDEBUG", "SectionFrontActivity::finish()");

        // Runs on every finish() call: picture-in-picture players are told by broadcast to stop,
        // the audio service is stopped, alert views are destroyed, fragment references are cleared
        // and the shared section model is emptied.
        Intent broadcastIntent = new Intent("STOP_PIP_MODE");
        sendBroadcast(broadcastIntent);

        stopService(new Intent(this, AudioService.class));
        AlertBar.destroy();

        if(MyHomeSectionModel.getInstance() == null || !(MyHomeSectionModel.getInstance().isShowAlerts()))
            AlertTable.destroy();

        homePageFragment = null;
        sectionFrontFragment = null;
        videoChatFragment = null;
        SectionContentModel.getInstance().destroy();
        NielsenLibraryInterface instance = NielsenLibraryInterface.getInstance();

        if(instance!= null){
            instance.stop();
            instance.end();
        }

        super.finish();
    }

    private void initActivity() {
        Log.d("", "SectionFrontActivity::initActivity()");
        try {
            if (!TextUtils.isEmpty(UserPrefs.getPushToken())) {
                // With a stored push token, an app-scoped broadcast asks for the alias to be
                // added. The package is set so only this app receives it.
                Intent intent = new Intent(MFApp.getContext().getPackageName() + ".ADD_ALIAS_BC_ID");
                intent.setPackage(MFApp.getContext().getPackageName());
                MFApp.getContext().sendBroadcast(intent);
            }
        }
        catch (Exception e) {
            Log.w(getClass().getName(), e);
            // A failure while sending that broadcast aborts the whole initialisation, including
            // the UI setup below.
            return;
        }

        long lastSectionId = 0;
        try {
            try {
                lastSectionId = UserPrefs.getLastOpenSectionId();
                // The saved id is reset to 0 at once, so the last section is restored on this
                // launch only.
                if (lastSectionId > 0) {
                    // clear lastOpenSectionId
                    UserPrefs.setLastOpenSectionId(0);

                    if (SectionHandler.initSections(this, null)) {

                        // With custom tabs enabled, every webkit URL and the configured help,
                        // password, privacy and terms pages are registered for warm-up.
                        if (RemoteConfig.getBoolean("UseCustomTabs")) {
                            // Warm up custom tabs
                            addFutureUrls(SectionHandler.getAllWebkitUrls());
                            addFutureUrl(AppConfig.getFaqUrl());
                            addFutureUrl(AppConfig.getLoginHelpUrl());
                            addFutureUrl(AppConfig.getForgotPasswordUrl());
                            addFutureUrl(AppConfig.getPrivacyPolicyUrl());
                            addFutureUrl(AppConfig.getTermsConditionsUrl());
                        }
                    }
                    else {
                        // Failed section initialisation stops here, before the UI and the section
                        // listener are set up.
                        showToast("Something went wrong. Cannot load news. Please try again later");
                        return;
                    }
                }
            }
            catch (Exception e) {
                Log.w(getClass().getName(), e);
            }

            // Views are bound and this activity registered as the section listener before any
            // section is loaded below.
            setupUI();
            SectionHandler.setOnSectionChangeListener(this);

            // An expanded audio player is collapsed so the chosen page is visible.
            minimizeAudioPlayer();

            Intent intent = getIntent();
            // The push type and flags decide the route. Missing extras read as 0 or false.
            int type = intent.getIntExtra("PushType", 0);
            boolean startAudio = intent.getBooleanExtra("AudioPlayer", false);
            boolean alarmAudio = intent.getBooleanExtra("RadioAlarm", false);
            long sectionId = intent.getLongExtra("SectionId", 0);

            // Without a section matching SectionId, for example id 0, a non-weather app shows My
            // Home and no push routing runs.
            SectionHandler.NewsSection sect = SectionHandler.getSection(sectionId);
            if (sect != null) {
                // A player-notification launch (AudioPlayer) also counts as a push launch.
                boolean isPushNotification = startAudio || intent.getBooleanExtra("PushNotification", false);

                PushMessageHandler.logPushOpenedEvent(this,intent);

                if (isPushNotification) {
                    // Push type 5 logs an app-launch-push event unless the section is live audio
                    // (type 3).
                    if (type == 5) {
                        if (sect.mSectionType != 3) {
                            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchPush")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
                        }
                    }
                }

                // The alarm path shows the alarm sheet and restores the last section or the
                // default one underneath it.
                if (alarmAudio) {
                    AlarmBottomDialog sheetDialog = new AlarmBottomDialog();
                    sheetDialog.show(getSupportFragmentManager(), "bottomSheet");
                    SectionContentModel.getInstance().destroy();

                    if (lastSectionId > 0) {
                        SectionHandler.setCurrentSection(lastSectionId);
                    } else {
                        SectionHandler.NewsSection defaultSection = SectionHandler.getDefaultSection(true);
                        if (defaultSection != null) {
                            logFBOpenEvent(defaultSection);
                            SectionHandler.loadDefaultSection(false);
                        }
                    }
                } else if (isPushNotification && sectionId > 0 && sect != null) {
                    SectionContentModel.getInstance().destroy();

                    // A section of type 5 opens the home page when available, and otherwise the
                    // last or the default section.
                    if (sect.mSectionType == 5) {
                        if (SectionHandler.canShowHomePage()) {
                            showHomePage();
                        } else if (lastSectionId > 0) {
                            SectionHandler.setCurrentSection(lastSectionId);
                        } else {
                            SectionHandler.loadDefaultSection(false);
                            logFBOpenEvent(SectionHandler.getDefaultSection(true));
                        }
                    }

                    // Player-notification launches reconnect the browser without a URL. For
                    // station (14) or live audio (3) sections the default section is loaded
                    // underneath.
                    if (startAudio) {
                        if (sect.mSectionType == 14 || sect.mSectionType == 3) {
                            SectionHandler.loadDefaultSection(false);
                        }
                        createAudioPlayerUI();
                        prepareMediaBrowser(null);
                    } else if (type == 6) {
                        String url = intent.getStringExtra("AudioUrl");
                        if (!TextUtils.isEmpty(url)) {
                            ContentTable.ContentItem ci = ContentTable.getInstance().findStoryContentByUrl(url, sectionId);
                            if (ci != null) {
                                String audioUrl = null;
                                if (ci.getMediaCount() > 0) {
                                    try {
                                        JSONArray mediaArr = new JSONArray(ci.getMediaList());
                                        if (mediaArr.length() > 0 && !mediaArr.isNull(0)) {
                                            JSONObject mediaObj = mediaArr.getJSONObject(0);
                                            audioUrl = mediaObj.optString("media");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    audioUrl = ci.getUri();
                                }
                                AudioLibrary.getInstance().clear();
                                AudioLibrary.getInstance().addAudioItem(sect, ci);
                                createAudioPlayerUI();

                                if (mMediaBrowserHelper == null || audioUrl == null) {
                                    prepareMediaBrowser(url, sectionId);
                                } else {
                                    addAudioLibraryItemsToPlayQueue();
                                    sendPlaybackRequest(audioUrl, true);
                                }
                                // Blocks autoStartLiveRadioPlayer from replacing this playback.
                                launchedFromAudioPushNotification = true;
                            }
                            logFBAudioPlayedEvent(url, intent.getStringExtra("PushTitle"), sect);
                            logDeepLinkEvent(url);
                            SectionContentModel.getInstance().destroy();
                        }
                    } else if (type == 5 && sect.mSectionType == 3) {
                        String audioUrl = sect.mUrl;
                        if (!TextUtils.isEmpty(audioUrl)) {
                            AudioLibrary.getInstance().clear();
                            AudioLibrary.getInstance().addLiveAudioSection(sect);
                            createAudioPlayerUI();

                            if (mMediaBrowserHelper == null) {
                                prepareMediaBrowser(audioUrl, sectionId);
                            } else {
                                addAudioLibraryItemsToPlayQueue();
                                sendPlaybackRequest(audioUrl, false, false);
                            }
                            launchedFromAudioPushNotification = true;
                            logFBAudioPlayedEvent(audioUrl, intent.getStringExtra("PushTitle"), sect);
                            logDeepLinkEvent(audioUrl);
                            SectionContentModel.getInstance().destroy();
                        }
                    } else if (type == 7) {
                        String url = intent.getStringExtra("AudioUrl");
                        if (!TextUtils.isEmpty(url)) {
                            String stationId = intent.getStringExtra("StationId");
                            boolean noPreroll = intent.getBooleanExtra("NoPreroll", false);

                            if (StationsModel.getInstance() != null) {
                                Station station = StationsModel.getInstance().getStation(stationId);
                                if (station != null) {
                                    AudioLibrary.getInstance().clear();
                                    AudioLibrary.getInstance().addAudioItem(station, noPreroll);
                                    createAudioPlayerUI();

                                    if (mMediaBrowserHelper == null) {
                                        prepareMediaBrowser(url, sectionId);
                                    } else {
                                        addAudioLibraryItemsToPlayQueue();
                                        sendPlaybackRequest(url, false, false);
                                    }
                                    launchedFromAudioPushNotification = true;
                                    logFBAudioPlayedEvent(url, intent.getStringExtra("PushTitle"), sect);
                                    logDeepLinkEvent(url);
                                }
                            }
                            SectionContentModel.getInstance().destroy();
                        }
                    }
                    // After the audio routing, pushes that are not type 7 and not a stations
                    // section open the section itself, except live audio from push type 5, which
                    // shows the default section. Station pushes load the default section.
                    if (type != 7 && sect.mSectionType != 14) {
                        // A type 19 section loads the default section first, then its own load
                        // starts the video player through onSectionChanged.
                        if (sect.mSectionType == 19) {
                            SectionHandler.loadDefaultSection(false);
                        }
                        if (type == 5 && sect.mSectionType == 3) {
                            SectionHandler.loadDefaultSection(false);
                        } else {
                            SectionSelectorFragment.loadSection(sect, this);

                            // After 300 ms the strip player is hidden unless the section is My
                            // Home (17), and the tab highlight is synced again with
                            // currentNavIndex.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (sect.mSectionType != 17)
                                    setMiniPlayerVisibility(View.GONE, 0);
                                markTabAsSelected(getCurrentNavIndex());
                            }, 300);
                        }
                    } else {
                        SectionHandler.loadDefaultSection(false);
                    }
                } else {
                    // Not a push: present audio metadata means audio was playing, so the player is
                    // rebuilt and reconnected to the now-playing URL before the section is
                    // restored.
                    if (AudioPlayerViewModel.getInstance().getCurrentMediaMetadata() != null) {
                        createAudioPlayerUI();
                        String url = AudioPlayerViewModel.getInstance().getNowPlayingAudioUrl();
                        prepareMediaBrowser(url);
                        if (lastSectionId > 0) {
                            SectionHandler.setCurrentSection(lastSectionId);
                        } else {
                            logFBOpenEvent(SectionHandler.getDefaultSection(true));
                            SectionHandler.loadDefaultSection(false);
                        }
                    } else if (SectionHandler.canShowHomePage()) {
                        showHomePage();
                    } else if (lastSectionId > 0) {
                        SectionHandler.setCurrentSection(lastSectionId);
                    } else {
                        logFBOpenEvent(SectionHandler.getDefaultSection(true));
                        SectionHandler.loadDefaultSection(false);
                        // show video player strip
                        runOnUiThread(this::createMiniVideoPlayer);
                    }
                }
            }
            else if (!Utils.isWeatherApp())
                showMyHomeFragment();

            // The extras are removed so that another call on the same intent does not route the
            // push again.
            clearLaunchIntent(intent);
            // The tab bar is rebuilt after the routing above, with an empty menu parsed again.
            setUpTabBarUi();
        }
        catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    private void logFBOpenEvent(SectionHandler.NewsSection sect) {
        // Null is ignored because getDefaultSection may find no section.
        if(sect != null) {
            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("SectionViewed")
                    .add(FBAnalytics.Param.SECTION_NAME, sect.mLabel).add("method", "Open")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
        }
    }

    private void logFBAudioPlayedEvent(String url, String title, SectionHandler.NewsSection sect) {
        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AudioPlayed")
                .add(FBAnalytics.Param.CONTENT_URL, url)
                .add(FBAnalytics.Param.VIDEO_TITLE, title)
                .add(FBAnalytics.Param.SECTION_NAME, sect.mLabel)
                .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, url)
                .add("method", "Push")
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
    }

    private void logDeepLinkEvent(String url) {
        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchDeepLink")
                .add(FBAnalytics.Param.CONTENT_URL, url)
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
    }

    /**
     * Handles a new player-notification intent without rebuilding the screen: the player is
     * collapsed, station or live audio sections (14 or 3) switch to My Home or the home page, and
     * other sections are loaded unless already current.
     */
    private void initActivityForNewIntentPlayerNotification() {
        Log.d("", getClass().getSimpleName() + "::initActivityForNewIntentPlayerNotification()");

        Intent intent = getIntent();
        long sectionId = intent.getLongExtra("SectionId", 0);
        SectionHandler.NewsSection sect = SectionHandler.getSection(sectionId);
        if (sect != null) {
            minimizeAudioPlayer();
            if (sect.mSectionType == 14 || sect.mSectionType == 3) {
                // My Home is preferred when its model exists. With neither page available nothing
                // changes.
                if(MyHomeSectionModel.getInstance() != null) // check myhome exists
                    showMyHomeFragment();
                else if(SectionHandler.canShowHomePage())
                    showHomePage();
            } else {
                SectionHandler.NewsSection currentSection = SectionContentModel.getInstance().getSection();
                // equals is used rather than the id, so the section is reloaded unless it is the
                // same object or an equal one.
                if (currentSection == null || !currentSection.equals(sect)) {
                    SectionHandler.loadSection(sect, true);
                }
            }
        }
    }

    private void minimizeAudioPlayer() {
        AudioPlayerBottomSheetFragment fragment = (AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
        // Collapses only when the bottom sheet exists and is expanded.
        if (fragment != null && fragment.isExpanded())
            fragment.collapse();
    }

    private void clearLaunchIntent(Intent intent) {
        // Every extra key is removed, not only the routing keys, so later reads of the intent fall
        // back to defaults.
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) {
                intent.removeExtra(k);
            }
        }
    }

    private void showHomePage() {
        // Does nothing when no home-page section (type 18) exists.
        SectionHandler.NewsSection hs = SectionHandler.findSectionByType(18);
        if (hs != null) {
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
            // Section-front fragments are removed, while the persistent ones listed in
            // clearSectionFrontFragments stay.
            clearSectionFrontFragments();

            SectionHandler.setCurrentSection(hs.mSectionId);
            // The model is cleared so that the next section change is treated as new.
            SectionContentModel.getInstance().destroy();

            TextView titleTextView = findViewById(R.id.sectionName);
            titleTextView.setText(SectionHandler.getHomePageTitle());

            try {
                if (header != null)
                    header.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }

            // The fragment is created once. While homePageFragment is non-null, later calls only
            // switch containers, title and current section.
            if (homePageFragment == null) {
                homePageFragment = new HomePageFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right)
                        .replace(R.id.sfHomePageFragmentContainer, homePageFragment)
                        .commitNow();
            }
        }
    }


    void showMyHomeFragment() {
        // Without a My Home section (type 17), the default section is loaded instead. Either way
        // the first tab is selected and the audio stub updated.
        SectionHandler.NewsSection hs = SectionHandler.findSectionByType(17);
        if (hs != null) {
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
            // The strip player is shown and resumed before My Home is shown.
            if (videoPlayerStripFragment != null) {
                setMiniPlayerVisibility(View.VISIBLE, 0);
                videoPlayerStripFragment.resumeVideo(false);
            }
            clearSectionFrontFragments();

            setHeaderButtons();
            setHeaderAppIcon();
            Weather.INSTANCE.updateVisibility(this, R.id.weatherLayout, true);

            SectionHandler.setCurrentSection(hs.mSectionId);
            SectionContentModel.getInstance().destroy();

            // The first call adds the fragment. Later calls replace whatever the home-page
            // container holds with the same instance.
            if (myHomeSectionFragment == null) {
                myHomeSectionFragment = new MyHomeFragment(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right)
                        .add(R.id.sfHomePageFragmentContainer, myHomeSectionFragment)
                        .commitNow();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right)
                        .replace(R.id.sfHomePageFragmentContainer, myHomeSectionFragment)
                        .commitNow();
            }
            TextView titleTextView = findViewById(R.id.sectionName);
            titleTextView.setText(hs.mLabel);

            // The paper name is shown only when a positive GroupId remote value is set.
            if (RemoteConfig.getLong("GroupId") > 0) {
                findViewById(R.id.textPaperName).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textPaperName)).setText(AppConfig.getPaperName());
            } else {
                findViewById(R.id.textPaperName).setVisibility(View.GONE);
            }
            try {
                if (header != null) {
                    showHeader(false);
                }
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }

            // Resets the selector's remembered group, so it opens collapsed to none the next time.
            SectionSelectorFragment.lastOpenedGroupIndex = -1;

            //reset scroll position
            UserPrefs.setScrollPosition(0);

            markTabAsSelected(Constants.FIRST_TAB);
        } else { // open first section
            SectionHandler.loadDefaultSection(true);
            markTabAsSelected(Constants.FIRST_TAB);
        }
        showAudioPlayerViewStub(getCurrentNavIndex());
    }

    public void openListFragment(long sectionId) {
        // -1 is ignored. The spinner shows only before the first section front exists, since later
        // loads use the fragment's own indicator.
        if (sectionId != -1) {
            if (sectionFrontFragment == null) {
                findViewById(R.id.localSpinner).setVisibility(View.VISIBLE);
            }

            showHeader();

            // The first tab shows the app icon and weather and hides the weather tools. Other tabs
            // clear the header through setHeaderButtons.
            if (getCurrentNavIndex() == Constants.FIRST_TAB) {
                setHeaderAppIcon();
                Weather.INSTANCE.updateVisibility(this, R.id.weatherLayout, true);
                findViewById(R.id.baron_layout).setVisibility(View.GONE);
            } else {
                setHeaderButtons();
            }
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.VISIBLE);
            // Any open settings page is closed before the list loads.
            SettingsPageFragment.closeSettingsPageFragment(this);

            SectionHandler.NewsSection sect = SectionHandler.getSection(sectionId);
            // Zeam sections pass true as loadSection's second argument. A missing section makes
            // requireNonNull throw.
            boolean loadZeamLocation = sect != null && sect.mParserType.equals(Constants.ZEAM);

            SectionHandler.loadSection(Objects.requireNonNull(SectionHandler.getSection(sectionId)), loadZeamLocation);
        }
    }

    private void showAudioPlayerViewStub(int position) {
        // Nothing happens until the mini audio player exists. It then shows only on the first tab,
        // and the list container's margin follows: the player height there, 0 elsewhere.
        if (audioPlayerViewStubId != 0) {
            final View mainFrag = findViewById(R.id.sfListFragmentContainer);
            final ConstraintLayout.LayoutParams sfListFragParams = (ConstraintLayout.LayoutParams) mainFrag.getLayoutParams();

            if (position != Constants.FIRST_TAB) {
                findViewById(audioPlayerViewStubId).setVisibility(View.GONE);
                sfListFragParams.bottomMargin = 0;
            } else {
                findViewById(audioPlayerViewStubId).setVisibility(View.VISIBLE);
                sfListFragParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.miniAudioPlayerHeight);
            }
            mainFrag.setLayoutParams(sfListFragParams);
        }
    }

    public void setHeaderButtons() {
        // A weather app hides its own icon, bell and tools. Other apps also hide the weather
        // widget and paper name.
        if(Utils.isWeatherApp()){
            findViewById(R.id.appIconSf).setVisibility(View.GONE);
            findViewById(R.id.bell_icon).setVisibility(View.GONE);
            findViewById(R.id.baron_layout).setVisibility(View.GONE);
        } else{
            findViewById(R.id.appIcon).setVisibility(View.GONE);
            findViewById(R.id.bell_icon).setVisibility(View.GONE);
            Weather.INSTANCE.updateVisibility(this, R.id.weatherLayout, false);
            findViewById(R.id.baron_layout).setVisibility(View.GONE);
            findViewById(R.id.textPaperName).setVisibility(View.GONE);
        }
        // The icon variant not used by the configured layout is hidden as well.
        if (getResources().getBoolean(R.bool.useCustomSFLayout)) {
            findViewById(R.id.appIconSf).setVisibility(View.GONE);
        } else {
            findViewById(R.id.appIcon).setVisibility(View.GONE);
        }
    }

    public void setHeaderAppIcon() {
        if (getResources().getBoolean(R.bool.useCustomSFLayout))
            findViewById(R.id.appIconSf).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.appIcon).setVisibility(View.VISIBLE);
    }

    /**
     * Switches between the settings page and the current tab's content.
     */
    public void openMenuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment sfListFragmentContainer = fm.findFragmentById(R.id.sfListFragmentContainer);
        Fragment sfHomePageFragmentContainer = fm.findFragmentById(R.id.sfHomePageFragmentContainer);
        // Settings over a webkit page goes to handleSettingsPage. A webkit page or a section front
        // alone reloads the current tab by type, then removes the webkit page. Anything else also
        // goes to handleSettingsPage.
        if((sfListFragmentContainer instanceof SettingsFragment && sfHomePageFragmentContainer instanceof WebkitFragment)){
            handleSettingsPage(fm);
        } else if (sfHomePageFragmentContainer instanceof WebkitFragment || sfListFragmentContainer instanceof SectionFrontFragment) {
            loadTabByType(tabBarDataList.get(currentNavIndex).getType(), currentNavIndex);
            if (sfHomePageFragmentContainer instanceof WebkitFragment) {
                FragmentTransaction trans = fm.beginTransaction();
                trans.remove(sfHomePageFragmentContainer).commitNow();
            }
        } else {
            handleSettingsPage(fm);
        }
    }

    private void handleSettingsPage(FragmentManager fm) {
        // A settings, saved or search page in fragment_container with an open notification, about
        // or privacy sub page closes back to the settings list. Otherwise the menu tab reloads
        // itself and other tabs go to My Home.
        Fragment settingsFragmentContainer = fm.findFragmentById(R.id.fragment_container);
        if (settingsFragmentContainer instanceof SettingsFragment || settingsFragmentContainer instanceof SavedStoryFragment || settingsFragmentContainer instanceof SearchFragment) {
            Fragment notificationPermissionFragment = fm.findFragmentByTag("NOTIFICATION_SETTINGS_FRAGMENT");
            Fragment aboutFragmentContainer = fm.findFragmentByTag("ABOUT_PAGE_FRAGMENT");
            Fragment privacyFragment = fm.findFragmentByTag("PRIVACY_SETTINGS_FRAGMENT");
            if (notificationPermissionFragment != null || aboutFragmentContainer != null || privacyFragment != null) {
                SettingsPageFragment.removeChildFragments(fm);
                loadTabByType(Constants.TAB_TYPE_SETTINGS, currentNavIndex);
            } else {
                if (this.currentNavIndex == Utils.getMenuTabIndex(this)) {
                    loadTabByType(tabBarDataList.get(currentNavIndex).getType(), currentNavIndex);
                } else {
                    showMyHomeFragment();
                }
            }
        } else {
            // With none of those pages, My Home is shown.
            showMyHomeFragment();
        }
    }


    private void setupUI() {
        try {
            header = findViewById(R.id.headerLayout);
            sfListFragmentContainer = findViewById(R.id.sfListFragmentContainer);
            // Changes to the list container's children drive the home screen: adding a page pauses
            // My Home, strip video and video chat, and removing the last page brings a home-type
            // screen back.
            sfListFragmentContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    Log.d("MF", "SectionFrontActivity::onChildViewAdded() ");
                    if (myHomeSectionFragment != null) {
                        myHomeSectionFragment.onPause();
                    }
                    if (videoPlayerStripFragment != null) {
                        videoPlayerStripFragment.pauseVideo();
                    }
                    if(videoChatFragment != null){
                        videoChatFragment.onPause();
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    Log.d("MF", "SectionFrontActivity::onChildViewRemoved() ");

                    // Checked 200 ms after the removal, and only if the container is empty by
                    // then, so a replace that adds a page right away does not count as empty.
                    sfListFragmentContainer.postDelayed(() -> {
                        if (sfListFragmentContainer.getChildCount() == 0) {
                            // Priority: the home page, then My Home (left as it is), then video
                            // chat, then finishing the activity on the first tab.
                            if (homePageFragment != null || (SectionHandler.canShowHomePage())) {
                                showHomePage();
                            } else if (myHomeSectionFragment != null || MyHomeSectionModel.getInstance() != null) {
                                // my home section is kept as it is
                            } else if (videoChatFragment != null) {
                                // A resumed video chat is reloaded and returns to full screen if
                                // it was full screen. A chat that is not resumed is paused.
                                if(videoChatFragment.isResumed()) {
                                    loadVideoChatSection(null);
                                    if(videoChatFragment.isFullScreen()){
                                        enterFullScreen(null);
                                    }
                                } else {
                                    videoChatFragment.onPause();
                                }
                            } else if (currentNavIndex == Constants.FIRST_TAB) {
                                // nothing left to show on the first tab, so close the activity
                                finish();
                                return;
                            }
                            // A visible strip resumes only when no mini audio player has been
                            // inflated. A hidden or missing strip is rebuilt from the live TV
                            // feed.
                            if (videoPlayerStripFragment != null && videoPlayerStripFragment.isVisible()) {
                                if (audioPlayerViewStubId == 0)
                                    videoPlayerStripFragment.resumeVideo(false);
                            } else {
                                recreateMiniVideoPLayer();
                            }
                        }
                    }, 200);
                }
            });
            if (getResources().getBoolean(R.bool.use_section_front_background_image))
                findViewById(R.id.section_front_container).setBackgroundResource(R.drawable.section_front_background);
            else
                findViewById(R.id.section_front_container).setBackgroundColor(Color.WHITE);

            // weather and app icon in the header
            if(Utils.isWeatherApp()){
                Weather.INSTANCE.updateVisibility(this, R.id.weatherLayout, false);
                findViewById(R.id.appIconLayout).setVisibility(View.GONE);
            } else {
                Weather.INSTANCE.updateVisibility(this, R.id.weatherLayout, true);
                findViewById(R.id.appIconLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.bell_icon).setVisibility(View.GONE);

                findViewById(R.id.weatherLayout).setOnClickListener(this);
            }
            // set the section front header app icon
            ImageView ivAppIconSfLayout = findViewById(R.id.appIconSf);
            ImageView ivAppIcon = findViewById(R.id.appIcon);
            // A weather app or the custom layout uses the section-front icon. The other icon is
            // hidden, and the visible one routes taps to onClick.
            if (getResources().getBoolean(R.bool.useCustomSFLayout) || Utils.isWeatherApp()) {
                ivAppIconSfLayout.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.app_icon_sf));
                ivAppIconSfLayout.setVisibility(View.VISIBLE);
                ivAppIconSfLayout.setOnClickListener(this);
                ivAppIcon.setVisibility(View.GONE);
            } else {
                ivAppIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.app_icon));
                ivAppIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivAppIcon.setOnClickListener(this);
                ivAppIcon.setVisibility(View.VISIBLE);
                ivAppIconSfLayout.setVisibility(View.GONE);
            }
            findViewById(R.id.sectionName).setOnClickListener(this);
            ImageView ivTimelineSettings = findViewById(R.id.timeline_settings);
            if(ivTimelineSettings != null) {
                UIUtils.setAppColor(ivTimelineSettings);
                // The cast assumes the timeline button's background is a GradientDrawable. Its
                // stroke takes the app colour at width 2.
                GradientDrawable gradientDrawable = (GradientDrawable) ivTimelineSettings.getBackground();
                gradientDrawable.setStroke(2, AppConfig.getAppColorScheme());
            }
            UIUtils.setAppColor(findViewById(android.R.id.progress));
            // The floating button and the ticker are created last, after the header views are
            // bound.
            createFloatingSubmitButton();
            createTickerView();
        } catch (Exception ex) {
            Log.w(getClass().getName(), ex);
        }
    }

    public boolean shouldFinishAppOnBackPress() {
        // Before setupUI has bound the container, back always finishes.
        if (sfListFragmentContainer == null) {
            return true;
        }
        boolean contentAvailable = homePageFragment != null || SectionHandler.canShowHomePage() || myHomeSectionFragment != null ||
                MyHomeSectionModel.getInstance() != null || videoChatFragment != null || Utils.isWeatherApp();
        // More than one child means a page can be popped, so back does not finish. With one or
        // none, back finishes only when there is no home-type content to fall back to. For
        // example, one child with My Home present returns false.
        return sfListFragmentContainer.getChildCount() > 1 ? false : !contentAvailable;
    }

    public boolean isSectionFrontLoaded() {
        // enterFullScreen returns early while this is true.
        return sfListFragmentContainer != null && sfListFragmentContainer.getChildCount() > 0;
    }

    // push is configured the first time if the user has not configured it yet
    private boolean showPushConfirmationDialog() {
        try {
            // An empty push-system string skips all push handling and returns false.
            if (!getString(R.string.pushSystem).isEmpty()) {
                int pushEnabled = UserPrefs.getWhizPushEnabled();
                int firstTime = UserPrefs.getWhizPushEnabledFirstTime();

                // Returns true whenever push is still unconfigured, including the case where
                // nothing is shown. Callers then skip the remaining startup prompts, which this
                // method chains itself.
                if (pushEnabled == getResources().getInteger(R.integer.pushNotConfigured)) {
                    // From API 33 the runtime notification permission is requested with
                    // REQUEST_CODE_NOTIFICATION. Older versions show the in-app consent dialog instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
                            // The first-time flag is set as soon as the request goes out. The
                            // answer arrives in onRequestPermissionsResult.
                            UserPrefs.setWhizPushEnabledFirstTime(1);
                            if (!showCCPAMessageDialog())
                                showDomainVerificationDialog();
                            mAppUpdater.checkForUpdate(this);
                            initGeofenceIfNeeded();
                        } else {
                            // if notification is enabled already but sound and vibration not, then we have to enable it manually.
                            int soundEnabled = UserPrefs.getWhizPushSoundEnabled();
                            // Only a stored sound setting of 0 turns push, sound and vibration on
                            // here. Any other value returns true with nothing more done.
                            if (soundEnabled == 0) {
                                UserPrefs.setWhizPushEnabledFirstTime(1);
                                if (!showCCPAMessageDialog())
                                    showDomainVerificationDialog();
                                mAppUpdater.checkForUpdate(this);
                                initGeofenceIfNeeded();

                                // The push-enabled broadcast goes out only when the push system is
                                // something other than fcm.
                                if (!getString(R.string.pushSystem).equals("fcm")) {
                                    Utils.sendPushEnabledBroadcast(true);
                                }

                                FCMTopicManager.initTopics();
                                WhizFCMInterface.setPushEnabled(this, true);
                                WhizFCMInterface.setSoundEnabled(this, true);
                                WhizFCMInterface.setVibrationEnabled(this, true);
                            }
                        }
                    } else {
                        // Before API 33 the consent fragment chains the remaining prompts when it
                        // closes. Geofence setup starts right away, not when the dialog closes.
                        PushNotificationConsentDialogFragment consent = new PushNotificationConsentDialogFragment();
                        consent.setOnDialogClosedListener(() -> {
                            UserPrefs.setWhizPushEnabledFirstTime(1);
                            if (!showCCPAMessageDialog())
                                showDomainVerificationDialog();
                            mAppUpdater.checkForUpdate(this);
                        });
                        initGeofenceIfNeeded();
                        consent.setCancelable(false);
                        consent.show(getSupportFragmentManager(), consent.getClass().getName());
                    }
                    // Publication and brand properties are set for analytics whenever push is
                    // unconfigured.
                    FBAnalytics.setPublication(AppConfig.getPaperName());
                    FBAnalytics.setBrand(getResources().getString(R.string.platform));
                    return true;
                } else {
                    // Push already configured: while the first-time flag is 0, topics, push, sound
                    // and vibration are switched on.
                    if (firstTime == 0) {
                        FCMTopicManager.initTopics();
                        WhizFCMInterface.setPushEnabled(this, true);
                        WhizFCMInterface.setSoundEnabled(getApplicationContext(), true);
                        WhizFCMInterface.setVibrationEnabled(getApplicationContext(), true);

                        Log.w("Push Test", "push got configured.");
                    }
                }
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
        return false;
    }

    private boolean showCCPAMessageDialog() {
        // Offline, nothing is shown and false is returned, so the caller moves on to the next
        // prompt.
        if (!NetworkHelper.isNetworkConnected(this, false)) {
            return false;
        }
        try {
            // The overlay appears when it has not been accepted yet and the device is flagged as
            // being in CA.
            if (!UserPrefs.isCCPAAccpeted() && UserPrefs.isCCPADeviceInCA()) {
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                        .add(FBAnalytics.Param.CCPA_ITEM, "Overlay Display")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build());

                WhizGoogleAnalytics.logEvent("CCPA", "Selection", "Overlay Display");
                CCPAMessageDialogFragment ccpaFragment = new CCPAMessageDialogFragment();
                // Both buttons remove the overlay and mark it accepted. The second also opens the
                // privacy settings page and logs an extra event.
                ccpaFragment.setOnClickListener(new CCPAMessageDialogFragment.OnClickListener() {
                    @Override
                    public void onCCPAActionAccepted() {
                        getSupportFragmentManager().beginTransaction().remove(ccpaFragment).commit();
                        UserPrefs.setIsCCPAAccepted(true);
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                                .add(FBAnalytics.Param.CCPA_ITEM, "Overlay Accept")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM,
                                        getResources().getString(R.string.platform))
                                .build());
                        WhizGoogleAnalytics.logEvent("CCPA", "Selection", "Overlay Accept");
                    }

                    @Override
                    public void onCCPAClickHereClicked() {
                        getSupportFragmentManager().beginTransaction().remove(ccpaFragment).commit();
                        UserPrefs.setIsCCPAAccepted(true);
                        showDNSFragment();

                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                                .add(FBAnalytics.Param.CCPA_ITEM, "Overlay Accept")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM,
                                        getResources().getString(R.string.platform))
                                .build());
                        WhizGoogleAnalytics.logEvent("CCPA", "Selection", "Overlay Accept");
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                                .add(FBAnalytics.Param.CCPA_ITEM, "Overlay DNS")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                                .build());
                        WhizGoogleAnalytics.logEvent("CCPA", "Selection", "Overlay DNS");
                    }
                });

                // Added over the whole container with a commit that runs at once and tolerates
                // saved state.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_show, R.anim.slide_down_hide)
                        .add(R.id.section_front_container, ccpaFragment)
                        .commitNowAllowingStateLoss();

                return true;
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
        return false;
    }

    private boolean showDomainVerificationDialog() {
        // From API 31, the link-verification prompt is shown once when needed, and marked shown
        // immediately, so any way of leaving it counts as shown.
        if (Build.VERSION.SDK_INT >= 31 && !UserPrefs.isDomainVerificationDialogShown() && DomainVerificationPromptBottomSheetDialogFragment.isDomainVerificationNeeded(this)) {
            DomainVerificationPromptBottomSheetDialogFragment domainVerificationFragment = new DomainVerificationPromptBottomSheetDialogFragment();
            // Closing it sets the push first-time flag, tries the privacy overlay again and runs
            // the update check.
            domainVerificationFragment.setOnDialogClosedListener(() -> {
                UserPrefs.setWhizPushEnabledFirstTime(1);
                showCCPAMessageDialog();
                mAppUpdater.checkForUpdate(this);
            });
            domainVerificationFragment.setCancelable(false);
            domainVerificationFragment.show(getSupportFragmentManager(), domainVerificationFragment.getClass().getName());
            UserPrefs.setDomainVerificationDialogShown();
        }
        // False on every path, so callers carry on as if nothing had been shown.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("", "SectionFrontActivity::onRestoreInstanceState()");
    }

    @Override
    public void enterFullScreen(View playerView) {
        // Refused while a page covers the list container, which leaves the saved player view as it
        // was.
        if(isSectionFrontLoaded()){
            return;
        }
        Log.d("", getClass().getSimpleName() + "::enterFullScreen()");
        this.playerView = playerView;
        // The header is always hidden, while the status bar is hidden only in landscape. API 30
        // and later use the insets controller, older versions the fullscreen flag.
        header.setVisibility(View.GONE);
        // hide status bar also
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                if (Build.VERSION.SDK_INT >= 30) {
                    final WindowInsetsController insetsController = getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }
        isFullScreen = true;
    }

    @Override
    public View exitFullScreen()
    {
        try
        {
            // The status bar and header are restored unconditionally, even if enterFullScreen was
            // refused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = this.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }catch(Exception e){Log.w(this.getClass().getName(),e);}
        header.setVisibility(View.VISIBLE);
        isFullScreen = false;
        // Returns the view saved by the last enterFullScreen that was accepted.
        return this.playerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MFApp", "SectionFrontActivity::onActivityResult()");
        switch (requestCode) {
            // 102 is the story view request from showStory. Coming back plays the slide-back
            // animation and may ask for an in-app review.
            case 102:
                overridePendingTransition(com.calvabex.mflib_common.R.anim.slide_left_middle,com.calvabex.mflib_common.R.anim.slide_middle_to_right);
                InAppReviewManager.requestReview(this);
                break;

            case 104:
                // 104 with RESULT_OK and a selected publication deletes the content and saved
                // stories, resets publication prefs and restarts.
                if (resultCode == RESULT_OK && UserPrefs.getCurrentPubId() != -1) {
                    ContentTable.getInstance().deleteAllContent();
                    ContentTable.getInstance().deleteAllSavedContent();
                    UserPrefs.resetPubPrefs();
                    restartApp();
                }
                break;

            case 105:
                // 105: a cancel stores the current time as the check date, while a failure (result
                // code 1, as its log says) and a success reset it to 0.
                if (resultCode != RESULT_OK) {
                    if (resultCode == RESULT_CANCELED) {
                        Utils.log("App update cancelled by user");
                        UserPrefs.setAppUpdateCheckedDate(new Date().getTime());
                    } else if(resultCode == 1) {
                        Utils.log("App update failed");
                        UserPrefs.setAppUpdateCheckedDate(0);
                    }
                } else {
                    Utils.log("App updated successfully");
                    UserPrefs.setAppUpdateCheckedDate(0);
                }
                break;

            case 106:
                // 106 resets the check date first. A cancel offers to resume the update or exit
                // the app, and a failure starts a new check at once.
                UserPrefs.setAppUpdateCheckedDate(0);
                if (resultCode != RESULT_OK) {
                    if (resultCode == RESULT_CANCELED) {
                        Utils.log("App update cancelled by user");
                        Runnable positiveCallback = () -> new AppUpdateHelper().checkForUpdate(this);
                        Runnable negativeCallback = () -> finishAndRemoveTask();
                        Utils.showDialog(this,"App Update Available", getString(com.calvabex.mflib_common.R.string.appUpdateMandatory), "RESUME UPDATE","EXIT APP", positiveCallback, negativeCallback);
                    } else if(resultCode == 1) {
                        Utils.log("App update failed");
                        new AppUpdateHelper().checkForUpdate(this);
                    }
                } else {
                    Utils.log("App updated successfully");
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void restartApp() {
        try{
            // Finishes, starts this package's launch intent, then ends the process with
            // System.exit, so the restarted app builds its state from scratch.
            finish();
            Intent   mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            getBaseContext().startActivity(mStartActivity);
            System.exit(0);
        }catch(Exception e){Log.w(this.getClass().getName(),e);}
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Log.d("", "SectionFrontActivity::onConfigurationChanged()");

        // While full screen, turning to portrait shows the status bar and turning to landscape
        // hides it again. The second test also reads the resources' current orientation.
        if (this.isFullScreen) {
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowInsetsController insetsController = this.getWindow().getInsetsController();
                        if (insetsController != null) {
                            insetsController.show(WindowInsets.Type.statusBars());
                        }
                    } else {
                        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }catch(Exception e){Log.w(this.getClass().getName(),e);}

            } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowInsetsController insetsController = this.getWindow().getInsetsController();
                        if (insetsController != null) {
                            insetsController.hide(WindowInsets.Type.statusBars());
                        }
                    } else {
                        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }catch(Exception e){Log.w(this.getClass().getName(),e);}

            }
        }

        SectionHandler.NewsSection currentSection = SectionContentModel.getInstance().getSection();
        ArrayList<ContentTable.ContentItem> contentItems = SectionContentModel.getInstance().getContentList();
        // Tablet-only relayout: video chat toggles full screen, list and timeline sections (2 and
        // 11) rebuild the section front or switch to the audio front, and home types show the
        // header again after 200 ms.
        if (currentSection != null && (!MFApp.isPhone())) {
            if (currentSection.mSectionType == 16 && this.videoChatFragment != null && this.videoChatFragment.isVisible()) {
                this.videoChatFragment.toggleFullScreen();
            }
            else if (contentItems != null && (currentSection.mSectionType == 2 || currentSection.mSectionType == 11)) {
                try {
                    showHeader();

                    // Audio content (type 3) gets the audio section front
                    if (!contentItems.isEmpty() && contentItems.get(0).getType() == 3) {
                        loadAudioSectionFrontFragment();
                    } else {
                        if (this.sectionFrontFragment != null && this.sectionFrontFragment.isVisible()) {
                            this.sectionFrontFragment.updateSection();
                        }
                    }
                } catch (Exception e) {
                    Log.w(this.getClass().getName(), e);
                }
            } else if(currentSection.mSectionType == 18 || currentSection.mSectionType == 17) {
                new Handler().postDelayed(this::showHeader, 200);
            }
        }

        // The strip placeholder height is applied again for the new configuration.
        createPlaceHolderForMiniVideoPlayer();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Log.w("", "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("", "SectionFrontActivity::onNewIntent()");
        // The new intent replaces the old one, so getIntent in the init methods sees it.
        // Player-notification intents take the light path, and all others run initActivity.
        setIntent(intent);
        if (intent.getBooleanExtra("AudioPlayer", false))
            initActivityForNewIntentPlayerNotification();
        else
            initActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 109 starts tracking when it is configured, whatever the answer.
            case 109:
                if (Parsely.isParselyConfigured(this)) {
                    Parsely.startTracking(getApplicationContext());
                }
                break;

            // 111 shows a storage-permission toast on denial only.
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showToast(getString(com.calvabex.mflib_common.R.string.read_storage_permission_denied));
                }
                break;

            // 112 answers the fine location request from checkFineLocationPermissions(true). On
            // API 29 and later a grant then checks background location, which asks for it through
            // 113 when it is missing. Geofencing starts only once that access is granted.
            case 112:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (checkBGLocationPermissionsV29(false)) {
                            String url = AppConfig.getGeofenceUrl();
                            if(!TextUtils.isEmpty(url)){
                                ((MFApp)getApplicationContext()).initGeofence(url+Utils.getCurrentPubId()+"/");
                            }
                            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                                    .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "ALWAYS")
                                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
                                    .build());
                        } else
                            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                                    .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "WHILE USING")
                                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
                                    .build());

                    } else {
                        String url = AppConfig.getGeofenceUrl();
                        if(!TextUtils.isEmpty(url)){
                            ((MFApp)getApplicationContext()).initGeofence(url+Utils.getCurrentPubId()+"/");
                        }
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                                .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "WHILE USING")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
                                .build());
                    }
                    // Grants are also passed on to the weather library interface.
                    if(SybeMexLibraryInterface.getInstance() != null) {
                        SybeMexLibraryInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    // A denied background location request is not logged here
                    if (permissions.length == 0 || permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                        break;

                    Log.d("MF", "Fine location permission denied!");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                            .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "DENIED")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
                            .build());
                }
                break;

            // 113 answers the background location request. A grant runs initGeofenceIfNeeded
            // again, and a denial is forwarded to the weather library interface.
            case 113:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGeofenceIfNeeded();

                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                            .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "ALWAYS")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
                            .build());
                } else {
                    Log.d("MF", "Background location permission denied!");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                            .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "DENIED")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
                            .build());

                    if(SybeMexLibraryInterface.getInstance() != null) {
                        SybeMexLibraryInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                break;

            case REQUEST_CODE_NOTIFICATION:
                // When granted, push, topics, sound and vibration are switched on. When denied,
                // push is turned off while sound and vibration are still stored as enabled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!getString(com.calvabex.mflib_common.R.string.pushSystem).equals("fcm"))
                        Utils.sendPushEnabledBroadcast(true);
                
                    FCMTopicManager.initTopics();
                    WhizFCMInterface.setPushEnabled(this, true);
                    WhizFCMInterface.setSoundEnabled(this, true);
                    WhizFCMInterface.setVibrationEnabled(this, true);

                } else {
                    WhizFCMInterface.setPushEnabled(MFApp.getContext(), false);
                    FCMTopicManager.enablePush(false);
                    WhizFCMInterface.setSoundEnabled(MFApp.getContext(), true);
                    WhizFCMInterface.setVibrationEnabled(MFApp.getContext(), true);

                }
                break;

            case 110:
                // The download permission grant shows a snackbar, and the result is also passed to
                // the superclass.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(sfListFragmentContainer, "You can now download your favorite shows for offline listening!", Snackbar.LENGTH_LONG).show();
                }

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            default:
                // Other location results are forwarded to the weather library interface, and every
                // other result goes to the superclass.
                if(permissions.length > 0 && (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) && SybeMexLibraryInterface.getInstance() != null) {
                    SybeMexLibraryInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(final View view) {

        // A null view is ignored.
        if (view == null) return;

        int itemId = -1; // no list position tagged on the view

        try {
            if (view.getTag() != null) {
                itemId = (Integer) view.getTag();
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }

        // A view other than the share button carrying a non-negative Integer tag is treated as a
        // content row, so id-based dispatch below runs for the share button and for untagged,
        // negative or non-Integer tags.
        if (itemId >= 0 && view.getId() != R.id.share) {
            handleClick(itemId);
            return;
        }

        final int clickedId = view.getId();
        final AudioPlayerBottomSheetFragment audioPlayerBottomSheetFragment =
                (AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
        final SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
        final ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();

        // App icon: the menu tab when the icon acts as a menu button, otherwise My Home, the home
        // page, or the default section (not for timeline sections or weather apps), collapsing the
        // audio player where needed.
        if ((clickedId == R.id.appIcon) || (clickedId == R.id.appIconSf)) {
            if (getResources().getBoolean(R.bool.is_app_icon_menu)) {
                int menuTabIndex = Utils.getMenuTabIndex(this);
                loadTabByType(Constants.TAB_TYPE_MENU, menuTabIndex);
            } else if (myHomeSectionFragment != null) {
                showMyHomeFragment();
            } else if (SectionHandler.canShowHomePage()) {
                if (audioPlayerBottomSheetFragment != null) {
                    audioPlayerBottomSheetFragment.collapse();
                }
                showHomePage();
            } else if ((section != null) && (section.mSectionType != 11) && !Utils.isWeatherApp()) {
                if (audioPlayerBottomSheetFragment != null) {
                    audioPlayerBottomSheetFragment.collapse();
                }
                SectionHandler.loadDefaultSection(false);
            }
            // The logo tap is logged only when a section is current, whatever page was opened.
            if (section != null) {
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("SectionViewed")
                        .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                        .add("method", "Logo")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build());
                Utils.sendNielsenStaticData(section.mParentLabel, section.mLabel, "Logo");
                Analytics.logEvent("Section Navigation", "Logo Tap", null);
                WhizGoogleAnalytics.logEvent("Section Navigation", "Logo Tap", "");
            }

        } else if (clickedId == R.id.sectionName) {
            Log.d("SectionFrontActivity", "onClick() sectionName");
            // A section title tap scrolls the visible page to the top. The list front does so only
            // for list or timeline sections, and the audio front only for list sections.
            if (homePageFragment != null && homePageFragment.isVisible()) {
                homePageFragment.scrollToTop();
            } else if (myHomeSectionFragment != null && myHomeSectionFragment.isVisible())
                myHomeSectionFragment.scrollToTop();
            else if (sectionFrontFragment != null && sectionFrontFragment.isVisible()) {
                if ((section.mSectionType == 2) ||
                        (section.mSectionType == 11))
                    sectionFrontFragment.scrollToTop();
            } else if (audioSectionFrontFragment != null && audioSectionFrontFragment.isVisible() && (section.mSectionType == 2)) {
                audioSectionFrontFragment.scrollToTop();
            }


        } else if (clickedId == R.id.sectionSelector_button) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when it is open and video chat is visible.
            if (inputMethodManager.isAcceptingText() && videoChatFragment != null && videoChatFragment.isVisible()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (audioPlayerBottomSheetFragment != null) {
                audioPlayerBottomSheetFragment.collapse();
            }
            // The one-argument settings page is used here, without a menu index or type and
            // without tab selection.
            showSettingsFragment(false);

        } else if (clickedId == R.id.radioSection) {
            if (audioPlayerBottomSheetFragment != null) {
                audioPlayerBottomSheetFragment.expand();
            }
            // The player is expanded before the radio section loads.
            SectionHandler.loadRadioSection();

        } else if (clickedId == R.id.weatherLayout) {
            // The strip video is paused before the weather page opens over it.
            if (this.videoPlayerStripFragment != null) {
                this.videoPlayerStripFragment.pauseVideo();
            }
            try {
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("WeatherWidgetTapped")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build());
                Analytics.logEvent("Weather","Selection",null);
                WhizGoogleAnalytics.logScreenView("Weather", "Weather",null,null);
                Weather.INSTANCE.onWeatherClicked(this, null);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }

        } else if (clickedId == R.id.closeNewsAlertBar) {
            AlertBar.closeNewsAlertBar();

        } else if (clickedId == R.id.closeTVAlertBar) {
            AlertBar.closeTVAlertBar();

        } else if (clickedId == R.id.closeAlertTable) {
            AlertTable.closeAlertTable();

        } else if (clickedId == R.id.timeline_settings || clickedId == R.id.selectTimelineSections) {
            showTimelineSettingsFragment();

        } else if (clickedId == R.id.share) {

            try {
                // The share button's tag is the content position. Type 5 shares as Video, type 3
                // as Audio, and anything else as Photo.
                int item = (int) view.getTag();
                if (item >= 0) {
                    ContentItem selectedItem = contentList.get(item);
                    String contentType = "Photo";
                    if (selectedItem.getType() != 1) {
                        if (selectedItem.getType() == 5) {
                            contentType = "Video";
                        } else if (selectedItem.getType() == 3) {
                            contentType = "Audio";
                        }
                    }
                    new SharingHelper(this)
                            .setTitle(selectedItem.getTitle())
                            .setContentUrl(selectedItem.getShareUrl())
                            .setSectionName(section.mLabel)
                            .setContentType(contentType)
                            .share();
                }
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }

    }

    private void showTimelineSettingsFragment() {
        // The sheet is sized from the list container and placed under the header's bottom edge, so
        // both must already have been laid out.
        int height = sfListFragmentContainer.getHeight();
        int width = sfListFragmentContainer.getWidth();
        TimelineSettingsFragment.newInstance(height, width,this.header.getBottom())
                .show(getSupportFragmentManager(), TimelineSettingsFragment.class.getSimpleName());
    }


    public void showSettingsFragment(boolean openSettings) {
        // Same removal and re-add as the three-argument version, without tab arguments or tab
        // selection.
        Analytics.logEvent("Section Navigation", "Menu", null);
        WhizGoogleAnalytics.logEvent("Section Navigation", "Menu", "");
        Bundle args = new Bundle();
        args.putBoolean("openSettings", openSettings);
        try {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
            if (frag != null) {
                getSupportFragmentManager().beginTransaction().remove(Objects.requireNonNull(frag)).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SettingsPageFragment fragment = new SettingsPageFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.sfListFragmentContainer, fragment, "SETTINGS_PAGE_FRAGMENT").commit();
        header.setVisibility(View.GONE);
        hideFloatingSubmitButton();
    }


    private void handleClick(int itemId) {
        try {
            ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();
            // Type 2 goes through the paywall check directly, audio and video (3 and 5) also need
            // a connection, and everything else opens the story viewer.
            switch (contentList.get(itemId).getType()) {
                case 2:
                    launchContent(itemId);
                    break;
                case 3:
                case 5:
                    if (MFApp.isOnline()) {
                        launchContent(itemId);
                    } else {
                        showToast("Cannot connect to internet. Please try again later...");
                    }
                    break;
                default:
                    showStory(itemId);
                    break;
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    private SectionHandler.NewsSection findSection(int position){
        final SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
        // Timeline sections (11) mix items from several sections, so the item's own section is
        // looked up. Other sections return the current one.
        if (section.mSectionType == 11) {
            return SectionHandler.getSection(SectionContentModel.getInstance().getContentList().get(position).getSectionID());
        } else {
            return section;
        }
    }

    private void showContent(int itemId) {
        ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();
        // An empty list or an out-of-range position does nothing.
        if (contentList == null || contentList.isEmpty()) return;
        if(contentList.size() <= itemId) return;
        ContentItem selectedItem = contentList.get(itemId);
        // Type 2 opens the photo gallery, and timeline items use their own section id.
        if (selectedItem.getType() == 2) {
            final SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
            long sectionId = section.mSectionType == 11 ? selectedItem.getSectionID() : section.mSectionId;
            PhotoViewerActivity.openPhotoGallery(this, sectionId, selectedItem);
        } else if (selectedItem.getType() == 5 || selectedItem.getType() == 3) {
            final SectionHandler.NewsSection section = findSection(itemId);
            // A zeam item outside the area asks for location instead of playing. An outdated
            // section reloads and reopens this position afterwards. Otherwise the item is read
            // again from the list.
            if(section.mParserType.equals(Constants.ZEAM)) {
                boolean isFineLocationGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                if(selectedItem.getGeoFlag() == Constants.GEO_OUT_LOCATION) {
                    showZeamLocationDialog(isFineLocationGranted,section, false,itemId);
                    return;
                } else if (SectionTable.getInstance().isUpdateNeeded(section)) {
                    loadSectionContent(true,itemId);
                    return;
                } else if (contentList.isEmpty() || itemId >= contentList.size()) {
                    return;
                }
                selectedItem = contentList.get(itemId);
            }
            if(selectedItem.getType() == 5) {
                // Video (type 5) gives the player its channel data before launch, only when the
                // measurement interface exists.
                if(NielsenLibraryInterface.getInstance() != null) {
                    WhizVideoPlayer.setChannelInfo(selectedItem.getUri(), section.mLabel);
                    WhizVideoPlayer.loadChannelMetaData(selectedItem,selectedItem.isLiveVideo(),2,true);
                }
            }
            VideoPlayerActivity.startActivity(this,
                    VideoPlayerActivity.VIDEO_ORIGIN_SECTION_FRONT,
                    selectedItem,
                    section);
        }
    }
    private void launchContent(final int itemId) {

        ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();
        ContentItem selectedItem = contentList.get(itemId);

        // Status 2 opens the content at once. With a metered paywall and free content left, the
        // meter dialog opens it on dismissal, or the item opens after the free-use count goes up.
        // With none left, the dialog only offers login. Without a meter, login is shown.
        if (Subscription.getStatus(this, selectedItem) == 2) {
            showContent(itemId);
        } else if (PaymeterModel.getInstance().canUsePaymeter()) {
            if (PaymeterModel.getInstance().canUseFreeContent()) {
                if (PaymeterModel.getInstance().shallShowPaymeter()) {
                    final PayMeterDialogFragment paymeterFragment = new PayMeterDialogFragment();
                    paymeterFragment.setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                        @Override
                        public void onLoginButtonClicked() {
                            showLoginPage();
                        }

                        @Override
                        public void onPaymeterDismissed() {
                            showContent(itemId);
                        }
                    });
                    paymeterFragment.showNow(getSupportFragmentManager(), PayMeterDialogFragment.TAG);

                } else { // show the content and increment the count
                    PaymeterModel.getInstance().incrementFreeContentUsedCount();
                    showContent(itemId);
                }
            } else {
                if (PaymeterModel.getInstance().shallShowPaymeter()) {
                    final PayMeterDialogFragment paymeterFragment = new PayMeterDialogFragment();
                    paymeterFragment.setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                        @Override
                        public void onLoginButtonClicked() {
                            showLoginPage();
                        }

                        @Override
                        public void onPaymeterDismissed() {
                            // Nothing to do.
                        }
                    });
                    paymeterFragment.showNow(getSupportFragmentManager(), PayMeterDialogFragment.TAG);

                } else {
                    showLoginPage();
                }
            }
        } else {
            showLoginPage();
        }
    }

    private void showStory(int itemId) {
        // Opened for result 102, which onActivityResult handles.
        StoryViewActivity.launchActivityForResult(
                this,
                SectionContentModel.getInstance().getSection(),
                itemId,
                102);
        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
    }

    public void showLoginPage() {
        // The two named login types run a browser login and need a connection, setting leaveCalled
        // before leaving. Any other type shows the login dialog.
        if(!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
            if (!NetworkHelper.isNetworkConnected(this, true)) {
                return;
            }
            MFFragmentActivity.leaveCalled = true;
            ((MFApp)getApplication()).doBrowserLogin(this, null,new BrowserLoginListener(){
                @Override
                public void onLoginSuccess() {
                    Blueconic.onLoginSuccess(SectionFrontActivity.this);
                    FBAnalytics.setLoggedInProperty(true);
                }
            });
        }else if(!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
            if (!NetworkHelper.isNetworkConnected(this, true)) {
                return;
            }
            MFFragmentActivity.leaveCalled = true;
            ((MFApp)getApplication()).doAuth0Login(this,new DefaultAuth0LoginListener(), UserPrefs.isAuth0LoggedIn());
        }
        else {
            LoginDialogFragment loginFragment = new LoginDialogFragment();
            loginFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
        }
    }

    private void clearSectionFrontFragments() {
        // Removes every fragment except the home, ticker, station, login, video, player and alarm
        // ones. Each removal is its own immediate commit, so a failure on one does not stop the
        // rest.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment frag : frags) {
            if ((frag instanceof MyHomeFragment) ||
                    (frag instanceof TickerFragment) ||
                    (frag instanceof DiscoverStationsFragment) ||
                    (frag instanceof LoginDialogFragment) ||
                    (frag instanceof ISayFragment) ||
                    (frag instanceof VideoChatFragment) ||
                    (frag instanceof HomePageFragment) ||
                    (frag instanceof VideoPlayerStripFragment) ||
                    (frag instanceof AlarmBottomDialog) ||
                    (frag instanceof MiniAudioPlayerFragment) ||
                    (frag instanceof AudioPlayerBottomSheetFragment)) continue;
            try {
                getSupportFragmentManager().beginTransaction().remove(frag).commitNowAllowingStateLoss();
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }
    }

    @Override
    public void onLiveAudioSectionSelected(final SectionHandler.NewsSection section) {
        final AudioPlayerBottomSheetFragment audioPlayerBottomSheetFragment =
                (AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
        // The strip video is paused and flagged as paused by the user. It is made visible first
        // when My Home is loaded but hidden.
        if (this.videoPlayerStripFragment != null) {
            Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
            if (f instanceof MyHomeFragment && this.findViewById(R.id.sfHomePageFragmentContainer).getVisibility() == View.GONE) {
                this.setMiniPlayerVisibility(View.VISIBLE,0);
            }
            this.videoPlayerStripFragment.pauseVideo();
            this.videoPlayerStripFragment.setPausedByUser(true);
        }
        showMyHomeFragment();

        // With no player yet, only the UI is created. Otherwise the queue is replaced with
        // favorite stations or live sections and the section URL is requested.
        if (audioPlayerBottomSheetFragment == null) {
            createAudioPlayerUI();
        } else {
            if (mMediaController != null) {
                AudioLibrary.getInstance().clear();
                mMediaController.removeQueueItem(null);
                ArrayList<MediaMetadataCompat> audioList = getAudioMetaData();
                if (audioList != null) {
                    for (MediaMetadataCompat mediaMetadata : audioList) {
                        AudioLibrary.getInstance().addAudioItem(mediaMetadata);
                        mMediaController.addQueueItem(mediaMetadata.getDescription());
                    }
                }
                sendPlaybackRequest(section.mUrl, false);
            }
        }
        // Either way the section goes into the library and the browser is prepared with live
        // playback forced.
        AudioLibrary.getInstance().addLiveAudioSection(section);
        prepareMediaBrowser(section.mUrl, 0L, true);
    }

    private void loadVideoChatSection(SectionHandler.NewsSection section) {
        clearSectionFrontFragments();
        // A null section means restore: the first video chat section (type 16) is looked up and
        // made current.
        if(section == null) {
            section = SectionHandler.findSectionByType(16);
            SectionHandler.setCurrentSection(section);
        }
        if(section != null) {
            SectionContentModel.getInstance().destroy();
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
            TextView sectionLabel = findViewById(R.id.sectionName);
            sectionLabel.setText(section.mLabel);
            // The page shows in the first tab's container, unless the section has a tab of its own.
            int tabIndex = Utils.getSectionTabIndex(this, section);
            markTabAsSelected(tabIndex == -1 ? Constants.FIRST_TAB : tabIndex);
            try {
                if(this.header != null && !this.isFullScreen) this.header.setVisibility(View.VISIBLE);
            }catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
            // The fragment is created once. Later calls call onResume on it directly.
            if (videoChatFragment == null) {
                videoChatFragment = VideoChatFragment.newInstance(section);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right)
                        .replace(R.id.sfHomePageFragmentContainer, videoChatFragment).commit();
            } else videoChatFragment.onResume();
            // The strip player is hidden while video chat shows.
            if (this.videoPlayerStripFragment != null && this.playerFragmentContainer != null) {
                this.setMiniPlayerVisibility(View.GONE,0);
            }
        }
    }


    @Override
    public void onSectionChanged(final SectionHandler.NewsSection section, boolean forceLoadfromServer) {
        Log.d("", getClass().getSimpleName() + "::onSectionChanged: " + section.mLabel);

        // The header is shown for each section change except in weather apps.
        if (!Utils.isWeatherApp()) {
            showHeader();
        }
        // the timeline's section picker shows in the header of a timeline section only
        findViewById(R.id.timeline_settings).setVisibility(section.mSectionType == 11 ? View.VISIBLE : View.GONE);

        SectionHandler.NewsSection currSection = SectionContentModel.getInstance().getSection();
        // the same section is only reloaded when forced and it is of type 11, 18, 17 or 2
        if (currSection == null || (currSection.mSectionId != section.mSectionId) || ((currSection.mSectionType == 11 || currSection.mSectionType == 18 || currSection.mSectionType == 17 || currSection.mSectionType == 2) && forceLoadfromServer)) {
            // Only My Home sections load the adhesion banner. Every other type hides it.
            if (section.mSectionType == 17) {
                AdUtils.loadAdhesionBannerAd(this, section);
            } else {
                hideAdhesionAdLayout();
            }
            if (videoChatFragment != null && videoChatFragment.isVisible()) {
                videoChatFragment.onPause();
            }
            if (!Utils.isWeatherApp() && getCurrentNavIndex() == Constants.FIRST_TAB) {
                Weather.INSTANCE.setWeather(this, R.id.weatherLayout,  false);
            }
            // Page-view analytics, the crash key and the screen event are sent from a worker
            // thread with the section label.
            new Thread(() -> {
                if (LibMParticleCallback.getInstance() != null) {

                    String callLetters = "";
                    String location = "";
                    String genres = "";
                    StationsModel stationsModel = StationsModel.getInstance();
                    if (stationsModel != null) {
                        Station station = stationsModel.getStationForThisApp();
                        if (station != null) {
                            callLetters = station.getCallLettersCurrent();
                            location = station.getLocation();
                            genres = station.getGenresListAsString();
                        }
                    }
                    LibMParticleCallback.getInstance().logPageView(LoginManager.isLoggedIn(), callLetters, section.mLabel, location, genres);
                }
                AnalyticsManager.setSection(section.mLabel);
                WhizGoogleAnalytics.logScreenView(section.mLabel, section.mLabel, null, null);

                FirebaseCrashlytics.getInstance().setCustomKey("SECTION_NAME", section.mLabel);
                if (BlueconicManager.getInstance() != null) {
                    Blueconic.LogCustomEvent("screen_view", "SectionName=" + section.mLabel);
                }

            }).start();

            // The model is set to the new section with no content before loading, except for video
            // player (19) and live audio (3) sections, which keep the current section in the
            // model.
            if (section.mSectionType != 19 && section.mSectionType != 3) {
                SectionContentModel.getInstance().setData(section, null, 0);
            }

            if (section.mSectionType == 3) {
                // live audio section
                if (currSection == null) {
                    SectionHandler.NewsSection firstSection = SectionHandler.getFirstListSection();
                    if (firstSection != null) {
                        SectionHandler.loadSection(firstSection, true);
                    }
                }
                AudioPlayerBottomSheetFragment audioPlayerFragment =
                        (AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
                // No player creates one. The same URL toggles play or pause, and a different URL
                // rebuilds the queue and requests that URL.
                if (audioPlayerFragment == null) {
                    createAudioPlayerUI();
                } else if (AudioPlayerViewModel.getInstance().getNowPlayingAudioUrl().equals(section.mUrl)) {
                    audioPlayerFragment.togglePlayPause();
                } else if (mMediaController != null) {
                    AudioLibrary.getInstance().clear();
                    mMediaController.removeQueueItem(null);
                    ArrayList<MediaMetadataCompat> tracks = getAudioMetaData();
                    if (tracks != null) {
                        for (MediaMetadataCompat track : tracks) {
                            AudioLibrary.getInstance().addAudioItem(track);
                            mMediaController.addQueueItem(track.getDescription());
                        }
                    }
                    sendPlaybackRequest(section.mUrl, false);
                }
                AudioLibrary.getInstance().addLiveAudioSection(section);
                prepareMediaBrowser(section.mUrl);
            } else if (section.mSectionType == 16) {
                // video chat section
                ((TextView) findViewById(R.id.sectionName)).setText(section.mLabel);
                loadVideoChatSection(section);
            } else if (section.mSectionType == 11 || section.mSectionType == 2) {
                // List and timeline sections show the spinner and load their content on a worker
                // thread.
                showProgressSpinner(true);
                loadSectionContent(forceLoadfromServer, -1);
            } else if (section.mSectionType == 18) {
                hideSubSectionsView();
                showHomePage();
            } else if (section.mSectionType == 17) {
                hideSubSectionsView();
                showMyHomeFragment();
            } else if (section.mSectionType == 19) {
                VideoPlayerActivity.startActivity(this, 0/*position*/, section.mLabel, section.mUrl, null);
            }
        }
    }

    public void hideAdhesionAdLayout() {
        // Besides hiding the banner, sets the list container's bottom margin to scalePixels(0),
        // overwriting any mini player margin.
        findViewById(R.id.adhesionBannerAd).setVisibility(View.GONE);
        View sectionFrontFragmentList = findViewById(R.id.sfListFragmentContainer);
        ConstraintLayout.LayoutParams sfListLayoutParams = (ConstraintLayout.LayoutParams) sectionFrontFragmentList.getLayoutParams();
        sfListLayoutParams.bottomMargin = Utils.scalePixels(this, 0.0f);
        sectionFrontFragmentList.setLayoutParams(sfListLayoutParams);
    }


    private ArrayList<MediaMetadataCompat> getAudioMetaData() {
        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
        if (StationsModel.getInstance() != null) {
            // The favorite stations are used when the stations model has any, each tagged with the
            // stations section id. Otherwise there is one track per live audio section, or null
            // when that list is null.
            ArrayList<Station> localStations = StationsModel.getInstance().getStationsListImmediate().getFavoriteStationsList();
            if (!localStations.isEmpty()) {
                for (Station item :
                        localStations) {
                    SectionHandler.NewsSection section = StationsModel.getInstance().getSection();
                    // The media id and the media URI are both the stream URL.
                    tracks.add(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getStreamUrlAndroid())
                            .putLong("SECTION_ID", section.mSectionId)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getDisplayName())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.getDescription())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, item.getStreamUrlAndroid())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.getIconUrl())
                            .putString("IS_LIVE", String.valueOf(true))
                            .build());
                }
                return tracks;
            }
        }
        ArrayList<SectionHandler.NewsSection> audioSectionList = SectionHandler.getLiveAudioSections();
        if (audioSectionList == null) return null;

        for (SectionHandler.NewsSection section : audioSectionList) {
            tracks.add(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, section.mUrl)
                    .putLong("SECTION_ID", section.mSectionId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, section.mLabel)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "")
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, section.mUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, section.mIconUrl)
                    .putString("IS_LIVE", String.valueOf(true))
                    .build());
        }
        return tracks;
    }

    private void loadAudioSectionFrontFragment() {
        try {
            // The fragment instance is reused across calls.
            if (audioSectionFrontFragment == null) {
                audioSectionFrontFragment = new AudioSectionFrontFragment();
            }
            setBottomMargin();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The swap is skipped once the manager is destroyed or the activity is finishing, but
            // loadSectionContent is still called on the instance.
            if (!fragmentManager.isDestroyed() && !this.isFinishing()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right);
                transaction.replace(R.id.sfListFragmentContainer, audioSectionFrontFragment, AudioSectionFrontFragment.class.getSimpleName()).commitNow();
            }
            audioSectionFrontFragment.loadSectionContent();
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
    }

    private void loadSectionContent(boolean forceLoadFromServer, int position) {
        // Loads the current section's content on a worker thread and shows it on the UI thread.
        // position is the item to reopen afterwards for zeam sections, or -1 for none.
        new Thread(() -> {
            ArrayList<ContentTable.ContentItem> contentItems = null;
            SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
            // Make sure section is not null
            if (section == null) {
                Log.e("loadSectionContent", "loadSectionContent() section object is null");
                return;
            }
            // Timeline sections keep their own last-updated time apart from the section table.
            long contentDownloadTime = (section.mSectionType == 11 ? UserPrefs.getTimelineLastUpdated() : SectionTable.getInstance().getLastUpdated(section.mSectionId));
            // fetch the feed from the server when forced, when the section is outdated, or for zeam sections
            if (forceLoadFromServer || SectionTable.getInstance().isUpdateNeeded(section) || section.mParserType.equals(Constants.ZEAM)) {
                // Offline, the network fetch is skipped and the cache is used.
                if (MFApp.isOnline()) {
                    showProgressSpinner(true);
                    if (section.mSectionType == 11) {
                        contentItems = TimeLineHelper.getTimelineContent(forceLoadFromServer);
                    } else if(HomeSectionModel.getInstance() != null
                            && HomeSectionModel.getInstance().getLiveTvSection() != null
                            && HomeSectionModel.getInstance().getLiveTvSection().mSectionId == section.mSectionId) {
                        contentItems = HomeSectionModel.getInstance().downloadLiveTVSectionFeed();
                    } else {
                        contentItems = NetworkHelper.getSectionContents(this, section, false);
                    }
                    // Only a non-empty download moves the timestamp to now.
                    if (contentItems != null && !contentItems.isEmpty()) {
                        contentDownloadTime = new Date().getTime();
                    }
                }
            }
            // An empty or failed download falls back to the cache.
            if (contentItems == null || contentItems.isEmpty()) {
                if (section.mSectionType == 11) {
                    contentItems = TimeLineHelper.getTimelineContentFromCache();
                } else {
                    contentItems = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
                }
            }
            // Content goes into the shared model before the UI switch, so the fragments read it
            // from there.
            SectionContentModel.getInstance().setData(section, contentItems, contentDownloadTime);
            ArrayList<ContentTable.ContentItem> finalContentItems = contentItems;
            runOnUiThread(() -> {
                // The title, app icon, weather and adhesion banner are updated only on the first
                // tab. showSectionTitle also refreshes the bottom margin.
                if (SectionContentModel.getInstance().getSection() != null && showSectionTitle()) {
                    TextView sectionName = findViewById(R.id.sectionName);
                    sectionName.setText(SectionContentModel.getInstance().getSection().mLabel);
                    if (Constants.FIRST_TAB == getCurrentNavIndex()) {
                        setHeaderAppIcon();
                        Weather.INSTANCE.updateVisibility(this, R.id.weatherLayout, true);
                        AdUtils.loadAdhesionBannerAd(SectionFrontActivity.this, SectionContentModel.getInstance().getSection());
                    }
                }

                // a list starting with an audio item (type 3) is shown in the audio section front
                if (finalContentItems != null && !finalContentItems.isEmpty() && finalContentItems.get(0).getType() == 3) {
                    loadAudioSectionFrontFragment();
                } else {
                    if (sectionFrontFragment == null) {
                        sectionFrontFragment = new SectionFrontFragment();
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // skip the transaction once the manager is destroyed or the activity is finishing
                    if (!fragmentManager.isDestroyed() && !this.isFinishing()) {
                        fragmentManager.beginTransaction().replace(R.id.sfListFragmentContainer, sectionFrontFragment,
                                SectionFrontFragment.class.getSimpleName()).commitNowAllowingStateLoss();
                    }
                    try {
                        // Tablets in landscape force the header visible.
                        if (!MFApp.isPhone() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            header.setVisibility(View.VISIBLE);
                        }
                        sectionFrontFragment.updateSection();
                    } catch (Exception ex) {
                        Log.w(this.getClass().getName(), ex);
                    }
                }
                // Zeam sections also update the view model, and reopen the target item when its
                // geo flag is not 1.
                if (section.mParserType.equals(Constants.ZEAM)) {
                    viewModel.updateSectionContent(section, finalContentItems, position);
                    if(position >=0 && (finalContentItems != null && !finalContentItems.isEmpty()) && finalContentItems.size() > position && finalContentItems.get(position).getGeoFlag() != 1) {
                        showContent(position);
                    }
                }
            });
        }).start();
    }

    public void setBottomMargin() {
        // Does the same as showAudioPlayerViewStub, but uses the current tab instead of a passed
        // position, and only once the mini player exists.
        if (findViewById(R.id.miniAudioPlayer) != null) {
            View sectionFrontFragmentList = findViewById(R.id.sfListFragmentContainer);
            ConstraintLayout.LayoutParams sfListLayoutParams = (ConstraintLayout.LayoutParams) sectionFrontFragmentList.getLayoutParams();
            if (audioPlayerViewStubId != 0) {
                if (getCurrentNavIndex() != Constants.FIRST_TAB) {
                    findViewById(audioPlayerViewStubId).setVisibility(View.GONE);
                    sfListLayoutParams.bottomMargin = 0;
                } else {
                    findViewById(audioPlayerViewStubId).setVisibility(View.VISIBLE);
                    sfListLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.miniAudioPlayerHeight);
                }
                sectionFrontFragmentList.setLayoutParams(sfListLayoutParams);
            }
        }
    }

    private boolean showSectionTitle() {
        // Refreshes the bottom margin as a side effect before answering.
        setBottomMargin();
        return getCurrentNavIndex() == Constants.FIRST_TAB;
    }

    public boolean isSettingsPageOpen() {
        Fragment settingsPageFragment = getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
        // Counts as open only while the tagged page is resumed.
        return settingsPageFragment != null && settingsPageFragment.isResumed();
    }

    public void showAppStartAd() {
        new Handler(getMainLooper()).postDelayed(() -> {
            // The limit comes from app_foreground_freq minutes in the interstitial JSON, or else
            // the configured default. A value that does not parse falls back to the default.
            final int UN_KNOWN_TIME_THRESHOLD = AppConfig.getForegroundTimeLimit(); // app foreground time limit in minutes
            String interstitalAdsJson = AppConfig.getInterstitialAds();
            int foregroundTimeLimit = UN_KNOWN_TIME_THRESHOLD;
            if (!TextUtils.isEmpty(interstitalAdsJson)) {
                try {
                    JSONObject objInterstitalAdsJson = new JSONObject(interstitalAdsJson);
                    String foregroundFreq = objInterstitalAdsJson.optString("app_foreground_freq");
                    if(!TextUtils.isEmpty(foregroundFreq)) {
                        foregroundTimeLimit = Integer.parseInt(foregroundFreq);
                    }
                } catch (Exception exc) {
                    foregroundTimeLimit = AppConfig.getForegroundTimeLimit();
                }
            }
            int pushNotStatus = UserPrefs.getWhizPushEnabled();
            long lastPopTime = UserPrefs.getAppStartAdTime();
            long timeDiff = System.currentTimeMillis() - lastPopTime;

            // Skipped when the app flag is off, when the last ad is within the limit, or when push
            // is still unconfigured. With a limit of 30 and the last ad 20 minutes ago, 1,200,000
            // ms is not above 1,800,000, so no ad is shown. A last time of 0 skips the time test.
            if (!MFApp.getAppStartAdFlag() || (!(lastPopTime == 0) && !(timeDiff > foregroundTimeLimit * 60 * 1000L)) || pushNotStatus == getResources().getInteger(R.integer.pushNotConfigured)) {
                return;
            }
            ForegroundAd foregroundInstance = ForegroundAd.getInstance(this);
            foregroundInstance.showForegroundAd(this, true);
            UserPrefs.setAppStartAdTime(System.currentTimeMillis());
            MFApp.setAppStartAdFlag(false);
        }, 0L);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current section, the home content and the alerts.
        if (SectionContentModel.getInstance().getSection() != null) {
            SectionHandler.reloadCurrentSection(true);
        }

        if (HomeSectionModel.getInstance()!= null) {
            HomeSectionModel.getInstance().getContentListAsync();
        }
        // checking for breaking-news alerts
        AlertBar.createAlerBars(this, R.id.breakingNewsLayout, R.id.liveTVLayout);
        AlertBar.update();
        if (MyHomeSectionModel.getInstance() == null || !MyHomeSectionModel.getInstance().isShowAlerts()) {
            AlertTable.getInstance(this, R.id.alertTableListLayout);
            AlertTable.update();
        }


    }

    public void showProgressSpinner(boolean show) {
        runOnUiThread(() -> {

            // Tab items are disabled while loading and enabled again when it ends. These updates
            // are posted, since loadSectionContent calls this from a worker thread.
            for (int index = 0; index < bottomNavigationView.getMenu().size(); index++) {
                bottomNavigationView.getMenu().getItem(index).setEnabled(!show);
            }
        });
        if (myHomeSectionFragment != null && myHomeSectionFragment.isResumed()) {
            runOnUiThread(() -> {
                myHomeSectionFragment.setRefreshing(show);
            });
        }
        // When showing, a resumed section front or audio front shows its own indicator and the
        // shared spinner stays hidden.
        if (show) {
            if (sectionFrontFragment != null && sectionFrontFragment.isResumed()) {
                sectionFrontFragment.setLoading(show);
                return;
            } else if (audioSectionFrontFragment != null && audioSectionFrontFragment.isResumed()) {
                audioSectionFrontFragment.setLoading(show);
                return;
            }
        }
        if (show) {
            runOnUiThread(() -> {
                findViewById(R.id.localSpinner).setVisibility(View.VISIBLE);
            });
        } else {
            // Hiding always hides the shared spinner directly.
            findViewById(R.id.localSpinner).setVisibility(View.GONE);
        }
    }

    public void disableTabBar(boolean disable) {
        runOnUiThread(() -> {
            for (int index = 0; index < bottomNavigationView.getMenu().size(); index++) {
                bottomNavigationView.getMenu().getItem(index).setEnabled(!disable);
            }
        });
    }

    public void hideHeader() {
        // Ignored while a strip player exists.
        if (videoPlayerStripFragment == null)
            hideHeader(true);
    }

    public void hideHeader(boolean slide) {
        // Already hidden headers are left alone, so the slide animation does not replay.
        if (header.getVisibility() != View.GONE) {
            if (slide) {
                Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up_hide);
                header.startAnimation(slideUp);
            }
            header.setVisibility(View.GONE);
        }
    }

    public void showHeader() {
        showHeader(true);
    }
    @Override
    public boolean checkFineLocationPermissions(boolean b) {
        boolean locationPermission = false;
        // Returns whether fine location is granted. If not, fine and coarse location are requested
        // with code 112 when b is true, or 0 otherwise, through the explanatory dialog.
        if (ActivityCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermission = true;
        } else {
            int requestCode = b ? 112 : 0;
            showLocationPermissionDialog(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, requestCode, true);
        }
        return locationPermission;
    }

    @Override
    public boolean checkBGLocationPermissionsV29(boolean b) {
        boolean locationPermission = false;
        // On API 29 and later, a missing background permission is requested with code 113, and b
        // decides whether the explanatory dialog comes first. Below 29 only the current state is
        // returned.
        if (ActivityCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermission = true;
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                showLocationPermissionDialog(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        113, b);
            }
        }
        return locationPermission;
    }

    @Override
    protected void showLocationPermissionDialog(String[] permission, int requestCode, boolean showDialog) {

        // With showDialog false, the system request goes out directly.
        boolean rationale = true;


        if (Build.VERSION.SDK_INT >= 29) {
            if (!showDialog) {
                ActivityCompat.requestPermissions(this, permission, requestCode);
                return;
            } else {
                // Once the dialog has been shown before, API 29 and later ask whether the system
                // would still show a rationale. If not, the positive button opens app settings
                // instead of requesting.
                if (UserPrefs.isLocationPermissionDialogShown()) {
                    rationale = shouldShowRequestPermissionRationale(permission[0]);
                }
            }
        } else {
            if (!showDialog) {
                ActivityCompat.requestPermissions(this, permission, requestCode);
                return;
            }
        }

        // After two denials through the dialog, a snackbar with a settings action replaces it.
        if (UserPrefs.getLPDeniedCounter() < 2) {

            LocationPermissionDialogFragment locationPermissionDialogFragment = new LocationPermissionDialogFragment();
            boolean finalRationale = rationale;
            locationPermissionDialogFragment.setLocationPermissionDialogEventListener(new LocationPermissionDialogFragment.LocationPermissionEventListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if (finalRationale) {
                        ActivityCompat.requestPermissions(SectionFrontActivity.this, permission, requestCode);
                    } else {
                        // show app setting screen
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }

                @Override
                public void onNegativeButtonClicked() {
                    mAppUpdater.checkForUpdate(SectionFrontActivity.this);
                    // A denial raises the counter, for example from 1 to 2, after which the
                    // snackbar is used.
                    UserPrefs.setLPDeniedCounter(UserPrefs.getLPDeniedCounter() + 1);
                }
            });
            locationPermissionDialogFragment.setCancelable(false);
            locationPermissionDialogFragment.show(getSupportFragmentManager(), locationPermissionDialogFragment.getClass().getName());
        } else {
            String snackBarMsg = getResources().getString(R.string.snack_bar_msg_loc);
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.section_front_container),
                    snackBarMsg, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.open_location_settings, new OpenSettingListener());
            View snackbarView = snackbar.getView();
            TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
            snackbarText.setMaxLines(4);
            snackbar.show();
        }
    }

    /**
     * Static, so it holds no reference to the activity and opens settings through the clicked
     * view's context.
     */
    public static class OpenSettingListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", v.getContext().getPackageName(), null);
            intent.setData(uri);
            v.getContext().startActivity(intent);
        }
    }

    public void showHeader(boolean wasFullScreen)
    {
        // Skipped while the strip is full screen, or on tablets with an expanded audio player.
        if (videoPlayerStripFragment != null && videoPlayerStripFragment.isFullScreen())
            return;

        AudioPlayerBottomSheetFragment audioPlayerBottomSheetFragment = (AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
        if (!MFApp.isPhone() && audioPlayerBottomSheetFragment != null && audioPlayerBottomSheetFragment.isExpanded())
            return;

        // On tablets the header's Z is raised to 1 so it draws above the content.
        if (!MFApp.isPhone() && !isSettingsPageOpen() && !(audioPlayerBottomSheetFragment != null && audioPlayerBottomSheetFragment.isExpanded()))
            header.setZ(1);

        // The visibility change is posted, so it runs after the current layout pass.
        header.post(new Runnable() {
            @Override
            public void run() {
                if(header.getVisibility() !=View.VISIBLE)
                    header.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTimelineSettingsChanged(boolean accountChanged)
    {
        // Changing the timeline sections reloads the current section from the server.
        if (SectionContentModel.getInstance().getSection() != null)
            SectionHandler.reloadCurrentSection(true);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // When a background update finishes downloading, a snackbar offers to complete it.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            new AppUpdateHelper().popupSnackbarForCompleteUpdate(SectionFrontActivity.this, findViewById(R.id.section_front_container));
        }
    }

    @Override
    public void onSettingsMenuClosed()
    {
        showFloatingSubmitButton();
    }

    @Override
    public void onDownloadFragmentClosed()
    {
        ArrayList<ContentTable.ContentItem> items = SectionContentModel.getInstance().getContentList();
        // Only an audio list redraws its rows so that download states update.
        if (items != null && !items.isEmpty() && items.get(0).getType() == 3)
        {
            if (audioSectionFrontFragment != null && audioSectionFrontFragment.getRecyclerView().getAdapter() != null) {
                try {
                    audioSectionFrontFragment.getRecyclerView().getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    Log.w(getClass().getName(), e);
                }
            }
        }

    }

    public void showDNSFragment() {
        PrivacySettingsFragment dnsFragment = new PrivacySettingsFragment();
        // The page carries the tag that handleSettingsPage looks for. The header is hidden while
        // it is open and restored when it reports closing.
        dnsFragment.setDnsClosedListener(() -> {
            header.setVisibility(View.VISIBLE);
        });
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right, 0, R.anim.slide_middle_to_left).add(R.id.sfListFragmentContainer, dnsFragment, "PRIVACY_SETTINGS_FRAGMENT").commit();
        header.setVisibility(View.GONE);
    }

    public void sendPlaybackRequest(Object parcelledObj, boolean startPlaying) {
        Log.d("TEST", "SectionFrontActivity::sendPlaybackRequest()");
        SubscriptionManager login = SubscriptionManager.getInstance();
        // An observer is added to the shared SubscriptionManager on every call. A positive result
        // logs AudioPlayed, updates the library and plays the URL, and a negative one shows a
        // login toast on the UI thread.
        login.addObserver((observable, o) -> {
            Log.d("TEST", "SectionFrontActivity::sendPlaybackRequest().validateSubscription()-" + o);
            if ((Boolean) o) {
                FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder();
                builder.setEventName("AudioPlayed");
                if (parcelledObj instanceof Station) {
                    Station station = (Station) parcelledObj;
                    builder.add(FBAnalytics.Param.CONTENT_URL, station.getStreamUrlAndroid())
                            .add(FBAnalytics.Param.SECTION_NAME, station.getHandleId())
                            .add(FBAnalytics.Param.VIDEO_TITLE, station.getDisplayName())
                            .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, station.getStreamUrlAndroid())
                            .add("method", "SectionFront")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM,getResources().getString(R.string.platform));
                    updateAudioLibrary(station, startPlaying);
                    sendPlaybackRequest(station.getStreamUrlAndroid(), startPlaying);
                }else if (parcelledObj instanceof ContentTable.ContentItem) {
                    ContentTable.ContentItem item = (ContentTable.ContentItem) parcelledObj;
                    SectionHandler.NewsSection sectionAudio = SectionHandler.getSection(item.getSectionID());
                    if (sectionAudio != null) {
                        builder.add(FBAnalytics.Param.CONTENT_URL, item.getUri())
                                .add(FBAnalytics.Param.SECTION_NAME, sectionAudio.mLabel)
                                .add(FBAnalytics.Param.VIDEO_TITLE, item.getTitle())
                                .add("method", "SectionFront");
                    }
                    updateAudioLibrary(item);
                    sendPlaybackRequest(item.getUri(), startPlaying);
                }
                FBAnalytics.logEvent(builder.build());
            } else {
                Runnable myRunnable = () -> Toast.makeText(SectionFrontActivity.this, "Login failed!",
                        Toast.LENGTH_LONG).show();
                runOnUiThread(myRunnable);
                
            }
        });
        // Stations are validated against the stations section and content items against
        // themselves. Any other object adds the observer but starts no validation.
        if (parcelledObj instanceof Station) {
            StationsModel model = StationsModel.getInstance();
            if (model != null) {
                login.validateSubscription(SectionFrontActivity.this, model.getSection());
            }
        } else if (parcelledObj instanceof ContentTable.ContentItem) {
            ContentTable.ContentItem item = (ContentTable.ContentItem) parcelledObj;
            login.validateSubscription(SectionFrontActivity.this, item);
        }
    }

    private void sendPlaybackRequest(String uri, boolean startPlaying) {
        sendPlaybackRequest(uri, startPlaying, true);
    }

    private void sendPlaybackRequest(String uri, boolean startPlaying, boolean rebind) {
        // When this call created the player UI, the request is retried after 800 ms, so the
        // inflated player fragment exists by then.
        if (createAudioPlayerUI()) {
            sfListFragmentContainer.postDelayed(() -> sendPlaybackRequest(uri, startPlaying), 800);
            return;
        }
        AudioPlayerBottomSheetFragment fragment = ((AudioPlayerBottomSheetFragment) getSupportFragmentManager()
                .findFragmentById(R.id.common_audio_player_fragment_container));
        if (fragment != null) {
            // A missing player fragment drops the request.
            fragment.playAudio(uri, startPlaying);
        }
    }

    private void updateAudioLibrary(ContentTable.ContentItem item) {
        SectionHandler.NewsSection sectionAudio = SectionHandler.getSection(item.getSectionID());
        // Content items are appended to the library only when their section exists. Stations
        // replace the library below.
        if (sectionAudio != null) {
            AudioLibrary.getInstance().addAudioItem(sectionAudio, item);
            addAudioLibraryItemsToPlayQueue();
        }
    }

    private void updateAudioLibrary(Station station, boolean startPlaying) {
        AudioLibrary.getInstance().clear();
        AudioLibrary.getInstance().addAudioItem(station, startPlaying);
        addAudioLibraryItemsToPlayQueue();
    }

    public void addAudioLibraryItemsToPlayQueue() {
        // Replaces the session queue with the library items. Without a connected controller, the
        // browser is prepared instead, and it queues the library once its children load.
        if (mMediaBrowserHelper != null && mMediaController != null) {
            try {
                mMediaController.removeQueueItem(null);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
            for (MediaBrowserCompat.MediaItem mItem : AudioLibrary.getInstance().getMediaItems()) {
                mMediaController.addQueueItem(mItem.getDescription());
            }
        } else {
            prepareMediaBrowser(null);
        }
    }

    public void resetHomeScreen() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
        if (f != null) {
            boolean homeTabFragmentExists = checkHomeEditFragmentVisible(f);
            // Hides and pauses the strip when the home-page container is not showing My Home in
            // front: another fragment, a hidden container, a visible list container or an open My
            // Home edit page.
            if (!(f instanceof MyHomeFragment) || findViewById(R.id.sfHomePageFragmentContainer).getVisibility() == View.GONE || findViewById(R.id.sfListFragmentContainer).getVisibility() == View.VISIBLE || homeTabFragmentExists) {
                // A webkit page with the list container hidden also hides the header.
                if (f instanceof WebkitFragment && findViewById(R.id.sfListFragmentContainer).getVisibility() != View.VISIBLE) {
                    hideHeaderForWebkit();
                }
                setMiniPlayerVisibility(View.GONE, 0);

                if (videoPlayerStripFragment != null) videoPlayerStripFragment.pauseVideo();
            }
        }

    }

    private boolean checkHomeEditFragmentVisible(Fragment f) {
        // The edit page lives in the child fragment manager of the home fragment.
        MyHomeEditPageFragment fEdit = (MyHomeEditPageFragment) f.getChildFragmentManager().findFragmentByTag(MyHomeEditPageFragment.class.getName());
        return fEdit != null && fEdit.isVisible();
    }

    private void createFloatingSubmitButton() {
        // The button is added only when custom ISay is enabled and a section of type 5 exists. It
        // opens that section.
        if (!RemoteConfig.useCustomISay())
            return;

        SectionHandler.NewsSection section = SectionHandler.findSectionByType(5);
        if (section == null)
            return;

        int color = AppConfig.getAppColorScheme();
        boolean isDarkMode = UIUtils.isColorDark(color);
        ConstraintLayout cl = findViewById(R.id.section_front_container);

        ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) LayoutInflater.from(this)
                .inflate(R.layout.floating_submit_button, cl, false);

        fab.setBackgroundTintList(ColorStateList.valueOf(color));

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Ripple lightness moves 0.3 toward the middle: 0.2 becomes 0.5, 0.7 becomes 0.4, and
        // exactly 0.5 becomes 0.8.
        if (hsl[2] < 0.5) hsl[2] += 0.3f;
        else if (hsl[2] > 0.5) hsl[2] -= 0.3f;
        else hsl[2] += 0.3f;
        fab.setRippleColor(ColorStateList.valueOf(ColorUtils.HSLToColor(hsl)));

        fab.setText(section.mLabel);
        // A dark app colour gets white text and icon, and a light one black.
        fab.setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
        fab.setIconTint(ColorStateList.valueOf(isDarkMode ? Color.WHITE : Color.BLACK));

        fab.setOnClickListener(v -> {
            SectionSelectorFragment.loadSection(section, this);
        });
        cl.addView(fab);
    }

    private void hideFloatingSubmitButton() {
        ConstraintLayout cl = findViewById(R.id.section_front_container);
        // Looked up by id, so hiding and showing do nothing before the button is created.
        ExtendedFloatingActionButton fab = cl.findViewById(R.id.btnSubmit);
        if (fab != null) {
            fab.hide();
        }
    }

    private void showFloatingSubmitButton() {
        ConstraintLayout cl = findViewById(R.id.section_front_container);
        ExtendedFloatingActionButton fab = cl.findViewById(R.id.btnSubmit);
        if (fab != null) {
            fab.show();
        }
    }

    private void expandFloatingSubmitButton(boolean expand) {
        ConstraintLayout cl = findViewById(R.id.section_front_container);
        ExtendedFloatingActionButton fab = cl.findViewById(R.id.btnSubmit);
        if (fab != null) {
            if (expand) {
                if (!fab.isExtended())
                    fab.extend();
            } else {
                if (fab.isExtended())
                    fab.shrink();
            }
        }
    }

    /*
     * Validate Auth0 credentials.
     */
    private void validateAuth0User() {
        // Skipped offline, and only logged-in users are validated.
        if (!MFApp.isOnline())
            return;

        if (UserPrefs.isAuth0LoggedIn()) {
            ((MFApp)getApplicationContext()).validateAuth0Credentials(SectionFrontActivity.this, new Auth0LoginListener() {

                @Override
                public void onLoginFailure() {
                    //Reset all data of user and set boolean false
                    UserPrefs.setAuth0LoggedInStatus(false);
                    UserPrefs.setAuth0AccessToken("");
                    UserPrefs.setAuth0UserEmailID("");
                    UserPrefs.setAuth0UserName("");
                    UserPrefs.setAuth0UserID("");

                    UserPrefs.setExpiryDate("");
                    UserPrefs.setProductCode("");
                    new ProductsTable().deleteAll();

                }
                
            }, false);
        }
    }

    /**
     * Auto-starts the live radio player when no mini audio player is shown yet.
     */
    @Override
    public void onSectionContentDisplayed(boolean b) {
        // Auto-start runs only while no mini audio player exists.
        if (findViewById(R.id.miniAudioPlayer) == null)
            autoStartLiveRadioPlayer();
    }

    @Override
    public void onVideoPlayerClosed() {
        // The strip's close hides its container.
        if (playerFragmentContainer != null) {
            playerFragmentContainer.setVisibility(View.GONE);
        }
    }

    public void setTabBarVisibility(int visibility) {
        bottomNavigationView.setVisibility(visibility);
    }

    public void setLastSavedIndex(int index) {
        lastSavedIndex = index;
    }

    public void openEPaper(SectionHandler.NewsSection section) {
        Handler handler = new Handler(getMainLooper());
        // After one second, if the activity is still alive, a login is recorded for analytics and
        // the section's e-paper opens through the selector with the tab bar shown and its tab
        // selected.
        handler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                Blueconic.onLoginSuccess(SectionFrontActivity.this);
                FBAnalytics.setLoggedInProperty(true);
                if (section != null) {
                    int currentNavIndex = getTabIndex(SectionFrontActivity.this, section);
                    SectionHandler.NewsSection sectionEpaper = SectionHandler.getSection(section.mSectionId);
                    SectionSelectorFragment.loadSection(sectionEpaper, SectionFrontActivity.this);
                    setTabBarVisibility(View.VISIBLE);
                    markTabAsSelected(currentNavIndex);
                }
            }
        }, 1000);
    }

    public static int getTabIndex(Context context, SectionHandler.NewsSection section) {
        long sec_id = section.mSectionId;
        // The context must be this activity for the cast to work.
        List<TabBarData> tabBarDataList = ((SectionFrontActivity) context).getTabBarDataList();
        int currentNavIndex = Utils.getMenuTabIndex(context);

        // The first tab with the same positive section id wins, otherwise the menu tab. For
        // example, tab ids [10, 0, 25] with section 25 give 2, and section 99 gives the menu tab
        // index.
        for (int i = 0; i < tabBarDataList.size(); i++) {
            if (sec_id > 0 && sec_id == tabBarDataList.get(i).getSection_id()) {
                currentNavIndex = i;
                break;
            }
        }
        return currentNavIndex;
    }

    public void hideHeaderForWebkit() {
        if(header != null)
            header.setVisibility(View.GONE);
    }

    private void initGeofenceIfNeeded() {
        String strGeofenceURL = AppConfig.getGeofenceUrl();
        // Without a geofence URL, geofencing is set up with an empty string.
        if (!TextUtils.isEmpty(strGeofenceURL)) {
            // Before the location dialog was ever shown, fine location is requested (112) and
            // geofencing starts only if it is already granted. Afterwards it starts with
            // background location, or with fine location below API 29.
            if (!UserPrefs.isLocationPermissionDialogShown()) {
                if (checkFineLocationPermissions(true)) {
                    ((MFApp) getApplicationContext()).initGeofence(strGeofenceURL + Utils.getCurrentPubId() + "/");
                }
            } else {
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(MFApp.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || ActivityCompat.checkSelfPermission(MFApp.getContext(),
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ((MFApp) getApplicationContext()).initGeofence(strGeofenceURL + Utils.getCurrentPubId() + "/");
                }
            }
        } else {
            ((MFApp) getApplicationContext()).initGeofence("");
        }
        // The strip container is hidden when no strip exists.
        if (videoPlayerStripFragment == null) setMiniPlayerVisibility(View.GONE, 0);
    }


    private void createMiniVideoPlayer() {
        try {
            // Weather apps never show the strip.
            if (Utils.isWeatherApp())
                return;

            LiveTVSection liveTVSection = LiveTVSection.getInstance();
            // Without an initialised feed the strip is hidden. initLiveTVFeedHandler calls this
            // again once the feed loads.
            if (liveTVSection == null || !liveTVSection.isLiveTVSectionInitialized()) {
                setMiniPlayerVisibility(View.GONE, 0);
                return;
            }

            // An existing strip that was added is only shown again when a home page is resumed.
            if (videoPlayerStripFragment != null
                    && videoPlayerStripFragment.isPlayerAdded()) {
                if ((myHomeSectionFragment != null && myHomeSectionFragment.isResumed())
                        || (homePageFragment != null && homePageFragment.isResumed()))
                    setMiniPlayerVisibility(View.VISIBLE, 0);
                return;
            }

            videoPlayerStripFragment = new VideoPlayerStripFragment(LiveTVSection.getInstance().getContentList(),
                    LiveTVSection.getInstance().getTvSection(),
                    this);

            // The listener is notified before the fragment is added to the container.
            onVideoPlayerCreatedListener.onVideoPlayerCreated();

            videoPlayerStripFragment.addVideoPlayerListener(this);

            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(com.calvabex.mflib_common.R.id.playerFragmentContainer, videoPlayerStripFragment, "VideoPlayerStripFragment")
                    .commit();

            // Item decorations and the home page's top padding are refreshed because the strip
            // takes the top space.
            if (myHomeSectionFragment != null && myHomeSectionFragment.getView() != null)
                ((RecyclerView)myHomeSectionFragment.getView().findViewById(com.calvabex.mflib_common.R.id.recyclerView)).invalidateItemDecorations();

            if (homePageFragment != null && homePageFragment.getView() != null)
                homePageFragment.getView().findViewById(com.calvabex.mflib_common.R.id.topPadding).setVisibility(View.GONE);

            findViewById(com.calvabex.mflib_common.R.id.playerFragmentContainer).setBackgroundColor(getColor(com.calvabex.mflib_common.R.color.video_home_page_fragment));

            // Marking it added stops later calls from creating a second strip.
            videoPlayerStripFragment.setPlayerAdded(true);
            setMiniPlayerVisibility(View.VISIBLE, 0);
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }

    }

    public boolean isVideoPlayerStripVisible() {
        // Visible means a strip exists and its container is visible.
        return (videoPlayerStripFragment != null
                && playerFragmentContainer != null
                && playerFragmentContainer.getVisibility() == View.VISIBLE);
    }

    private void initLiveTVFeedHandler() {
        try {
            // Runs before super.onCreate. Feed completion posts strip creation to the main looper.
            LiveTVSection.getInstance().setLiveTVFeedLoadedListener(() -> {
                Handler handler = new Handler(getMainLooper());
                handler.post(this::createMiniVideoPlayer);
            });
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }
    }

    private void recreateMiniVideoPLayer() {
        if (Utils.isWeatherApp())
            return;

        // Online and without a strip, the feed is initialised again on a one-shot executor. Its
        // loaded callback posts strip creation to the main thread, and the executor shuts down
        // after this single task.
        if (MFApp.isOnline() && videoPlayerStripFragment == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                LiveTVSection.getInstance().setLiveTVFeedLoadedListener(() -> handler.post(this::createMiniVideoPlayer));
                LiveTVSection.getInstance().initLiveTVFeed(null);
            });
            executor.shutdown();
        }
    }

    public VideoPlayerStripFragment getVideoPlayerStripFragment() {
        return videoPlayerStripFragment;
    }

    private void createPlaceHolderForMiniVideoPlayer() {
        try {
            // Phones skip this. On tablets with the placeholder flag the strip height is reserved
            // before the player exists.
            if (MFApp.isPhone())
                return;

            if (getResources().getBoolean(com.calvabex.mflib_common.R.bool.miniVideoPlayerPlaceHolder)) {
                playerFragmentContainer.getLayoutParams().height = getResources().getDimensionPixelSize(com.calvabex.mflib_common.R.dimen.VideoPlayerStripHeight);
            }
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // While pipFlag is set, leaving the app changes nothing here.
        if (this.pipFlag)
            return;

        try {
            // Leaving the app with no page over home minimizes the strip player.
            if (this.videoPlayerStripFragment != null
                    && sfListFragmentContainer.getChildCount() == 0)
                videoPlayerStripFragment.minimizeVideoPlayer();
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }

        super.onUserLeaveHint();
    }

    public void setMiniPlayerVisibility(int visibility, int delay) {
        // Nothing happens before the player container is bound.
        if (this.playerFragmentContainer == null)
            return;

        this.playerFragmentContainer.postDelayed(() -> {
            // Skipped while the strip runs picture-in-picture.
            if (videoPlayerStripFragment != null
                    && videoPlayerStripFragment.isRunningInPiPMode())
                return;

            Fragment currentHomePageFragment = getSupportFragmentManager().
                    findFragmentById(com.calvabex.mflib_common.R.id.sfHomePageFragmentContainer);

            View fragmentContainerView = findViewById(com.calvabex.mflib_common.R.id.sfHomePageFragmentContainer);
            // After the delay, the visibility is applied only when the home-page container shows
            // My Home or nothing. Otherwise the strip is paused and hidden.
            if (fragmentContainerView.getVisibility() != View.GONE
                    && (currentHomePageFragment == null || currentHomePageFragment instanceof MyHomeFragment))
                playerFragmentContainer.setVisibility(visibility);
            else {
                if (videoPlayerStripFragment != null) videoPlayerStripFragment.pauseVideo();
                playerFragmentContainer.setVisibility(View.GONE);
            }

            if (myHomeSectionFragment != null && myHomeSectionFragment.getView() != null)
                ((RecyclerView)myHomeSectionFragment.getView().findViewById(com.calvabex.mflib_common.R.id.recyclerView)).invalidateItemDecorations();

            // The home page shows its top padding when the strip is hidden.
            if (homePageFragment != null && homePageFragment.getView() != null)
                homePageFragment.getView().findViewById(com.calvabex.mflib_common.R.id.topPadding).setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);

            // Hiding after the picture-in-picture button was hit marks picture-in-picture mode,
            // and showing clears it.
            if (visibility == View.GONE && videoPlayerStripFragment != null
                    && videoPlayerStripFragment.isPiPButtonHit()) {
                videoPlayerStripFragment.setRunningInPiPMode(true);
                return;
            }

            if (visibility == View.VISIBLE && videoPlayerStripFragment != null)
                videoPlayerStripFragment.setRunningInPiPMode(false);

        }, delay);
    }

    public boolean isSectionFrontFragmentVisible() {
        // True only while the section front is resumed.
        return (this.sectionFrontFragment != null && this.sectionFrontFragment.isResumed());
    }

    public SectionHandler.NewsSection getForeCastSection() {
        try {
            List<SectionHandler.NewsSection> newsSectionList = SectionHandler.getSectionList();
            for (int i = 0; i < Objects.requireNonNull(newsSectionList).size(); i++) {
                SectionHandler.NewsSection newsSection = newsSectionList.get(i);
                // Returns the first weather section (13) whose parsed sub type matches the string
                // below, or null.
                if (newsSection.mSectionType == 13
                        && Utils.parseNativeWeatherInfo(newsSection).getSubType().equalsIgnoreCase("wral_forecast"))
                    return newsSection;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void enterFullScreenVideoPlayerStrip(View view, Fragment fragment, View controllerView) {
        ConstraintLayout constraintLayout;
        try {
            constraintLayout = findViewById(com.calvabex.mflib_common.R.id.section_front_container);
            // Views without ids get generated ones, because ConstraintSet addresses views by id.
            if (view.getId() == View.NO_ID)
                view.setId(View.generateViewId());

            if (controllerView.getId() == View.NO_ID)
                controllerView.setId(View.generateViewId());

            // Both views are pinned to all four edges of the root with zero-size params, and the
            // controller keeps a 16:9 ratio.
            view.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            constraintLayout.addView(view);
            controllerView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            constraintLayout.addView(controllerView);

            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(view.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(view.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            set.connect(controllerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(controllerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(controllerView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(controllerView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            set.setDimensionRatio(controllerView.getId(), "16:9");
            set.applyTo(constraintLayout);
            // Both are brought to the front and the tab bar is hidden.
            view.bringToFront();
            controllerView.bringToFront();

            setTabBarVisibility(View.GONE);

        } catch (Exception ex) {
            Log.w(this.getClass().getSimpleName(), ex);
        }

        // Phones unlock rotation while full screen, and the exit locks portrait again.
        if (MFApp.isPhone()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // For views other than PlayerView, the passed fragment becomes the strip reference.
        if (!(view instanceof PlayerView)) {
            Log.d("MF", "StoryViewActivity.enterFullScreen() - FullScreenWebChromeClient");
            videoPlayerStripFragment = ((VideoPlayerStripFragment) fragment);
        }

        isFullScreen = true;

    }

    public void exitFullScreenVideoPlayerStrip(View view, View controllerView) {
        ConstraintLayout constraintLayout = findViewById(com.calvabex.mflib_common.R.id.section_front_container);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The status bar is shown again, the tab bar restored and the overlaid views
                // removed.
                getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setTabBarVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Log.w(this.getClass().getSimpleName(), ex);
        }
        constraintLayout.removeView(view);
        constraintLayout.removeView(controllerView);

        if (MFApp.isPhone()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen = false;
    }

    public boolean checkLocationPermissionsForBaron() {
        // API 29 and later use request code 112, so the answer reaches the geofence handling.
        // Older versions request with code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return checkFineLocationPermissions(true);
        } else {
            return checkFineLocationPermissions(false);
        }
    }

    public void setOnVideoPlayerCreatedListener(OnVideoPlayerCreatedListener onVideoPlayerCreatedListener) {
        this.onVideoPlayerCreatedListener = onVideoPlayerCreatedListener;
    }

    private void showZeamLocationDialog(boolean isFineLocationPermissionAlreadyGranted, SectionHandler.NewsSection newsSection, boolean update, int topVisibleItemPosition) {
        // Shown only when location is available. Otherwise nothing happens.
        if(Utils.isLocationAvailable(this, false)) {
            String strBtn = getResources().getString(com.calvabex.mflib_common.R.string.proceed);
            String title;
            String message;
            if (isFineLocationPermissionAlreadyGranted) {
                title = getString(com.calvabex.mflib_common.R.string.zeam_outside_area_popup_title);
                message = getString(com.calvabex.mflib_common.R.string.zeam_outside_area_popup_message);
            } else {
                title = getString(com.calvabex.mflib_common.R.string.zeam_location_popup_title);
                message = getString(com.calvabex.mflib_common.R.string.zeam_location_popup_message);
            }

            // With permission, proceeding refreshes the content aimed at the item. Without it,
            // proceeding opens app settings when a rationale applies, or saves the section and
            // asks through the launcher.
            Runnable task = () -> {
                if (isFineLocationPermissionAlreadyGranted) {
                    viewModel.setIsSectionRefreshing(true);
                    if (sectionFrontFragment != null && sectionFrontFragment.isVisible()) {
                        loadSectionContent(true, topVisibleItemPosition);
                    } else {
                        // When update is false, the target position is dropped (-1).
                        viewModel.updateSectionContent(newsSection, null, !update ? -1 : topVisibleItemPosition);
                    }
                } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    viewModel.setNewsSection(newsSection);
                    requestPermissionLauncher.launch(new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                }
            };

            Utils.showDialog(this,
                    title,
                    message,
                    strBtn,
                    getResources().getString(android.R.string.cancel),
                    task, null);
        }
    }

    @Override
    public void requestLocationPermission(SectionHandler.NewsSection newsSection, boolean update, int topVisibleItemPosition) {
        // Reads the current permission and shows the matching dialog text.
        boolean isFineLocationPermissionAlreadyGranted = ContextCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        showZeamLocationDialog(isFineLocationPermissionAlreadyGranted, newsSection, update, topVisibleItemPosition);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScrollChange(View view, int i, int i1, int i2, int i3) {

    }

    /**
     * Inner class, so it reaches this activity's queue and browser helper. It plays the auto-start
     * audio when the alarm starts in the foreground and pauses playback on stop.
     */
    public class AlarmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if ("ALARM_FOREGROUND_PLAY".equals(action)) {
                    MediaMetadataCompat playItem = AudioAutoStartHelper.getAudioMetaData();
                    if (playItem != null) {
                        AudioLibrary.getInstance().clear();
                        // The library is cleared so the queue holds only the alarm item.
                        AudioLibrary.getInstance().addAudioItem(playItem);

                        addAudioLibraryItemsToPlayQueue();
                        String mediaId = playItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
                        sendPlaybackRequest(mediaId, false);
                    }
                } else if ("ALARM_FOREGROUND_STOP".equals(action)) {
                    // Pausing needs a browser helper. Without one the stop does nothing.
                    if (mMediaBrowserHelper != null) {
                        mMediaBrowserHelper.getTransportControls().pause();
                    }
                }
            } catch (Exception ex) {
                Log.w(this.getClass().getName(), ex);
            }
        }
    }
}
