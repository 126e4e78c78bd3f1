/*
 * Combines up to two ProductTimesManager instances, one built from observed product settings and
 * one from future product settings, into a single source of valid times. Either manager may be
 * absent, and each accessor then falls back to an empty list, -1 or null. updateValidTimes takes a
 * reference time from the current state, refreshes the observed manager, then refreshes the future
 * manager while telling it whether observed times exist, and returns the observed times followed
 * by the future times. Queries such as canTimeRepresent and getTargetLevelOfDetail ask the
 * observed manager first and fall back to the future one.
 */
package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Class for managing valid times for both observed and future products.
 */
class CombinedTimesManager {

    /**
     * Null when no observed settings were given; every use checks for null first.
     */
    @Nullable
    private final ProductTimesManager observedTimesManager;
    @Nullable
    private final ProductTimesManager futureTimesManager;

    /**
     * Each settings argument may be null on its own; with both null the manager reports no times,
     * no run time and a level of detail of -1.
     */
    CombinedTimesManager(@Nullable ProductSettings observedSettings, @Nullable ProductSettings futureSettings) {
        this.observedTimesManager =
                observedSettings == null ? null : new ProductTimesManager(observedSettings);
        this.futureTimesManager =
                futureSettings == null ? null : new ProductTimesManager(futureSettings);
    }

    /**
     * @return a list containing the available future valid times. Does not include run times.
     */
    List<Long> getFutureValidTimes() {
        // Only point times survive the conversion; entries that carry a time range are dropped.
        return ProductTimeUtils.convertProductTimesToValidTimes(getFutureTimes());
    }

    private List<ProductTime> getFutureTimes() {
        if (this.futureTimesManager == null) {
            return Collections.emptyList();
        } else {
            return this.futureTimesManager.getTimes();
        }
    }

    /**
     * @return a list containing the available observed valid times. Does not include run times.
     */
    List<Long> getObservedValidTimes() {
        return ProductTimeUtils.convertProductTimesToValidTimes(getObservedTimes());
    }

    private List<ProductTime> getObservedTimes() {
        if (this.observedTimesManager == null) {
            return Collections.emptyList();
        } else {
            return this.observedTimesManager.getTimes();
        }
    }

    /**
     * The observed manager decides when both exist; -1 means neither manager exists.
     */
    int getTargetLevelOfDetail(TileDownloadCalculator tileDownloadCalculator, ScreenBounds screenBounds) {
        if (this.observedTimesManager != null) {
            return this.observedTimesManager.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
        } else if (this.futureTimesManager != null) {
            return this.futureTimesManager.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
        }
        return -1;
    }

    @CheckForNull
    Long determineLatestRunTime() {
        // Only the future manager supplies a run time, so this is null whenever there is no future
        // manager.
        return this.futureTimesManager == null ? null : this.futureTimesManager.getRunTime();
    }

    boolean isUpdated(ProductKey productKey, ProductInfo productInfo) {
        // Returns as soon as one manager reports a change, so the future manager is only asked
        // when the observed one reports none.
        if (this.observedTimesManager != null && this.observedTimesManager.updateProductInfo(productKey, productInfo)) {
            return true;
        }
        if (this.futureTimesManager != null && this.futureTimesManager.updateProductInfo(productKey, productInfo)) {
            return true;
        }

        return false;
    }

    boolean canTimeRepresent(long validTime, long runTime) {
        // A time at or before the latest observed time goes to the observed manager; later times,
        // or any time without an observed manager, go to the future one. With a latest observed
        // time of 1000, a validTime of 1000 is checked by observed and 1001 by future.
        if (this.observedTimesManager != null && validTime <= this.observedTimesManager.getLatestValidTime()) {
            return this.observedTimesManager.canTimeRepresent(validTime, runTime);
        } else if (this.futureTimesManager != null) {
            return this.futureTimesManager.canTimeRepresent(validTime, runTime);
        }
        return false;
    }

    List<ProductTime> updateValidTimes() {
        // Read before either manager is updated, so both updates use the same reference time.
        Long latestObserved = getCurrentTime();
        updateProductTimes(this.observedTimesManager, latestObserved, false);

        // Read after the observed update so the future manager learns whether the refreshed
        // observed list is non-empty.
        List<ProductTime> observedTimes = getObservedTimes();
        updateProductTimes(this.futureTimesManager, latestObserved, !observedTimes.isEmpty());

        List<ProductTime> futureTimes = getFutureTimes();
        // Sized for both lists; observed times come first, then future times.
        List<ProductTime> combinedAllTimes = new ArrayList<>(observedTimes.size() + futureTimes.size());

        combinedAllTimes.addAll(observedTimes);
        combinedAllTimes.addAll(futureTimes);

        return combinedAllTimes;
    }

    /**
     * Returns null only when neither manager has any valid times.
     */
    @CheckForNull
    private Long getCurrentTime() {

        if (this.observedTimesManager != null) {
            List<Long> allValidTimes = this.observedTimesManager.getAllValidTimes();

            if (!allValidTimes.isEmpty()) {
                // Return the latest time as the values are sorted in ascending order by validTime
                return allValidTimes.get(allValidTimes.size() - 1);
            }
        }

        if (this.futureTimesManager != null) {
            List<Long> allValidTimes = this.futureTimesManager.getAllValidTimes();

            if (!allValidTimes.isEmpty()) {
                // Return the earliest time as the values are sorted in ascending order by validTime
                return allValidTimes.get(0);
            }
        }

        return null;
    }

    private void updateProductTimes(@Nullable ProductTimesManager productTimesManager, @Nullable Long currentTime, boolean hasOtherTimes) {
        if (productTimesManager == null) {
            return;
        }

        // With no reference time the manager is switched to time ranges instead of being filtered
        // around a time.
        if (currentTime == null)
            productTimesManager.updateProductTimeToTimeRanges();
        else
            productTimesManager.filterTimes(currentTime, hasOtherTimes);

    }
}
