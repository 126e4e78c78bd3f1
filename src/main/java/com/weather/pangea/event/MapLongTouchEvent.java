package com.weather.pangea.event;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

/**
 * Posted when the map is long-pressed, with the position under the touch.
 */
public class MapLongTouchEvent {

    private final LatLng centerLatLng;

    public MapLongTouchEvent(LatLng centerLatLng) {
        this.centerLatLng = Preconditions.checkNotNull(centerLatLng, "centerLatLng cannot be null");
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }
}
