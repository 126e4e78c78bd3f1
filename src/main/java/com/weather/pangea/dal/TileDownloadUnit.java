/*
 * Bundles the product downloads for one request time with an int priority, as an immutable value
 * that TileRequestBuilder sorts on.
 */
package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The products to download together for one request time. Units with a lower priority value are
 * downloaded first.
 */
public class TileDownloadUnit {

    private final RequestTime requestTime;
    private final List<ProductDownloadUnit> products;
    private final int priority;

    public TileDownloadUnit(RequestTime requestTime, List<ProductDownloadUnit> products, int priority) {
        this.requestTime = Preconditions.checkNotNull(requestTime, "requestTime cannot be null");
        // The caller's list is copied before being wrapped read-only, so later changes to that
        // list do not reach this unit.
        this.products = Collections.unmodifiableList(new ArrayList<>(
                Preconditions.checkNotNull(products, "products cannot be null")));
        // Not range-checked; any int, negative included, is accepted and only its order relative
        // to other units matters.
        this.priority = priority;
    }

    public RequestTime getRequestTime() {
        return requestTime;
    }

    public List<ProductDownloadUnit> getProducts() {
        return products;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "TileDownloadUnit{requestTime=" + requestTime + ", products=" + products + ", priority=" + priority + '}';
    }
}
