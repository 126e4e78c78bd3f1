package com.weather.pangea.event;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;

/**
 * Posted when the map camera moves, with the area and zoom now shown.
 */
public class CameraChangedEvent {

    private final ScreenBounds screenBounds;

    public CameraChangedEvent(ScreenBounds screenBounds) {
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }
}
