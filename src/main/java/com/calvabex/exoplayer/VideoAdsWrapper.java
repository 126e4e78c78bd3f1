/*
 * Connects a WhizVideoPlayer to the IMA SDK's stream API for inserted ads and reports ad breaks to
 * Nielsen measurement. The constructor builds a stream display container around a
 * VideoStreamPlayer adapter, plus an ads loader; requestAndPlayAds() then sends a live (HLS) or
 * VOD (DASH) stream request. When the SDK delivers a stream manager in onAdsManagerLoaded(), this
 * object subscribes to its events and errors, and the SDK drives the player through the adapter:
 * loading the stream URL, signalling ad break start and end, and reading progress. Seeks on the
 * player pass through a callback that can snap back to an unplayed ad break.
 */
package com.calvabex.exoplayer;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.utils.CCPAHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdsWrapper implements AdEvent.AdEventListener,
        AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {

  public interface Logger {
    void log(String logText);
  }
  public interface AdEventListener {
    void onAdStart();
    void onAdEnd();
  }
  /**
   * Not final because release() sets it to null; the adapter's getContentProgress() checks for
   * that.
   */
  private WhizVideoPlayer mVideoPlayer;
  private final ViewGroup mAdUiContainer;
  private final ImaSdkFactory mSdkFactory;

  private final Activity mParentActivity;

  private AdsLoader mAdsLoader;
  private StreamManager mStreamManager;
  private StreamDisplayContainer mDisplayContainer;

  private boolean mAdsRequested;
  private String mFallbackUrl;
  private Logger mLogger;
  private AdEventListener adEventListener;
  /**
   * Filled by the SDK through the adapter's addCallback(); user text from the player is passed on
   * to each entry.
   */
  private final List<VideoStreamPlayer.VideoStreamPlayerCallback> mPlayerCallbacks;

  /**
   * Resume point in content milliseconds; 0 means start from the beginning, and loadUrl() then
   * does no seek.
   */
  private long mBookMarkContentTime;
  /**
   * Pending position to return to after an ad break, in seconds; 0.0 means no snap-back is
   * pending.
   */
  private double mSnapBackTime;

  public VideoAdsWrapper(Activity activity, WhizVideoPlayer videoPlayer, ViewGroup adUiContainer) {
    this.mVideoPlayer = videoPlayer;
    this.mParentActivity = activity;

    // Container in which the SDK shows the ad UI.
    this.mAdUiContainer = adUiContainer;

    // SDK factory for making the ad display container, ad request, etc.
    this.mSdkFactory = ImaSdkFactory.getInstance();

    // Keep track of all callbacks provided to the VideoStreamPlayer from the
    // streamManager
    this.mPlayerCallbacks = new ArrayList<>();

    // Create a display container, an area where the SDK renders ads and tracking pixels. This also
    // creates and returns a VideoStreamPlayer that the SDK uses to interact with a
    // video player.
    this.mDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(
            adUiContainer, createVideoStreamPlayer());

    // Create the ads loader.
    createAdsLoader();
  }

  private void createAdsLoader() {
    ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();

    // A PPID (the MD5 hash of the ad ID) is set only when ad tracking is not limited and the
    // user has not opted out of the sale of their data.
    if (!AdvtIdHelper.isLimitAdTrackingEnabled() && CCPAHelper.isDataSaleAllowed()) {
      settings.setPpid(Utils.getMD5Hash(AdvtIdHelper.getAdId()));
    }

    settings.setPlayerType("WhizExoPlayer");
    // Installs the player callback here, so every user seek goes through the cue-point check below
    // before the player moves.
    mVideoPlayer.setWhizVideoPlayerCallback(new WhizVideoPlayer.WhizVideoPlayerCallback() {
      @Override
      public void onUserTextReceived(String userText) {
        for (VideoStreamPlayer.VideoStreamPlayerCallback cb: mPlayerCallbacks) {
          cb.onUserTextReceived(userText);
        }
      }

      @Override
      public void onSeek(int windowIndex, long timeMs) {
        double currentTimeMs = timeMs;
        if (mStreamManager != null) {
          // Check special case in the stream: user can't seek past a non-played ad cuepoint.
          long streamTimeMs = timeMs;
          CuePoint lastForwardCuePoint =
                  mStreamManager.getPreviousCuePointForStreamTimeMs(streamTimeMs);

          // This is the stream-time position of the bookmark. A cue point that ends before it is
          // treated as already passed, so resuming past an old break does not force it. Example:
          // with the bookmark at content 0 mapping to stream 0, a seek to 300000 ms after an
          // unplayed break spanning 200000–230000 ms plays the break first. It saves 300.0 s, then
          // seeks to 200000 ms.
          double contentTimeMs = mStreamManager.getStreamTimeMsForContentTimeMs(mBookMarkContentTime);
          if (lastForwardCuePoint != null && !lastForwardCuePoint.isPlayed()
                  && lastForwardCuePoint.getEndTimeMs() > contentTimeMs) {
            mSnapBackTime = timeMs / 1000.0;
            double seekTimeMs =  lastForwardCuePoint.getStartTimeMs();
            Log.i("IMA", "SnapBack to " + seekTimeMs);
            mVideoPlayer.seekTo(windowIndex, Math.round(seekTimeMs));
            // Disable seeking until the ad break has ended.
            mVideoPlayer.setCanSeek(false);
            // Returning here skips the seek to the requested time; onAdBreakEnded() performs it
            // later from mSnapBackTime.
            return;
          }
        }
        mVideoPlayer.seekTo(windowIndex, Math.round(currentTimeMs));
      }
    });

    mAdsLoader = mSdkFactory.createAdsLoader(mParentActivity, settings, mDisplayContainer);
  }

  /**
   * The bookmark is stored before the request so that loadUrl() and the seek check already see it
   * when the SDK calls back.
   */
  public void requestAndPlayAds(String assetKey, String apiKey, long bookmarkTime) {
    mBookMarkContentTime = bookmarkTime;
    mAdsLoader.addAdErrorListener(this);
    mAdsLoader.addAdsLoadedListener(this);

    StreamRequest request = buildStreamRequest(assetKey, apiKey);
    mAdsLoader.requestStream(request);

    mAdsRequested = true;
  }

  private StreamRequest buildStreamRequest(String assetKey, String apiKey)
  {
    StreamRequest request = null;
    // Live stream request when an asset key is given, otherwise a VOD request for the fallback URL.
    if (assetKey != null) {
      request = mSdkFactory.createLiveStreamRequest(assetKey, apiKey);
      request.setFormat(StreamRequest.StreamFormat.HLS);
    } else {
      request = mSdkFactory.createVodStreamRequest(mFallbackUrl, apiKey, null);
      request.setFormat(StreamRequest.StreamFormat.DASH);
    }

    CCPAHelper.Settings ccpasettings = CCPAHelper.getSettings();
    if (ccpasettings != null) {
      Map rowValues = new HashMap();
      // Both privacy values go to the ad server as ad tag parameters; rdp is turned into a string
      // by concatenation.
      rowValues.put("rdp", "" + ccpasettings.rdpValue); // Restricted Data Processing (RDP)
      rowValues.put("us_privacy", ccpasettings.iabValue); // IAB US privacy string
      request.setAdTagParameters(rowValues);
    }

    return request;
  }

  private VideoStreamPlayer createVideoStreamPlayer() {
    return new VideoStreamPlayer() {
      @Override
      public void loadUrl(String url, List<HashMap<String, String>> subtitles) {
        try {
          mVideoPlayer.setStreamUrl(url);
          mVideoPlayer.play();
          // Maps the content bookmark to stream time through mStreamManager, so the seek accounts
          // for ad breaks inserted before it; exceptions are printed and not passed back to the
          // SDK.
          if (mBookMarkContentTime > 0) {
            double streamTimeMs =
                    mStreamManager.getStreamTimeMsForContentTimeMs(mBookMarkContentTime);
            mVideoPlayer.seekTo((long) streamTimeMs);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      @Override
      public void pause() {
        mVideoPlayer.pause();
      }

      @Override
      public void resume() {
        mVideoPlayer.resumeVideo();
      }

      @Override
      public void addCallback(VideoStreamPlayerCallback callback) {
        mPlayerCallbacks.add(callback);
      }

      @Override
      public void removeCallback(VideoStreamPlayerCallback callback) {
        mPlayerCallbacks.remove(callback);
      }

      @Override
      public void onAdBreakStarted() {
        // Seeking and controls stay disabled for the whole break, and the ad UI container is
        // raised so its buttons receive touches.
        mVideoPlayer.setCanSeek(false);
        mVideoPlayer.enableControls(false);
        // Ensure the ad UI container is on top to handle any close/skip ad buttons.
        mAdUiContainer.bringToFront();

        if (adEventListener != null) {
          adEventListener.onAdStart();
        }
        log("Ad Break Started\n");
        startDAINielsenTimer();
      }

      @Override
      public void onAdBreakEnded() {
        mVideoPlayer.setCanSeek(true);
        mVideoPlayer.enableControls(true);

        // Completes a snap-back: converts the saved seconds back to milliseconds (300.0 s gives
        // 300000 ms). The value is then cleared so later breaks do not jump again.
        if (mSnapBackTime > 0.0) {
          Log.i("IMA", "VideoAdsWrapper seeking " + mSnapBackTime);
          mVideoPlayer.seekTo(Math.round(1000.0 * mSnapBackTime));
        }
        mSnapBackTime = 0.0;

        if (adEventListener != null) {
          adEventListener.onAdEnd();
        }
        log("Ad Break Ended\n");
        stopDAINielsenTimer();
      }

      @Override
      public void onAdPeriodStarted() {
        log("Ad Period Started\n");
      }

      @Override
      public void onAdPeriodEnded() {
        log("Ad Period Ended\n");
      }

      @Override
      public void seek(long timeMs) {
        log("Seek\n");
        mVideoPlayer.seekTo(timeMs);
      }

      @Override
      public VideoProgressUpdate getContentProgress() {
        if (mVideoPlayer == null) {
          return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        // Reports the player's current position and duration; VIDEO_TIME_NOT_READY is returned
        // once release() has cleared the player.
        return new VideoProgressUpdate(mVideoPlayer.getCurrentPositionPeriod(),
                mVideoPlayer.getDuration());
      }

      @Override
      public int getVolume() {
        // Always reports full volume, whatever the player's mute state.
        return 100;
      }

    };
  }
  /**
   * Undoes startDAINielsenTimer(): it ends ad measurement and clears the matching DAI flag. It
   * then restarts the content playhead timer and replays the last channel info and video metadata.
   * All of this is skipped when the player or its underlying player is gone.
   */
  private void stopDAINielsenTimer() {
    Log.d("NIELSEN_TAG", "Ad Break Ended\n");
    NielsenLibraryInterface nli = NielsenLibraryInterface.getInstance();
    if (mVideoPlayer != null && mVideoPlayer.getPlayer() != null && nli != null) {
      nli.stop();
      if(mParentActivity instanceof SectionFrontActivity) {
        nli.stopDAISFPlayHeadTimer();
        nli.resetDAISFPosition();
        WhizVideoPlayer.isDAISFPlaying = false;
      } else {
        nli.stopDAIPlayHeadTimer();
        nli.resetDAIPosition();
        WhizVideoPlayer.isDAIPlaying = false;
      }
      nli.startPlayHeadTimer(mVideoPlayer.getPlayer(), mVideoPlayer.isPlayingLiveVideo());
      if(WhizVideoPlayer.lastChannelInfo != null) {
        nli.play(WhizVideoPlayer.lastChannelInfo);
      }
      if(WhizVideoPlayer.lastVideoMetaData != null) {
        nli.loadNielsenVideoData(WhizVideoPlayer.lastVideoMetaData);
      }
    }
  }
  private void startDAINielsenTimer() {
    Log.d("NIELSEN_TAG", "Ad Break Started\n");
    NielsenLibraryInterface nli = NielsenLibraryInterface.getInstance();
    if (mVideoPlayer != null && nli != null) {
      nli.stop();
      nli.stopPlayHeadTimer();
      // Section front screens use a separate DAI flag and timer set from other screens; the same
      // split appears in every Nielsen helper here.
      if(mParentActivity instanceof SectionFrontActivity) {
        WhizVideoPlayer.isDAISFPlaying = true;
      } else {
        WhizVideoPlayer.isDAIPlaying = true;
      }
    }
  }
  public long getContentTime() {
    if (mStreamManager != null) {
      // Converts the player's stream position to content time, excluding ad durations; 0 is
      // returned until the stream manager has arrived.
      return mStreamManager.getContentTimeMsForStreamTimeMs(mVideoPlayer.getCurrentPositionPeriod());
    }
    return 0l;
  }
  // AdErrorListener implementation
  @Override
  public void onAdError(AdErrorEvent adErrorEvent) {
    log(String.format("Error: %s\n", adErrorEvent.getError().getMessage()));
    log("Playing fallback Url\n");
    // On any ad or stream error, playback falls back to the plain URL given by setFallbackUrl(),
    // without ads.
    if (mVideoPlayer != null) {
      mVideoPlayer.setStreamUrl(mFallbackUrl);
      mVideoPlayer.play();
    }
  }

  // AdEventListener implementation
  @Override
  public void onAdEvent(AdEvent event) {
    NielsenLibraryInterface nli = NielsenLibraryInterface.getInstance();
    switch (event.getType()) {
      case STARTED:
        logNielsenAdData(nli);
        break;
      // Progress events are ignored, so they do not reach the logger on every tick.
      case AD_PROGRESS:
        break;
      case COMPLETED:
        stopNielsenAdTimer(nli, event);
        break;
      default:
        // Catch-all.
        log(String.format("Event: %s\n", event.getType()));
    }
  }
  private void stopNielsenAdTimer(NielsenLibraryInterface nli, AdEvent event){
    if (nli != null && event.getType() == AdEvent.AdEventType.COMPLETED) {
      nli.stop();
      if(mParentActivity instanceof  SectionFrontActivity) {
        nli.resetDAISFPosition();
        nli.stopDAISFPlayHeadTimer();
      } else {
        nli.resetDAIPosition();
        nli.stopDAIPlayHeadTimer();
      }
    }
  }
  private void logNielsenAdData(NielsenLibraryInterface nli) {
    if (nli != null && mVideoPlayer != null) {
      nli.stopPlayHeadTimer();
      mVideoPlayer.logAdMetaData();
      if(mParentActivity instanceof  SectionFrontActivity) {
        nli.resetDAISFPosition();
        nli.startDAISFPlayHeadTimer();
      } else {
        nli.resetDAIPosition();
        nli.startDAIPlayHeadTimer();
      }
    }
  }

  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
    mStreamManager = adsManagerLoadedEvent.getStreamManager();
    // The stream ID is published app-wide before init() starts the stream manager. Listeners are
    // added before init() so that no early event is missed.
    MFApp.setStreamID(mStreamManager.getStreamId());

    mStreamManager.addAdErrorListener(this);
    mStreamManager.addAdEventListener(this);
    mStreamManager.init();
  }

  // Public methods
  public void setFallbackUrl(String url) {
    mFallbackUrl = url;
  }

  public void setLogger(Logger logger) {
    mLogger = logger;
  }
  
  public void setAdEventListener(AdEventListener listener) {
    adEventListener = listener;
  }

  // Private methods
  private void log(String message) {
    if (mLogger != null) {
      mLogger.log(message);
    }
  }

  /**
   * Destroys the stream manager, then releases the player and destroys the display container; each
   * reference is cleared so a repeated call does nothing more.
   */
  public void release() {
    if (mStreamManager != null) {
      mStreamManager.destroy();
      mStreamManager = null;
    }
    if (mVideoPlayer != null) {
      mVideoPlayer.release();
      mVideoPlayer = null;
    }
    if (mDisplayContainer != null) {
      mDisplayContainer.destroy();
      mDisplayContainer = null;
    }
    mAdsRequested = false;
  }
}
