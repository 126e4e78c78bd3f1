package com.weather.pangea.event;

import com.weather.pangea.animation.FrameData;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Posted when an animation moves to a new frame, before its time is shown. The next frame is the one
 * that follows it, or null when there is none.
 */
public class FrameChangingEvent {

    private final FrameData newFrame;
    @Nullable
    private final FrameData nextFrame;

    public FrameChangingEvent(FrameData newFrame, @Nullable FrameData nextFrame) {
        this.newFrame = Preconditions.checkNotNull(newFrame, "newFrame cannot be null");
        this.nextFrame = nextFrame;
    }

    public FrameData getNewFrame() {
        return newFrame;
    }

    @CheckForNull
    public FrameData getNextFrame() {
        return nextFrame;
    }
}
