package com.calvabex.activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.media.MediaMetadataCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.adapter.SubSectionsAdapter;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.audio.AudioAutoStartHelper;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.SectionSelectorFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.TabBarData;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.SybeMexLibraryInterface;
import com.calvabex.weather.Weather;

import java.util.ArrayList;
import java.util.List;

public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener,
        SectionHandler.OnSectionChangeListener,
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnScrollChangeListener,
        SettingsPageFragment.OnSettingsMenuClosedListener,
        TimelineSettingsFragment.OnTimelineSettingsChangedListener,
        InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener,
        OnContentDisplayedListener, FullPageStateChangeListener,
        VideoPlayerStripFragment.VideoPlayerCloseListener, ZeamLocationDialogListener {
    public VideoPlayerStripFragment videoPlayerStripFragment = null;
    private BottomNavigationView bottomNavigationView;
    int currentNavIndex = 0;
    ArrayList<TabBarData> tabBarDataList;

    private boolean launchedFromAudioPushNotification;

    public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
        public SmoothScrollLinearLayoutManager(Context context) {
            // The layout is horizontal and not reversed, for the subsection strip.
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            LinearSmoothScroller smoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // Delegates unchanged. Only the speed is customised.
                            return super.computeScrollVectorForPosition(targetPosition);
                        }

                        //This controls the speed of the smooth scroll
                        @Override
                        protected float calculateSpeedPerPixel
                        (DisplayMetrics displayMetrics) {
                            // Returns milliseconds per pixel. On a 480 dpi screen that is 150 /
                            // 480 = 0.3125 ms, so a 1000 px scroll takes about 313 ms. The speed
                            // is set by physical size, not by pixel count.
                            float DPI = 150F;
                            return DPI / displayMetrics.densityDpi;
                        }
                    };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    public void loadSectionInTabBar(int cNavIndex, SectionHandler.NewsSection clickedSection, SectionHandler.NewsSection sectionToLoad) {
        // Sections with an id of zero or below are ignored before any view or playback state is
        // touched.
        if (!(sectionToLoad.mSectionId > 0))
            return;

        if (videoPlayerStripFragment != null)
            videoPlayerStripFragment.pauseVideo();

        showAudioPlayerViewStub(cNavIndex);
        hideAdhesionAdLayout();

        // The subsection strip is hidden here and shown again by setUpSubSections only if the
        // clicked section has subsections.
        findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);

        // By this point the video strip is paused, the audio stub is shown, the adhesion ad and
        // the subsection strip are hidden. A refused location check leaves them that way and loads
        // nothing.
        if (!canProceedWithSectionLoading(clickedSection)) {
            return;
        }

        // The mini player is hidden whenever a section load goes ahead.
        setMiniPlayerVisibility(View.GONE, 0);

        // Set up subsection view
        SectionHandler.NewsSection currentSection =
                setUpSubSections(clickedSection, sectionToLoad);
        // Type 20 launches another app instead of showing content here, so the current tab index
        // is kept.
        if (currentSection.mSectionType != 20)
            currentNavIndex = cNavIndex;

        // Load the section page
        if (currentSection == null)
            return;

        // Webkit media is paused before the new section replaces the view.
        pauseWebkitMedia();
        handleSectionType(currentSection);
        updateTabBarSectionName(cNavIndex, currentSection);

        // The same type 20 rule applies to the bottom bar, so the highlight stays on the tab the
        // user came from.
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
            case 2:
                setHeaderButtons();
                openListFragment(section.mSectionId);
                break;

            case 6: // Web Kit
                findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
                findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
                if (section.mUrl != null) {
                    // E-edition webkit sections are loaded through the section selector. Other
                    // urls open in the tab bar with the header hidden.
                    if (SectionSelectorFragment.isWebkitEEdition(section)) {
                        SectionSelectorFragment.loadSection(section, this);
                    } else {
                        Utils.launchUrlInTabBar(this, section.mUrl, section.mLabel, section.mLabel, false);
                        hideHeaderForWebkit();
                    }
                }
                break;

            case 10:    // Baron weather
                if (SybeMexLibraryInterface.getInstance() != null) {
                    // A url of "location" opens the location picker instead of a weather fragment.
                    if ("location".equalsIgnoreCase(section.mUrl)) {
                        SybeMexLibraryInterface.getInstance().launchBSLocationActivity(this);
                    } else {
                        displayBaronFragment(section);
                    }
                }
                break;

            case 13: // Weather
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
        // An index past the end of the tab list leaves the title untouched.
        if (tabBarDataList != null && tabBarDataList.size() > cNavIndex) {
            TextView title = (TextView) findViewById(R.id.sectionName);
            // Index 4 with a non-empty "more" menu takes the title from the menu entry whose
            // section id matches the clicked section or its positive parent id. If no entry
            // matches, the title is left as it was.
            if (!Utils.getMoreScreenMenu(this).isEmpty() && getCurrentNavIndex() == 4) {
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
     * Only type 2 sections, and type 10 sections whose url is "forecast", "map" or "alerts", go
     * into the strip. The scroll position indexes the filtered list. For example, with [A type 2,
     * B type 6, C type 10 "map"] and C to load, the strip is [A, C] and the position is 1. When
     * the parent itself was clicked, its first content subsection is loaded in its place. If
     * nothing matches, the position stays at 0.
     */
    private SectionHandler.NewsSection setUpSubSections(SectionHandler.NewsSection clickedSection, SectionHandler.NewsSection sectionToLoad) {
        if (clickedSection.mSubSectionList != null && !clickedSection.mSubSectionList.isEmpty()) {
            findViewById(R.id.subsections_recycler_view).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sb_recycler_view);
            LinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);

            List<SectionHandler.NewsSection> contentSubSections = new ArrayList<>();
            int scrollPosition = 0;
            if (!clickedSection.mSubSectionList.isEmpty()) {
                findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < clickedSection.mSubSectionList.size(); i++) {
                    if (clickedSection.mSubSectionList.get(i).mSectionType == 2 ||
                            clickedSection.mSubSectionList.get(i).mSectionType == 10 &&
                                    (clickedSection.mSubSectionList.get(i).mUrl.equalsIgnoreCase("forecast") || clickedSection.mSubSectionList.get(i).mUrl.equalsIgnoreCase("map") || clickedSection.mSubSectionList.get(i).mUrl.equalsIgnoreCase("alerts"))) {
                        contentSubSections.add(clickedSection.mSubSectionList.get(i));
                        if (clickedSection.mSubSectionList.get(i).mSectionId == sectionToLoad.mSectionId) {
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

            // An empty filtered list falls through and returns sectionToLoad unchanged.
            if (clickedSection.mSectionId == sectionToLoad.mSectionId && !contentSubSections.isEmpty()) {
                return contentSubSections.get(0);
            }
        } else {
            findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);
        }
        return sectionToLoad;
    }

    public void displayBaronFragment(final SectionHandler.NewsSection currentSection) {
        if(SybeMexLibraryInterface.getInstance()!=null){
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.VISIBLE);
            showHeader();
            setHeaderButtons();
            Fragment mFragment = null;
            // The fragment is chosen by label or url, both compared case-insensitively. Only the
            // forecast fragment is given the ad code first. commitNow attaches the fragment
            // synchronously, before it is passed on for the radar settings button.
            if (currentSection.mLabel.equalsIgnoreCase("Current Conditions & Forecast") || currentSection.mUrl.equalsIgnoreCase("forecast")) {
                SybeMexLibraryInterface.getInstance().onLaunchBaronFragments(Utils.getBaronAdCode(currentSection));
                mFragment = SybeMexLibraryInterface.getInstance().newBaronForeCastFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.sfListFragmentContainer, mFragment).commitNow();
            } else if (currentSection.mLabel.equalsIgnoreCase("Interactive Radar") || currentSection.mUrl.equalsIgnoreCase("map")) {
                mFragment = SybeMexLibraryInterface.getInstance().newBaronRadarFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.sfListFragmentContainer, mFragment).commitNow();
            } else if (currentSection.mLabel.equalsIgnoreCase("Watches & Warnings") || currentSection.mLabel.equalsIgnoreCase("Alerts") || currentSection.mUrl.equalsIgnoreCase("alerts")) {
                mFragment = SybeMexLibraryInterface.getInstance().newBaronAlertsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.sfListFragmentContainer, mFragment).commitNow();
            }
            // mFragment is null when no label or url matched.
            setBaronButtons(currentSection, mFragment);
        }
    }

    /**
     * The buttons follow the same label and url matching as displayBaronFragment. The two must
     * stay in step.
     */
    private void setBaronButtons(final SectionHandler.NewsSection currentSection, Fragment mFragment) {
        findViewById(R.id.baron_layout).setVisibility(View.VISIBLE);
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
            // The listener holds the fragment created for this section, so the settings screen
            // acts on that radar instance.
            radar_settings.setOnClickListener(view -> {
                if (SybeMexLibraryInterface.getInstance() != null) {
                    SybeMexLibraryInterface.getInstance().launchBSRadarSettingsActivity(SectionFrontActivity.this, mFragment);
                }
            });
        } else if (currentSection.mLabel.equalsIgnoreCase("Watches & Warnings") || currentSection.mLabel.equalsIgnoreCase("Alerts") || currentSection.mUrl.equalsIgnoreCase("alerts")) {
            // The alerts view hides the whole button row as well as each button in it.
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
        // An index outside the menu is ignored, and currentNavIndex keeps its old value.
        Menu menu = bottomNavigationView.getMenu();
        if (menu.size() > index) {
            menu.getItem(index).setChecked(true);
            currentNavIndex = index;
        }
    }

    private void showSnackBarForAppLaunchSound() {
        // The snackbar appears only when the launch-sound setting is 1 and the flag is still
        // false. Setting the flag to true afterwards limits it to one showing.
        boolean gdprCleared = UserPrefs.isFirstLaunch();
        int appLaunchSoundOption = getResources().getInteger(R.integer.app_launch_sound_setting);

        if (appLaunchSoundOption == 1 && !gdprCleared) {
            UIUtils.showSnackbarWithDismissAction(findViewById(R.id.section_front_container),
                    "You can disable app launch sound from setting.");
        }

        UserPrefs.setIsFirstLaunch(true);
    }

    /**
     * Skipped when the activity was opened from an audio push. Otherwise the intent and the audio
     * library are handled on a separate thread.
     */
    private void autoStartLiveRadioPlayer() {
        if (launchedFromAudioPushNotification)
            return;
        new Thread("autoStartLiveRadioPlayer") {
            @Override
            public void run() {
                // With the "AudioPlayer" extra, the browser is prepared with no url and the
                // auto-start metadata is not read.
                if (getIntent().getBooleanExtra("AudioPlayer", false)) {
                    prepareMediaBrowser(null);
                } else {
                    // The radio alarm extra is only logged. Playback then follows the same
                    // auto-start path.
                    if (getIntent().getBooleanExtra("RadioAlarm", false)) {
                        Log.d(getClass().getSimpleName(), "Radio Alarm Triggered!");
                    }

                    MediaMetadataCompat radioAutoStartMetaData = AudioAutoStartHelper.getAudioMetaData();
                    if (radioAutoStartMetaData != null) {
                        createAudioPlayerUI();
                        // The library is cleared first so the auto-start item is the only queued
                        // entry.
                        AudioLibrary.getInstance().clear();
                        AudioLibrary.getInstance().addAudioItem(radioAutoStartMetaData);
                        String mediaUrl = radioAutoStartMetaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
                        prepareMediaBrowser(mediaUrl);
                        long sectionId = radioAutoStartMetaData.getLong("SECTION_ID");
                        String videoTitle = radioAutoStartMetaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

                        SectionHandler.NewsSection s = SectionHandler.getSection(sectionId);
                        if (s != null) {
                            String sectionName = s.mLabel;
                            // Type 14 sections report the first favorite station's handle id as
                            // the section name.
                            if (s.mSectionType == 14 && (StationsModel.getInstance() != null)) {
                                sectionName = ((Station) StationsModel.getInstance().getFavoriteStationsList().get(0)).getHandleId();
                            }

                            // The autoplay event is logged only while live audio autoplay is
                            // enabled.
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

    /**
     * Defaults the section id to 0.
     */
    private void prepareMediaBrowser(final String mediaUrl) {
        prepareMediaBrowser(mediaUrl, 0);
    }

    private void prepareMediaBrowser(final String mediaUrl, final long sectionId) {
        // Defaults the flag to false.
        prepareMediaBrowser(mediaUrl, sectionId, false);
    }
}
