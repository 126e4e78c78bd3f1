package com.bradanor.velocityweather.UI.Animation;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The controls of a map animation: a play/pause button, a time slider counted in minutes from
 * the first frame, the shown frame's time and a "Now" button. The host plays the map from the
 * listener's calls and reports back with setState, setProgress and setDate.
 */
public class AnimationBar {
    public enum AnimationBarState {
        PLAYING,
        PAUSED,
        STOPPED
    }

    public interface AnimationBarListener {
        void onAnimationProgressChanged(int progress);

        void onNowButtonClick();

        void onStateButtonClick(AnimationBarState state);
    }

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("EEE h:mm a", Locale.US);

    private final Button stateButton;
    private final SeekBar seekBar;
    private final TextView dateText;
    private AnimationBarState state = AnimationBarState.STOPPED;
    private AnimationBarListener listener;
    private int nowProgress = 0;

    AnimationBar(Button stateButton, SeekBar seekBar, TextView dateText, Button nowButton) {
        this.stateButton = stateButton;
        this.seekBar = seekBar;
        this.dateText = dateText;
        stateButton.setOnClickListener(v -> {
            AnimationBarState next = state == AnimationBarState.PLAYING ? AnimationBarState.PAUSED : AnimationBarState.PLAYING;
            setState(next);
            if (listener != null) {
                listener.onStateButtonClick(next);
            }
        });
        nowButton.setOnClickListener(v -> {
            setState(AnimationBarState.STOPPED);
            seekBar.setProgress(nowProgress);
            if (listener != null) {
                listener.onNowButtonClick();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onAnimationProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setState(AnimationBarState.STOPPED);
    }

    public void setOnAnimationBarListener(AnimationBarListener listener) {
        this.listener = listener;
    }

    public AnimationBarState getAnimationBarState() {
        return state;
    }

    /**
     * The button offers what a tap does: "Pause" while playing, "Play" otherwise.
     */
    public void setState(AnimationBarState state) {
        this.state = state;
        stateButton.setText(state == AnimationBarState.PLAYING ? "Pause" : "Play");
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setDate(ZonedDateTime date) {
        dateText.setText(date == null ? "" : date.withZoneSameInstant(java.time.ZoneId.systemDefault()).format(DATE_FORMAT));
    }

    /**
     * The slider spans start to end in minutes; "Now" goes back to the now date's place on it.
     */
    public void setStartEndNowDate(ZonedDateTime start, ZonedDateTime end, ZonedDateTime now) {
        if (start == null || end == null) {
            seekBar.setMax(0);
            nowProgress = 0;
            return;
        }
        int max = (int) Math.max(0, Duration.between(start, end).toMinutes());
        seekBar.setMax(max);
        nowProgress = now == null ? max : (int) Math.max(0, Math.min(max, Duration.between(start, now).toMinutes()));
    }
}
