/*
 * Pairs a non-null latitude/longitude area with an integer zoom as an immutable value, compared
 * field by field so that two instances for the same area and zoom are equal and hash alike.
 */
package com.weather.pangea.geom;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * The area a map shows and the zoom level it shows it at.
 */
public class ScreenBounds {

    private final LatLngBounds bounds;
    private final int zoom;

    public ScreenBounds(LatLngBounds bounds, int zoom) {
        // A null bounds fails here at construction, so equals, hashCode and toString can call
        // bounds methods without a null check.
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
        this.zoom = zoom;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScreenBounds that = (ScreenBounds) o;
        return zoom == that.zoom && bounds.equals(that.bounds);
    }

    @Override
    public int hashCode() {
        return 31 * bounds.hashCode() + zoom;
    }

    @Override
    public String toString() {
        return "ScreenBounds{bounds=" + bounds + ", zoom=" + zoom + '}';
    }
}
