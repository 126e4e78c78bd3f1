package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

/**
 * Decides which level of detail a product's tiles are downloaded at for the screen, and which
 * tiles beyond the screen are fetched ahead.
 */
public interface TileDownloadCalculator {

    /**
     * @return the level of detail, or -1 when the product is not to be shown at this zoom
     */
    int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds);

    /**
     * @param activeProducts the current product info of the request's products
     * @return the tiles just beyond the screen to download after the visible ones
     */
    Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                   Map<ProductIdentifier, ProductInfo> activeProducts);
}
