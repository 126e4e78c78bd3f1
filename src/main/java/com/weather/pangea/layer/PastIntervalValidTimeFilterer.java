package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * A valid times filterer implementation that calls another {@link ValidTimesFilterer} and then
 * filters out all valid times that are more than some previously specified amount of time in the
 * past - relative to a supplied time value.
 */
public class PastIntervalValidTimeFilterer implements ValidTimesFilterer {

    /**
     * Cutoff offset in milliseconds; valid times older than time minus this value are dropped.
     */
    private final long                 maximumAge;
    private final ValidTimesFilterer wrappedFilterer;

    public PastIntervalValidTimeFilterer(long maximumAge, ValidTimesFilterer wrappedFilterer) {
        this.maximumAge = maximumAge;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long time) {
        // Call the underlying filterer to get the list from it, and then remove any times that are
        // more than maximumAge before the given time
        long tooOldCutoff = time - maximumAge;

        // The wrapped list must be sorted ascending, since the binary search below depends on it.
        List<Long> times = wrappedFilterer.filterValidTimes(validTimes, time);

        // Binary search for the entry that is at or just after the tooOldCutoff time value, and
        // return the validTimes list from that entry to the end of the list (which is possibly
        // empty). If an exact match for tooOldCutoff is not found, binarySearch returns
        // <tt>(-(<i>insertion point</i>) - 1)</tt>.  The <i>insertion point</i> is defined as the
        // point at which the key would be inserted into the array: the index of the first element
        // greater than the key, or <tt>a.length</tt> if all elements in the array are less than the
        // specified key.  Note that this guarantees that this will return a value >= 0 if and only
        // if the key is found.
        int index = Collections.binarySearch(times, tooOldCutoff);

        if (index < 0) {
            // Turns a miss into the insertion point. For example, times [10, 20, 30] with cutoff
            // 15 give -2, so index 1 and [20, 30] are returned. A time equal to the cutoff is
            // kept.
            index = -index - 1;
        }

        // Returns a view of the wrapped filterer's list rather than a new list.
        return times.subList(index, times.size());
    }

    @Override
    public String toString() {
        return "PastIntervalValidTimeFilterer{" +
               "maximumAge=" + maximumAge +
               ", wrappedFilterer=" + wrappedFilterer +
               '}';
    }

}
