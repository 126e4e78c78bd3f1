package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

/**
 * Downloads radar motion data, which is coarse, a fixed number of levels below the screen zoom,
 * kept within the product's levels.
 */
public class RadarMotionTileDownloadCalculator extends AbstractTileDownloadCalculator {

    private final int levelsBelowZoom;

    public RadarMotionTileDownloadCalculator(int levelsBelowZoom) {
        this.levelsBelowZoom = levelsBelowZoom;
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds) {
        return ProductUtils.clampLevelOfDetail(Math.max(0, screenBounds.getZoom() - levelsBelowZoom), product);
    }
}
