package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.render.tile.DataTile;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds placeholders in the tile cache: for each tile of an area, the nearest lower-detail tile
 * of the same time that covers it and is loaded with data, to be drawn until the tile itself
 * arrives.
 */
class TileFinder {

    private final TileLruCacheManager<DataTile> cacheManager;

    TileFinder(TileLruCacheManager<DataTile> cacheManager) {
        this.cacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager cannot be null");
    }

    /**
     * @return the placeholder of each tile of the bounds at the level that has one
     */
    Map<Tile, DataTile> findPlaceholders(LatLngBounds bounds, int lod, long time) {
        Map<Tile, DataTile> placeholders = new HashMap<>();
        if (lod <= 0) {
            return placeholders;
        }
        Map<TileTimeKey, DataTile> snapshot = cacheManager.getCacheSnapshot();
        for (Tile tile : Tile.tilesInBounds(bounds, lod)) {
            int x = tile.getX();
            int y = tile.getY();
            for (int parentLod = lod - 1; parentLod >= 0; parentLod--) {
                x /= 2;
                y /= 2;
                DataTile parent = snapshot.get(new TileTimeKey(Tile.fromCoordinates(x, y, parentLod), time));
                if (parent != null && parent.isLoaded() && !parent.isDataEmpty()) {
                    placeholders.put(tile, parent);
                    break;
                }
            }
        }
        return placeholders;
    }
}
