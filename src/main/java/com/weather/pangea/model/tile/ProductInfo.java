package com.weather.pangea.model.tile;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Timing and metadata for one product. Each time query takes the extra dimensions, so results may
 * differ per dimension set; an empty map is allowed.
 */
public interface ProductInfo {

    /**
     * @param extraDimensions Not null. Can be empty
     * @return Can be null
     */
    @CheckForNull Long getLatestRunTime(Map<String, String> extraDimensions);

    /**
     * @param extraDimensions Not null. Can be empty
     * @return Not null
     */
    List<Long> getValidTimes(Map<String, String> extraDimensions);

    /**
     * @return Not null
     */
    ProductMetaData getMetaData();

    /**
     * @param extraDimensions Not null. Can be empty
     * @return Not null
     */
    List<TimeRange> getValidRanges(Map<String, String> extraDimensions);
}
