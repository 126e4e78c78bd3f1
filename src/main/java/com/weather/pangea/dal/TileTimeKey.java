/*
 * Pairs a tile with a RequestTime as an immutable value whose equality and hash cover both. Two
 * keys match only when both parts are equal.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * Identifies a tile's data at one request time, as the key of tile caches.
 */
public class TileTimeKey {

    private final Tile tile;
    private final RequestTime time;

    /**
     * A key for the valid time with no run time.
     */
    public TileTimeKey(Tile tile, long time) {
        // Delegates to the other constructor with a RequestTime whose second argument is null.
        this(tile, new RequestTime(time, null));
    }

    public TileTimeKey(Tile tile, RequestTime time) {
        this.tile = Preconditions.checkNotNull(tile, "tile cannot be null");
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
    }

    public Tile getTile() {
        return tile;
    }

    public RequestTime getTime() {
        return time;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TileTimeKey that = (TileTimeKey) o;
        // Both the tile and the time must be equal. A key for the same tile at another time is a
        // separate entry.
        return tile.equals(that.tile) && time.equals(that.time);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal keys hash alike.
        return 31 * tile.hashCode() + time.hashCode();
    }

    @Override
    public String toString() {
        return "TileTimeKey{tile=" + tile + ", time=" + time + '}';
    }
}
