package com.weather.pangea.event;

/**
 * Posted when an animation stops.
 */
public class AnimationStoppedEvent {

    public AnimationStoppedEvent() {
    }
}
