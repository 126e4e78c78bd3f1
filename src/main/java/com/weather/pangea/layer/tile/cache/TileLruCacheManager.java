package com.weather.pangea.layer.tile.cache;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Manages a TileEvictingLruCache and trims it according to cleanup policies.
 */

public class TileLruCacheManager<ValueT> {

    private static final int INVALID_LOD = -1;
    /**
     * Stays null until setBounds is called. REMOVE_OFFSCREEN does nothing while it is null.
     */
    private volatile LatLngBounds bounds;
    /**
     * -1 means no level of detail has been set. In that state REMOVE_NON_CURRENT_LOD clears the
     * whole cache.
     */
    private volatile int lod = INVALID_LOD;
    private volatile Collection<TimeRange> survivorTimeRanges = Collections.emptyList();
    private volatile Collection<Long> survivorTimes = Collections.emptyList();

    private final TileEvictingLruCache<ValueT> cache;

    public TileLruCacheManager(TileEvictingLruCache<ValueT> cache) {
        this.cache = Preconditions.checkNotNull(cache, "cacheManager cannot be null");
    }

    /**
     * Adds a cache entry removed listener
     * @param listener the listener to add
     */
    public void addCacheListener(OnCacheEntryRemovedListener<ValueT> listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null");
        this.cache.addListener(listener);
    }

    /**
     * Removes a cache entry removed listener
     * @param listener the listener to remove
     */
    public void removeCacheListener(OnCacheEntryRemovedListener<ValueT> listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null");
        this.cache.removeListener(listener);
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public void setLod(int lod) {
        this.lod = lod;
    }

    /**
     * @return a copy of the current cache state
     */
    public Map<TileTimeKey, ValueT> getCacheSnapshot() {
        // A fresh map is returned, so the caller may modify it without touching the cache.
        return new HashMap<>(this.cache.snapshot());
    }

    @CheckForNull
    public ValueT get(TileTimeKey tileTimeKey) {
        return cache.get(tileTimeKey);
    }

    public void put(TileTimeKey tileTimeKey, ValueT tile) {
        cache.put(tileTimeKey, tile);
    }

    public void remove(TileTimeKey key) {
        cache.remove(key);
    }

    /**
     * Trim tiles not in requestTimes(valid time * run Time combination)
     * @param requestTimes the request times to keep
     */
    public void trimTilesNotInRequestTimes(Collection<RequestTime> requestTimes){
        cache.trimTilesNotInRequestTimes(requestTimes);
    }

    /**
     * @param validTimes to keep in the cache
     * @return the valid time set that tiles are deleted from
     */
    public Collection<Long> trimTilesNotInTime(Collection<Long> validTimes) {
        // No time ranges are passed, so every tile keyed by a time range is removed too. Only
        // point valid times appear in the result.
        return cache.removeTilesNotInTimesOrTimeRanges(validTimes, Collections.<TimeRange>emptyList());
    }

    public void trimCacheWithPolicy(CleanupPolicy policy) {
        // Do the cache trimming based upon the policy
        switch (policy) {
            case REMOVE_OFFSCREEN:
                removeOffscreen();
                break;
            case REMOVE_NON_VISIBLE_TIMES:
                removeNotVisibleTimes();
                break;
            case REMOVE_ALL:
                this.cache.evictAll();
                break;
            case REMOVE_NON_CURRENT_LOD:
                removeNotInLod();
                break;
            // Any other policy leaves the cache unchanged.
            default:
                break;
        }
    }

    public void setSurvivorTimeRanges(Collection<TimeRange> timeRanges) {
        // The list is copied so later changes to the caller's collection do not alter the
        // survivors. The volatile write swaps in the whole list at once.
        this.survivorTimeRanges = Collections.unmodifiableList(new ArrayList<>(timeRanges));
    }

    public void setSurvivorTimes(Collection<Long> times) {
        this.survivorTimes = Collections.unmodifiableList(new ArrayList<>(times));
    }

    private void removeOffscreen() {
        // Each volatile field is read once into a local, so the check and the use see the same
        // value if a setter runs concurrently.
        LatLngBounds localBounds = this.bounds;
        if (localBounds != null) {
            this.cache.removeNotInBounds(localBounds);
        }
    }

    private void removeNotInLod() {
        int localLod = this.lod;
        if (INVALID_LOD == localLod) {
            // Remove every tile currently in the cache
            this.cache.evictAll();
        } else {
            // Remove cached tiles at any other level of detail
            this.cache.removeNotInLod(localLod);
        }
    }

    private void removeNotVisibleTimes() {
        Collection<Long> localSurvivorTimes = this.survivorTimes;
        Collection<TimeRange> localSurvivorTimeRanges = this.survivorTimeRanges;
        // With no survivors of either kind, every entry would be removed anyway, so evictAll
        // clears them in one call.
        if (localSurvivorTimes.isEmpty() && localSurvivorTimeRanges.isEmpty()) {
            this.cache.evictAll();
        } else {
            // Remove cached tiles whose time is not among the survivors
            cache.removeTilesNotInTimesOrTimeRanges(localSurvivorTimes, localSurvivorTimeRanges);
        }
    }
}
