package com.bradanor.velocityweather.Utilities;

/**
 * Web Mercator (EPSG:3857) helpers for WMS image requests.
 */
public final class MapHelper {
    /** Half the width of the Mercator world, in metres. */
    public static final double ORIGIN_SHIFT = Math.PI * 6378137.0;
    private static final double MAX_LATITUDE = 85.0511287798;

    private MapHelper() {}

    public static double longitudeToX(double longitude) {
        return longitude * ORIGIN_SHIFT / 180.0;
    }

    /**
     * Latitudes beyond the Mercator limit (about ±85.05°) are clamped to it.
     */
    public static double latitudeToY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return Math.log(Math.tan((90.0 + lat) * Math.PI / 360.0)) * ORIGIN_SHIFT / Math.PI;
    }

    /**
     * A map rectangle in Mercator metres: the BBOX of a WMS request.
     */
    public static class WMSMapRect {
        public final double minX;
        public final double minY;
        public final double maxX;
        public final double maxY;

        public WMSMapRect(double minX, double minY, double maxX, double maxY) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
        }

        public static WMSMapRect fromLatLon(double south, double west, double north, double east) {
            return new WMSMapRect(longitudeToX(west), latitudeToY(south), longitudeToX(east), latitudeToY(north));
        }

        /**
         * Grows the rectangle outward to multiples of the grid, so small pans give the same
         * rectangle (and the same request) again; the result stays inside the Mercator world.
         */
        public WMSMapRect roundedOutward(double grid) {
            return new WMSMapRect(
                    Math.max(-ORIGIN_SHIFT, Math.floor(minX / grid) * grid),
                    Math.max(-ORIGIN_SHIFT, Math.floor(minY / grid) * grid),
                    Math.min(ORIGIN_SHIFT, Math.ceil(maxX / grid) * grid),
                    Math.min(ORIGIN_SHIFT, Math.ceil(maxY / grid) * grid));
        }
    }
}
