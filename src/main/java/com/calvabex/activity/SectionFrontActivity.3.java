package com.calvabex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.alertbar.AlertBar;
import com.calvabex.alerttable.AlertTable;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.Parsely;
import com.calvabex.audio.AudioAutoStartHelper;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.AudioService;
import com.calvabex.audio.MediaBrowserHelper;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.HomePageFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoChatFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.LiveTVSection;
import com.calvabex.model.SectionContentModel;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.stations.StationsModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.AppUpdateHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity hosts the section front fragments, the mini audio player, the video player strip
 * and the download and alarm receivers.
 */
public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener,
        SectionHandler.OnSectionChangeListener,
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnScrollChangeListener,
        SettingsPageFragment.OnSettingsMenuClosedListener, TimelineSettingsFragment.OnTimelineSettingsChangedListener,
        InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener,
        OnContentDisplayedListener, FullPageStateChangeListener, VideoPlayerStripFragment.VideoPlayerCloseListener,
        ZeamLocationDialogListener {

    private int audioPlayerViewStubId;
    private MediaBrowserHelper mMediaBrowserHelper;
    private MediaControllerCompat mMediaController;
    private MyHomeFragment myHomeSectionFragment;
    private HomePageFragment homePageFragment;
    private SectionFrontFragment sectionFrontFragment;
    private VideoChatFragment videoChatFragment;
    private AppUpdateHelper mAppUpdater;
    private FragmentContainerView sfListFragmentContainer;

    private AlarmBroadcastReceiver alarmBroadcastReceiver;
    private final BroadcastReceiver audioDownloadBroadcastReceiver;

    public VideoPlayerStripFragment videoPlayerStripFragment;

    private void prepareMediaBrowser(String currentMediaUrl, long currentMediaSectionId, boolean startLiveAudioService) {
        try {
            // The helper is built once and reused, and is dropped in onDestroy. The callbacks
            // capture the URL, section id and flag from the first call that created it.
            if (mMediaBrowserHelper == null) {
                mMediaBrowserHelper = new MediaBrowserHelper(this, AudioService.class) {
                    @Override
                    protected void onConnected(MediaControllerCompat mediaController) {
                        Log.d(MFApp.class.getSimpleName(), "onConnected(MFApp) " + SectionFrontActivity.this);
                        SectionFrontActivity.this.mMediaController = mediaController;
                    }

                    @Override
                    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                        super.onChildrenLoaded(parentId, children);
                        MediaControllerCompat mediaController = getMediaController();
                        if (mediaController == null)
                            return;

                        // The queue is filled from the library before any playFromMediaId call
                        // below.
                        for (MediaBrowserCompat.MediaItem mediaItem : AudioLibrary.getInstance().getMediaItems())
                            mediaController.addQueueItem(mediaItem.getDescription());

                        // Playback is requested only when a URL was given and one of three holds:
                        // there is no playback state yet, a specific section was asked for (a
                        // positive id overrides the current session), or the player is neither
                        // playing nor paused. An autostart without a section id never replaces a
                        // playing or paused session.
                        if (currentMediaUrl != null &&
                                (mediaController.getPlaybackState() == null ||
                                        currentMediaSectionId > 0 ||
                                        (mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING &&
                                                mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PAUSED))) {

                            // The metadata is shown and the subscription is marked unvalidated at
                            // once. Playback itself starts later, inside each observer, and only
                            // when validation reports true.
                            AudioPlayerViewModel.getInstance().setMediaMetadata(AudioLibrary.getInstance().getMetadata(currentMediaUrl));
                            AudioPlayerViewModel.getInstance().setSubscriptionValidated(false);

                            if(currentMediaSectionId > 0) {
                                SectionHandler.NewsSection section = SectionHandler.getSection(currentMediaSectionId);
                                if(section != null) {
                                    if(section.mSectionType == 14) {
                                        if(StationsModel.getInstance() != null) {
                                            // This section type is validated against the section
                                            // from StationsModel, not the requested section.
                                            // Nothing plays when StationsModel has no instance.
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
                                            // The audio URL is the "media" field of the first
                                            // entry in the media list, or the item URI when the
                                            // media count is zero. A missing "media" key gives an
                                            // empty string from optString. A parse failure leaves
                                            // the URL null.
                                            if(contentItem.getMediaCount() > 0) {
                                                try {
                                                    JSONArray contentMediaList = new JSONArray(contentItem.getMediaList());
                                                    if (contentMediaList.length() > 0 && !contentMediaList.isNull(0))
                                                        audioUrl = contentMediaList.getJSONObject(0).optString("media");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                audioUrl = contentItem.getUri();
                                            }
                                            // This is an effectively final copy so the lambda can
                                            // capture the value; audioUrl is reassigned above and
                                            // cannot be captured.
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
                                    // Without StationsModel, the subscription is checked against
                                    // the section of the view model's current media id.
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

            if(videoPlayerStripFragment != null)
                videoPlayerStripFragment.setPausedByUser(true);

            // runOnUiThread runs inline on the main thread and posts otherwise, so onStart always
            // runs on the main thread whatever thread calls this method.
            runOnUiThread(() -> {
                mMediaBrowserHelper.onStart();
            });
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
    }

    /**
     * A true result only means the player view did not exist and inflation was posted. Inflation
     * may not have happened yet, and nothing is inflated if the stub is missing.
     */
    public boolean createAudioPlayerUI() {
        if(findViewById(R.id.miniAudioPlayer) == null) {
            runOnUiThread(() -> {
                if (findViewById(R.id.miniAudioPlayerViewStub) != null) {
                    ViewStub v = findViewById(R.id.miniAudioPlayerViewStub);
                    v.inflate();

                    audioPlayerViewStubId = v.getInflatedId();

                    View sfHomePageContainerView = findViewById(R.id.sfHomePageFragmentContainer);
                    ConstraintLayout.LayoutParams sfHomePageContainerParams = (ConstraintLayout.LayoutParams)
                            sfHomePageContainerView.getLayoutParams();
                    // The home container is pushed up by the player height. The ticker gets the
                    // same margin, so it sits directly on top of the player.
                    sfHomePageContainerParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.miniAudioPlayerHeight);
                    sfHomePageContainerView.setLayoutParams(sfHomePageContainerParams);

                    if (findViewById(R.id.tickerLayout) != null) {
                        View tickerView = findViewById(R.id.tickerLayout);
                        ConstraintLayout.LayoutParams tickerParams = (ConstraintLayout.LayoutParams)
                                tickerView.getLayoutParams();
                        tickerParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.miniAudioPlayerHeight);
                        tickerView.setLayoutParams(tickerParams);

                        String tickerJsonStr = AppConfig.getTicker();
                        if (tickerJsonStr != null && !tickerJsonStr.isEmpty()) {
                            try {
                                JSONObject tickerObj = new JSONObject(tickerJsonStr);
                                int height = tickerObj.optInt("height");
                                // The ticker height is stacked on the player height because the
                                // home container sits above the ticker. A missing "height" key
                                // gives 0 from optInt, which leaves only the player height.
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



    /**
     * Runs only when a ticker is configured and its layout is not inflated yet. The list
     * container's bottom margin is replaced by the scaled ticker height.
     */
    private void createTickerView() {
        if (AppConfig.getTicker() != null) {
            if (findViewById(R.id.tickerLayout) == null) {
                if(findViewById(R.id.tickerViewStub) != null) {
                    ViewStub v = findViewById(R.id.tickerViewStub);
                    v.inflate();

                    View sfListFragmentContainerView = findViewById(R.id.sfListFragmentContainer);
                    ConstraintLayout.LayoutParams sfListFragmentContainerParams = (ConstraintLayout.LayoutParams)
                            sfListFragmentContainerView.getLayoutParams();
                    int sfListFragmentContainerMargin = sfListFragmentContainerParams.bottomMargin;

                    String tickerJsonStr = AppConfig.getTicker();
                    // An empty or unparsable ticker string keeps the existing margin. A missing
                    // "height" key sets the margin to 0.
                    if (tickerJsonStr != null && tickerJsonStr.length() > 0) {
                        try {
                            JSONObject tickerObj = new JSONObject(tickerJsonStr);
                            int height = tickerObj.optInt("height");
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

    /**
     * Analytics start off the main thread. Subscriber status is 1 if any of the three login checks
     * is true, and 0 otherwise.
     */
    private void startAnalytics() {
        Thread analyticsThread = new Thread("startAnalytics")
        {
            @Override
            public void run() {
                Parsely.startTracking(getApplicationContext());
                AnalyticsManager.initAnalytics(SectionFrontActivity.this);

                AnalyticsManager.setUserSubscriberStatus((UserPrefs.isLoggedIn() || UserPrefs.getAuthorisation()||  UserPrefs.isAuth0LoggedIn())? 1: 0);
            }
        };
        analyticsThread.start();
    }


    public static boolean refreshAudioDownloadStatus = false;


    @Override
    public void onResume() {
        // This is read before super.onResume runs.
        isSettingsPageOpen= isSettingsPageOpen();
        super.onResume();

        // The video strip resumes only when no list fragment is shown and the home container holds
        // MyHomeFragment. In every other case it is paused.
        if (videoPlayerStripFragment != null && videoPlayerStripFragment.isVisible()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
            if (sfListFragmentContainer != null && sfListFragmentContainer.getChildCount() == 0 && fragment instanceof MyHomeFragment) {
                videoPlayerStripFragment.resumeVideo(false);
            } else {
                videoPlayerStripFragment.pauseVideo();
            }
        }

        SectionHandler.NewsSection currentSection = SectionContentModel.getInstance().getSection();

        // A warm start means some section or fragment already exists and the list container is
        // bound; it only refetches sections in the background. Otherwise sections are initialised
        // and the activity is built from scratch.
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
            // Nothing reloads while the settings page is visible. Section types 10 and 13 are
            // never reloaded here, and weather apps are never reloaded.
            if ((fragment == null || !fragment.isVisible()) && currentSection != null) {
                try {
                    if (SectionTable.getInstance().isUpdateNeeded(currentSection) &&
                            !Utils.isWeatherApp() &&
                            currentSection.mSectionType != 10 &&
                            currentSection.mSectionType != 13) {

                        SectionHandler.reloadCurrentSection(true);
                    }

                    // The label match ignores case. These type 10 sections are shown again on
                    // every resume.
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
                boolean result = SectionHandler.initSections(this, null);
                // A failed init returns before the receivers, alert updates and update check below
                // run for this resume.
                if (!result) {
                    showToast("Something went wrong. Cannot load news. Please try again later");
                    return;
                }
            } catch (Exception e) {
                Log.w(this.getClass().getName(), e);
                showToast("Something went wrong. Cannot load news. Please try again later");
                return;
            }

            AlertBar.createAlerBars(this, R.id.breakingNewsLayout, R.id.liveTVLayout);

            // This condition also guards AlertTable update, pause and destroy, so the table is
            // driven only when it was created.
            if(MyHomeSectionModel.getInstance() == null || !(MyHomeSectionModel.getInstance().isShowAlerts()))
                AlertTable.getInstance(this, R.id.alertTableListLayout);

            // The old section model is discarded before initActivity builds the new state.
            SectionContentModel.getInstance().destroy();
            initActivity();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
        if(!Utils.isWeatherApp() &&
                findViewById(R.id.sfHomePageFragmentContainer).getVisibility() == View.VISIBLE &&
                fragment instanceof MyHomeFragment)
            Weather.INSTANCE.setWeather(this, R.id.weatherLayout, false);

        AlertBar.update();

        if(MyHomeSectionModel.getInstance() == null || !(MyHomeSectionModel.getInstance().isShowAlerts()))
            AlertTable.update();

        MFApp.onResumeDefaultActivity();

        // From API 33 the export flag is passed explicitly. Not exported limits the receiver to
        // broadcasts from this app and the system.
        IntentFilter intentFilter =  new IntentFilter("DOWNLOAD_COMPLETE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(audioDownloadBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audioDownloadBroadcastReceiver, intentFilter);
        }

        // The alarm receiver is registered at most once per activity instance. It is unregistered
        // and nulled only in onDestroy.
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

        // The flag is set outside this method. The broadcast is sent after the download receiver
        // is registered above, so this activity receives it. The flag is then cleared so it fires
        // only once.
        if(refreshAudioDownloadStatus){
            Intent intent = new Intent();
            String toastMessage = "Download Complete";
            intent.putExtra("toastMsg", toastMessage);
            intent.setAction("DOWNLOAD_COMPLETE");
            MFApp.getContext().sendBroadcast(intent);
            refreshAudioDownloadStatus = false;
        }


        if(mAppUpdater == null) {
            mAppUpdater = new AppUpdateHelper();
        }

        // The helper is created once and the pending-update check repeats on every resume.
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
        // The download receiver is registered in every onResume and unregistered here.
        // Unregistering a receiver that is not registered throws, so the call is wrapped.
        try {
            if(audioDownloadBroadcastReceiver != null)
                unregisterReceiver(audioDownloadBroadcastReceiver);
            
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Marking the strip as paused by a fragment transaction and removing the close listener
        // happen before super.onStop.
        if(videoPlayerStripFragment != null) {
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

        // The same config flag guards unregistering. The finally block clears the field even when
        // unregistering throws.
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

        // The helper is disconnected and nulled so a later prepareMediaBrowser builds a fresh one.
        if(mMediaBrowserHelper != null) {
            mMediaBrowserHelper.onStop();
            mMediaBrowserHelper = null;
        }

        videoPlayerStripFragment = null;

        LiveTVSection.destroy();
       ((MFApp) this.getApplication()).lastOpenedURLHashMap.clear();
        NielsenLibraryInterface instance = NielsenLibraryInterface.getInstance();
        if(instance!= null){
            // The DAI position and the static DAI flags are reset before the Nielsen instance is
            // stopped and ended.
            instance.resetDAISFPosition();
            WhizVideoPlayer.isDAIPlaying = false;
            WhizVideoPlayer.isDAISFPlaying = false;
            instance.stop();
            instance.end();
        }
        super.onDestroy();
    }

    /**
     * finish runs only when the activity is being closed, not on destroys caused by configuration
     * changes. That is why the audio service and picture-in-picture are stopped here rather than
     * in onDestroy.
     */
    @Override
    public void finish() {
        Log.e("MFDEBUG", "SectionFrontActivity::finish()");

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


}
