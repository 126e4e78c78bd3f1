/*
 * Tracks an animation's current, loading and prefetch times from event bus events and notifies a
 * change listener when they move. Tick-driven time changes are staged in pending fields until
 * updateTimeToLatestTicked copies them over, while other time changes apply at once. Frame changes
 * update the loading and prefetch times, and stopping the animation resets the loading time to the
 * current time.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.animation.FrameData;
import com.weather.pangea.event.AnimationStoppedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A listener for animation time events. Will set the appropriate time variables upon receiving an event.
 * Public, since the event bus can only call the subscriber methods of a public class.
 */
public class AnimationTimeListener {
    /**
     * A value of -1 means no time has been received yet, which lets onTimeChanged apply the first
     * event immediately even if it comes from a tick.
     */
    private long pendingCurrentTime = -1;
    private long pendingLoadingTIme = -1;
    private long currentTime = -1;
    private long loadingTime = -1;
    @Nullable private Long prefetchTime;

    private final OnTimeChangeListener changeListener;

    /**
     * An interface for listening for time changes
     */
    interface OnTimeChangeListener {
        void onTimeChange();
    }

    AnimationTimeListener(OnTimeChangeListener listener) {
        changeListener = Preconditions.checkNotNull(listener, "changeListener cannot be null");
    }

    long getCurrentTime() {
        return currentTime;
    }

    long getLoadingTime() {
        return loadingTime;
    }

    @CheckForNull
    Long getPrefetchTime() {
        return prefetchTime;
    }

    void updateTimeToLatestTicked() {
        currentTime = pendingCurrentTime;
        loadingTime = pendingLoadingTIme;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimeChanged(TimeChangedEvent timeChangedEvent) {
        long newTime = timeChangedEvent.getTime();
        pendingCurrentTime = newTime;
        pendingLoadingTIme = newTime;

        // With currentTime at -1, a first tick at 1000 sets both times to 1000 and notifies; later
        // ticks only update the pending values.
        if (currentTime == -1 || !timeChangedEvent.isFromTick()) {
            currentTime = newTime;
            loadingTime = currentTime;
            changeListener.onTimeChange();
        }

    }

    @Subscribe
    public void onFrameChanging(FrameChangingEvent frameChangingEvent) {
        // The pending loading time follows, so a later updateTimeToLatestTicked does not roll the
        // loading time back to an older ticked value.
        loadingTime = frameChangingEvent.getNewFrame().getTime();
        pendingLoadingTIme = loadingTime;

        FrameData nextFrame = frameChangingEvent.getNextFrame();
        prefetchTime = nextFrame == null ? null : nextFrame.getTime();
        changeListener.onTimeChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimationStopped(AnimationStoppedEvent animationStoppedEvent) {
        prefetchTime = null;
        // The listener is notified only if the loading time actually differed, but the pending
        // loading time is reset either way.
        if (loadingTime != this.currentTime) {
            loadingTime = currentTime;
            changeListener.onTimeChange();
        }
        pendingLoadingTIme = pendingCurrentTime;
    }

    @Override
    public String toString() {
        return "AnimationTimeListener{" +
                "currentTime=" + currentTime +
                ", loadingTime=" + loadingTime +
                ", prefetchTime=" + prefetchTime +
                '}';
    }
}
