package com.calvabex.activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.MediaBrowserHelper;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.ContentTable;
import com.calvabex.fragments.AlarmBottomDialog;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
import com.calvabex.fragments.HomePageFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SectionSelectorFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.model.SectionContentModel;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener, SectionHandler.OnSectionChangeListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnScrollChangeListener, SettingsPageFragment.OnSettingsMenuClosedListener, TimelineSettingsFragment.OnTimelineSettingsChangedListener, InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener, OnContentDisplayedListener, FullPageStateChangeListener, VideoPlayerStripFragment.VideoPlayerCloseListener, ZeamLocationDialogListener {
    private SectionFrontFragment sectionFrontFragment;
    private boolean launchedFromAudioPushNotification;
    private int audioPlayerViewStubId;
    private HomePageFragment homePageFragment;
    private MyHomeFragment myHomeSectionFragment;

    public VideoPlayerStripFragment videoPlayerStripFragment;
    private View header;
    private MediaBrowserHelper mMediaBrowserHelper;

    /**
     * Picks the start screen from the launch intent extras: alarm audio, a push or audio push, a
     * playing audio session, the home page or the last open section. Exceptions are logged and
     * never rethrown.
     */
    private void initActivity() {
        Log.d("", "SectionFrontActivity::initActivity()");
        try {
            if (!TextUtils.isEmpty(UserPrefs.getPushToken())) {
                Intent intent = new Intent(MFApp.getContext().getPackageName() + ".ADD_ALIAS_BC_ID");
                intent.setPackage(MFApp.getContext().getPackageName());
                MFApp.getContext().sendBroadcast(intent);
            }
        }
        catch (Exception e) {
            // A failure while sending the alias broadcast returns before setupUI and before any
            // section is loaded.
            Log.w(getClass().getName(), e);
            return;
        }

        // Stays 0 unless a stored id above 0 was read. Every later branch that restores the last
        // section checks for a value above 0.
        long lastSectionId = 0;
        try {
            try {
                // The id is read and then cleared, so only the next launch restores it. A launch
                // after that falls back to the home page or the default section.
                lastSectionId = UserPrefs.getLastOpenSectionId();
                if (lastSectionId > 0) {
                    // clear lastOpenSectionId
                    UserPrefs.setLastOpenSectionId(0);

                    // Sections are initialised here only when a last id existed. If initialisation
                    // fails, a toast is shown and the method returns before setupUI.
                    if (SectionHandler.initSections(this, null)) {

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
                        showToast("Something went wrong. Cannot load news. Please try again later");
                        return;
                    }
                }
            }
            catch (Exception e) {
                // Errors while restoring are swallowed so that the UI setup below still runs.
                Log.w(getClass().getName(), e);
            }

            setupUI();
            SectionHandler.setOnSectionChangeListener(this);

            minimizeAudioPlayer();

            Intent intent = getIntent();
            // Missing extras default to type 0, false flags and section id 0. With these defaults
            // no push or audio branch is taken.
            int type = intent.getIntExtra("PushType", 0);
            boolean startAudio = intent.getBooleanExtra("AudioPlayer", false);
            boolean alarmAudio = intent.getBooleanExtra("RadioAlarm", false);
            long sectionId = intent.getLongExtra("SectionId", 0);

            // When no section matches the id, the push and alarm paths are skipped. MyHome is
            // shown instead, except in the weather app.
            SectionHandler.NewsSection sect = SectionHandler.getSection(sectionId);
            if (sect != null) {
                // An AudioPlayer extra alone is enough to count as a push launch.
                boolean isPushNotification = startAudio || intent.getBooleanExtra("PushNotification", false);

                PushMessageHandler.logPushOpenedEvent(this,intent);

                if (isPushNotification) {
                    if (type == 5) {
                        if (sect.mSectionType != 3) {
                            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchPush")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
                        }
                    }
                }

                // Alarm launches take precedence over every push branch below.
                if (alarmAudio) {
                    AlarmBottomDialog sheetDialog = new AlarmBottomDialog();
                    sheetDialog.show(getSupportFragmentManager(), "bottomSheet");
                    // The cached section content is dropped before switching sections, so the
                    // previous section's content is not shown.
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

                    // An explicit AudioPlayer request is checked before the push type. For section
                    // types 14 and 3 the default section is loaded first, because the player is
                    // not a readable page.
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
                                // With one or more media entries, the URL is the "media" value of
                                // the first entry; optString yields "" when that key is absent.
                                // With no media, the item URI is used. The value stays null only
                                // if parsing fails or the first entry is missing or null.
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

                                // With no browser helper yet, or no resolved URL, the helper is
                                // built from the push URL and section id. Otherwise the existing
                                // helper's queue is refilled and playback starts at once.
                                if (mMediaBrowserHelper == null || audioUrl == null) {
                                    prepareMediaBrowser(url, sectionId);
                                } else {
                                    addAudioLibraryItemsToPlayQueue();
                                    sendPlaybackRequest(audioUrl, true);
                                }
                                // Set only when the story was found. The analytics calls below run
                                // even when it was not.
                                launchedFromAudioPushNotification = true;
                            }
                            // The event records the push URL, not the resolved media URL.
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

                            // Without a stations model or a matching station, nothing plays, but
                            // the content model is still destroyed.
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
                    // Navigation after the audio handling. Type 7 pushes and section type 14 load
                    // the default section. Every other section is opened through the selector.
                    // Type 19 first loads the default section and is then opened as well.
                    if (type != 7 && sect.mSectionType != 14) {
                        if (sect.mSectionType == 19) {
                            SectionHandler.loadDefaultSection(false);
                        }
                        // A live audio section is never opened as a page. The default section is
                        // shown behind the player.
                        if (type == 5 && sect.mSectionType == 3) {
                            SectionHandler.loadDefaultSection(false);
                        } else {
                            SectionSelectorFragment.loadSection(sect, this);

                            // Runs 300 ms later on the main thread. Section type 17 keeps the mini
                            // player visible; every other section hides it.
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
                    // A normal launch while audio metadata exists rebuilds the player UI and
                    // reconnects it to the now-playing URL. It then restores the last section or
                    // the default one.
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

            // Extras are cleared so that running this again with the same intent does not replay
            // the push or alarm handling.
            clearLaunchIntent(intent);
            setUpTabBarUi();
        }
        catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    private void logFBOpenEvent(SectionHandler.NewsSection sect) {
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
     * Handles a new intent from the player notification. Section types 14 and 3 show MyHome when
     * its model exists, otherwise the home page when allowed. Other sections are reloaded only if
     * they are not already current.
     */
    private void initActivityForNewIntentPlayerNotification() {
        Log.d("", getClass().getSimpleName() + "::initActivityForNewIntentPlayerNotification()");

        Intent intent = getIntent();
        long sectionId = intent.getLongExtra("SectionId", 0);
        SectionHandler.NewsSection sect = SectionHandler.getSection(sectionId);
        if (sect != null) {
            minimizeAudioPlayer();
            if (sect.mSectionType == 14 || sect.mSectionType == 3) {
                if(MyHomeSectionModel.getInstance() != null) // check myhome exists
                    showMyHomeFragment();
                else if(SectionHandler.canShowHomePage())
                    showHomePage();
            } else {
                SectionHandler.NewsSection currentSection = SectionContentModel.getInstance().getSection();
                // Avoids reloading, and so resetting, the section already on screen.
                if (currentSection == null || !currentSection.equals(sect)) {
                    SectionHandler.loadSection(sect, true);
                }
            }
        }
    }

    /**
     * Only an expanded player is collapsed. A missing fragment is ignored.
     */
    private void minimizeAudioPlayer() {
        AudioPlayerBottomSheetFragment fragment = (AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
        if (fragment != null && fragment.isExpanded())
            fragment.collapse();
    }

    /**
     * Removes every extra so that the same intent cannot trigger launch handling again.
     */
    private void clearLaunchIntent(Intent intent) {
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) {
                intent.removeExtra(k);
            }
        }
    }

    /**
     * Opens the section of type 18. The call does nothing when no such section exists.
     */
    private void showHomePage() {
        SectionHandler.NewsSection hs = SectionHandler.findSectionByType(18);
        if (hs != null) {
            clearSectionFrontFragments();

            SectionHandler.setCurrentSection(hs.mSectionId);
            SectionContentModel.getInstance().destroy();

            TextView titleTextView = findViewById(R.id.sectionName);
            titleTextView.setText(SectionHandler.getHomePageTitle());

            try {
                if (header != null)
                    header.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }

            // The fragment is created and committed only once. Later calls just switch the current
            // section and the title.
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


    /**
     * Opens the section of type 17. Without one, the default section is loaded and the first tab
     * is marked.
     */
    void showMyHomeFragment() {
        SectionHandler.NewsSection hs = SectionHandler.findSectionByType(17);
        if (hs != null) {
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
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

            // The first call adds the fragment. Later calls replace, which removes anything else
            // left in the container.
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

            // The paper name is shown only when the remote GroupId is above 0.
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

            // -1 resets the selector's remembered group.
            SectionSelectorFragment.lastOpenedGroupIndex = -1;

            //reset scroll position
            UserPrefs.setScrollPosition(0);

            markTabAsSelected(Constants.FIRST_TAB);
        } else { // open first section
            SectionHandler.loadDefaultSection(true);
            markTabAsSelected(Constants.FIRST_TAB);
        }
        // Runs on both paths, so the mini player stub matches the tab that is now selected.
        showAudioPlayerViewStub(getCurrentNavIndex());
    }

    /**
     * -1 means no section and is ignored. Any other id must belong to an existing section.
     */
    public void openListFragment(long sectionId) {
        if (sectionId != -1) {
            if (sectionFrontFragment == null) {
                // The spinner is shown only before the first list fragment exists.
                findViewById(R.id.localSpinner).setVisibility(View.VISIBLE);
            }

            showHeader();

            if (getCurrentNavIndex() == Constants.FIRST_TAB) {
                setHeaderAppIcon();
                Weather.INSTANCE.updateVisibility(this, R.id.weatherLayout, true);
                findViewById(R.id.baron_layout).setVisibility(View.GONE);
            } else {
                setHeaderButtons();
            }
            findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.GONE);
            findViewById(R.id.sfListFragmentContainer).setVisibility(View.VISIBLE);
            SettingsPageFragment.closeSettingsPageFragment(this);

            SectionHandler.NewsSection sect = SectionHandler.getSection(sectionId);
            // Assumes mParserType is non-null whenever the section exists.
            boolean loadZeamLocation = sect != null && sect.mParserType.equals(Constants.ZEAM);

            // Throws NullPointerException when no section has this id. By then the containers and
            // header have already been switched.
            SectionHandler.loadSection(Objects.requireNonNull(SectionHandler.getSection(sectionId)), loadZeamLocation);
        }
    }

    /**
     * An id of 0 means the stub was never set up, and nothing changes. On the first tab the list
     * gets a bottom margin of miniAudioPlayerHeight so the mini player does not cover it. On other
     * tabs the stub is hidden and the margin is 0.
     */
    private void showAudioPlayerViewStub(int position) {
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
}
