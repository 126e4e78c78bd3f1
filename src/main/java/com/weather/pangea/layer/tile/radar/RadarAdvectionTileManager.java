/*
 * Sends each download check and each piece of arriving tile data by type: radar requests and data
 * go to the base manager, while motion data is gathered per tile and request time in a separate
 * cache of motion tiles. A motion tile is created on the first data for its key, filled as its
 * parts arrive, and handed to the renderer when it reports itself loaded. Destroying the manager
 * first runs the base cleanup and then empties the motion cache.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.cache.OnCacheEntryRemovedListener;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import java.util.Collections;

import javax.annotation.Nullable;

/**
 * The advection layer's tile manager: radar data is handled as by {@link TileManager}, while the
 * motion data (combined into the motion type) goes into motion tiles, kept in their own smaller
 * cache and added to the renderer as soon as they are loaded.
 */
@Deprecated
class RadarAdvectionTileManager extends TileManager {

    private final RadarAdvectionRenderer advectionRenderer;
    /**
     * Keyed by tile and request time, the same key built in isDownloadNeeded and onTileData.
     */
    private final TileLruCacheManager<DataTile> motionCache;

    RadarAdvectionTileManager(RadarAdvectionRenderer renderer, TileDownloadCalculator radarCalculator,
                              TileDownloadCalculator motionCalculator, ProductTypeGroup primaryProductGroup,
                              int cacheSize, int motionCacheSize, boolean displayPlaceholders,
                              boolean loadedIncludesPlaceholders) {
        super(renderer, radarCalculator, primaryProductGroup, cacheSize, displayPlaceholders, loadedIncludesPlaceholders);
        this.advectionRenderer = renderer;
        // The size is raised to at least 1, so a zero or negative motion cache size still keeps
        // one tile.
        motionCache = new TileLruCacheManager<>(new TileEvictingLruCache<DataTile>(Math.max(1, motionCacheSize)));
        motionCache.addCacheListener(new OnCacheEntryRemovedListener<DataTile>() {
            @Override
            public void entryRemoved(boolean evicted, TileTimeKey key, DataTile oldValue, @Nullable DataTile newValue) {
                // A tile that is evicted or replaced by a different tile frees its native side;
                // putting the same tile again under its key leaves it alive.
                if (oldValue != newValue) {
                    oldValue.destroy();
                }
            }
        });
    }

    @Override
    public boolean isDownloadNeeded(TileDownloadParameters parameters, Object userData) {
        if (!RadarAdvectionTileDownloadCalculator.isMotionType(parameters.getProductIdentifier().getType())) {
            return super.isDownloadNeeded(parameters, userData);
        }
        lock();
        try {
            DataTile motionTile = motionCache.get(new TileTimeKey(parameters.getTile(),
                    parameters.getTileRequestTime().getTime()));
            // A download is still needed while no tile exists for the key or the tile is missing
            // parts.
            return motionTile == null || !motionTile.isLoaded();
        } finally {
            unlock();
        }
    }

    @Override
    protected void onTileData(TileDownloadParameters downloaded, int type, TileResult.Status status,
                              @Nullable NativeBuffer data) {
        // Only data of RadarMotionTile.U_TYPE takes the motion path; data of every other type goes
        // to the base manager.
        if (type != RadarMotionTile.U_TYPE) {
            super.onTileData(downloaded, type, status, data);
            return;
        }
        TileTimeKey key = new TileTimeKey(downloaded.getTile(), downloaded.getTileRequestTime().getTime());
        DataTile motionTile = motionCache.get(key);
        if (motionTile == null) {
            motionTile = advectionRenderer.createMotionTile(downloaded.getProductInfo(), downloaded.getTile(),
                    key.getTime().getTime());
            // The native side is created once, when the tile is first made for its key.
            motionTile.createNative();
            motionCache.put(key, motionTile);
        }
        if (status == TileResult.Status.COMPLETE && data != null) {
            motionTile.setData(type, data);
            // Checked after each part is set, so the tile reaches the renderer together with the
            // part that completes it.
            if (motionTile.isLoaded()) {
                advectionRenderer.addMotionTiles(Collections.singletonList(motionTile));
            }
        } else if (status == TileResult.Status.NO_DATA) {
            // NO_DATA marks the part as empty instead of leaving it pending; any other status
            // changes nothing, so the tile stays unloaded and isDownloadNeeded keeps reporting it
            // as needed.
            motionTile.markDataEmpty(type);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Empties the motion cache after the base cleanup.
        motionCache.trimCacheWithPolicy(com.weather.pangea.layer.CleanupPolicy.REMOVE_ALL);
    }
}
