/*
 * Keeps the bar in step with a MediaControllerCompat through two paths: the session callback
 * reacts to state and metadata changes, and a one-second tick on the main looper advances the
 * position while playing. setMediaController registers the callback and replays the current
 * metadata and state, so the bar is right before any change arrives. disconnectController stops
 * the tick and unregisters the callback. While the user drags, the tracking flag keeps ticks from
 * overwriting the thumb, and the final position is sent as a seek on release.
 */
package com.calvabex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.calvabex.utils.Utils;

/**
 * Seek bar of the audio player that follows a media session: it advances while playing, takes
 * the track length from the metadata, shows elapsed time and length, and seeks the session when
 * the user drags it.
 */
public class MediaSeekBar extends AppCompatSeekBar {

    private static final long TICK_MILLIS = 1000;

    private MediaControllerCompat controller;
    private TextView elapsedView;
    private TextView durationView;
    /**
     * True between touch start and stop, so the tick leaves the user's thumb position alone.
     */
    private boolean tracking;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every time, even with no controller, until removeCallbacks stops it; only the
     * session callback starts it, and only for the playing state.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (controller != null && !tracking) {
                PlaybackStateCompat state = controller.getPlaybackState();
                if (state != null) {
                    showProgress((int) currentPosition(state));
                }
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Cancels any pending tick first, so a state change never leaves two ticks queued, and
            // a pause or stop leaves none.
            handler.removeCallbacks(tick);
            if (state == null) {
                return;
            }
            showProgress((int) currentPosition(state));
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                handler.postDelayed(tick, TICK_MILLIS);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null metadata or an absent duration key gives 0, which sets the bar's max to 0.
            int duration = metadata == null ? 0 : (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            setMax(duration);
            if (durationView != null) {
                Utils.setTextViewTime(durationView, duration);
            }
        }
    };

    public MediaSeekBar(Context context) {
        super(context);
        init();
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && elapsedView != null) {
                    Utils.setTextViewTime(elapsedView, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek uses the dropped thumb position, in the same milliseconds as the
                // metadata duration that set the max.
                tracking = false;
                if (controller != null) {
                    controller.getTransportControls().seekTo(getProgress());
                }
            }
        });
    }

    /**
     * Starts following the session; elapsed and duration may be null.
     */
    public void setMediaController(MediaControllerCompat mediaController, TextView elapsed, TextView duration) {
        // Drops any previous controller first, so switching sessions never leaves the old callback
        // registered or its tick running.
        disconnectController();
        controller = mediaController;
        elapsedView = elapsed;
        durationView = duration;
        if (controller != null) {
            controller.registerCallback(callback);
            // Metadata is applied before state so the max is set first; otherwise setProgress
            // would be clamped to the old max.
            callback.onMetadataChanged(controller.getMetadata());
            callback.onPlaybackStateChanged(controller.getPlaybackState());
        }
    }

    public void disconnectController() {
        handler.removeCallbacks(tick);
        if (controller != null) {
            controller.unregisterCallback(callback);
            controller = null;
        }
    }

    /**
     * While playing, the last reported position is advanced by the time since that report
     * multiplied by the speed. For example, 30000 ms reported 2000 ms ago at speed 1.0 gives
     * 32000.
     */
    private static long currentPosition(PlaybackStateCompat state) {
        long position = state.getPosition();
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            position += (long) ((android.os.SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime())
                    * state.getPlaybackSpeed());
        }
        return position;
    }

    private void showProgress(int position) {
        setProgress(position);
        if (elapsedView != null) {
            Utils.setTextViewTime(elapsedView, position);
        }
    }
}
