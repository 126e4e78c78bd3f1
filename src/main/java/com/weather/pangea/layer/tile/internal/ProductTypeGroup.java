/*
 * Groups the product times for one product key, drawing them from a CombinedTimesManager built
 * from an optional priority setting and an optional deferred setting. updateProductInfo forwards
 * new info to that manager. Only when the manager's isUpdated check passes does it cache the
 * recomputed times and latest run time, so the getters reflect the last accepted update. Request
 * generation and product-time lookups go to the RequestGenerator, which receives this group to
 * read its times. Before/after queries search the cached list.
 */
package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Contains {@link ProductTime}'s for a single {@linkplain com.weather.pangea.model.tile.ProductKey Product Key}.
 */
public class ProductTypeGroup {
    /**
     * Taken from the priority settings' key, otherwise from the deferred settings' key, otherwise
     * the fixed text Unknown when both are null.
     */
    private final String productName;
    private final RequestGenerator requestGenerator;

    private final CombinedTimesManager combinedTimesManager;

    /**
     * Empty until the first accepted update. After that it is replaced as a whole and searched by
     * getTimeBefore and getTimeAfter.
     */
    private List<ProductTime> allTimes = Collections.emptyList();

    @Nullable
    private Long latestRunTime;

    public ProductTypeGroup(@Nullable ProductSettings priorityProductSettings, @Nullable ProductSettings deferredProductSettings,
                            RequestGenerator requestGenerator) {
        combinedTimesManager = new CombinedTimesManager(priorityProductSettings, deferredProductSettings);

        if (priorityProductSettings != null) {
            productName = priorityProductSettings.getProduct().getProductKey().toString();
        } else if (deferredProductSettings != null) {
            productName = deferredProductSettings.getProduct().getProductKey().toString();
        } else {
            productName = "Unknown";
        }
        this.requestGenerator = Preconditions.checkNotNull(requestGenerator, "requestGenerator cannot be null");
    }

    /**
     * Passes the product info to the times manager and recalculates the times and latest run time
     * when it reports an update.
     */
    public void updateProductInfo(final ProductKey productKey, final ProductInfo productInfo) {
        Preconditions.checkNotNull(productKey, "productKey cannot be null");
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");

        // When the check fails, the cached times and run time keep their previous values.
        if (combinedTimesManager.isUpdated(productKey, productInfo)) {
            allTimes = combinedTimesManager.updateValidTimes();
            latestRunTime = combinedTimesManager.determineLatestRunTime();
        }
    }

    /**
     * Passes this group itself so that the generator can read its times while building requests.
     */
    public List<ProductDownloadUnit> createDownloadRequest(long now) {
        return requestGenerator.generateRequests(now, this);
    }

    @CheckForNull
    public Long getTileDisplayTime(long startingFrom) {
        // Yields null when the generator finds no product time for the instant.
        ProductTime productTime = requestGenerator.getProductTimeFor(startingFrom, this);
        return productTime == null ? null : productTime.getValidTime();
    }

    @CheckForNull
    public Long getTimeBefore(long time) {
        // Subtracting one turns the less-than-or-equal lookup into strictly before. For time 100
        // it finds the latest entry at or before 99, so an entry exactly at 100 is skipped.
        ProductTime productTime = CollectionUtils.getElementLessThanOrEqual(allTimes, time - 1);
        return productTime == null ? null : productTime.getValidTime();
    }

    @CheckForNull
    public Long getTimeAfter(long time) {
        // Adding one makes the greater-than-or-equal lookup strictly after. For time 100 the
        // search starts at 101.
        ProductTime productTime = CollectionUtils.getElementGreaterThanOrEqual(allTimes, time + 1);
        return productTime == null ? null : productTime.getValidTime();
    }

    public int getTargetLevelOfDetail(final TileDownloadCalculator tileDownloadCalculator, final ScreenBounds screenBounds) {
        return combinedTimesManager.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Wraps the cached list in a read-only view on every call, so callers cannot change it.
     */
    public List<ProductTime> getAllTimes() {
        return Collections.unmodifiableList(allTimes);
    }

    public List<Long> getAllValidTimes() {
        return ProductTimeUtils.convertProductTimesToValidTimes(getAllTimes());
    }

    public List<Long> getObservedValidTimes() {
        return combinedTimesManager.getObservedValidTimes();
    }

    public List<Long> getFutureValidTimes() {
        return combinedTimesManager.getFutureValidTimes();
    }

    public boolean canTimeRepresent(final long destinationFrameTime, final long originalFrameTime) {
        return combinedTimesManager.canTimeRepresent(destinationFrameTime, originalFrameTime);
    }

    @CheckForNull
    public ProductTime getProductTime(final long now) {
        return requestGenerator.getProductTimeFor(now, this);
    }

    @CheckForNull
    public Long getLatestRunTime() {
        return latestRunTime;
    }
}
