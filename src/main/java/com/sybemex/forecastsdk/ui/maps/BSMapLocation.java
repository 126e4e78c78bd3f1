package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * A location as the map holds it.
 */
public class BSMapLocation {
    public final BSLocationModel location;

    public BSMapLocation(BSLocationModel location) {
        this.location = location;
    }
}
