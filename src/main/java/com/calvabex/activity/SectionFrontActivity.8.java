package com.calvabex.activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvabex.ads.AdUtils;
import com.calvabex.ads.ForegroundAd;
import com.calvabex.alertbar.AlertBar;
import com.calvabex.alerttable.AlertTable;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.analytics.LibMParticleCallback;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
import com.calvabex.fragments.AudioSectionFrontFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoChatFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.HomeSectionModel;
import com.calvabex.model.SectionContentModel;
import com.calvabex.model.SectionContentViewModel;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.timeline.TimeLineHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;

import java.util.ArrayList;
import java.util.Date;
import org.json.JSONObject;

/**
 * Main section screen. It switches the list container among list, audio, My Home and video chat
 * fragments as sections change, and hosts the header, tab bar, spinner, audio player and ads.
 */
public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener, SectionHandler.OnSectionChangeListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnScrollChangeListener, SettingsPageFragment.OnSettingsMenuClosedListener, TimelineSettingsFragment.OnTimelineSettingsChangedListener, InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener, OnContentDisplayedListener, FullPageStateChangeListener, VideoPlayerStripFragment.VideoPlayerCloseListener, ZeamLocationDialogListener {

    private View header;
    private SectionContentViewModel viewModel;
    private BottomNavigationView bottomNavigationView;
    private SectionFrontFragment sectionFrontFragment;
    private MyHomeFragment myHomeSectionFragment;
    private AudioSectionFrontFragment audioSectionFrontFragment;
    private VideoChatFragment videoChatFragment;
    public VideoPlayerStripFragment videoPlayerStripFragment;
    private MediaControllerCompat mMediaController;
    private int audioPlayerViewStubId;


    @Override
    public void onSectionChanged(final SectionHandler.NewsSection section, boolean forceLoadfromServer) {
        Log.d("", getClass().getSimpleName() + "::onSectionChanged: " + section.mLabel);

        if (!Utils.isWeatherApp()) {
            showHeader();
        }

        SectionHandler.NewsSection currSection = SectionContentModel.getInstance().getSection();
        // the same section is only reloaded when forced and it is of type 11, 18, 17 or 2
        if (currSection == null || (currSection.mSectionId != section.mSectionId) || ((currSection.mSectionType == 11 || currSection.mSectionType == 18 || currSection.mSectionType == 17 || currSection.mSectionType == 2) && forceLoadfromServer)) {
            if (section.mSectionType == 17) {
                AdUtils.loadAdhesionBannerAd(this, section);
            } else {
                hideAdhesionAdLayout();
            }
            if (videoChatFragment != null && videoChatFragment.isVisible()) {
                videoChatFragment.onPause();
            }
            // Weather is refreshed only on the first tab.
            if (!Utils.isWeatherApp() && getCurrentNavIndex() == Constants.FIRST_TAB) {
                Weather.INSTANCE.setWeather(this, R.id.weatherLayout,  false);
            }
            // Analytics and crash-report tagging run off the main thread. The lambda uses only the
            // section argument, which stays fixed for this call.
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

            // Types 19 and 3 leave the model's section untouched, so it still names the previously
            // shown list. Every other type replaces it with no items and a zero time until its
            // content loads.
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
                // With no player fragment the UI is created. Reselecting the stream already
                // playing toggles play and pause. Any other stream rebuilds the queue from
                // getAudioMetaData before requesting playback.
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

    /**
     * With the banner gone, the list's bottom margin is reset so no empty strip is left where the
     * banner was.
     */
    public void hideAdhesionAdLayout() {
        findViewById(R.id.adhesionBannerAd).setVisibility(View.GONE);
        View sectionFrontFragmentList = findViewById(R.id.sfListFragmentContainer);
        ConstraintLayout.LayoutParams sfListLayoutParams = (ConstraintLayout.LayoutParams) sectionFrontFragmentList.getLayoutParams();
        sfListLayoutParams.bottomMargin = Utils.scalePixels(this, 0.0f);
        sectionFrontFragmentList.setLayoutParams(sfListLayoutParams);
    }


    private ArrayList<MediaMetadataCompat> getAudioMetaData() {
        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
        if (StationsModel.getInstance() != null) {
            ArrayList<Station> localStations = StationsModel.getInstance().getStationsListImmediate().getFavoriteStationsList();
            if (!localStations.isEmpty()) {
                for (Station item :
                        localStations) {
                    SectionHandler.NewsSection section = StationsModel.getInstance().getSection();
                    // Every station track gets the section id from StationsModel, not a
                    // per-station id. Favorite stations take precedence over live audio sections
                    // when any exist.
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
        // This is the only null return. Callers that add tracks treat null as an empty queue.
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
            // The fragment is created once and reused on later audio loads.
            if (audioSectionFrontFragment == null) {
                audioSectionFrontFragment = new AudioSectionFrontFragment();
            }
            setBottomMargin();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Only the transaction is skipped once the manager is destroyed or the activity is
            // finishing. The content load below still runs.
            if (!fragmentManager.isDestroyed() && !this.isFinishing()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right);
                // commitNow runs the replace immediately, so the fragment is attached before
                // loadSectionContent below is called on it. Any exception is caught and logged,
                // which skips that call.
                transaction.replace(R.id.sfListFragmentContainer, audioSectionFrontFragment, AudioSectionFrontFragment.class.getSimpleName()).commitNow();
            }
            audioSectionFrontFragment.loadSectionContent();
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
    }

    /**
     * Loads on a worker thread and reads the section from the model at run time, not from a
     * parameter. A position of -1 means no item is to be opened.
     */
    private void loadSectionContent(boolean forceLoadFromServer, int position) {
        new Thread(() -> {
            ArrayList<ContentTable.ContentItem> contentItems = null;
            SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
            // Make sure section is not null
            if (section == null) {
                Log.e("loadSectionContent", "loadSectionContent() section object is null");
                return;
            }
            // The stored last-update time is the default and is replaced by the current time only
            // after a non-empty download, so a failed, empty or offline fetch keeps the older
            // timestamp with the cached items.
            long contentDownloadTime = (section.mSectionType == 11 ? UserPrefs.getTimelineLastUpdated() : SectionTable.getInstance().getLastUpdated(section.mSectionId));
            // fetch the feed from the server when forced, when the section is outdated, or for zeam sections
            if (forceLoadFromServer || SectionTable.getInstance().isUpdateNeeded(section) || section.mParserType.equals(Constants.ZEAM)) {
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
                    if (contentItems != null && !contentItems.isEmpty()) {
                        contentDownloadTime = new Date().getTime();
                    }
                }
            }
            // A null or empty download falls back to the cache, which can itself come back empty,
            // and the model then holds that result.
            if (contentItems == null || contentItems.isEmpty()) {
                if (section.mSectionType == 11) {
                    contentItems = TimeLineHelper.getTimelineContentFromCache();
                } else {
                    contentItems = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
                }
            }
            SectionContentModel.getInstance().setData(section, contentItems, contentDownloadTime);
            ArrayList<ContentTable.ContentItem> finalContentItems = contentItems;
            // Views and fragments may only be touched on the main thread, so everything after the
            // load is posted there from the worker.
            runOnUiThread(() -> {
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
                        // This path allows state loss because it runs from a posted background
                        // result, which can arrive after state has been saved.
                        fragmentManager.beginTransaction().replace(R.id.sfListFragmentContainer, sectionFrontFragment,
                                SectionFrontFragment.class.getSimpleName()).commitNowAllowingStateLoss();
                    }
                    try {
                        // On tablets in landscape the header is forced visible whenever a list
                        // section is shown.
                        if (!MFApp.isPhone() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            header.setVisibility(View.VISIBLE);
                        }
                        sectionFrontFragment.updateSection();
                    } catch (Exception ex) {
                        Log.w(this.getClass().getName(), ex);
                    }
                }
                if (section.mParserType.equals(Constants.ZEAM)) {
                    viewModel.updateSectionContent(section, finalContentItems, position);
                    // A position is opened only when it is within the list and its geo flag is not
                    // 1. The -1 passed from onSectionChanged never opens an item.
                    if(position >=0 && (finalContentItems != null && !finalContentItems.isEmpty()) && finalContentItems.size() > position && finalContentItems.get(position).getGeoFlag() != 1) {
                        showContent(position);
                    }
                }
            });
        }).start();
    }

    /**
     * On the first tab the mini audio player is shown and the list's bottom margin equals its
     * height, so it does not cover the last rows. Other tabs hide it and clear the margin. Nothing
     * happens until the stub id is set.
     */
    public void setBottomMargin() {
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

    /**
     * This also adjusts the bottom margin, so callers get that change even when only asking
     * whether to show the title.
     */
    private boolean showSectionTitle() {
        setBottomMargin();
        return getCurrentNavIndex() == Constants.FIRST_TAB;
    }

    public boolean isSettingsPageOpen() {
        Fragment settingsPageFragment = getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
        return settingsPageFragment != null && settingsPageFragment.isResumed();
    }

    public void showAppStartAd() {
        // Posting with zero delay runs the check on the main looper after the current message
        // finishes, not inside this call.
        new Handler(getMainLooper()).postDelayed(() -> {
            final int UN_KNOWN_TIME_THRESHOLD = AppConfig.getForegroundTimeLimit(); // app foreground time limit in minutes
            String interstitalAdsJson = AppConfig.getInterstitialAds();
            int foregroundTimeLimit = UN_KNOWN_TIME_THRESHOLD;
            if (!TextUtils.isEmpty(interstitalAdsJson)) {
                try {
                    JSONObject objInterstitalAdsJson = new JSONObject(interstitalAdsJson);
                    String foregroundFreq = objInterstitalAdsJson.optString("app_foreground_freq");
                    if(!TextUtils.isEmpty(foregroundFreq)) {
                        // A non-numeric value throws inside the try, and the catch falls back to
                        // the configured limit, as it does for malformed JSON.
                        foregroundTimeLimit = Integer.parseInt(foregroundFreq);
                    }
                } catch (Exception exc) {
                    foregroundTimeLimit = AppConfig.getForegroundTimeLimit();
                }
            }
            int pushNotStatus = UserPrefs.getWhizPushEnabled();
            long lastPopTime = UserPrefs.getAppStartAdTime();
            long timeDiff = System.currentTimeMillis() - lastPopTime;

            // The ad is skipped when the start flag is cleared, when push status equals
            // pushNotConfigured, or when a previous ad time is stored and not enough time has
            // passed. With a 30-minute limit the gap must exceed 30 * 60 * 1000 = 1,800,000 ms.
            // The 1000L makes the last multiplication long.
            if (!MFApp.getAppStartAdFlag() || (!(lastPopTime == 0) && !(timeDiff > foregroundTimeLimit * 60 * 1000L)) || pushNotStatus == getResources().getInteger(R.integer.pushNotConfigured)) {
                return;
            }
            ForegroundAd foregroundInstance = ForegroundAd.getInstance(this);
            foregroundInstance.showForegroundAd(this, true);
            // The time is stored and the flag cleared only after showing, so the next attempt
            // waits out the limit again.
            UserPrefs.setAppStartAdTime(System.currentTimeMillis());
            MFApp.setAppStartAdFlag(false);
        }, 0L);
    }

    @Override
    public void onRefresh() {
        // A forced reload is requested only when the model holds a section.
        if (SectionContentModel.getInstance().getSection() != null) {
            SectionHandler.reloadCurrentSection(true);
        }

        if (HomeSectionModel.getInstance()!= null) {
            HomeSectionModel.getInstance().getContentListAsync();
        }
        // checking for breaking-news alerts
        AlertBar.createAlerBars(this, R.id.breakingNewsLayout, R.id.liveTVLayout);
        AlertBar.update();
        // The alert table is refreshed only when there is no My Home model or that model is not
        // showing alerts.
        if (MyHomeSectionModel.getInstance() == null || !MyHomeSectionModel.getInstance().isShowAlerts()) {
            AlertTable.getInstance(this, R.id.alertTableListLayout);
            AlertTable.update();
        }


    }

    /**
     * This can be called from the load worker thread. Menu and My Home changes are posted to the
     * main thread, but the hide branch touches the spinner view directly and so must run on the
     * main thread.
     */
    public void showProgressSpinner(boolean show) {
        runOnUiThread(() -> {

            for (int index = 0; index < bottomNavigationView.getMenu().size(); index++) {
                bottomNavigationView.getMenu().getItem(index).setEnabled(!show);
            }
        });
        if (myHomeSectionFragment != null && myHomeSectionFragment.isResumed()) {
            runOnUiThread(() -> {
                myHomeSectionFragment.setRefreshing(show);
            });
        }
        // While loading, a resumed list fragment shows its own progress and the shared local
        // spinner is left unchanged.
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
        // The header is kept while a video strip fragment is held.
        if (videoPlayerStripFragment == null)
            hideHeader(true);
    }

    public void hideHeader(boolean slide) {
        // An already-hidden header is left alone, so the slide animation is not replayed.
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

}
