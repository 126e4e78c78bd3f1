package com.weather.pangea.layer.tile;

import com.weather.pangea.render.tile.DataTile;

import java.util.HashSet;
import java.util.Set;

/**
 * The tiles of one level of detail that must be complete before that level is shown. A tile is
 * complete when it is loaded or when its loading ended another way, e.g. in a failure.
 */
class LoadingBucket {

    private final Set<DataTile> tiles = new HashSet<>();
    private final Set<DataTile> completedTiles = new HashSet<>();

    void addTile(DataTile tile) {
        tiles.add(tile);
    }

    void removeTile(DataTile tile) {
        tiles.remove(tile);
        completedTiles.remove(tile);
    }

    /**
     * Marks a tile of the bucket complete; a tile not in the bucket is ignored.
     */
    void onTileComplete(DataTile tile) {
        if (tiles.contains(tile)) {
            completedTiles.add(tile);
        }
    }

    boolean isEverythingLoaded() {
        for (DataTile tile : tiles) {
            if (!completedTiles.contains(tile) && !tile.isLoaded()) {
                return false;
            }
        }
        return true;
    }
}
