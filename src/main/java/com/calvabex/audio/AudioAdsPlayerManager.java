/*
 * Requests preroll ads through the IMA SDK for a media item and plays each one either as video,
 * handed to a listener for display, or as audio, through a MediaPlayer the caller supplies.
 * requestAd picks ad tags from the item's section properties, and IMA then calls
 * onAdsManagerLoaded or onAdError; a LOADED event starts the ads manager, which leads IMA to call
 * playAd on the inner player. That player chooses video or audio from the URL's MIME type and
 * starts a 250 ms timer that pushes progress back to IMA through the callbacks IMA registered.
 * Audio progress comes from the MediaPlayer, while video progress comes from fields that a
 * broadcast receiver fills in. The player and the started flag are static, so the static notify
 * methods act on the player of the most recently constructed manager.
 */
package com.calvabex.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.ads.PrerollAdProperties;
import com.calvabex.presenter.ImaAdListener;
import com.calvabex.utils.CCPAHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Responsible for video and audio ad management, uses IMA to manage ad and track it.
 */
public class AudioAdsPlayerManager implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener {

    /**
     * Milliseconds used both as the VAST load timeout in requestAd and as the media load timeout
     * in onAdsManagerLoaded.
     */
    private final int VAST_TIMEOUT = 20000;

    private final Context mContext;
    /**
     * IMA registers these through addCallback. Copy-on-write lets the timer thread iterate while
     * entries are added or removed without a ConcurrentModificationException.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks;
    private final ImaSdkFactory imaSdkFactory;
    /**
     * Static, so each new manager replaces the player that the static notify methods reach.
     */
    private static ImaVideoAdPlayer imaVideoAdPlayer;
    private final AdsLoader adsLoader;
    private AdsManager adsManager;
    /**
     * The last request sent. onAdError reads its "audioAdCode" extra to decide whether to retry,
     * and the field is cleared once an error has been passed to the listener.
     */
    private AdsRequest adsRequest = null;
    private AdMediaInfo currentAd;
    private final ImaAdListener onAudioAdReadyListener;
    /**
     * Overwritten on every ad event and passed along with video ads in playAd.
     */
    private String clickThroughUrl = "";
    /**
     * True from a video playAd until stopAd or notifyImaSdkAboutAdEnded.
     */
    private static boolean isVideoAdStarted;
    private Timer timer;
    private MediaPlayer mediaPlayer = null;
    /**
     * Selects the progress source: true reads the MediaPlayer, false reads currentPosition and
     * duration.
     */
    private boolean isAudioAd = false;
    /**
     * Video ad values copied from the latest progress broadcast. A duration of 0 makes the content
     * progress provider report time not ready.
     */
    private long currentPosition = 0;
    private long duration = 0;
    private MediaMetadataCompat mediaMetadataCompat;

    /**
     * Initializes the manager.
     *
     * @param context context
     * @param onAudioAdReadyListener on audio ad ready listener
     */
    public AudioAdsPlayerManager(final Context context, final ImaAdListener onAudioAdReadyListener) {
        mContext = context;
        callbacks = new CopyOnWriteArrayList<>();
        this.onAudioAdReadyListener = onAudioAdReadyListener;
        // Created before the ads loader because the display container built below binds to this
        // player.
        imaVideoAdPlayer = new ImaVideoAdPlayer();

        imaSdkFactory = ImaSdkFactory.getInstance();

        ImaSdkSettings imaSDKSettings = ImaSdkFactory.getInstance().createImaSdkSettings();

        // The PPID is set to the hashed advertising id only when ad tracking is not limited and the
        // user has not opted out of the sale of their data.
        if (!AdvtIdHelper.isLimitAdTrackingEnabled() && CCPAHelper.isDataSaleAllowed()) {
            imaSDKSettings.setPpid(Utils.getMD5Hash(AdvtIdHelper.getAdId()));
        }

        // The container gets an empty AdView that never lays out children. Playback goes through
        // imaVideoAdPlayer instead.
        adsLoader = imaSdkFactory.createAdsLoader(context,
                imaSDKSettings,
                ImaSdkFactory.createAdDisplayContainer(new AdView(context), imaVideoAdPlayer));

        adsLoader.getSettings().setDebugMode(false);
        adsLoader.addAdsLoadedListener(this);
        adsLoader.addAdErrorListener(this);
    }

