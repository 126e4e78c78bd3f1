/*
 * Thins a list of valid times so that the kept times are spaced at least timeBetweenValidTimes
 * apart, anchored on the given time. The wrapped filterer runs first to produce the baseline list,
 * which must be sorted ascending for the binary search. From there the method walks backward and
 * then forward from the anchor.
 */
package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class for filtering valid times based on the time delta between valid times.
 */
public class TimeDifferenceValidTimeFilterer implements ValidTimesFilterer {

    private final long                 timeBetweenValidTimes;
    private final ValidTimesFilterer wrappedFilterer;

    /**
     * Constructor
     * @param timeBetweenValidTimes Milliseconds between valid times that are kept
     * @param wrappedFilterer Filterer to call to determine the baseline list of valid times
     */
    public TimeDifferenceValidTimeFilterer(long timeBetweenValidTimes, ValidTimesFilterer wrappedFilterer) {
        this.timeBetweenValidTimes = timeBetweenValidTimes;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long time) {
        List<Long> times = wrappedFilterer.filterValidTimes(validTimes, time);
        List<Long> filteredTimes = new ArrayList<>(times.size());
        // itemIndex becomes the index of time if present, otherwise the first index holding a
        // later value; everything before it is earlier than time.
        int itemIndex = Collections.binarySearch(times, time);
        if(itemIndex < 0) {
            itemIndex = -itemIndex - 1;
        }

        long keepThreshold = time - timeBetweenValidTimes;

        // Walking backward, a time is kept only if it is at least the interval before the last
        // kept time, starting from time itself. For example, with times 0,10,20,30,40,50, time 30
        // and interval 15: 20 is skipped, 10 is kept, 0 is skipped, giving 10.
        for(int i = itemIndex -1; i >= 0; i--) {
            Long potentialTime = times.get(i);
            if(potentialTime <= keepThreshold) {
                // Inserting at the front keeps the result ascending while iterating backward.
                filteredTimes.add(0, potentialTime);
                keepThreshold = potentialTime - timeBetweenValidTimes;
            }
        }

        if(itemIndex < times.size() && times.get(itemIndex) == time) {
            filteredTimes.add(time);
        }

        // The forward threshold is also based on time, even when time itself is not in the list.
        // Continuing the example, the threshold is 45, so 40 is skipped and 50 is kept, and the
        // result is 10, 30, 50.
        keepThreshold = time + timeBetweenValidTimes;

        // Starts just past the anchor when it was found, so it is not added twice.
        for(int i = itemIndex < times.size() && times.get(itemIndex) == time ? itemIndex + 1 : itemIndex; i < times.size(); i++) {
            Long potentialTime = times.get(i);
            if(potentialTime >= keepThreshold) {
                filteredTimes.add(potentialTime);
                keepThreshold = potentialTime + timeBetweenValidTimes;
            }
        }

        return filteredTimes;
    }

    @Override
    public String toString() {
        return "TimeDifferenceValidTimeFilterer{" +
            "timeBetweenValidTimes=" + timeBetweenValidTimes +
            ", wrappedFilterer=" + wrappedFilterer +
            '}';
    }
}
