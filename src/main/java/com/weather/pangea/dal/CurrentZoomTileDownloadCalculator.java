package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

/**
 * Downloads at the screen zoom plus an offset, raised to a minimum level and kept within the
 * product's levels. When the product cannot be shown at or above the minimum level, nothing is
 * downloaded (-1).
 */
public class CurrentZoomTileDownloadCalculator extends AbstractTileDownloadCalculator {

    private final int minimumLevelOfDetail;
    private final int levelOfDetailOffset;

    public CurrentZoomTileDownloadCalculator(int minimumLevelOfDetail, int levelOfDetailOffset) {
        this.minimumLevelOfDetail = minimumLevelOfDetail;
        this.levelOfDetailOffset = levelOfDetailOffset;
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds) {
        int levelOfDetail = ProductUtils.clampLevelOfDetail(
                Math.max(screenBounds.getZoom() + levelOfDetailOffset, minimumLevelOfDetail), product);
        return levelOfDetail >= minimumLevelOfDetail ? levelOfDetail : -1;
    }
}
