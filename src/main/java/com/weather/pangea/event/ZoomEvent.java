package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;

/**
 * Posted when a zoom gesture begins and when it ends.
 */
public class ZoomEvent {

    public enum State {
        BEGIN,
        END
    }

    private final State state;

    public ZoomEvent(State state) {
        this.state = Preconditions.checkNotNull(state, "state cannot be null");
    }

    public State getState() {
        return state;
    }
}
