package com.weather.pangea.model.tile;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Interface used to define rules when generating request which can be executed to the backend
 * of a weather application.
 */
public interface RequestGenerator {

    /**
     * Tries to construct a request, using the {@code timeMs} and {@code groups}
     *
     * @param timeMs A valid time representing the time axis
     * @param groups Not null
     *
     * @return A list of request serving the appropriate product/time/dimension
     */
    List<ProductDownloadUnit> generateRequests(long timeMs, ProductTypeGroup groups);

    /**
     * @param timeMs A valid time representing the time axis
     * @param groups Not null
     * @return Can be null if no time can be found.
     */
    @CheckForNull ProductTime getProductTimeFor(long timeMs, ProductTypeGroup groups);
}
