/*
 * Tracks, per tile and request time, whether features were loaded and what they were, and answers
 * which of them belong on screen now. setCurrentRequest and setScreenBounds both rebuild the set
 * of current keys, the cross product of screen tiles and request times. The load checks, the on*
 * results and getCurrentFeatures all read that set. Buckets are created when a result arrives and
 * live in the cache manager until it evicts or trims them, while the pool holds the features
 * buckets still reference.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Keeps one {@link FeatureTimeBucket} per tile and request time in an LRU cache. The current
 * request covers the tiles of the screen at the tile zoom for each of its request times; the
 * on* methods report whether a result belongs to it. A negative tile zoom hides the features.
 */
class TiledFeatureLoadingBucket implements FeatureLoadingBucket {

    private final FeatureValidator featureValidator;
    private final FeaturePool featurePool;
    private final TileLruCacheManager<FeatureTimeBucket> cacheManager;
    /**
     * Kept so that a change of screen bounds can rebuild the current keys without a new request.
     */
    private final Collection<RequestTime> currentRequestTimes = new ArrayList<>();
    /**
     * A hash set, so the contains checks in the on* methods stay quick as the number of tiles
     * grows.
     */
    private final Collection<TileTimeKey> currentTiles = new HashSet<>();
    /**
     * The times and ranges whose buckets survive a trim of times no longer shown.
     */
    protected final Collection<Long> survivorTimes = new LinkedHashSet<>();
    protected final Collection<TimeRange> survivorTimeRanges = new LinkedHashSet<>();
    @Nullable
    private ScreenBounds screenBounds;
    /**
     * Starts negative, so before the first screen bounds no load is needed and isLoaded reports
     * true.
     */
    private int tileZoom = -1;
    private long currentTime;

    TiledFeatureLoadingBucket(FeatureValidator featureValidator, FeaturePool featurePool,
                              TileLruCacheManager<FeatureTimeBucket> cacheManager) {
        this.featureValidator = Preconditions.checkNotNull(featureValidator, "featureValidator cannot be null");
        this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
        this.cacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager cannot be null");
    }

    @Override
    public void updateCacheTimesAndRanges(Collection<Long> times, Collection<TimeRange> ranges) {
        cacheManager.setSurvivorTimes(times);
        cacheManager.setSurvivorTimeRanges(ranges);
    }

    /**
     * Keeps only the buckets of the current request times.
     */
    @Override
    public void trimCache() {
        // Request times without a range become survivor times and ranged ones become survivor
        // ranges; the cache then drops the buckets of any other time.
        updateCacheTimesAndRanges(getTimesFromRequestTimes(currentRequestTimes),
                getTimeRangesFromRequestTimes(currentRequestTimes));
        cacheManager.trimCacheWithPolicy(CleanupPolicy.REMOVE_NON_VISIBLE_TIMES);
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
        cacheManager.trimCacheWithPolicy(cleanupPolicy);
    }

    @Override
    public void setCurrentRequest(long currentTime, Collection<RequestTime> requestTimes) {
        this.currentTime = currentTime;
        currentRequestTimes.clear();
        currentRequestTimes.addAll(requestTimes);
        // The keys are rebuilt against the stored screen bounds, and they stay empty until bounds
        // are known.
        setRequiredTiles(currentTiles, currentRequestTimes);
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public boolean isLoadNeeded(RequestTime requestTime, Tile tile) {
        if (tileZoom < 0) {
            return false;
        }
        FeatureTimeBucket bucket = cacheManager.get(new TileTimeKey(tile, requestTime));
        // A missing bucket, or one still NOT_LOADED (including a failed one reopened by retry),
        // needs loading; a bucket with data, no data or an error does not.
        return bucket == null || !bucket.isLoadComplete();
    }

    @Override
    public boolean onComplete(Iterable<Feature> features, RequestTime requestTime, Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, requestTime);
        // The result is stored even if its tile has left the screen, so returning to that tile
        // needs no new load. The return value says only whether the key belongs to the current
        // request.
        getOrCreateBucket(key).onComplete(features);
        return currentTiles.contains(key);
    }

