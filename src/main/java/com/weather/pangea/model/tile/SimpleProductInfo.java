/*
 * Snapshot of a product's metadata, optional run time, valid times and valid time ranges, taken
 * from a ProductInfoBuilder. Every query that accepts extra dimensions ignores them and returns
 * the same stored values.
 */
package com.weather.pangea.model.tile;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * An immutable implementation of {@link ProductInfo}
 */
class SimpleProductInfo implements ProductInfo {
    private final ProductMetaData metaData;
    private final @Nullable Long runTime;
    private final List<Long> validTimes;
    private final List<TimeRange> validTimeRanges;

    /**
     * Only ProductInfoBuilder.build() is expected to call this, after it has checked that metaData
     * is set. The lists arrive as the builder holds them: sorted ascending by its setters, or
     * empty by default.
     */
    SimpleProductInfo(ProductInfoBuilder builder) {
        metaData = builder.getMetaData();
        runTime = builder.getRunTime();
        validTimes = builder.getValidTimes();
        validTimeRanges = builder.getValidTimeRanges();
    }

    /**
     * Any dimension map, including an empty one, gives the same result: the builder's run time, or
     * null if none was set.
     */
    @Override
    public @CheckForNull Long getLatestRunTime(Map<String, String> extraDimensions) {
        return runTime;
    }

    @Override
    public List<Long> getValidTimes(Map<String, String> extraDimensions) {
        return validTimes;
    }

    @Override
    public ProductMetaData getMetaData() {
        return metaData;
    }

    @Override
    public List<TimeRange> getValidRanges(Map<String, String> extraDimensions) {
        return validTimeRanges;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SimpleProductInfo that = (SimpleProductInfo) o;
        // runTime may be null, so it is compared null-safely. metaData is dereferenced directly
        // because build() guarantees it is non-null.
        return metaData.equals(that.metaData)
                && (runTime != null ? runTime.equals(that.runTime) : that.runTime == null)
                && validTimes.equals(that.validTimes)
                && validTimeRanges.equals(that.validTimeRanges);
    }

    @Override
    public int hashCode() {
        int result = metaData.hashCode();
        // A null runTime contributes 0 to the hash, keeping this consistent with the null-safe
        // comparison in equals.
        result = 31 * result + (runTime != null ? runTime.hashCode() : 0);
        result = 31 * result + validTimes.hashCode();
        result = 31 * result + validTimeRanges.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SimpleProductInfo{"
                + "metaData=" + metaData
                + ", runTime=" + runTime
                + ", validTimes=" + validTimes
                + ", validTimeRanges=" + validTimeRanges
                + '}';
    }
}
