/*
 * Pairs a bitmap with the geographic bounds it covers; the constructor checks both for null, and
 * the fields are final, so neither is ever null afterwards.
 */
package com.weather.pangea.model.image;

import android.graphics.Bitmap;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;

/**
 * An image drawn over a geographic area, stretched to its bounds.
 */
public class GeoImage {

    private final Bitmap image;
    private final LatLngBounds bounds;

    public GeoImage(Bitmap image, LatLngBounds bounds) {
        this.image = Preconditions.checkNotNull(image, "image cannot be null");
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
    }

    public Bitmap getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