    /**
     * Sets media player.
     *
     * @param mMediaPlayer media player
     */
    public void setMediaPlayer(MediaPlayer mMediaPlayer) {
        // Needed for audio progress; it is cleared on ALL_ADS_COMPLETED, so it has to be set again
        // for later audio ads.
        this.mediaPlayer = mMediaPlayer;
    }

    /**
     * Notifies IMA SDK about ad buffering.
     */
    public void notifyImaSdkAboutAdBuffering() {
        if (imaVideoAdPlayer != null) {
            imaVideoAdPlayer.notifyImaSdkAboutAdBuffering();
        }
    }

    /**
     * Notifies IMA SDK about ad error.
     *
     * @param i error code
     */
    public static void notifyImaSdkAboutAdError(int i) {
        if (imaVideoAdPlayer != null) {
            imaVideoAdPlayer.notifyImaSdkAboutAdError(i);
        }
    }

    /**
     * Notifies IMA SDK that ad is ended.
     */
    public static void notifyImaSdkAboutAdEnded() {
        if (imaVideoAdPlayer != null) {
            imaVideoAdPlayer.notifyImaSdkAboutAdEnded();
        }
    }

    /**
     * Sends at most one IMA request and returns true when one was sent. It returns false when
     * there are no properties or when both ad codes are empty. A non-empty video code wins. For
     * example, with an empty video code and a set audio code, only the audio tag is requested and
     * no fallback is kept.
     */
    public boolean requestAd(MediaMetadataCompat mediaMetadataCompat) {
        this.mediaMetadataCompat = mediaMetadataCompat;
        Log.d("TEST", "AudioAdsPlayerManager.requestAd()");
        // The metadata must be non-null. An unknown section id leads to the default preroll
        // properties.
        SectionHandler.NewsSection mCurrentSection = SectionHandler.getSection(mediaMetadataCompat.getLong("SECTION_ID"));

        PrerollAdProperties prerollProp;
        if (mCurrentSection == null) {
            prerollProp = PrerollAdProperties.getDefaultProperties();
        } else {
            prerollProp = PrerollAdProperties.forSection(mCurrentSection.mPrerollAdUrl);
        }

        if (prerollProp == null) {
            return false;
        }

        boolean isAudioVideo = prerollProp.isGoogleAdIsAudioVideo();
        String videoUrl = prerollProp.getVideoAdCode();
        String audioUrl = prerollProp.getAudioAdCode();

        if (!TextUtils.isEmpty(videoUrl)) {
            adsRequest = imaSdkFactory.createAdsRequest();
            Log.d("TEST", "AudioAdsPlayerManager.requestAd()... requesting now...");

            // The audio code rides along as an extra only when the properties are not audio-video,
            // so onAdError can retry with it.
            if (!isAudioVideo && !TextUtils.isEmpty(audioUrl)) {
                adsRequest.setExtraParameter("audioAdCode", audioUrl);
            }

            adsRequest.setAdTagUrl(videoUrl);
            adsRequest.setVastLoadTimeout(VAST_TIMEOUT);
            adsLoader.requestAds(adsRequest);

            // For an audio ad this reads the MediaPlayer and reports not ready while its duration
            // is 0 or less. For a video ad it uses the broadcast values. It returns null when the
            // ad is audio but no MediaPlayer is set, or when a read throws.
            adsRequest.setContentProgressProvider(() -> {
                try {
                    if (isAudioAd) {
                        if (mediaPlayer != null && mediaPlayer.getDuration() <= 0) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        } else if (mediaPlayer != null) {
                            return new VideoProgressUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        }
                    } else {
                        if (duration <= 0) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        } else {
                            return new VideoProgressUpdate(currentPosition, duration);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return null;
            });

            return true;
        } else if (!TextUtils.isEmpty(audioUrl)) {
            Log.d("TEST", "AudioAdsPlayerManager.requestAd()... requesting now...");
            adsRequest = imaSdkFactory.createAdsRequest();
            adsRequest.setAdTagUrl(audioUrl);
            adsLoader.requestAds(adsRequest);
            // Same progress logic as in the video-code branch.
            adsRequest.setContentProgressProvider(() -> {
                try {
                    if (isAudioAd) {
                        if (mediaPlayer != null && mediaPlayer.getDuration() <= 0) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        } else if (mediaPlayer != null) {
                            return new VideoProgressUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        }
                    } else {
                        if (duration <= 0) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        } else {
                            return new VideoProgressUpdate(currentPosition, duration);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return null;
            });
            return true;
        }
        return false;
    }

    /**
     * Retry with the audio tag alone. The new request carries no "audioAdCode" extra, so a second
     * failure goes straight to the listener. Its provider reads the MediaPlayer whatever isAudioAd
     * says and does not catch exceptions.
     */
    private void requestFallbackAudioAd(String audioUrl) {
        adsRequest = imaSdkFactory.createAdsRequest();
        adsRequest.setAdTagUrl(audioUrl);
        adsLoader.requestAds(adsRequest);

        adsRequest.setContentProgressProvider(() -> {
            if (mediaPlayer != null && mediaPlayer.getDuration() <= 0) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            } else if (mediaPlayer != null) {
                return new VideoProgressUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            return null;
        });
    }

    public MediaMetadataCompat getMediaMetadataCompat() {
        return mediaMetadataCompat;
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.d("TEST", "AudioAdsPlayerManager::onAdsManagerLoaded()");
        // Replaces any earlier manager. The event listener is added before init so the LOADED
        // event is not missed.
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdEventListener(adEvent -> {
            Log.d("TEST", "AudioAdsPlayerManager::onAdsManagerLoaded()" + "onAdEvent" + adEvent.getType());

            // For events without an ad, the reflective lookup fails inside its try and the URL
            // becomes an empty string.
            clickThroughUrl = getClickThroughUrl(adEvent.getAd());
            switch (adEvent.getType()) {
                case LOADED:
                    // Starting here leads IMA to call playAd on imaVideoAdPlayer.
                    adsManager.start();
                    break;
                case ALL_ADS_COMPLETED:
                    if (adsManager != null) {
                        // Drops the manager, MediaPlayer and current ad so the next request starts
                        // from scratch.
                        adsManager.destroy();
                        mediaPlayer = null;
                        adsManager = null;
                        currentAd = null;
                    }
                    break;
                default:
                    break;
            }
        });

        AdsRenderingSettings adsRenderingSettings = imaSdkFactory.createAdsRenderingSettings();
        adsRenderingSettings.setLoadVideoTimeout(VAST_TIMEOUT);
        adsManager.init(adsRenderingSettings);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.d("TEST", "AudioAdsPlayerManager::onAdError()");
        // When the failed request carried an audio fallback, only the retry is sent and the
        // listener is not told. Otherwise the error reaches the listener and the request is
        // forgotten.
        if (adsRequest != null) {
            String altAudioUrl = adsRequest.getExtraParameter("audioAdCode");
            if (!TextUtils.isEmpty(altAudioUrl)) {
                requestFallbackAudioAd(altAudioUrl);
                return;
            }
        }
        onAudioAdReadyListener.onAdError(adErrorEvent);
        adsRequest = null;
    }

    public class ImaVideoAdPlayer implements VideoAdPlayer {

        /**
         * The timer fires first after 250 ms and then every 250 ms.
         */
        private static final long INITIAL_DELAY_MS = 250;
        private static final long POLLING_TIME_MS = 250;
        /**
         * Every notify method reports to IMA for this ad.
         */
        private AdMediaInfo currentAdMediaInfo;

        @Override
        public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
            // Only logs; the media is handed over in playAd instead.
            Log.d("TEST", "ImaVideoAdPlayer::loadAd()");
        }

        @Override
        public void playAd(AdMediaInfo adMediaInfo) {
            currentAdMediaInfo = adMediaInfo;
            isAudioAd = false;
            Log.d("TEST", "ImaVideoAdPlayer::playAd()" + adMediaInfo.getUrl());

            // Derived from the URL's file extension, so a ".mp4" URL gives "video/mp4" and a
            // ".mp3" URL gives "audio/mpeg". A URL without a known extension gives null, and the
            // failure is reported only to the listener, not to IMA callbacks.
            String mimeType = getMimeType(adMediaInfo.getUrl());
            if (mimeType == null) {
                onAudioAdReadyListener.onAdError(null);
                return;
            }

            if (mimeType.startsWith("video")) {
                isVideoAdStarted = true;
                isAudioAd = false;

                // Hand the video ad to the listener only while the app is in the foreground
                if (onAudioAdReadyListener != null && MFApp.isAppForegrounded()) {
                    onAudioAdReadyListener.playVideoAd(adMediaInfo, clickThroughUrl);

                    // One receiver is reused across ads. It unregisters itself when the ad-ended
                    // broadcast arrives, so each video ad registers it again here.
                    if (videoAdProgressReceiver == null) {
                        videoAdProgressReceiver = new VideoAdProgressReceiver();
                    }
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(com.calvabex.activity.VideoAdPlayer.INTENT_ACTION_VIDEO_AD_PROGRESS);
                    intentFilter.addAction(com.calvabex.activity.VideoAdPlayer.INTENT_ACTION_VIDEO_AD);
                    intentFilter.addAction(com.calvabex.activity.VideoAdPlayer.INTENT_ACTION_VIDEO_AD_BUFFERING);
                    // From Android 13 the receiver is registered as not exported, so broadcasts
                    // from other apps do not reach it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        mContext.registerReceiver(videoAdProgressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        mContext.registerReceiver(videoAdProgressReceiver, intentFilter);
                    }
                }
                // Tracking starts whether or not the ad was handed to the listener.
                startAdTracking();
            } else if (mimeType.startsWith("audio")) {
                isAudioAd = true;

                if (onAudioAdReadyListener != null) {
                    onAudioAdReadyListener.playAudioAd(adMediaInfo);
                    startAdTracking();
                }
            } else {
                // Neither audio nor video, such as an image type: reported to the listener, and no
                // tracking starts.
                isAudioAd = false;
                onAudioAdReadyListener.onAdError(null);
            }
        }

        @Override
        public void pauseAd(AdMediaInfo adMediaInfo) {
            // Only forwards the pause to IMA callbacks; no player is paused here.
            Log.d("TEST", "ImaVideoAdPlayer::pauseAd()");
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onPause(adMediaInfo);
            }
        }

