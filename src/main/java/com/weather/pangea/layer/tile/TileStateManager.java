/*
 * Tracks, for one product at one time, which tiles the current view needs and when they may be
 * handed to the renderer. A screen-bounds update picks a target level of detail and fills a
 * loading bucket with cached or newly created tiles. Data, empty and error callbacks then mark
 * tiles complete in the bucket for their zoom. Tiles wait in a pending set until a bucket finishes
 * and then go to the renderer, and the loaded flag is recomputed after each update. Tiles are
 * looked up and stored in the cache manager, keyed by tile plus this manager's time.
 */
package com.weather.pangea.layer.tile;

import android.util.SparseArray;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Class for managing state of tiles for weather products.
 * Specific to a single time for a weather product.
 */
class TileStateManager {


    private final TileFinder tileFinder;
    private final TileDownloadCalculator calculator;
    private final long currentTime;
    /**
     * Buckets are keyed by zoom level. updateScreenBounds resets this map to just the target
     * level, and lower zooms gain buckets when their own tiles report in.
     */
    private final SparseArray<LoadingBucket> loadingBuckets = new SparseArray<>(10);
    /**
     * Holds tiles that have data but have not yet been handed to the renderer. It is a HashSet, so
     * repeated callbacks for one tile queue it only once.
     */
    private final Collection<DataTile> tilesToAdd = new HashSet<>();
    private final TileRenderer renderer;
    private final TileLruCacheManager<DataTile> cacheManager;
    private final ProductInfo productInfo;
    private final boolean loadedIncludesPlaceholders;
    /**
     * Negative when the calculator finds the bounds out of range, and no bucket is built then.
     */
    private int targetLod;
    private ScreenBounds screenBounds;
    /**
     * Caches the result of determineLoadedState, which is refreshed after every bounds or
     * tile-data update.
     */
    private boolean loaded;
    private boolean placeholdersWanted;

    private TileStateManager(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> cacheManager, ProductInfo productInfo, ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders) {
        this.renderer = Preconditions.checkNotNull(renderer, "render cannot be null");
        this.calculator = Preconditions.checkNotNull(calculator, "calculator cannot be null");
        this.cacheManager = Preconditions.checkNotNull(cacheManager, "tileCache cannot be null");
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
        this.currentTime = currentTime;
        this.tileFinder = new TileFinder(this.cacheManager);
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
    }

    static TileStateManager create(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> cacheManager, ProductInfo productInfo, ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders) {
        return new TileStateManager(renderer, calculator, cacheManager, productInfo, screenBounds, currentTime, loadedIncludesPlaceholders);
    }

    /**
     * Rebuilds the loading state for new bounds and discards the buckets of every zoom.
     */
    void updateScreenBounds(ScreenBounds newBounds, boolean placeholdersWanted) {
        screenBounds = Preconditions.checkNotNull(newBounds, "screen bounds cannot be null");
        this.placeholdersWanted = placeholdersWanted;
        targetLod = calculator.getTargetLevelOfDetail(productInfo, screenBounds);
        // Clearing first means lower-zoom buckets built for older bounds cannot report completion
        // for the new view.
        loadingBuckets.clear();
        if (targetLod >= 0) {
            LoadingBucket bucket = createBucketForLod(screenBounds.getBounds(), targetLod, placeholdersWanted);
            loadingBuckets.put(targetLod, bucket);
            checkAllTilesLoaded(targetLod);
        } else { // do not load anything, since it is out of range
            updateRendererLevelOfDetail(targetLod);
        }
        this.loaded = determineLoadedState();
    }

    @CheckForNull
    DataTile getMapTile(Tile tile) {
        // Only looks the tile up, and returns null rather than creating the tile when it is not
        // cached.
        return cacheManager.get(new TileTimeKey(tile, currentTime));
    }

    private void updateRendererLevelOfDetail(int targetLod) {
        // Only the manager whose time the renderer is currently showing may change its level of
        // detail, so managers for other times leave it alone.
        if (renderer.getCurrentTime() == currentTime) {
            renderer.setLevelOfDetail(targetLod);
        }
    }

