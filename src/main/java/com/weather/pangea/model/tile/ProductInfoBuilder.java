package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class ProductInfoBuilder {

    @Nullable private ProductMetaData metaData;
    @Nullable private Long runTime;
    /**
     * Both lists default to empty, so an info built without times reports empty lists, never null.
     */
    private List<Long> validTimes = Collections.emptyList();
    private List<TimeRange> validTimeRanges = Collections.emptyList();

    /**
     * @return Can be null
     */
    public @CheckForNull ProductMetaData getMetaData() {
        return metaData;
    }

    /**
     * @param metaData Not null
     * @return This builder
     */
    public ProductInfoBuilder setMetaData(ProductMetaData metaData) {
        this.metaData = Preconditions.checkNotNull(metaData, "metaData cannot be null");
        return this;
    }

    /**
     * @return Can be null
     */
    public @CheckForNull Long getRunTime() {
        return runTime;
    }

    /**
     * @param runTime Can be null
     * @return This builder
     */
    public ProductInfoBuilder setRunTime(@Nullable Long runTime) {
        this.runTime = runTime;
        return this;
    }

    /**
     * @return Not null
     */
    public List<Long> getValidTimes() {
        return validTimes;
    }

    /**
     * @param validTimes Not null
     * @return This builder
     */
    public ProductInfoBuilder setValidTimes(List<Long> validTimes) {
        // Stored as a sorted copy, so later edits to the passed list don't reach this builder.
        // Duplicates are kept. A null list throws from the ArrayList copy.
        this.validTimes = copyAndSort(validTimes);
        return this;
    }

    /**
     * @return Not null
     */
    public List<TimeRange> getValidTimeRanges() {
        return validTimeRanges;
    }

    /**
     * @param validTimeRanges Not null
     * @return This builder
     */
    public ProductInfoBuilder setValidTimeRanges(List<TimeRange> validTimeRanges) {
        this.validTimeRanges = copyAndSort(validTimeRanges);
        return this;
    }

    /**
     * @return Not null
     */
    public ProductInfo build() {
        // metaData is the only required field. runTime may stay null.
        Preconditions.checkState(metaData != null, "cannot build productInfo without a metaData");
        return new SimpleProductInfo(this);
    }

    private <Type extends Comparable<Type>> List<Type> copyAndSort(List<Type> list) {
        // The copy stays mutable and is the same instance handed to each SimpleProductInfo built
        // from this builder.
        List<Type> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