        @Override
        public void stopAd(AdMediaInfo adMediaInfo) {
            // Stops progress polling. The receiver stays registered until its end broadcast
            // arrives.
            isVideoAdStarted = false;
            Log.d("TEST", "ImaVideoAdPlayer::stopAd()");

            stopAdTracking();
        }

        @Override
        public void release() {
            Log.d("TEST", "ImaVideoAdPlayer::release()");
        }

        @Override
        public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
            Log.d("TEST", "ImaVideoAdPlayer::addCallback()");
            callbacks.add(videoAdPlayerCallback);
        }

        @Override
        public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
            Log.d("TEST", "ImaVideoAdPlayer::removeCallback()");
            callbacks.remove(videoAdPlayerCallback);
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            try {
                // Polled by the timer. Unlike the content provider, video returns the broadcast
                // values even while duration is 0. Audio returns null when no MediaPlayer is set.
                Log.d("TEST", "ImaVideoAdPlayer::getAdProgress()");
                if (isAudioAd) {
                    if (mediaPlayer != null) {
                        return new VideoProgressUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    }
                } else {
                    Log.d("Test", "ImaVideoAdPlayer: " + currentPosition + " : " + duration);
                    return new VideoProgressUpdate(currentPosition, duration);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        public int getVolume() {
            Log.d("TEST", "ImaVideoAdPlayer::getVolume()");
            // Returns -1 for every call; no volume is tracked.
            return -1;
        }

        private void startAdTracking() {
            Log.i("TEST", "startAdTracking");

            if (timer != null) {
                // Already tracking.
                return;
            }

            // java.util.Timer runs its task on its own background thread, so getAdProgress and the
            // callbacks run off the main thread.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    VideoProgressUpdate update = getAdProgress();
                    notifyImaSdkAboutAdProgress(update);
                }
            };
            timer.schedule(task, INITIAL_DELAY_MS, POLLING_TIME_MS);
        }

        /**
         * Notify IMA SDK that ad is ended.
         */
        public void notifyImaSdkAboutAdEnded() {
            Log.i("TEST", "notifyImaSdkAboutAdEnded");
            // Clears the started flag before telling IMA, so isVideoAdStarted already reads false
            // inside the callbacks.
            isVideoAdStarted = false;

            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onEnded(currentAdMediaInfo);
            }
        }

        /**
         * Notifies IMA SDK about ad progress.
         *
         * @param update progress update
         */
        public void notifyImaSdkAboutAdProgress(VideoProgressUpdate update) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onAdProgress(currentAdMediaInfo, update);
            }
        }

        /**
         * Notifies IMA SDK about ad buffering.
         */
        public void notifyImaSdkAboutAdBuffering() {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onBuffering(currentAdMediaInfo);
            }
        }

        /**
         * Notifies IMA SDK about ad error.
         */
        public boolean notifyImaSdkAboutAdError(int what) {
            Log.i("TEST", "notifyImaSdkAboutAdError");
            // Only two codes are logged by name. Any code, including unlisted ones, still ends
            // with onError for every callback and a true result.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    Log.e("TEST", "notifyImaSdkAboutAdError: " + "MEDIA_ERROR_UNSUPPORTED");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    Log.e("TEST", "notifyImaSdkAboutAdError: " + "MEDIA_ERROR_TIMED_OUT");
                    break;

            }

            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onError(currentAdMediaInfo);
            }
            return true;
        }

        public void notifyImaOnContentCompleted() {
            Log.i("TEST", "notifyImaOnContentCompleted");
            // Tells every registered callback that the content has finished.
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onContentComplete();
            }
        }

        public void stopAdTracking() {
            Log.i("TEST", "stopAdTracking");
            // Can be called when no timer runs. Resetting to null lets startAdTracking create a
            // fresh timer for the next ad.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * An empty ViewGroup serving as the display container's ad view; its no-op onLayout never
     * places children.
     */
    private static class AdView extends ViewGroup {

        public AdView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
            // no-op
        }
    }

    //region Video Ads

    private VideoAdProgressReceiver videoAdProgressReceiver;

    /**
     * Handles three actions. The end action notifies IMA and unregisters the receiver, and
     * buffering is forwarded to IMA. Any other action, meaning the progress action, copies the
     * duration and position extras.
     */
    private class VideoAdProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(com.calvabex.activity.VideoAdPlayer.INTENT_ACTION_VIDEO_AD)) {
                notifyImaSdkAboutAdEnded();
                // Unregisters through the broadcast's context. This matches the application
                // context only if mContext and that context resolve to the same registrant.
                context.unregisterReceiver(videoAdProgressReceiver);
            } else if (intent.getAction().equals(com.calvabex.activity.VideoAdPlayer.INTENT_ACTION_VIDEO_AD_BUFFERING)) {
                notifyImaSdkAboutAdBuffering();
            } else {
                // Missing extras default to 0, which makes the content provider report time not
                // ready.
                duration = intent.getLongExtra("duration", 0);
                currentPosition = intent.getLongExtra("currentPosition", 0);
            }
        }
    }

    public static boolean isVideoAdStarted() {
        return isVideoAdStarted;
    }

    private String getMimeType(String url) {
        String type = null;
        // A URL without an extension yields an empty extension, and the lookup then gives a null
        // type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    //endregion
    private String getClickThroughUrl(Ad ad) {
        // Any failure, such as a null ad or a class without this field, is logged and returns an
        // empty string.
        String adClickThroughUrl = "";
        try {
            // getDeclaredField searches only the ad's own runtime class, not its superclasses, and
            // setAccessible is needed because the field may be private.
            Field clickThroughUrlField = ad.getClass().getDeclaredField("clickThroughUrl");
            clickThroughUrlField.setAccessible(true);
            adClickThroughUrl = (String) clickThroughUrlField.get(ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adClickThroughUrl;
    }
}
