package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * A {@link ValidTimesFilterer} that filters out times that are more than {@code maximumPredictionInterval}
 * milliseconds after the reference time.
 */
public class FutureIntervalValidTimeFilterer implements ValidTimesFilterer {
    private final long           maximumPredictionInterval;
    private final ValidTimesFilterer wrappedFilterer;

    /**
     * Constructs a new filterer that will remove times that are further into the future than
     * 'maximumIntervalSize' ms after the reference time. The {@link java.util.List} passed
     * in <i>must</i> be sorted in ascending order or the behavior is undefined.
     *
     * @param maximumIntervalSize The maximum interval in ms after the reference time.
     * @param wrappedFilterer     The filterer applied before this one.
     */
    public FutureIntervalValidTimeFilterer(long maximumIntervalSize, ValidTimesFilterer wrappedFilterer) {
        maximumPredictionInterval = maximumIntervalSize;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long referenceTime) {
        // Example: referenceTime 1000 and interval 500 give endMillis 1500.
        final long endMillis = referenceTime + maximumPredictionInterval;
        // The wrapped filterer runs first, and its result is what gets trimmed.
        final List<Long> filtered = wrappedFilterer.filterValidTimes(validTimes, referenceTime);

        // This is only safe based on the assumption that the entries add were in a sorted sequence.
        int index = Collections.binarySearch(filtered, endMillis);
        // Example: with [1200, 1600], searching for 1500 returns -2, so index becomes 1 and only
        // 1200 is kept.
        if (index < 0) {
            index = -index - 1; // we don't have an exact match so take the next highest time.
        }
        else {
            // Example: with [1200, 1500, 1800], an exact hit at 1 becomes 2, so 1500 is kept.
            ++index; // we have an exact match so we want to include it in the returned list.
        }

        // The result is a subList view backed by the wrapped filterer's list. An empty input, or
        // all times past the end, gives an empty list.
        return filtered.subList(0, index);
    }

    @Override
    public String toString() {
        return "FutureIntervalValidTimeFilterer{" +
                "maximumPredictionInterval=" + maximumPredictionInterval +
                ", wrappedFilterer=" + wrappedFilterer +
                '}';
    }
}
