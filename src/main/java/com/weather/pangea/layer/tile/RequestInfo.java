package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Everything needed to download a layer's data for an area and time ahead of showing it: the
 * request, the product info it was built against and the calculator that picks its tiles.
 */
public class RequestInfo {

    private final TileRequest tileRequest;
    private final Map<ProductIdentifier, ProductInfo> productInfo;
    private final TileDownloadCalculator downloadCalculator;

    /**
     * @param productInfo null before the layer received any product info
     */
    public RequestInfo(TileRequest tileRequest, @Nullable Map<ProductIdentifier, ProductInfo> productInfo,
                       TileDownloadCalculator downloadCalculator) {
        this.tileRequest = Preconditions.checkNotNull(tileRequest, "tileRequest cannot be null");
        this.productInfo = productInfo == null ? Collections.<ProductIdentifier, ProductInfo>emptyMap() : productInfo;
        this.downloadCalculator = Preconditions.checkNotNull(downloadCalculator, "downloadCalculator cannot be null");
    }

    public TileRequest getTileRequest() {
        return tileRequest;
    }

    public Map<ProductIdentifier, ProductInfo> getProductInfo() {
        return productInfo;
    }

    public TileDownloadCalculator getDownloadCalculator() {
        return downloadCalculator;
    }
}
