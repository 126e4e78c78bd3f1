package com.weather.pangea.event;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

/**
 * Posted when the map is tapped, with the position under the touch.
 */
public class MapTouchEvent {

    private final LatLng centerLatLng;

    public MapTouchEvent(LatLng centerLatLng) {
        this.centerLatLng = Preconditions.checkNotNull(centerLatLng, "centerLatLng cannot be null");
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }
}
