package com.weather.pangea.geom;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * A web-mercator tile: at zoom z the world is split into 2^z by 2^z tiles, x growing eastward from
 * longitude -180 and y growing southward from the northern mercator limit.
 */
public class Tile {

    /**
     * Latitude where the square web-mercator world ends, north and south.
     */
    static final double MAX_LATITUDE = Math.toDegrees(Math.atan(Math.sinh(Math.PI)));

    private final int x;
    private final int y;
    private final int zoom;

    private Tile(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /**
     * @throws IllegalArgumentException if the zoom is negative or x or y lie outside the grid of
     *     that zoom
     */
    public static Tile fromCoordinates(int x, int y, int zoom) {
        Preconditions.checkArgument(zoom >= 0 && zoom < 31, "zoom (%s) must be between 0 and 30", zoom);
        int count = 1 << zoom;
        Preconditions.checkArgument(x >= 0 && x < count, "x (%s) must be between 0 and %s", x, count - 1);
        Preconditions.checkArgument(y >= 0 && y < count, "y (%s) must be between 0 and %s", y, count - 1);
        return new Tile(x, y, zoom);
    }

    /**
     * @return the tile holding the position; longitudes wrap around the globe and latitudes past
     *     the mercator limit fall in the first or last row
     */
    public static Tile fromLatLon(LatLng latLng, int zoom) {
        int count = 1 << zoom;
        int x = Math.floorMod((int) Math.floor(longitudeToTileX(latLng.getLongitude(), zoom)), count);
        int y = clamp((int) Math.floor(latitudeToTileY(latLng.getLatitude(), zoom)), count);
        return fromCoordinates(x, y, zoom);
    }

    /**
     * @return the grid of tiles at the zoom that cover the bounds; a bounds that crosses the
     *     antimeridian gives a grid that wraps from the last column to the first
     */
    public static TileGrid tilesInBounds(LatLngBounds bounds, int zoom) {
        Preconditions.checkNotNull(bounds, "bounds cannot be null");
        Preconditions.checkArgument(zoom >= 0 && zoom < 31, "zoom (%s) must be between 0 and 30", zoom);
        int count = 1 << zoom;
        double west = bounds.getSouthWest().getLongitude();
        double westX = longitudeToTileX(west, zoom);
        double eastX = longitudeToTileX(west + bounds.getWidth(), zoom);
        int firstColumn = (int) Math.floor(westX);
        // A bounds ending exactly on a tile edge does not take in the tile beyond it.
        int lastColumn = Math.max(firstColumn, (int) Math.ceil(eastX) - 1);
        int columns = Math.min(count, lastColumn - firstColumn + 1);
        if (columns == count) {
            firstColumn = 0;
        }

        int firstRow = clamp((int) Math.floor(latitudeToTileY(bounds.getNorthEast().getLatitude(), zoom)), count);
        int lastRow = clamp(Math.max(firstRow, (int) Math.ceil(latitudeToTileY(bounds.getSouthWest().getLatitude(), zoom)) - 1), count);
        return new TileGrid(zoom, Math.floorMod(firstColumn, count), columns, firstRow, lastRow - firstRow + 1);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * @return the area of the tile; the top row reaches the northern mercator limit
     */
    public LatLngBounds getBounds() {
        return new LatLngBounds(
                new LatLng(tileYToLatitude(y + 1, zoom), tileXToLongitude(x, zoom)),
                new LatLng(tileYToLatitude(y, zoom), tileXToLongitude(x + 1, zoom)));
    }

    static double tileXToLongitude(double tileX, int zoom) {
        return tileX / (1 << zoom) * 360.0 - 180.0;
    }

    private static double tileYToLatitude(double tileY, int zoom) {
        double n = Math.PI - 2.0 * Math.PI * tileY / (1 << zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private static double longitudeToTileX(double longitude, int zoom) {
        return (longitude + 180.0) / 360.0 * (1 << zoom);
    }

    private static double latitudeToTileY(double latitude, int zoom) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double radians = Math.toRadians(clamped);
        double fraction = (1.0 - Math.log(Math.tan(radians) + 1.0 / Math.cos(radians)) / Math.PI) / 2.0;
        return fraction * (1 << zoom);
    }

    private static int clamp(int index, int count) {
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Tile that = (Tile) o;
        return x == that.x && y == that.y && zoom == that.zoom;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * x + y) + zoom;
    }

    @Override
    public String toString() {
        return "Tile{x=" + x + ", y=" + y + ", zoom=" + zoom + '}';
    }
}
