package com.weather.pangea.map;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.internal.Preconditions;

/**
 * Projects geographic coordinates into the map's projected coordinates: spherical (Web) Mercator
 * scaled to the unit square, x growing east from 0 at longitude -180 to 1 at 180, y growing south
 * from 0 at the northern limit to 1 at the southern limit. Latitudes beyond the Mercator limit of
 * about 85.05 degrees are clamped to it.
 */
public class PangeaCoordProvider {

    static final double MAX_LATITUDE = 85.05112878;

    /**
     * @return the bounds as a rectangle whose top is the projected north edge
     */
    public MapRect getProjectedRectForLatLngBounds(LatLngBounds bounds) {
        Preconditions.checkNotNull(bounds, "bounds cannot be null");
        LatLng southWest = bounds.getSouthWest();
        LatLng northEast = bounds.getNorthEast();
        return new MapRect((float) projectLatitude(northEast.getLatitude()),
                (float) projectLongitude(northEast.getLongitude()),
                (float) projectLatitude(southWest.getLatitude()),
                (float) projectLongitude(southWest.getLongitude()));
    }

    static double projectLongitude(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double projectLatitude(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double radians = Math.toRadians(clamped);
        return (1.0 - Math.log(Math.tan(radians) + 1.0 / Math.cos(radians)) / Math.PI) / 2.0;
    }
}
