package com.weather.pangea.layer.tile.cache;

import android.util.LruCache;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LRU Cache that notifies listeners when an entry is removed.
 * Observe entry removal with {@link OnCacheEntryRemovedListener}
 */

public class TileEvictingLruCache<ValueT>  extends LruCache<TileTimeKey, ValueT>{

    /**
     * A copy-on-write list lets entryRemoved walk the listeners while a listener is added or
     * removed, without a ConcurrentModificationException.
     */
    private final Collection<OnCacheEntryRemovedListener<ValueT>> listeners = new CopyOnWriteArrayList<>();

    public TileEvictingLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * @param listener the listener to add
     */
    void addListener(OnCacheEntryRemovedListener<ValueT> listener) {
        this.listeners.add(listener);
    }

    /**
     * @param listener the listener to remove
     */
    void removeListener(OnCacheEntryRemovedListener<ValueT> listener) {
        this.listeners.remove(listener);
    }

    @Override
    protected void entryRemoved(boolean evicted, TileTimeKey key, ValueT oldValue, ValueT newValue) {
        // LruCache calls this for evictions, removals and puts that replace a value. newValue is
        // non-null only when a put replaced the entry.
        super.entryRemoved(evicted, key, oldValue, newValue);

        // Notify all listeners
        for (OnCacheEntryRemovedListener<ValueT> listener : this.listeners) {
            listener.entryRemoved(evicted, key, oldValue, newValue);
        }
    }

    void removeNotInBounds(LatLngBounds bounds) {
        // Iterate over a snapshot of the cache to avoid ConcurrentModificationExceptions if the cache is changed
        for (TileTimeKey key :  snapshot().keySet()) {
            // Tiles that are partly inside the bounds are kept.
            if (!bounds.intersects(key.getTile().getBounds())) {
                remove(key);
            }
        }
    }

    /**
     *
     * @param validTimes the valid times to keep
     * @param  timeRanges the time ranges to keep
     * @return the valid time set which tiles deleted from
     */
    Collection<Long> removeTilesNotInTimesOrTimeRanges(Collection<Long> validTimes, Collection<TimeRange> timeRanges) {
        // Iterate over a snapshot of the cache to avoid ConcurrentModificationExceptions if the cache is changed
        Map<TileTimeKey, ValueT> snapshot =  snapshot();
        Collection<Long> removedTimes = new HashSet<>();
        for (TileTimeKey key : snapshot.keySet()) {
            TimeRange timeRange = key.getTime().getTimeRange();

            if (timeRange != null) {
                // A ranged key survives only if an equal TimeRange is listed. Overlapping a listed
                // range is not enough.
                if (!timeRanges.contains(timeRange)) {
                    remove(key);
                }
            } else if (!validTimes.contains(key.getTime().getTime())) {
                remove(key);
                // Only point times are reported. Keys with a time range are removed but are not
                // added to the returned set.
                removedTimes.add(key.getTime().getTime());
            }
        }
        return removedTimes;
    }

    void removeNotInLod(int lod) {
        // Iterate over a snapshot of the cache to avoid ConcurrentModificationExceptions if the cache is changed
        for (TileTimeKey key :  snapshot().keySet()) {
            if (lod != key.getTile().getZoom()) {
                remove(key);
            }
        }
    }

    void trimTilesNotInRequestTimes(Collection<RequestTime> requestTimes) {
        // Iterate over a snapshot of the cache to avoid ConcurrentModificationExceptions if the cache is changed
        for (TileTimeKey key :  snapshot().keySet()) {
            // Matching uses RequestTime equality, so the same valid time with a different run time
            // is removed.
            if (!requestTimes.contains(key.getTime())) {
                remove(key);
            }
        }
    }
}
