/*
 * Holds an immutable latitude and longitude pair, compared and hashed by exact double value.
 */
package com.weather.pangea.geom;

import javax.annotation.Nullable;

/**
 * A geographic position in degrees.
 */
public class LatLng {

    private final double latitude;
    private final double longitude;

    /**
     * No range check or wrapping is done, so a longitude of 200 is kept as 200.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LatLng that = (LatLng) o;
        // Double.compare treats NaN as equal to NaN but 0.0 as different from -0.0.
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Double.hashCode follows the same bit-level view as Double.compare, so equal positions
        // hash alike.
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LatLng{latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
