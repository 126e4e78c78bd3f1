/*
 * Value for one product time: either a single valid time or a valid time range, plus backward and
 * forward tolerances and an ignore-past flag. isValidFor widens the time or range by those
 * tolerances, and isIgnored compares its end against the wall clock. getRequestTime and
 * createDownloadUnit pair the time or range with the latest run time read from ProductInfo.
 * compareTo against a Long lets a sorted list be searched by timestamp with
 * Collections.binarySearch, while equals compares every field, so ordering and equality disagree.
 */
package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * ProductTime combines a product, the valid time of the product, and the available run time of the product.
 * It also contains the requested valid backward time and valid forward time of the product.
 */

public class ProductTime implements Comparable<Long> { // To easily support using binarySearch, has a natural ordering that is inconsistent with equals
    private final ProductIdentifier productIdentifier;
    private final ProductInfo productInfo;
    private final long validTime;
    /**
     * When non-null, the range replaces validTime in isValidFor, isInPast, getRequestTime and
     * compareTo.
     */
    private final @Nullable TimeRange validTimeRange;
    /**
     * A tolerance of -1 means the window is unbounded on that side in isValidFor.
     */
    private final long validForward;
    private final long validBackward;
    private final boolean ignorePastTimes;

    /**
     * Backward comes before forward here, the reverse of the field order, so callers must pass
     * them in this order.
     */
    ProductTime(ProductIdentifier productIdentifier, ProductInfo productInfo, long validTime, @Nullable TimeRange validTimeRange,
                long validBackward, long validForward, boolean ignorePastTimes) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        this.validTime = validTime;
        this.validTimeRange = validTimeRange;
        this.validForward = validForward;
        this.validBackward = validBackward;
        this.ignorePastTimes = ignorePastTimes;
    }
    
    public long getValidTime() {
        return validTime;
    }

    @CheckForNull
    public TimeRange getValidTimeRange() {
        return validTimeRange;
    }

    public boolean isValidFor(long time) {
        long start;
        long end;
        if (validTimeRange == null) {
            start = validTime;
            end = validTime;
        } else {
            start = validTimeRange.getStart();
            end = validTimeRange.getEnd();
        }

        // Example: validTime 1000, validBackward 300 and validForward 200 give a window of 700 to
        // 1200, both ends inclusive, so 650 is false and 1200 is true; a backward of -1 lowers the
        // start to Long.MIN_VALUE.
        long timeStart = validBackward == -1 ? Long.MIN_VALUE : (start - validBackward);
        long timeEnd = validForward == -1 ? Long.MAX_VALUE : (end + validForward);

        return time >= timeStart && time <= timeEnd;
    }

    /**
     * @return true if this time is in the past and has the flag ignorePastTimes
     */
    public boolean isIgnored() {
        // A time whose flag is false is never ignored, however old it is.
        return ignorePastTimes && isInPast();
    }

    private boolean isInPast() {
        // Uses the wall clock, so the same object can turn from not ignored to ignored as time
        // passes.
        long currentTimeMillis = System.currentTimeMillis();
        // A range counts as past only once its end has passed, not its start.
        long endTime = validTimeRange != null ? validTimeRange.getEnd() : validTime;
        return currentTimeMillis > endTime;
    }

    public ProductDownloadUnit createDownloadUnit() {
        RequestTime requestTime = getRequestTime();
        return new ProductDownloadUnit(productIdentifier, requestTime);
    }

    public RequestTime getRequestTime() {
        // The run time is looked up from productInfo on each call using the identifier's extra
        // dimensions, so it follows productInfo's current latest run.
        Long runTime = productInfo.getLatestRunTime(productIdentifier.getExtraDimensions());

        if (validTimeRange == null) {
            return new RequestTime(validTime, runTime);
        } else {
            return new RequestTime(validTimeRange, runTime);
        }
    }
    
    @Override
    public int compareTo(Long other) {
        // A range compares as equal to any timestamp inside its inclusive bounds, so binarySearch
        // finds a range that contains the target. With range 100 to 200, comparing to 150 gives 0,
        // to 99 gives 1, and to 201 gives -1.
        if (validTimeRange != null) {
            if (validTimeRange.getStart() > other)
                return 1;
            else if (validTimeRange.getEnd() < other)
                return -1;
            else
                return 0;
        } else {
            // A point time compares by plain numeric order; validTime 500 against 400 gives 1.
            if (validTime == other)
                return 0;
            else if (validTime < other)
                return -1;

            return 1;
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductTime that = (ProductTime) o;

        if (validTime != that.validTime) return false;
        if (validBackward != that.validBackward) return false;
        if (validForward != that.validForward) return false;
        if (ignorePastTimes != that.ignorePastTimes) return false;
        if (!productIdentifier.equals(that.productIdentifier)) return false;
        if (!productInfo.equals(that.productInfo)) return false;
        // Two null ranges count as equal here, so two point times with the same other fields are
        // equal.
        return ObjectUtils.equalsWithNull(validTimeRange, that.validTimeRange);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, folding each long's high 32 bits into its
        // low bits.
        int result = productIdentifier.hashCode();
        result = 31 * result + productInfo.hashCode();
        result = 31 * result + (int) (validTime ^ (validTime >>> 32));
        result = 31 * result + (validTimeRange != null ? validTimeRange.hashCode() : 0);
        result = 31 * result + (int) (validBackward ^ (validBackward >>> 32));
        result = 31 * result + (int) (validForward ^ (validForward >>> 32));
        result = 31 * result + (ignorePastTimes ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ProductTime{");
        sb.append("productIdentifier=").append(productIdentifier);
        sb.append(", productInfo=").append(productInfo);
        sb.append(", validTime=").append(validTime);
        sb.append(", validTimeRange=").append(validTimeRange);
        sb.append(", validBackward=").append(validBackward);
        sb.append(", validForward=").append(validForward);
        sb.append('}');
        return sb.toString();
    }
}
