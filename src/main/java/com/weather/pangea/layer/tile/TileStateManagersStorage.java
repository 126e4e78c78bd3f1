package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Class representing managers of tile loading state for specific times.
 */
class TileStateManagersStorage {
    /**
     * One manager per time; a time maps to at most one manager.
     */
    private final Map<Long, TileStateManager> storage = new HashMap<>();

    @CheckForNull
    TileStateManager getManager(long time) {
        return storage.get(time);
    }

    /**
     * Creates instance of tile manager for specific time.
     * Does not update screen bounds
     */
    private TileStateManager createManager(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> tileMapTileLruCacheManager, ProductInfo productInfo, ScreenBounds screenBounds, long time, boolean includePlaceholders) {
        TileStateManager manager = TileStateManager.create(renderer, calculator, tileMapTileLruCacheManager, productInfo, screenBounds, time, includePlaceholders);
        // Only reached after getManager found nothing, so no existing manager is replaced.
        this.storage.put(time, manager);
        return manager;
    }

    /**
     * Returns managers whose time is not in keysToRemove, in a new list, so storage can change
     * while the result is iterated.
     */
    Collection<TileStateManager> getNotInDisplayTimeManagers(Collection<Long> keysToRemove) {
        Collection<TileStateManager> result = new ArrayList<>();
        for (Map.Entry<Long, TileStateManager> entry : storage.entrySet()) {
            if (!keysToRemove.contains(entry.getKey())) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    Collection<TileStateManager> getAllTileManagers() {
        // A live read-only view: it reflects later additions, but nothing can be removed through
        // it.
        return Collections.unmodifiableCollection(storage.values());
    }

    /**
     * Returns instance of TileStateManager or creates one if it is not found.
     * Screen bounds are only updated for a newly created instance.
     *
     * @param productInfo used to initialize state manager
     * @param screenBounds used to initialize state manager
     * @param requestedTime time for which state manager should be initialized
     * @return instance or null in case instance does not exist and productInfo or screenBounds are null
     */
    @CheckForNull
    TileStateManager getOrCrateWithUpdatedBounds(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> tileMapTileLruCacheManager, @Nullable ProductInfo productInfo, @Nullable ScreenBounds screenBounds, long requestedTime, boolean includePlaceholders, boolean updateBucketsWithTilesFromCache) {
        TileStateManager manager = this.getManager(requestedTime);
        if (manager == null && productInfo != null && screenBounds != null) {
            // Placeholders count toward loaded only when both flags are set.
            manager = createManager(renderer, calculator, tileMapTileLruCacheManager, productInfo, screenBounds, requestedTime, includePlaceholders && updateBucketsWithTilesFromCache);
            // Existing managers are returned as they are; only a new one gets this bounds update.
            manager.updateScreenBounds(screenBounds, updateBucketsWithTilesFromCache);
        }
        return manager;
    }

}
