package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.List;

/**
 * Downloads at the levels of the product's pyramid: the screen zoom is lowered to the nearest
 * pyramid level at or below it, or raised to the lowest pyramid level when it is below all of
 * them.
 */
public class PyramidTileDownloadCalculator extends AbstractTileDownloadCalculator {

    @Override
    public int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds) {
        List<Integer> pyramid = product.getMetaData().getPyramid();
        if (pyramid.isEmpty()) {
            return -1;
        }
        int zoom = screenBounds.getZoom();
        // The pyramid is sorted ascending.
        int levelOfDetail = pyramid.get(0);
        for (int level : pyramid) {
            if (level <= zoom) {
                levelOfDetail = level;
            }
        }
        return levelOfDetail;
    }
}
