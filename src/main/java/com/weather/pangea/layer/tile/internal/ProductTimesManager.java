/*
 * Holds the product info for one configured product and derives from it the list of product times
 * that the tile layer works with. updateProductInfo accepts info only when its key matches the
 * configured product, and it empties the cached times. filterTimes or
 * updateProductTimeToTimeRanges must then be called to rebuild them, from either discrete valid
 * times or time ranges. Until info is accepted, the queries return an empty list, null,
 * Long.MIN_VALUE, -1 or false. Each ProductTime gets the backward and forward validity windows
 * that the settings derive from the product's metadata.
 */
package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

class ProductTimesManager {
    private final ProductSettings productSettings;

    @Nullable
    private ProductInfo productInfo;

    /**
     * The list is never changed in place. Each rebuild assigns a new unmodifiable list, and each
     * accepted update assigns an empty one.
     */
    private List<ProductTime> times = new ArrayList<>();

    ProductTimesManager(ProductSettings productSettings) {
        this.productSettings = Preconditions.checkNotNull(productSettings, "productSettings cannot be null");
    }

    /**
     * Returns true only when the key matches the configured product. A different key leaves the
     * info and the times untouched. Times are emptied rather than rebuilt, so the caller must
     * regenerate them afterwards.
     */
    boolean updateProductInfo(final ProductKey productKey, final ProductInfo productInfo) {
        if (productKey.equals(productSettings.getProduct().getProductKey())) {
            this.productInfo = productInfo;
            times = Collections.emptyList();
            return true;
        }
        return false;
    }

    List<Long> getAllValidTimes() {
        return productInfo == null ? Collections.<Long>emptyList() :
               productInfo.getValidTimes(productSettings.getProduct().getExtraDimensions());
    }

    List<TimeRange> getAllValidTimeRanges() {
        return productInfo != null ? productInfo.getValidRanges(productSettings.getProduct().getExtraDimensions())
                                   : Collections.<TimeRange>emptyList();
    }


    @CheckForNull
    Long getRunTime() {
       return productInfo == null ? null :
              productInfo.getLatestRunTime(productSettings.getProduct().getExtraDimensions());
    }

    /**
     * Rebuilds the times from the discrete valid times. It can first drop times not after now,
     * then applies the settings' filter, then wraps each remaining time in a ProductTime with no
     * time range. It does nothing until info has been accepted.
     */
    void filterTimes(final Long now, final boolean keepOnlyNewerTimes) {
        if(productInfo != null) {
            List<Long> unfilteredTimes = getAllValidTimes();

            List<Long> filterableValidTimes = keepOnlyNewerTimes ? filterByCurrentTime(now, unfilteredTimes) : unfilteredTimes;
            List<Long> validTimes = productSettings.getFilter().filterValidTimes(filterableValidTimes, now);

            final ProductMetaData metaData = productInfo.getMetaData();
            long validBackward = productSettings.getValidBackward(metaData);
            long validForward = productSettings.getValidForward(metaData);

            List<ProductTime> newTimes = new ArrayList<>(validTimes.size());
            for (Long validTime : validTimes) {
                newTimes.add(new ProductTime(productSettings.getProduct(), productInfo, validTime, null, validBackward, validForward, productSettings.isIgnorePastTimes()));
            }
            times = Collections.unmodifiableList(newTimes);
        }
    }

    /**
     * Builds one ProductTime per valid time range instead of per instant, passing -1 as the valid
     * time. Neither the now cutoff nor the settings' filter applies on this path.
     */
    void updateProductTimeToTimeRanges() {
        if (productInfo != null) {
            final ProductMetaData metaData = productInfo.getMetaData();
            long validBackward = productSettings.getValidBackward(metaData);
            long validForward = productSettings.getValidForward(metaData);

            List<TimeRange> timeRanges = getAllValidTimeRanges();

            List<ProductTime> newTimes = new ArrayList<>(timeRanges.size());
            for (TimeRange timeRange : timeRanges) {
                newTimes.add(new ProductTime(productSettings.getProduct(), productInfo, -1, timeRange, validBackward, validForward, productSettings.isIgnorePastTimes()));
            }
            times = Collections.unmodifiableList(newTimes);
        }

    }

    // Keeps only the times strictly after now
    private List<Long> filterByCurrentTime(Long now, List<Long> unfilteredTimes) {
        // binarySearch needs the list sorted in ascending order. Example: for times [10, 20, 30]
        // and now 20, the search returns 1, so the start is 2 and the result is [30]. For now 25
        // it returns -3, the insertion point is 2, and the result is again [30]. The result is a
        // subList view of the input list.
        int currentIndex = Collections.binarySearch(unfilteredTimes, now);

        int startIndex;
        if (currentIndex >= 0) {
            startIndex = currentIndex + 1;
        } else {
            startIndex = -currentIndex - 1;
        }

        return unfilteredTimes.subList(startIndex, unfilteredTimes.size());
    }

    List<ProductTime> getTimes() {
        return times;
    }

    /**
     * Takes the last element as the latest, which relies on the valid times being in ascending
     * order. Long.MIN_VALUE means there are no times, including before any info is accepted.
     */
    long getLatestValidTime() {
        List<Long> validTimes = getAllValidTimes();
        if (validTimes.isEmpty()) {
            return Long.MIN_VALUE;
        }
        return validTimes.get(validTimes.size() -1);
    }

    /**
     * Builds a ProductTime at the destination time and asks whether its validity window covers the
     * original time. Returns false when no info has been accepted.
     */
    boolean canTimeRepresent(final long destinationFrameTime, final long originalFrameTime) {
        return (productInfo != null && createNewProductTime(destinationFrameTime, productInfo).isValidFor(originalFrameTime));
    }

    int getTargetLevelOfDetail(final TileDownloadCalculator tileDownloadCalculator, final ScreenBounds screen) {
        return productInfo == null ? -1 :
               tileDownloadCalculator.getTargetLevelOfDetail(productInfo, screen);
    }

    /**
     * Builds a ProductTime for a single instant with no time range, using the same
     * settings-derived windows as the list builders.
     */
    private ProductTime createNewProductTime(long now, ProductInfo productInfo) {
        ProductMetaData metaData = productInfo.getMetaData();
        long validBackward = productSettings.getValidBackward(metaData);
        long validForward = productSettings.getValidForward(metaData);
        return new ProductTime(productSettings.getProduct(), productInfo, now, null, validBackward, validForward,
                productSettings.isIgnorePastTimes());
    }
}
