/*
 * Tracks feature loads by request time alone, holding one FeatureTimeBucket per current request
 * time. setCurrentRequest swaps in a new map, reusing buckets for repeated times and retrying
 * each, and load results go to the matching bucket or are refused for unknown times. A visibility
 * flag set from the tile zoom gates everything: while it is off, no loads are requested, no
 * features are returned and loading counts as done. Current features merge all buckets, keeping
 * features of time-ranged requests only when the validator accepts them at the current time.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class NonTiledFeatureLoadingBucket implements FeatureLoadingBucket {
    /**
     * setCurrentRequest, isLoadNeeded and setScreenBounds synchronize on this map.
     */
    @SuppressWarnings("TypeMayBeWeakened")
    private final Map<RequestTime, FeatureTimeBucket> currentRequests = new HashMap<>();
    private final FeatureValidator featureValidator;
    private final FeaturePool featurePool;
    /**
     * Set by setCurrentRequest and used to validate features of time-ranged requests.
     */
    private long currentTime;
    /**
     * False until setScreenBounds receives a tile zoom of zero or more.
     */
    private boolean featuresVisible;

    NonTiledFeatureLoadingBucket(final FeatureValidator featureValidator,
                                 final FeaturePool featurePool) {
        this.featureValidator = Preconditions.checkNotNull(featureValidator, "featureValidator cannot be null");
        this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
    }

    @Override
    public void updateCacheTimesAndRanges(Collection<Long> times, Collection<TimeRange> ranges) {

    }

    @Override
    public void trimCache() {
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {

    }

    @Override
    public void setCurrentRequest(final long currentTime, final Collection<RequestTime> requestTimes) {
        this.currentTime = currentTime;
        // The new map is built outside the lock and swapped in under it, so isLoadNeeded never
        // sees it half filled. Example: current times {A, B}, new [B, C]: B's bucket is reused, C
        // gets a new one, A's is dropped.
        final Map<RequestTime, FeatureTimeBucket> newRequestTimes = new HashMap<>(requestTimes.size());
        for (final RequestTime requestTime : requestTimes) {
            FeatureTimeBucket featureTimeBucket = this.currentRequests.get(requestTime);
            if (featureTimeBucket == null) {
                featureTimeBucket = new FeatureTimeBucket(this.featurePool);
            }
            featureTimeBucket.retry();
            newRequestTimes.put(requestTime, featureTimeBucket);
        }
        //now do the switcheroo
        synchronized (this.currentRequests) {
            this.currentRequests.clear();
            this.currentRequests.putAll(newRequestTimes);
        }
    }

    @Override
    public long getCurrentTime() {
        return this.currentTime;
    }

    @Override
    public boolean isLoadNeeded(final RequestTime requestTime, final Tile tile) {
        synchronized (this.currentRequests) {
            final FeatureTimeBucket featureTimeBucket = this.currentRequests.get(requestTime);
            // A load is needed only for a current request time whose bucket has not finished, and
            // only while features are visible.
            return featureTimeBucket != null && !featureTimeBucket.isLoadComplete() && this.featuresVisible;
        }
    }

    @Override
    public boolean onComplete(final Iterable<Feature> features, final RequestTime requestTime, final Tile tile) {
        // Returns false for a request time no longer current, e.g. one replaced by a later
        // setCurrentRequest.
        final FeatureTimeBucket featureTimeBucket = this.currentRequests.get(requestTime);
        if (featureTimeBucket != null) {
            featureTimeBucket.onComplete(features);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNoData(final RequestTime requestTime, final Tile tile) {
        final FeatureTimeBucket featureTimeBucket = this.currentRequests.get(requestTime);
        if (featureTimeBucket != null) {
            featureTimeBucket.onNoData();
            return true;
        }
        return false;
    }

    @Override
    public boolean onError(final RequestTime requestTime, final Tile tile) {
        final FeatureTimeBucket featureTimeBucket = this.currentRequests.get(requestTime);
        if (featureTimeBucket != null) {
            featureTimeBucket.onError();
            return true;
        }
        return false;
    }

    @Override
    public Collection<Feature> getCurrentFeatures() {
        if (!this.featuresVisible) {
            return Collections.emptyList();
        }
        // A set, so a feature found in several buckets is returned once.
        final Collection<Feature> features = new HashSet<>();
        for (Map.Entry<RequestTime, FeatureTimeBucket> entry : this.currentRequests.entrySet()) {
            final FeatureTimeBucket featureTimeBucket = entry.getValue();
            final RequestTime requestTime = entry.getKey();
            // Requests without a time range contribute all their features with no validation.
            if (requestTime.getTimeRange() == null) {
                features.addAll(featureTimeBucket.getFeatures());
            } else {
                for (Feature feature : featureTimeBucket.getFeatures()) {
                    if (this.featureValidator.isValid(feature, this.currentTime)) {
                        features.add(feature);
                    }
                }
            }
        }
        return features;
    }

    @Override
    public Collection<Feature> getAllFeatures() {
        // Read from the shared pool, not from the current buckets.
        return this.featurePool.getFeatures();
    }

    @Override
    public boolean isLoaded() {
        if (!this.featuresVisible) {
            // Hidden features count as fully loaded, so nothing waits on them.
            return true;
        }
        for (FeatureTimeBucket featureTimeBucket : this.currentRequests.values()) {
            if (!featureTimeBucket.isLoadComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean setScreenBounds(final ScreenBounds screenBounds, final int tileZoom) {
        boolean oldFeaturesVisible = this.featuresVisible;
        synchronized (this.currentRequests) {
            // A negative tile zoom hides features; the result is true only when visibility flips,
            // e.g. hidden then tileZoom 3 returns true, and then tileZoom 5 returns false.
            this.featuresVisible = tileZoom >= 0;
        }
        return oldFeaturesVisible != this.featuresVisible;
    }

    @Override
    public void retryCachedTiles() {
        // Retries every bucket for the current request times.
        for (FeatureTimeBucket featureTimeBucket : this.currentRequests.values()) {
            featureTimeBucket.retry();
        }
    }
}
