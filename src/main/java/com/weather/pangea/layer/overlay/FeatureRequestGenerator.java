package com.weather.pangea.layer.overlay;

import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTimeUtils;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;

import javax.annotation.CheckForNull;

/**
 * Requests, for a time, the product time closest to it among those valid for it (ties go to the
 * earlier one), skipping ignored times.
 */
public class FeatureRequestGenerator extends AbstractRequestGenerator {

    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long timeMs, ProductTypeGroup groups) {
        return ProductTimeUtils.getClosestValidElement(groups.getAllTimes(), timeMs);
    }
}
