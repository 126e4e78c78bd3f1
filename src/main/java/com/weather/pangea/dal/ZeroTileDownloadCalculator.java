package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;

/**
 * Always downloads level 0, the single tile covering the world, as for data that is not tiled.
 */
public class ZeroTileDownloadCalculator extends AbstractTileDownloadCalculator {

    @Override
    public int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds) {
        return 0;
    }
}
