/*
 * Pairs a product with the time it is requested for, in final fields; the constructor rejects
 * nulls, so equality and hashing read both fields without null checks.
 */
package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;

import javax.annotation.Nullable;

/**
 * One product to download at one request time.
 */
public class ProductDownloadUnit {

    private final ProductIdentifier productIdentifier;
    private final RequestTime requestTime;

    public ProductDownloadUnit(ProductIdentifier productIdentifier, RequestTime requestTime) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
        this.requestTime = Preconditions.checkNotNull(requestTime, "requestTime cannot be null");
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public RequestTime getRequestTime() {
        return requestTime;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes keeps a subclass instance from equaling a base one, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductDownloadUnit that = (ProductDownloadUnit) o;
        return productIdentifier.equals(that.productIdentifier) && requestTime.equals(that.requestTime);
    }

    @Override
    public int hashCode() {
        // Equal units give equal hashes, so a set or map holds one entry per product and time; for
        // example, hashes 2 and 5 give 31*2+5 = 67.
        return 31 * productIdentifier.hashCode() + requestTime.hashCode();
    }

    @Override
    public String toString() {
        return "ProductDownloadUnit{productIdentifier=" + productIdentifier + ", requestTime=" + requestTime + '}';
    }
}
