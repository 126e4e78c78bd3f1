package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Utility methods for handling ProductTimes
 *
 */
public final class ProductTimeUtils {
    private ProductTimeUtils() {}
    
    /**
     * @param values the product times
     * @param targetValue the requested time
     * @return the product time close to (after or before) targetValue
     */
    @SuppressWarnings("squid:UselessIncrementCheck")
    @CheckForNull
    public static ProductTime getClosestValidElement(List<ProductTime> values, long targetValue) {
        CloseTimes closeTimes = findClosestValidElements(values, targetValue);
        ProductTime before = closeTimes.beforeOrOn;
        ProductTime after = closeTimes.afterOrOn;
        if (before != null && after != null) {
            long closeBefore = targetValue - before.getValidTime();
            long closeAfter = after.getValidTime() - targetValue;
            // Ties go to the earlier time. For example, target 100 between 90 and 110 picks 90.
            // Distances use getValidTime, even for ranged elements.
            return closeAfter >= closeBefore ? before : after;
        } else if (before != null) {
            return before;
        } else {
            return after;
        }
    }

    /**
     * @param values the product times
     * @param targetValue the requested time
     * @return the product time close before (or on) targetValue
     */
    @CheckForNull
    public static ProductTime getClosestBeforeValidElement(List<ProductTime> values, long targetValue) {
        return findClosestValidElements(values, targetValue).beforeOrOn;
    }

    /**
     * @param values the product times
     * @param targetValue the requested time
     * @return the product time after (or on) targetValue
     */
    @CheckForNull
    public static ProductTime getClosestAfterValidElement(List<ProductTime> values, long targetValue) {
        return findClosestValidElements(values, targetValue).afterOrOn;
    }
    
    @SuppressWarnings("squid:UselessIncrementCheck")
    private static CloseTimes findClosestValidElements(List<ProductTime> values, long targetValue) {
        Preconditions.checkNotNull(values, "values cannot be null");
        if (values.isEmpty()) {
            return new CloseTimes(null, null);
        }

        // Search for the index of the requested time
        int index = Collections.binarySearch(values, targetValue);
        
        // if the exact time is found and not ignored, use it as both the before and after time
        if (index >= 0) {
            ProductTime time = values.get(index);
            // If the exact match is ignored, the code falls through. The after search then starts
            // at that same index and skips past it.
            if (!time.isIgnored()) {
                return new CloseTimes(time, time);
            }
        } else {
            // For example, a result of -3 gives insertion point 2, so index - 1 is the nearest
            // earlier element and index is the nearest later one.
            index = -(index + 1); // Convert to index of the element after the requested time
        }

        ProductTime beforeTime = getNonIgnoredTime(values, index - 1, targetValue, -1);
        ProductTime afterTime = getNonIgnoredTime(values, index, targetValue, 1);

        // otherwise, create targetTimes using the preceding and successive indices if they are in range
        return new CloseTimes(beforeTime, afterTime);
    }

    @CheckForNull
    private static ProductTime getNonIgnoredTime(List<ProductTime> valueList, int timeIndex, long targetValue, int increment) {
        while (true) {
            ProductTime productTime = getTimeAtIndex(valueList, timeIndex, targetValue);
            // The search stops at the first non-ignored element. An element that is not valid for
            // the target, or the end of the list, yields null even if elements further on would
            // qualify.
            if (productTime == null || !productTime.isIgnored()) {
                return productTime;
            } else {
                timeIndex = timeIndex + increment;
            }
        }
    }

    @CheckForNull
    private static ProductTime getTimeAtIndex(List<ProductTime> valueList, int timeIndex, long targetValue) {
        if (timeIndex >= 0 && timeIndex < valueList.size()) {
            ProductTime productTime = valueList.get(timeIndex);
            return !productTime.isValidFor(targetValue) ? null : productTime;
        }
        return null;
    }

    /**
     * @param values the product times
     * @param targetValue looks for the product time matching this exactly
     * @return the product time at targetValue, or null
     */
    @CheckForNull
    public static ProductTime getExactValidElement(List<ProductTime> values, long targetValue) {
        Preconditions.checkNotNull(values, "values cannot be null");

        int index = Collections.binarySearch(values, targetValue);

        // Neither ignored status nor isValidFor is checked here. For a ranged element, any target
        // inside its range matches.
        return index >= 0 ? values.get(index) : null;
    }
 
    static List<Long> convertProductTimesToValidTimes(Collection<ProductTime> productTimes) {
        List<Long> times = new ArrayList<>(productTimes.size());
        
        for (ProductTime time : productTimes) {
            // Range-based times are skipped, so the result can be shorter than the input.
            if (time.getValidTimeRange() == null) {
                times.add(time.getValidTime());
            }
        }
        
        return times;
    }
    
    private static class CloseTimes {
        final @Nullable ProductTime beforeOrOn;
        final @Nullable ProductTime afterOrOn;
        
        CloseTimes(@Nullable ProductTime beforeOrOn, @Nullable ProductTime afterOrOn) {
            this.beforeOrOn = beforeOrOn;
            this.afterOrOn = afterOrOn;
        }
    }
}