    @Override
    public boolean onNoData(RequestTime requestTime, Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, requestTime);
        getOrCreateBucket(key).onNoData();
        return currentTiles.contains(key);
    }

    @Override
    public boolean onError(RequestTime requestTime, Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, requestTime);
        // An error after a successful load leaves the bucket loaded with its features.
        getOrCreateBucket(key).onError();
        return currentTiles.contains(key);
    }

    /**
     * Features loaded for a time range are kept only if the validator accepts them at the current
     * time.
     */
    @Override
    public Collection<Feature> getCurrentFeatures() {
        // A set, so a feature held by several tiles or times is returned once, in the order it was
        // first seen.
        Collection<Feature> features = new LinkedHashSet<>();
        if (tileZoom < 0) {
            return features;
        }
        for (TileTimeKey key : currentTiles) {
            FeatureTimeBucket bucket = cacheManager.get(key);
            if (bucket == null) {
                continue;
            }
            // Only range buckets are filtered; features of a single time are added without asking
            // the validator.
            boolean ranged = key.getTime().getTimeRange() != null;
            for (Feature feature : bucket.getFeatures()) {
                if (!ranged || featureValidator.isValid(feature, currentTime)) {
                    features.add(feature);
                }
            }
        }
        return features;
    }

    @Override
    public Collection<Feature> getAllFeatures() {
        return featurePool.getFeatures();
    }

    @Override
    public boolean isLoaded() {
        return isAllTilesLoaded(currentTiles);
    }

    @Override
    public boolean setScreenBounds(ScreenBounds screenBounds, int tileZoom) {
        // Computed before the fields change. On the first call the old bounds are null, so equals
        // returns false and the call counts as a change.
        boolean changed = tileZoom != this.tileZoom || !screenBounds.equals(this.screenBounds);
        this.screenBounds = screenBounds;
        this.tileZoom = tileZoom;
        // The cache manager gets the bounds and level on every call, even when nothing changed.
        cacheManager.setBounds(screenBounds.getBounds());
        cacheManager.setLod(tileZoom);
        if (changed) {
            onTileBoundsChanged();
        }
        return changed;
    }

    @Override
    public void retryCachedTiles() {
        // Works on a snapshot, so the cache may change during the loop; retry reopens only failed
        // buckets.
        for (Map.Entry<TileTimeKey, FeatureTimeBucket> entry : cacheManager.getCacheSnapshot().entrySet()) {
            entry.getValue().retry();
        }
    }

    protected void onTileBoundsChanged() {
        setRequiredTiles(currentTiles, currentRequestTimes);
    }

    /**
     * Replaces the keys with those of every screen tile at the tile zoom for every time; none
     * while the bounds are unknown or the zoom is negative.
     */
    protected void setRequiredTiles(Collection<TileTimeKey> keys, Collection<RequestTime> requestTimes) {
        keys.clear();
        ScreenBounds bounds = screenBounds;
        if (bounds == null || tileZoom < 0) {
            return;
        }
        // For 4 screen tiles and 2 request times, this adds 8 keys.
        for (Tile tile : Tile.tilesInBounds(bounds.getBounds(), tileZoom)) {
            for (RequestTime requestTime : requestTimes) {
                keys.add(new TileTimeKey(tile, requestTime));
            }
        }
    }

    protected boolean isAllTilesLoaded(Collection<TileTimeKey> keys) {
        if (tileZoom < 0) {
            return true;
        }
        for (TileTimeKey key : keys) {
            FeatureTimeBucket bucket = cacheManager.get(key);
            if (bucket == null || !bucket.isLoadComplete()) {
                return false;
            }
        }
        return true;
    }

    protected Collection<Long> getTimesFromRequestTimes(Collection<RequestTime> requestTimes) {
        Collection<Long> times = new ArrayList<>(requestTimes.size());
        for (RequestTime requestTime : requestTimes) {
            if (requestTime.getTimeRange() == null) {
                times.add(requestTime.getTime());
            }
        }
        return times;
    }

    protected Collection<TimeRange> getTimeRangesFromRequestTimes(Collection<RequestTime> requestTimes) {
        Collection<TimeRange> ranges = new ArrayList<>(requestTimes.size());
        for (RequestTime requestTime : requestTimes) {
            if (requestTime.getTimeRange() != null) {
                ranges.add(requestTime.getTimeRange());
            }
        }
        return ranges;
    }

    private FeatureTimeBucket getOrCreateBucket(TileTimeKey key) {
        FeatureTimeBucket bucket = cacheManager.get(key);
        if (bucket == null) {
            bucket = new FeatureTimeBucket(featurePool);
            // Stored in the cache at once, so later lookups for the same key find this bucket.
            cacheManager.put(key, bucket);
        }
        return bucket;
    }
}