    private LoadingBucket createBucketForLod(LatLngBounds bounds, int lod, boolean placeholdersWanted) {
        LoadingBucket bucket = new LoadingBucket();
        TileGrid grid = Tile.tilesInBounds(bounds, lod);
        for (Tile tile : grid) {
            addTileToBucket(bucket, tile);
        }
        // Placeholders are sought only while some tile in the bucket is still incomplete. Each
        // grid tile that has a cached target and a found placeholder is sent to the renderer as a
        // pair.
        if (placeholdersWanted && !bucket.isEverythingLoaded()) {
            Map<Tile, DataTile> placeholders = tileFinder.findPlaceholders(bounds, lod, currentTime);
            for (Tile tile : grid) {
                DataTile target = cacheManager.get(new TileTimeKey(tile, currentTime));
                DataTile placeholder = placeholders.get(tile);
                if (placeholder != null && target != null) {
                    renderer.addTileWithPlaceholder(target, placeholder);
                }
            }
            if (!placeholders.isEmpty()) {
                updateRendererLevelOfDetail(targetLod);
            }
        }
        return bucket;
    }

    private void addTileToBucket(LoadingBucket bucket, Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, currentTime);
        DataTile mapTile = cacheManager.get(key);
        // A missing tile is created, given its native resources and cached before use, so later
        // lookups with the same key find this same instance.
        if (mapTile == null) {
            mapTile = renderer.createTile(productInfo, tile, currentTime);
            mapTile.createNative();
            cacheManager.put(key, mapTile);
        }
        // Only tiles that report needing an add are queued; the others just join the bucket.
        if (mapTile.needsAdd()) {
            tilesToAdd.add(mapTile);
        }
        bucket.addTile(mapTile);
    }

    void onMapTileDataLoaded(Tile tile, int srid, NativeBuffer data, @Nullable Long runTime) {
        DataTile dataTile = getOrCreateTile(tile);
        // The run time is recorded even when the tile is already loaded and the rest of the method
        // is skipped.
        dataTile.setRunTime(runTime);
        if (dataTile.isLoaded()) {
            return;
        }
        dataTile.setData(srid, data);
        // Tiles finer than the target level keep their data but touch neither buckets nor the
        // pending set. For example, with a target of 5, a zoom-7 tile is only stored, while a
        // zoom-3 tile can complete a zoom-3 bucket.
        if (tile.getZoom() <= targetLod) {
            // setData may leave the tile not yet loaded, and in that case the tile is neither
            // queued nor counted as complete.
            if (dataTile.isLoaded()) {
                tilesToAdd.add(dataTile);
            }
            onTileUpdated(tile, dataTile, dataTile.isLoaded());
        }
        this.loaded = determineLoadedState();
    }

    void onMapTileDataEmpty(Tile tile, int srid, @Nullable Long runTime) {
        DataTile dataTile = getOrCreateTile(tile);
        dataTile.setRunTime(runTime);
        if (dataTile.isLoaded()) {
            return;
        }
        dataTile.markDataEmpty(srid);
        if (tile.getZoom() <= targetLod) {
            // An empty tile can still complete its bucket, but it is never queued for the
            // renderer.
            if (dataTile.isLoaded() && !dataTile.isDataEmpty()) {
                tilesToAdd.add(dataTile);
            }
            onTileUpdated(tile, dataTile, dataTile.isLoaded());
        }
        this.loaded = determineLoadedState();
    }

    void onMapTileDataError(Tile tile) {
        DataTile dataTile = getOrCreateTile(tile);
        if (dataTile.isLoaded()) {
            return;
        }
        if (tile.getZoom() <= targetLod) {
            // An error counts as complete so the bucket can still finish. The tile gets no data
            // here and is not queued.
            onTileUpdated(tile, dataTile, true);
        }
        this.loaded = determineLoadedState();
    }

    /**
     * Drops the tile from the pending adds and from the bucket for its own zoom, if that bucket
     * exists.
     */
    void removeTile(DataTile dataTile) {
        tilesToAdd.remove(dataTile);
        LoadingBucket bucket = loadingBuckets.get(dataTile.getZoom());
        if (bucket != null) {
            bucket.removeTile(dataTile);
        }
    }

    boolean isLoaded() {
        return loaded;
    }

    /**
     * Updates buckets to contain tiles from cache, creating missing ones.
     */
    void updateTilesInBuckets() {
        // Only the target-level bucket receives the target-level tiles for the current bounds.
        LoadingBucket loadingBucket = loadingBuckets.get(targetLod);
        // No target bucket exists before the first bounds update or while the target level is
        // negative.
        if (loadingBucket == null) {
            return;
        }
        for (Tile tile : Tile.tilesInBounds(screenBounds.getBounds(), targetLod)) {
            loadingBucket.addTile(getOrCreateTile(tile));
        }
    }

    private boolean determineLoadedState() {
        // A level of -1 means there is nothing to load, so the state counts as loaded.
        if (targetLod == -1) {
            return true;
        }
        LoadingBucket bucket = loadingBuckets.get(targetLod);
        if (bucket != null && bucket.isEverythingLoaded()) {
            return true;
        } else {
            // When loadedIncludesPlaceholders is set, finding any placeholder for the current view
            // is enough to count as loaded.
            return loadedIncludesPlaceholders && !tileFinder.findPlaceholders(screenBounds.getBounds(), targetLod, currentTime).isEmpty();
        }
    }

    private void onTileUpdated(Tile tile, DataTile dataTile, boolean completed) {
        int z = tile.getZoom();
        LoadingBucket bucket = loadingBuckets.get(z);
        if (bucket == null) {
            // A bucket for a zoom other than the target is made on first use. It covers the
            // current bounds at that zoom and never asks for placeholders.
            bucket = createBucketForLod(screenBounds.getBounds(), tile.getZoom(), false);
            loadingBuckets.put(tile.getZoom(), bucket);
        }
        if (completed) {
            bucket.onTileComplete(dataTile);
            checkAllTilesLoaded(z);
        }
    }


    private DataTile getOrCreateTile(Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, currentTime);
        DataTile mapTile = cacheManager.get(key);
        if (mapTile == null) {
            mapTile = renderer.createTile(productInfo, tile, currentTime);
            mapTile.createNative();
            cacheManager.put(key, mapTile);
        }
        return mapTile;
    }

    /**
     * The bucket must already exist, since every caller puts it into loadingBuckets before calling
     * here.
     */
    private void checkAllTilesLoaded(int targetLod) {
        LoadingBucket bucket = loadingBuckets.get(targetLod);
        if (!bucket.isEverythingLoaded()) {
            return;
        }
        // Finishing the target bucket sets the level of detail and flushes every pending tile.
        // Finishing a coarser bucket flushes only the tiles at that zoom or coarser.
        if (targetLod == this.targetLod) {
            updateRendererLevelOfDetail(this.targetLod);
            this.addAllPendingTiles(tilesToAdd);
        } else {
            this.addSomePendingTiles(targetLod, tilesToAdd);
        }
    }


    /**
     * Moves tiles at or below the given zoom out of pendingTiles through the iterator, so the set
     * stays valid while looping. For example, pending zooms 3, 4 and 5 with level 4 send 3 and 4
     * to the renderer and keep 5.
     */
    private void addSomePendingTiles(int targetLod, Collection<DataTile> pendingTiles) {
        Collection<DataTile> tilesForAdding = new ArrayList<>(pendingTiles.size());
        Iterator<DataTile> iterator = pendingTiles.iterator();
        while (iterator.hasNext()) {
            DataTile tile = iterator.next();
            if (tile.getZoom() <= targetLod) {
                tilesForAdding.add(tile);
                iterator.remove();
            }
        }
        renderer.addTiles(tilesForAdding);
        // Rebuilding the view re-runs the placeholder search with the newly added tiles in place.
        // This also clears all buckets and recomputes the target level.
        if (placeholdersWanted) {
            updateScreenBounds(screenBounds, true);
        }
    }

    private void addAllPendingTiles(Collection<DataTile> pendingTiles) {
        // An empty set skips the renderer call entirely.
        if (!pendingTiles.isEmpty()) {
            renderer.addTiles(pendingTiles);
            pendingTiles.clear();
        }
    }

}
