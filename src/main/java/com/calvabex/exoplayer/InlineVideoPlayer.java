/*
 * Wraps a WhizVideoPlayer for inline playback and pairs it with a new VideoAdsWrapper on each
 * play() call, so streams are requested through the ad SDK with inserted ad breaks. Callers must
 * call one of the create() overloads first: it builds the player once, binds it to the given
 * PlayerView, progress bar and captions button, and stores the VideoInfo that play() reads.
 * pauseVideo() saves the current content position under the asset key, and the next play() of that
 * key passes it to the wrapper as a bookmark. onDestroy() releases the player and the current
 * wrapper.
 */
package com.calvabex.exoplayer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.ui.PlayerView;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.Utils;

import java.util.HashMap;

public class InlineVideoPlayer {
  private WhizVideoPlayer mVideoPlayer;
  private VideoAdsWrapper mAdsWrapper;
  private ViewGroup mAdUiContainer;
  private FragmentActivity parentActivity;
  private VideoInfo mVideoInfo;

  private VideoAdsWrapper.AdEventListener adEventListener;

  /**
   * Content-time positions in milliseconds keyed by asset key; kept here rather than in the
   * wrapper because play() replaces the wrapper each time.
   */
  private final HashMap<String, Long> mBookmarks;

  public InlineVideoPlayer() {
    this.mBookmarks = new HashMap<>();
  }

  public void create(
      final FragmentActivity fragmentActivity,
      PlayerView exoPlayerView,
      View progressBar,
      VideoInfo videoInfo,
      ViewGroup adUiContainer,
      VideoAdsWrapper.AdEventListener adEventListener) {
    this.mAdUiContainer = adUiContainer;
    this.adEventListener = adEventListener;
    // The container and listener are stored before delegating, so the overload below sees a
    // non-null container and skips creating its default FrameLayout.
    create(fragmentActivity, exoPlayerView, progressBar, videoInfo);
  }

  public void create(
      final FragmentActivity fragmentActivity,
      PlayerView exoPlayerView,
      View progressBar,
      VideoInfo videoInfo) {
    this.parentActivity = fragmentActivity;
    this.mVideoInfo = videoInfo;
    // The player is built only on the first create(); later calls rebind the same instance to new
    // views and VideoInfo.
    if (mVideoPlayer == null) {
      mVideoPlayer = new WhizVideoPlayer(fragmentActivity , true);
    }

    if (mAdUiContainer == null) {
      mAdUiContainer = new FrameLayout(fragmentActivity);
    }

    mVideoPlayer.setPlayerView(exoPlayerView);
    mVideoPlayer.setHeaderLayout(null);
    mVideoPlayer.setProgressBar(progressBar);
    mVideoPlayer.setCCButton(exoPlayerView.findViewById(R.id.captions));
    mVideoPlayer.setVideoInfo(mVideoInfo);
  }

  public void setWhizVideoPlayerCallback(WhizVideoPlayer.WhizVideoPlayerCallback whizVideoPlayerCallback){
    if(mVideoPlayer != null) {
      mVideoPlayer.setWhizVideoPlayerCallback(whizVideoPlayerCallback);
    }
  }

  /**
   * Throws when no create() has run yet, because there is no player to hand the views to.
   */
  public void setPlayerUIViews(TextView channelLabelTextView, View bugView) throws Exception  {
    if (mVideoPlayer == null) {
      throw new Exception("create() method not called before calling setPlayerViews()");
    } else {
      mVideoPlayer.setInlinePlayerViews(channelLabelTextView, bugView);
    }
  }

  public WhizVideoPlayer getWhizVideoPlayer(){
    return mVideoPlayer;
  }

  public void setPlayerStateListener(WhizVideoPlayer.VideoPlayerStateListener videoPlayerStateListener) {
    mVideoPlayer.setPlayerStateListener(videoPlayerStateListener);
  }

  public void pauseVideo() {
    if (mVideoPlayer != null) {
      if (mAdsWrapper != null) {
        // Saves the content time, not the raw stream position, so inserted ad breaks do not shift
        // the resume point; the wrapper returns 0 before its stream manager exists.
        mBookmarks.put(mVideoInfo.getAssetKey(), mAdsWrapper.getContentTime());
      }
      mVideoPlayer.pause();
    }
  }

  public void onPause() {
  }

  public void onResume() {
  }

  public void resumeVideo() {
    if (mVideoPlayer != null) {
      mVideoPlayer.resumeVideo();
    }
  }

  public void play() {
    // Releasing the old wrapper also calls release() on the shared player before the new wrapper
    // takes that same player.
    if (mAdsWrapper != null) {
      mAdsWrapper.release();
    }
    mAdsWrapper = new VideoAdsWrapper(parentActivity, mVideoPlayer, mAdUiContainer);
    mAdsWrapper.setFallbackUrl(mVideoInfo.getVideoUrl());
    mAdsWrapper.setLogger(Utils::log);
    mAdsWrapper.setAdEventListener(adEventListener);
    long bookmarkContentTime = 0l;
    // A bookmark is looked up only for a non-empty asset key; otherwise playback starts at content
    // time 0.
    if (!TextUtils.isEmpty(mVideoInfo.getAssetKey())) {
      if (mBookmarks.containsKey(mVideoInfo.getAssetKey())) {
        try {
          bookmarkContentTime = mBookmarks.get(mVideoInfo.getAssetKey());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    mAdsWrapper.requestAndPlayAds(mVideoInfo.getAssetKey(), mVideoInfo.getApiKey(), bookmarkContentTime);
  }

  public void setAutoPlayMute(boolean shouldMute) {
    if(mVideoPlayer != null) {
      mVideoPlayer.setAutoPlayMute(shouldMute);
    }
  }

  public void muteAudio(boolean mute) {
    if(mVideoPlayer != null) {
      mVideoPlayer.muteAudio(mute);
    }
  }

  public void onDestroy() {
    if (mVideoPlayer != null) {

      mVideoPlayer.release();
      mVideoPlayer.destroy();
    }

    if (mAdsWrapper != null) {
      mAdsWrapper.release();
      mAdsWrapper = null;
    }
  }

  public void switchPlayerView(PlayerView newPlayerView) {
    // The switch is skipped when the current view has no player attached; once it is done, the
    // captions button is looked up again because it belongs to the new view's layout.
    if( mVideoPlayer.getPlayerView().getPlayer()!= null){
      PlayerView.switchTargetView(mVideoPlayer.getPlayerView().getPlayer(), mVideoPlayer.getPlayerView(), newPlayerView);
      mVideoPlayer.setPlayerView(newPlayerView, true);
      mVideoPlayer.setCCButton(newPlayerView.findViewById(R.id.captions));
      newPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
    }
  }
}
