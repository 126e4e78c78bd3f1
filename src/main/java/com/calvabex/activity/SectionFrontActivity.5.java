package com.calvabex.activity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.CCPAMessageDialogFragment;
import com.calvabex.fragments.DomainVerificationPromptBottomSheetDialogFragment;
import com.calvabex.fragments.HomePageFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.PushNotificationConsentDialogFragment;
import com.calvabex.fragments.SavedStoryFragment;
import com.calvabex.fragments.SearchFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SettingsFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoChatFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.fragments.WebkitFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.AppUpdateHelper;
import com.calvabex.utils.Constants;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.TabBarData;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;

import java.util.ArrayList;

/**
 * Activity that having current tab fragments(section fronts) as a list.
 */
public class SectionFrontActivity extends MFFragmentActivity implements
        View.OnClickListener, SectionHandler.OnSectionChangeListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnScrollChangeListener,
        SettingsPageFragment.OnSettingsMenuClosedListener,
        TimelineSettingsFragment.OnTimelineSettingsChangedListener,
        InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener,
        OnContentDisplayedListener, FullPageStateChangeListener,
        VideoPlayerStripFragment.VideoPlayerCloseListener,
        ZeamLocationDialogListener {

    private HomePageFragment homePageFragment;
    private MyHomeFragment myHomeSectionFragment;
    private FragmentContainerView sfListFragmentContainer;
    private VideoChatFragment videoChatFragment;
    public VideoPlayerStripFragment videoPlayerStripFragment;
    private View header;
    private View playerView;
    private boolean isFullScreen;
    private AppUpdateHelper mAppUpdater;
    /**
     * Non-zero blocks resuming the strip video when the list container becomes empty.
     */
    private int audioPlayerViewStubId;
    /**
     * Index into tabBarDataList, used to reload the current tab.
     */
    int currentNavIndex;
    ArrayList<TabBarData> tabBarDataList;

    public void setHeaderButtons() {
        // Bell and radar views are hidden on both paths. In a weather app without the custom
        // layout, the two blocks together hide both app icons.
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
        if (getResources().getBoolean(R.bool.useCustomSFLayout)) {
            findViewById(R.id.appIconSf).setVisibility(View.GONE);
        } else {
            findViewById(R.id.appIcon).setVisibility(View.GONE);
        }
    }

    public void setHeaderAppIcon() {
        // Chooses the icon by the layout flag alone, unlike setupUI, which also picks the custom
        // icon for weather apps.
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
        // Settings in the list container together with a web page in the home container counts as
        // the settings case, not the web page case.
        if((sfListFragmentContainer instanceof SettingsFragment && sfHomePageFragmentContainer instanceof WebkitFragment)){
            handleSettingsPage(fm);
        } else if (sfHomePageFragmentContainer instanceof WebkitFragment || sfListFragmentContainer instanceof SectionFrontFragment) {
            // The current tab is reloaded before the web page is removed. currentNavIndex must be
            // a valid index into tabBarDataList.
            loadTabByType(tabBarDataList.get(currentNavIndex).getType(), currentNavIndex);
            if (sfHomePageFragmentContainer instanceof WebkitFragment) {
                FragmentTransaction trans = fm.beginTransaction();
                // commitNow removes the web page synchronously, so the home container is empty
                // when this method returns.
                trans.remove(sfHomePageFragmentContainer).commitNow();
            }
        } else {
            handleSettingsPage(fm);
        }
    }

    private void handleSettingsPage(FragmentManager fm) {
        Fragment settingsFragmentContainer = fm.findFragmentById(R.id.fragment_container);
        // Settings, saved stories and search all count as the settings page here.
        if (settingsFragmentContainer instanceof SettingsFragment || settingsFragmentContainer instanceof SavedStoryFragment || settingsFragmentContainer instanceof SearchFragment) {
            Fragment notificationPermissionFragment = fm.findFragmentByTag("NOTIFICATION_SETTINGS_FRAGMENT");
            Fragment aboutFragmentContainer = fm.findFragmentByTag("ABOUT_PAGE_FRAGMENT");
            Fragment privacyFragment = fm.findFragmentByTag("PRIVACY_SETTINGS_FRAGMENT");
            // An open settings subpage is closed back to the settings tab rather than leaving
            // settings altogether.
            if (notificationPermissionFragment != null || aboutFragmentContainer != null || privacyFragment != null) {
                SettingsPageFragment.removeChildFragments(fm);
                loadTabByType(Constants.TAB_TYPE_SETTINGS, currentNavIndex);
            } else {
                // When the current tab is the menu tab, that tab is reloaded. From any other tab,
                // My Home is shown.
                if (this.currentNavIndex == Utils.getMenuTabIndex(this)) {
                    loadTabByType(tabBarDataList.get(currentNavIndex).getType(), currentNavIndex);
                } else {
                    showMyHomeFragment();
                }
            }
        } else {
            showMyHomeFragment();
        }
    }


    private void setupUI() {
        // Any exception ends the remaining setup steps. Views and listeners set before the failure
        // stay as they are.
        try {
            header = findViewById(R.id.headerLayout);
            sfListFragmentContainer = findViewById(R.id.sfListFragmentContainer);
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

                    // The empty check runs 200 ms after the removal rather than at once, so a view
                    // added to the container in the meantime (such as a replacement fragment)
                    // stops any fallback below from running.
                    sfListFragmentContainer.postDelayed(() -> {
                        if (sfListFragmentContainer.getChildCount() == 0) {
                            // Fallbacks are tried in this order: home page, then My Home (left as
                            // it is), then video chat, and on the first tab only, closing the
                            // activity. Only the finish branch returns early. Every other branch,
                            // including the My Home one, still reaches the mini player step.
                            if (homePageFragment != null || (SectionHandler.canShowHomePage())) {
                                showHomePage();
                            } else if (myHomeSectionFragment != null || MyHomeSectionModel.getInstance() != null) {
                                // my home section is kept as it is
                            } else if (videoChatFragment != null) {
                                // A resumed video chat is reloaded and put back into full screen
                                // if it was full screen. Otherwise it is only paused.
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
                            // A visible strip only resumes its video while audioPlayerViewStubId
                            // is 0. When the strip is missing or hidden, the mini player is
                            // recreated instead.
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
            // The custom header icon is used for weather apps even when the custom layout flag is
            // off.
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
                // The timeline settings background must be a GradientDrawable. Any other type
                // throws here, which skips the progress colour and the floating submit button.
                GradientDrawable gradientDrawable = (GradientDrawable) ivTimelineSettings.getBackground();
                gradientDrawable.setStroke(2, AppConfig.getAppColorScheme());
            }
            UIUtils.setAppColor(findViewById(android.R.id.progress));
            createFloatingSubmitButton();
        } catch (Exception ex) {
            Log.w(getClass().getName(), ex);
        }
    }

    public boolean shouldFinishAppOnBackPress() {
        // A null container means setupUI has not run or failed before assigning it, so there is
        // nothing to go back to.
        if (sfListFragmentContainer == null) {
            return true;
        }
        boolean contentAvailable = homePageFragment != null || SectionHandler.canShowHomePage() || myHomeSectionFragment != null ||
                MyHomeSectionModel.getInstance() != null || videoChatFragment != null || Utils.isWeatherApp();
        // With more than one child view the app never finishes. Otherwise it finishes only when no
        // content source is available. For example, one child, no home page, no My Home model, no
        // video chat and not a weather app gives true.
        return sfListFragmentContainer.getChildCount() > 1 ? false : !contentAvailable;
    }

    public boolean isSectionFrontLoaded() {
        return sfListFragmentContainer != null && sfListFragmentContainer.getChildCount() > 0;
    }

    // push is configured the first time if the user has not configured it yet
    private boolean showPushConfirmationDialog() {
        try {
            if (!getString(R.string.pushSystem).isEmpty()) {
                int pushEnabled = UserPrefs.getWhizPushEnabled();
                int firstTime = UserPrefs.getWhizPushEnabledFirstTime();

                if (pushEnabled == getResources().getInteger(R.integer.pushNotConfigured)) {
                    // From API 33 the runtime notification permission is requested with request
                    // code 100. Older versions show the in-app consent dialog instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                            UserPrefs.setWhizPushEnabledFirstTime(1);
                            // CCPA comes first. The domain verification sheet is only tried when
                            // CCPA was not shown.
                            if (!showCCPAMessageDialog())
                                showDomainVerificationDialog();
                            mAppUpdater.checkForUpdate(this);
                            initGeofenceIfNeeded();
                        } else {
                            // if notification is enabled already but sound and vibration not, then we have to enable it manually.
                            int soundEnabled = UserPrefs.getWhizPushSoundEnabled();
                            // Permission already granted: defaults are written only while sound is
                            // still 0. Otherwise nothing is changed, but the method still returns
                            // true.
                            if (soundEnabled == 0) {
                                UserPrefs.setWhizPushEnabledFirstTime(1);
                                if (!showCCPAMessageDialog())
                                    showDomainVerificationDialog();
                                mAppUpdater.checkForUpdate(this);
                                initGeofenceIfNeeded();

                                // The broadcast is sent only for push systems other than fcm.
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
                        PushNotificationConsentDialogFragment consent = new PushNotificationConsentDialogFragment();
                        // On older versions the first-time flag, CCPA and the update check wait
                        // until the consent dialog closes. Geofencing starts right away.
                        consent.setOnDialogClosedListener(() -> {
                            UserPrefs.setWhizPushEnabledFirstTime(1);
                            if (!showCCPAMessageDialog())
                                showDomainVerificationDialog();
                            mAppUpdater.checkForUpdate(this);
                        });
                        initGeofenceIfNeeded();
                        // Not cancelable, so back or an outside touch cannot close the dialog.
                        consent.setCancelable(false);
                        consent.show(getSupportFragmentManager(), consent.getClass().getName());
                    }
                    FBAnalytics.setPublication(AppConfig.getPaperName());
                    FBAnalytics.setBrand(getResources().getString(R.string.platform));
                    return true;
                } else {
                    // Already configured but never set up: topics, push, sound and vibration are
                    // all switched on.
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
        // When offline, false is returned so callers fall through to the domain verification
        // sheet.
        if (!NetworkHelper.isNetworkConnected(this, false)) {
            return false;
        }
        try {
            // Shown only to users in California who have not accepted yet.
            if (!UserPrefs.isCCPAAccpeted() && UserPrefs.isCCPADeviceInCA()) {
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                        .add(FBAnalytics.Param.CCPA_ITEM, "Overlay Display")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build());

                WhizGoogleAnalytics.logEvent("CCPA", "Selection", "Overlay Display");
                CCPAMessageDialogFragment ccpaFragment = new CCPAMessageDialogFragment();
                ccpaFragment.setOnClickListener(new CCPAMessageDialogFragment.OnClickListener() {
                    @Override
                    public void onCCPAActionAccepted() {
                        // Both buttons record acceptance. The removal is queued, not immediate.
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
                        // Opens the do-not-sell page after accepting, and logs both an accept and
                        // a DNS event.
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
        // Shown at most once: requires API 31+, not shown before, and verification still needed.
        if (Build.VERSION.SDK_INT >= 31 && !UserPrefs.isDomainVerificationDialogShown() && DomainVerificationPromptBottomSheetDialogFragment.isDomainVerificationNeeded(this)) {
            DomainVerificationPromptBottomSheetDialogFragment domainVerificationFragment = new DomainVerificationPromptBottomSheetDialogFragment();
            // Closing the sheet sets the first-time flag, offers CCPA again and checks for
            // updates.
            domainVerificationFragment.setOnDialogClosedListener(() -> {
                UserPrefs.setWhizPushEnabledFirstTime(1);
                showCCPAMessageDialog();
                mAppUpdater.checkForUpdate(this);
            });
            domainVerificationFragment.setCancelable(false);
            domainVerificationFragment.show(getSupportFragmentManager(), domainVerificationFragment.getClass().getName());
            // Marked as shown right after show(), before the user responds.
            UserPrefs.setDomainVerificationDialogShown();
        }
        // Returns false in every path, so callers cannot tell whether the sheet appeared.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("", "SectionFrontActivity::onRestoreInstanceState()");
    }

    @Override
    public void enterFullScreen(View playerView) {
        // Full screen is skipped while any section front list view is showing.
        if(isSectionFrontLoaded()){
            return;
        }
        Log.d("", getClass().getSimpleName() + "::enterFullScreen()");
        // May be null, as when called from the video chat fallback.
        this.playerView = playerView;
        // The header is hidden in every orientation. The status bar is hidden only in landscape.
        header.setVisibility(View.GONE);
        // hide status bar also
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                // API 30+ hides the status bar through the insets controller. Older versions use
                // the full-screen window flag.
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

}
