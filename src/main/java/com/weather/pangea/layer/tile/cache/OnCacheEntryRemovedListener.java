package com.weather.pangea.layer.tile.cache;

import com.weather.pangea.dal.TileTimeKey;

import javax.annotation.Nullable;

/**
 * Listener to be notified when a cache entry is removed.
 *
 */
public interface OnCacheEntryRemovedListener<ValueT> {
    /**
     * Notifies the listener when a cache entry is removed
     */
    void entryRemoved(boolean evicted, TileTimeKey key, ValueT oldValue, @Nullable ValueT newValue);
}
