package com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Draws the marker images of the map's pins.
 */
public interface PinFactoryInterface {
    /**
     * @param kind     PinFactory.FAVORITE, DEVICE or TEMPORARY
     * @param selected whether the pin is the selected one
     */
    Bitmap pinImage(Context context, int kind, boolean selected);
}
