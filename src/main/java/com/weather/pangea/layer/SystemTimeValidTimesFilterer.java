package com.weather.pangea.layer;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * A valid times filterer that filters with system time as the base time to a filterer given
 * in constructor. Maximum number of times is also set in the constructor.
 */
public class SystemTimeValidTimesFilterer implements ValidTimesFilterer {

    private final int            timesToKeep;
    private final ValidTimesFilterer wrappedFilterer;
    private final TimeProvider   timeProvider;

    /**
     * Constructor
     * @param timesToKeep How many times to keep
     * @param wrappedFilterer The filterer to call to get the base list of times to use
     */
    public SystemTimeValidTimesFilterer(int timesToKeep, ValidTimesFilterer wrappedFilterer) {
        this.timesToKeep = timesToKeep;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
        timeProvider = new TimeProvider();
        // Runs after the fields are assigned, but a value below one still fails construction.
        Preconditions.checkArgument(timesToKeep >= 1, "timesToKeep must be at least one");
    }

    /**
     * Lets the time source be supplied; skips the null and timesToKeep checks of the public
     * constructor.
     */
    SystemTimeValidTimesFilterer(TimeProvider timeProvider,
                                 int timesToKeep,
                                 ValidTimesFilterer wrappedFilterer) {
        this.timeProvider = timeProvider;
        this.timesToKeep = timesToKeep;
        this.wrappedFilterer = wrappedFilterer;
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long ignoredTime) {
        // Call the underlying filterer to get the list from it, and then keep up to timesToKeep
        // times starting at the latest time not after the system time.
        List<Long> times = wrappedFilterer.filterValidTimes(validTimes, ignoredTime);
        long systemTime = timeProvider.getCurrentTimeMillis();
        // If an exact match for systemTime is not found, binarySearch returns
        // <tt>(-(<i>insertion point</i>) - 1)</tt>.  The <i>insertion point</i> is defined as
        // the point at which the key would be inserted into the array: the index of the first
        // element greater than the key, or <tt>a.length</tt> if all elements in the array are less
        // than the specified key.  Note that this guarantees that this will return a value >= 0 if
        // and only if the key is found.
        int index = Collections.binarySearch(times, systemTime);

        if (index < 0) {
            // -index - 2 is the last time before systemTime. For example, [10, 20, 30] at 25 gives
            // -3, so index 1 and the list starts at 20. If every time is after systemTime, -1 is
            // clamped to 0 so the list starts at the earliest. An empty list also gives 0.
            index = Math.max(0, -index - 2);
        }

        // The end index is capped at the list size. With timesToKeep 2 and index 1 in a list of 3,
        // the result is [20, 30].
        return times.subList(index, Math.min(timesToKeep + index, times.size()));
    }

}
