/*
 * A single shared, stateless filterer that returns the valid times it is given and ignores the
 * from-time.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.layer.ValidTimesFilterer;

import java.util.List;

/**
 * A filterer that keeps every valid time.
 */
public final class IdentityValidTimeFilterer implements ValidTimesFilterer {

    private static final IdentityValidTimeFilterer INSTANCE = new IdentityValidTimeFilterer();

    private IdentityValidTimeFilterer() {
    }

    public static ValidTimesFilterer getInstance() {
        return INSTANCE;
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long fromTime) {
        // The caller gets back the very list it passed in, not a copy.
        return validTimes;
    }
}
