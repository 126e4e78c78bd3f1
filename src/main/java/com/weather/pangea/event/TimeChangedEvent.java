package com.weather.pangea.event;

/**
 * Posted when the map time changes; fromTick is true when an animation tick changed it.
 */
public class TimeChangedEvent {

    private final long time;
    private final boolean fromTick;

    public TimeChangedEvent(long time, boolean fromTick) {
        this.time = time;
        this.fromTick = fromTick;
    }

    public long getTime() {
        return time;
    }

    public boolean isFromTick() {
        return fromTick;
    }
}
