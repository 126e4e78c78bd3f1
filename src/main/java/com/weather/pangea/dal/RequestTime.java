package com.weather.pangea.dal;

import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The time data is requested for: a valid time, or a valid time range, and the model run the data
 * comes from (null when the product has no runs). Two request times are equal only when time,
 * range and run time all match, so data of another run never stands in for this one.
 */
public class RequestTime {

    private final long time;
    @Nullable
    private final TimeRange timeRange;
    @Nullable
    private final Long runTime;

    public RequestTime(long validTime, @Nullable Long runTime) {
        this.time = validTime;
        this.timeRange = null;
        this.runTime = runTime;
    }

    /**
     * A request for a time range; its time is the start of the range.
     */
    public RequestTime(TimeRange validTimeRange, @Nullable Long runTime) {
        this.time = validTimeRange.getStart();
        this.timeRange = validTimeRange;
        this.runTime = runTime;
    }

    /**
     * @return the valid time, or the start of the valid time range
     */
    public long getTime() {
        return time;
    }

    /**
     * @return the valid time range, or null for a request of a single valid time
     */
    @CheckForNull
    public TimeRange getTimeRange() {
        return timeRange;
    }

    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RequestTime that = (RequestTime) o;
        return time == that.time && ObjectUtils.equalsWithNull(timeRange, that.timeRange)
                && ObjectUtils.equalsWithNull(runTime, that.runTime);
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(time);
        result = 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
        result = 31 * result + (runTime != null ? runTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RequestTime{time=" + time + ", timeRange=" + timeRange + ", runTime=" + runTime + '}';
    }
}
