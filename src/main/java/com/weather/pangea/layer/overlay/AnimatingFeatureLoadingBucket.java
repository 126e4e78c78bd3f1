/*
 * Loading bucket for animated feature layers that tracks, beyond the parent's state, the tile/time
 * keys needed for the frames being loaded. setLoadingRequest replaces the requested times and
 * recomputes those keys, and tile bounds changes recompute them again. A load result is reported
 * as relevant when the parent says so or when its tile/time key is in this loading set.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * A feature bucket for animations
 */
class AnimatingFeatureLoadingBucket extends TiledFeatureLoadingBucket {

    private final Collection<RequestTime> loadingTimes = new ArrayList<>();
    private final Collection<TileTimeKey> loadingTiles = new HashSet<>();

    AnimatingFeatureLoadingBucket(FeatureValidator validator, FeaturePool pool, TileLruCacheManager<FeatureTimeBucket> cacheManager) {
        super(validator, pool, cacheManager);
    }

    void setLoadingRequest(Collection<RequestTime> requests) {
        loadingTimes.clear();
        loadingTimes.addAll(requests);
        // loadingTimes is replaced rather than appended, so only the latest request's times feed
        // setRequiredTiles.
        setRequiredTiles(loadingTiles, loadingTimes);

        // Survivor times and ranges are only ever added to here, so times from earlier requests
        // stay in the cache's retained set.
        survivorTimes.addAll(getTimesFromRequestTimes(requests));
        survivorTimeRanges.addAll(getTimeRangesFromRequestTimes(requests));

        updateCacheTimesAndRanges(survivorTimes, survivorTimeRanges);
        retryCachedTiles();
    }

    @Override
    public boolean isLoaded() {
        // Loaded state depends only on the current loading set, not on every tile the parent
        // tracks.
        return isAllTilesLoaded(loadingTiles);
    }

    @Override
    public boolean onComplete(Iterable<Feature> features, RequestTime requestTime, Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, requestTime);
        return super.onComplete(features, requestTime, tile) || loadingTiles.contains(key);
    }

    @Override
    public boolean onNoData(RequestTime requestTime, Tile tile) {
        super.onNoData(requestTime, tile);
        return loadingTiles.contains(new TileTimeKey(tile, requestTime));
    }

    @Override
    public boolean onError(RequestTime requestTime, Tile tile) {
        super.onError(requestTime, tile);
        return loadingTiles.contains(new TileTimeKey(tile, requestTime));
    }

    @Override
    protected void onTileBoundsChanged() {
        super.onTileBoundsChanged();
        setRequiredTiles(loadingTiles, loadingTimes);
    }

    @Override
    public void trimCache() {
        // The cache is not trimmed for this bucket.
    }
}
