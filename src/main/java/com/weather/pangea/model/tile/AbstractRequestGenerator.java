package com.weather.pangea.model.tile;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.Collections;
import java.util.List;

/**
 * An abstract implementation of {@link RequestGenerator} which tries to find
 * the best {@code ProductTime} and then uses it to create a full request.
 */
public abstract class AbstractRequestGenerator implements RequestGenerator {

    @Override
    public List<ProductDownloadUnit> generateRequests(long timeMs, ProductTypeGroup groups) {
        // A time query that finds nothing yields an empty list rather than null, so callers can
        // iterate without a null check.
        final ProductTime productTime = getProductTimeFor(timeMs, groups);
        if (productTime == null) {
            return Collections.emptyList();
        }
        // At most one request is produced per call.
        final ProductDownloadUnit request = productTime.createDownloadUnit();
        return Collections.singletonList(request);
    }

}
