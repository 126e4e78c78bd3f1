package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;

/**
 * Utility class for algorithms related to the ProductMetaData
 */
public final class ProductUtils {

    private ProductUtils() {
        // Prevent instantiation
    }

    /**
     * @return The number of pixels it would take to cover the bounds with tiles at the specified
     *     level of detail.
     */
    public static int getPixelCountToCoverBounds(int level, ProductInfo productInfo, LatLngBounds bounds) {
        final ProductMetaData metaData = productInfo.getMetaData();
        final TileGrid grid = Tile.tilesInBounds(bounds, level);

        // Tile pixels times tile count per axis, e.g. 256x256 tiles over a 3x2 grid give 768 * 512
        // = 393,216. The result is computed in int.
        return (metaData.getTileWidth() * grid.getWidth())
                * (metaData.getTileHeight() * grid.getHeight());
    }

    /**
     * @return The closest zoom in the zoom range
     */
    public static int clampLevelOfDetail(int zoom, ProductInfo productInfo) {
        final ProductMetaData metaData = productInfo.getMetaData();
        // Uses only the min/max range, not the pyramid. With a range of 2..10, zoom 1 gives 2,
        // zoom 12 gives 10, and zoom 5 stays 5.
        return Math.min(Math.max(zoom, metaData.getMinimumLevelOfDetail()), metaData.getMaximumLevelOfDetail());
    }
}
