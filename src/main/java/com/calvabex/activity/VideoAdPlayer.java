/*
 * Plays one video ad full screen, taking the ad URL, title and optional click-through link from
 * the launching intent. VideoAdsWrapper requests the ad around a WhizVideoPlayer, whose state
 * callbacks drive completion, error and buffering handling. Once a second a scheduled task moves
 * to the UI thread to broadcast progress and update the remaining-time label. Every exit goes
 * through finish, which stops that task and broadcasts INTENT_ACTION_VIDEO_AD with whether the ad
 * counts as finished.
 */
package com.calvabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.media3.ui.PlayerView;

import com.calvabex.audio.AudioAdsPlayerManager;
import com.calvabex.exoplayer.VideoAdsWrapper;
import com.calvabex.exoplayer.VideoInfo;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.DeviceVolumeListener;
import com.calvabex.utils.Utils;

import java.util.Formatter;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoAdPlayer extends MFFragmentActivity implements WhizVideoPlayer.VideoPlayerStateListener, View.OnClickListener, DeviceVolumeListener {

    /**
     * Broadcast action names for other components. They carry the finish result, per-second
     * progress with duration and currentPosition, and buffering.
     */
    public static String INTENT_ACTION_VIDEO_AD = "__WHIZ_VideoAdPlayer__";
    public static String INTENT_ACTION_VIDEO_AD_PROGRESS = "__WHIZ_VideoAdPlayer__Progress__";
    public static String INTENT_ACTION_VIDEO_AD_BUFFERING = "__WHIZ_VideoAdPlayer__Buffering__";

    private WhizVideoPlayer mVideoPlayer;
    private VideoInfo mVideoInfo = null;

    private VideoAdsWrapper mAdsWrapper;
    private ScheduledExecutorService playbackProgressWatcher = null;
    private TextView tvAdLabel;
    /**
     * Set when under half a second remains or playback completes or fails. finish sends it as
     * is_ad_finished.
     */
    private boolean isAdFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.video_ad_player);
        Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.root));
        tvAdLabel = findViewById(R.id.ad_label);
        Intent intent = getIntent();
        mVideoInfo = new VideoInfo(intent.getStringExtra("url"), intent.getStringExtra("title"));

        findViewById(R.id.close_button).setOnClickListener(this);

        initPlayer();
    }

    private void initPlayer() {

        try {

            // Created once per activity; later calls reuse the player and its listener.
            if (mVideoPlayer == null) {
                mVideoPlayer = new WhizVideoPlayer(this, false);
                mVideoPlayer.setPlayerStateListener(this);
            }

            mVideoPlayer.setPlayerView((PlayerView) findViewById(R.id.player_view));
            mVideoPlayer.setProgressBar(findViewById(R.id.busyIcon));
            mVideoPlayer.setVideoInfo(mVideoInfo);

            // The wrapper draws ad UI into adUiContainer and falls back to the plain video URL.
            mAdsWrapper = new VideoAdsWrapper(this, mVideoPlayer, (ViewGroup) findViewById(R.id.adUiContainer));
            mAdsWrapper.setFallbackUrl(mVideoInfo.getVideoUrl());
            mAdsWrapper.setLogger(Utils::log);

            PlayerView playerView = mVideoPlayer.getPlayerView();
            playerView.setShowFastForwardButton(false);
            playerView.setShowRewindButton(false);
            playerView.setShowNextButton(false);
            playerView.setShowPreviousButton(false);

            playVideo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the ad and starts the progress task. Each call schedules one more task on the same
     * executor.
     */
    public void playVideo() {

        mAdsWrapper.requestAndPlayAds(mVideoInfo.getAssetKey(), mVideoInfo.getApiKey(), 0L);

        startWatchingPlaybackProgress();

    }

    private void startWatchingPlaybackProgress() {

        // Created lazily and reused until stopWatchingProgress shuts it down and clears the field.
        if (playbackProgressWatcher == null) {
            playbackProgressWatcher = Executors.newSingleThreadScheduledExecutor();
        }

        // The first tick runs one second after scheduling, then one second after each tick ends.
        // The work is moved to the UI thread because it touches views and the player.
        playbackProgressWatcher.scheduleWithFixedDelay(() -> {

            if (mVideoPlayer != null) {
                runOnUiThread(() -> {
                    try {

                        long duration = mVideoPlayer.getDuration();
                        long currentPosition = mVideoPlayer.getCurrentPositionPeriod();

                        // Nothing is broadcast or shown while the duration is zero or negative.
                        if (duration > 0) {
                            Intent intent = new Intent(INTENT_ACTION_VIDEO_AD_PROGRESS);
                            intent.putExtra("duration", duration);
                            intent.putExtra("currentPosition", currentPosition);
                            sendBroadcast(intent);

                            setRemainingTime(duration - currentPosition);
                        }

                    } catch (Exception e) {
                        // Any exception stops all further ticks.
                        stopWatchingProgress();
                        e.printStackTrace();
                    }
                });
            }

        }, 1, 1, TimeUnit.SECONDS);
    }

    private void stopWatchingProgress() {

        if (playbackProgressWatcher != null) {
            playbackProgressWatcher.shutdownNow();
            playbackProgressWatcher = null;
        }
    }


    /**
     * Formats the remaining milliseconds as mm:ss, or as hh:mm:ss from one hour up, and shows it
     * in the ad label. Example: 75000 gives 0 h, 1 min, 15 s, so "01:15"; 3725000 gives
     * "01:02:05". Under 500 ms remaining marks the ad finished, so closing in that last half
     * second still reports it as finished.
     */
    private void setRemainingTime(long remaining) {

        try {
            if (remaining < 500)
                isAdFinished = true;

            long hours = TimeUnit.MILLISECONDS.toHours(remaining);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining) % 60;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining) % 60;

            Formatter formatter = new Formatter();
            if (hours > 0)
                formatter.format("%02d:%02d:%02d", new Object[]{hours, minutes, seconds});
            else
                formatter.format("%02d:%02d", new Object[]{minutes, seconds});

            String formattedTime = formatter.toString();
            if (formattedTime.length() == 8)
                if (formattedTime.startsWith("00:"))
                    formattedTime = formattedTime.substring(3);
            // The label is revealed on the first tick that has a duration.
            if (tvAdLabel.getVisibility() == View.GONE)
                tvAdLabel.setVisibility(View.VISIBLE);
            tvAdLabel.setText(getString(R.string.video_ad_label, formattedTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The link is rebuilt on each resume, using the learn_more string as its text.
        // LinkMovementMethod makes it open when tapped.
        String clickThroughUrl = getIntent().getStringExtra("clickThroughUrl");
        if (!TextUtils.isEmpty(clickThroughUrl)) {
            String openlinkText = "<a href=" + clickThroughUrl + ">" + getResources().getString(R.string.learn_more) + "</a>";
            TextView textView = (TextView) findViewById(R.id.clickThrough);
            textView.setText(Html.fromHtml(openlinkText, Html.FROM_HTML_MODE_LEGACY));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setVisibility(View.VISIBLE);
        }

        // Calls resumeVideo only when a stream was requested and hasPlayer reports no player.
        if (mVideoPlayer != null && mVideoPlayer.isStreamRequested()) {

            if (!mVideoPlayer.hasPlayer()) {
                mVideoPlayer.resumeVideo();
            }
        }

        // Registers this activity so volume changes reach onVolumeUpdate.
        setDeviceVolumeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mVideoPlayer != null && mVideoPlayer.hasPlayer()) {
            mVideoPlayer.pause();
        }
    }

    @Override
    public boolean onCustomBackPressed() {

        // finish runs first, so the result broadcast goes out before the base back handling.
        finish();

        return super.onCustomBackPressed();
    }

    @Override
    public void onDestroy() {

        // The progress task is stopped before the player is released. Nulling the field also makes
        // any tick already queued skip its work.
        stopWatchingProgress();

        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer.destroy();
            mVideoPlayer = null;
        }

        if (mAdsWrapper != null) {
            mAdsWrapper.release();
            mAdsWrapper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPlaybackError(String error) {

        // Reports an ad error with code 0, then takes the completion path, so an error also ends
        // with is_ad_finished true.
        AudioAdsPlayerManager.notifyImaSdkAboutAdError(0);

        onPlaybackComplete();
    }

    @Override
    public void onPlaybackComplete() {

        AudioAdsPlayerManager.notifyImaSdkAboutAdEnded();

        // Set before finish so that the broadcast carries true.
        isAdFinished = true;
        finish();
    }

    @Override
    public void onBuffering() {
        Intent intent = new Intent(INTENT_ACTION_VIDEO_AD_BUFFERING);
        intent.putExtra("is_ad_buffering", true);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.close_button) {

            finish();
        }
    }

    @Override
    public void finish() {

        // Runs for the close button, back, completion and error alike, stopping the progress task
        // and broadcasting the finished flag before the activity closes.
        stopWatchingProgress();

        Intent intent = new Intent(INTENT_ACTION_VIDEO_AD);
        intent.putExtra("is_ad_finished", isAdFinished);
        sendBroadcast(intent);
        super.finish();
    }

    @Override
    public void onVolumeUpdate() {
        if(mVideoPlayer != null) {
            // Any device volume change unmutes the player.
            mVideoPlayer.muteAudio(false);
        }
    }
}
