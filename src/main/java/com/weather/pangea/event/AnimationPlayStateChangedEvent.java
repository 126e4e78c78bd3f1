package com.weather.pangea.event;

/**
 * Posted when an animation starts or stops playing.
 */
public class AnimationPlayStateChangedEvent {

    private final boolean playing;

    public AnimationPlayStateChangedEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
