/*
 * Holds one tile, the product it belongs to, that product's info and the request time as one
 * immutable download job. Equality and hashing cover all four fields, so instances can serve as
 * map keys or be collected in sets to drop duplicate jobs. The getters return the stored
 * references.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.Nullable;

/**
 * One tile of one product at one request time, to be downloaded.
 */
public class TileDownloadParameters {

    private final Tile tile;
    private final ProductIdentifier productIdentifier;
    private final ProductInfo productInfo;
    private final RequestTime tileRequestTime;

    /**
     * Each argument is passed through Preconditions.checkNotNull in parameter order, and the value
     * it returns is what gets stored.
     */
    public TileDownloadParameters(Tile tile, ProductIdentifier productIdentifier, ProductInfo productInfo,
                                  RequestTime tileRequestTime) {
        this.tile = Preconditions.checkNotNull(tile, "tile cannot be null");
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        this.tileRequestTime = Preconditions.checkNotNull(tileRequestTime, "tileRequestTime cannot be null");
    }

    public Tile getTile() {
        return tile;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public RequestTime getTileRequestTime() {
        return tileRequestTime;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TileDownloadParameters that = (TileDownloadParameters) o;
        // All four fields must match, including productInfo, so the same tile and product at the
        // same time with changed product info counts as a different job.
        return tile.equals(that.tile) && productIdentifier.equals(that.productIdentifier)
                && productInfo.equals(that.productInfo) && tileRequestTime.equals(that.tileRequestTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, in the same order, with the usual multiplier 31,
        // so equal instances always get equal hashes.
        int result = tile.hashCode();
        result = 31 * result + productIdentifier.hashCode();
        result = 31 * result + productInfo.hashCode();
        result = 31 * result + tileRequestTime.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // productInfo is left out here, so two unequal instances that differ only in product info
        // print the same text.
        return "TileDownloadParameters{tile=" + tile + ", productIdentifier=" + productIdentifier
                + ", tileRequestTime=" + tileRequestTime + '}';
    }
}
