package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * A location's pin on the map: the location and the marker drawn for it (null while not drawn).
 */
public class PlacePin {
    public final BSLocationModel loc;
    public PointAnnotation marker;

    public PlacePin(BSLocationModel loc) {
        this.loc = loc;
    }
}
