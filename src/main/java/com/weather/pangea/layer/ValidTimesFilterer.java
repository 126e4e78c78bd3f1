package com.weather.pangea.layer;

import java.util.List;

/**
 * Interface for classes that filter a list of valid times - returning a new list with the same
 * order that only contains a subset of the original values.
 * <p>
 * Implementations of this class are commonly combined such that multiple phases of filtering can be
 * performed.
 */
public interface ValidTimesFilterer {

    /**
     * validTimes should be ascending because implementations binary search it. Some
     * implementations ignore fromTime.
     */
    List<Long> filterValidTimes(List<Long> validTimes, long fromTime);

}
