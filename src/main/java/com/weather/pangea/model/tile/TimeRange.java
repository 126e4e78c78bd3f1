package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * Defines a time range between a start and an end, along with an iteration value.
 */
public class TimeRange implements Comparable<TimeRange> {

    private final long start;
    private final long end;
    private final long iteration;

    /**
     * @param start The start in milliseconds
     * @param end The end in milliseconds
     * @param iteration The iteration value
     */
    public TimeRange(long start, long end, long iteration) {
        this.start = start;
        this.end = end;
        this.iteration = iteration;
        // The argument check throws before the object can be used. start == end is allowed and
        // gives a duration of 0.
        Preconditions.checkArgument(start <= end, "rangeStart (%s) cannot be greater than (%s)", start, end);
    }

    /**
     * @return The start in milliseconds
     */
    public long getStart() {
        return start;
    }

    /**
     * @return The end in milliseconds
     */
    public long getEnd() {
        return end;
    }

    /**
     * @return The end minus the start value
     */
    public long getDuration() {
        return end - start;
    }

    /**
     * @return The iteration value
     */
    public long getIteration() {
        return iteration;
    }

    @Override
    public int compareTo(TimeRange o) {
        // Orders by start, then end, then iteration. This agrees with equals, since all three
        // fields are compared. Explicit comparisons avoid the overflow that subtracting longs
        // could cause.
        if (start < o.start) {
            return -1;
        } else if (start > o.start) {
            return 1;
        } else if (end < o.end) {
            return -1;
        } else if (end > o.end) {
            return 1;
        } else if (iteration < o.iteration) {
            return -1;
        } else if (iteration > o.iteration) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeRange timeRange = (TimeRange) o;

        if (start != timeRange.start) return false;
        if (end != timeRange.end) return false;
        return iteration == timeRange.iteration;

    }

    @Override
    public int hashCode() {
        // Each long is folded to 32 bits by XOR of its halves, matching the fields that equals
        // compares.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (int) (iteration ^ (iteration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TimeRange{" +
                "start=" + start +
                ", end=" + end +
                ", increment=" + iteration +
                '}';
    }
}
