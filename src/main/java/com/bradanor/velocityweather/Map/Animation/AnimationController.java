package com.bradanor.velocityweather.Map.Animation;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Plays the animations of a map together. The frames are the union of all animations' frame
 * times; playing shows every animationStep-th frame for dwellPeriod ms, holds the last frame
 * three periods, then starts over. Progress is counted in minutes from the first frame.
 */
public class AnimationController {
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    static final int END_DWELL_FACTOR = 3;

    public int animationStep = 1;
    public int dwellPeriod = 500;

    private final AnimationControllerDataSource dataSource;
    private final AnimationControllerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private int state = STOPPED;
    private List<Animation> animations = new ArrayList<>();
    private List<ZonedDateTime> frames = new ArrayList<>();
    private ZonedDateTime nowDate;
    private int frameIndex = 0;

    public AnimationController(AnimationControllerDataSource dataSource, AnimationControllerListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
    }

    public int getAnimationState() {
        return state;
    }

    public ZonedDateTime getStartDate() {
        return frames.isEmpty() ? null : frames.get(0);
    }

    public ZonedDateTime getEndDate() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /**
     * The latest "now" of the animations, or null without any.
     */
    public ZonedDateTime getNowDate() {
        return nowDate;
    }

    /**
     * Collects the frames of the data source's animations and lets each one load, reporting the
     * loading progress.
     */
    public void prepareAnimation() {
        animations = new ArrayList<>(dataSource.getAnimations(this));
        TreeSet<ZonedDateTime> times = new TreeSet<>();
        nowDate = null;
        for (Animation animation : animations) {
            times.addAll(animation.getFrameTimes());
            if (animation.getNowDate() != null && (nowDate == null || animation.getNowDate().isAfter(nowDate))) {
                nowDate = animation.getNowDate();
            }
        }
        frames = new ArrayList<>(times);
        listener.onAnimationPrepare(this);
        listener.onAnimationLoadingStart(this);
        int total = animations.size();
        for (int i = 0; i < total; i++) {
            animations.get(i).onPrepare();
            listener.onAnimationLoadingProgressChanged(this, total - i - 1, total);
        }
        listener.onAnimationLoadingFinish(this);
    }

    /**
     * Plays from the paused frame, or from the first frame. Does nothing without frames.
     */
    public void startAnimation() {
        if (state == PLAYING) {
            return;
        }
        if (state == STOPPED) {
            prepareAnimation();
            frameIndex = 0;
        }
        if (frames.isEmpty()) {
            return;
        }
        state = PLAYING;
        listener.onAnimationStart(this);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pauseAnimation() {
        if (state == PLAYING) {
            handler.removeCallbacks(tick);
            state = PAUSED;
        }
    }

    /**
     * Stops playing and shows the frame of "now" again.
     */
    public void stopAnimation() {
        handler.removeCallbacks(tick);
        if (state == STOPPED) {
            return;
        }
        state = STOPPED;
        if (!frames.isEmpty()) {
            showFrame(indexForTime(nowDate != null ? nowDate : getEndDate()));
        }
        listener.onAnimationStop(this);
    }

    /**
     * Takes the animations again (the map moved or its layers changed) and goes on playing from
     * the frame time shown before.
     */
    public void seamlessUpdateAnimation() {
        ZonedDateTime shown = frames.isEmpty() ? null : frames.get(Math.min(frameIndex, frames.size() - 1));
        prepareAnimation();
        if (frames.isEmpty()) {
            stopAnimation();
            return;
        }
        frameIndex = shown == null ? 0 : indexForTime(shown);
    }

    /**
     * Tells the animations that the visible map area changed.
     */
    public void checkAnimationBounds() {
        for (Animation animation : animations) {
            animation.onBoundsChanged();
        }
    }

    /**
     * Shows the last frame at or before start + minutes, without changing the state.
     */
    public void setAnimationProgress(int minutesFromStart) {
        if (frames.isEmpty()) {
            prepareAnimation();
        }
        if (frames.isEmpty()) {
            return;
        }
        showFrame(indexForTime(getStartDate().plusMinutes(minutesFromStart)));
    }

    int getFrameIndex() {
        return frameIndex;
    }

    private void tick() {
        if (state != PLAYING) {
            return;
        }
        showFrame(frameIndex);
        boolean last = frameIndex >= frames.size() - 1;
        int step = Math.max(1, animationStep);
        frameIndex = last ? 0 : Math.min(frameIndex + step, frames.size() - 1);
        handler.postDelayed(tick, (long) dwellPeriod * (last ? END_DWELL_FACTOR : 1));
    }

    private int indexForTime(ZonedDateTime time) {
        int index = 0;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).isAfter(time)) {
                break;
            }
            index = i;
        }
        return index;
    }

    private void showFrame(int index) {
        frameIndex = index;
        ZonedDateTime time = frames.get(index);
        for (Animation animation : animations) {
            animation.showTime(time);
        }
        listener.onAnimationProgressChanged(this, time, (int) Duration.between(frames.get(0), time).toMinutes());
    }
}
