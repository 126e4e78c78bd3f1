/*
 * Copies latitude and longitude unchanged into a Mapbox LatLng. The null check runs first, so a
 * null coordinate fails with a clear message.
 */
package com.weather.pangea.mapbox;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

/**
 * Converts the SDK's coordinates into Mapbox's.
 */
public final class LatLngConverter {

    private LatLngConverter() {
    }

    public static com.mapbox.mapboxsdk.geometry.LatLng convertToMapbox(LatLng latLng) {
        Preconditions.checkNotNull(latLng, "latLng cannot be null");
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
}
