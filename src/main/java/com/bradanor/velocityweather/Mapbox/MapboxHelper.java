package com.bradanor.velocityweather.Mapbox;

import com.bradanor.velocityweather.Utilities.MapHelper;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.MapboxMap;

final class MapboxHelper {
    private MapboxHelper() {}

    /**
     * The visible area in Mercator metres, grown outward to a grid of an eighth of a tile at the
     * camera's whole zoom level, so small pans keep the same rectangle.
     */
    static MapHelper.WMSMapRect getRoundedVisibleWMSMapRect(MapboxMap map) {
        CoordinateBounds bounds = map.coordinateBoundsForCamera(MapboxUtilK.INSTANCE.toCameraOptions(map.getCameraState()));
        MapHelper.WMSMapRect visible = MapHelper.WMSMapRect.fromLatLon(
                bounds.southwest().latitude(), bounds.southwest().longitude(),
                bounds.northeast().latitude(), bounds.northeast().longitude());
        return visible.roundedOutward(gridForZoom(map.getCameraState().getZoom()));
    }

    static double gridForZoom(double zoom) {
        return 2 * MapHelper.ORIGIN_SHIFT / Math.pow(2, Math.floor(Math.max(0, zoom)) + 3);
    }
}
