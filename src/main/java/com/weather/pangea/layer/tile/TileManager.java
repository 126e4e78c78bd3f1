/*
 * Keeps a tile layer's downloaded tiles and the layer's loading state, with one reentrant lock
 * guarding every public change. An LRU cache holds data tiles keyed by tile and time; its removal
 * listener updates the renderer and the state manager of that time and destroys the tile. Results
 * come in through ResultReceiver on the handler's thread, are grouped and combined by tile and
 * time, and are then routed by status to the state manager of their time, while failures are
 * recorded so isDownloadNeeded skips those tiles until updateFailedTiles. After a change that can
 * affect loading, it recomputes the state for the loading time, or else the current time, and
 * posts an event only when the state differs from the last one posted.
 */
package com.weather.pangea.layer.tile;

import android.os.Handler;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.tile.cache.OnCacheEntryRemovedListener;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Keeps a tile layer's tiles: the cache of data tiles by tile and time, one
 * {@link TileStateManager} per time that tracks which tiles of the screen are loaded, and the
 * loading state of the layer, which it posts as {@link LayerLoadingEvent} and
 * {@link LayerLoadedEvent} while registered. Downloaded data reaches it through its
 * {@link ResultReceiver}; it also tells the data provider which tiles still need a download.
 * <p>
 * The times given are display times; -1 means no time. The loading state follows the loading
 * time, the time the layer is about to show.
 */
public class TileManager implements TileRequestFilterer<Object> {

    private final TileRenderer renderer;
    private final TileDownloadCalculator calculator;
    private final ProductTypeGroup primaryProductGroup;
    /**
     * Created with a size of at least 1: a configured size of 0 or below still gives a one-entry
     * cache.
     */
    private final TileLruCacheManager<DataTile> cacheManager;
    private final TileStateManagersStorage stateManagers = new TileStateManagersStorage();
    private final boolean displayPlaceholders;
    private final boolean loadedIncludesPlaceholders;
    /**
     * Reentrant, so public methods can call each other while holding it, as reportLoadingState
     * does through getCurrentLoadingState.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Tiles whose download failed; they are not requested again until updateFailedTiles.
     */
    private final Set<TileTimeKey> failedTiles = new HashSet<>();
    /**
     * Results that still wait for combiners, keyed by tile and time; their buffers are owned here
     * until passed on or destroyed.
     */
    private final Map<TileTimeKey, PendingResults> pendingResults = new HashMap<>();

    @Nullable
    private ProductInfo productInfo;
    @Nullable
    private ScreenBounds screenBounds;
    /**
     * Both times start at -1, meaning no time; getStateManager returns null for any negative time.
     */
    private long currentTime = -1;
    private long loadingTime = -1;
    @Nullable
    private Long runTime;
    @Nullable
    private EventBus eventBus;
    @Nullable
    private Layer layer;
    /**
     * The last state posted; it starts at LOADED, so the first event posted is a loading event.
     */
    private LayerLoadingState reportedState = LayerLoadingState.LOADED;

    public TileManager(TileRenderer renderer, TileDownloadCalculator calculator, ProductTypeGroup primaryProductGroup,
                       int cacheSize, boolean displayPlaceholders, boolean loadedIncludesPlaceholders) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        this.calculator = Preconditions.checkNotNull(calculator, "calculator cannot be null");
        this.primaryProductGroup = Preconditions.checkNotNull(primaryProductGroup, "primaryProductGroup cannot be null");
        this.displayPlaceholders = displayPlaceholders;
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
        cacheManager = new TileLruCacheManager<>(new TileEvictingLruCache<DataTile>(Math.max(1, cacheSize)));
        // Every removal from the cache, whether by eviction, trimming or explicit removal, ends in
        // onTileRemoved.
        cacheManager.addCacheListener(new OnCacheEntryRemovedListener<DataTile>() {
            @Override
            public void entryRemoved(boolean evicted, TileTimeKey key, DataTile oldValue, @Nullable DataTile newValue) {
                onTileRemoved(key, oldValue, newValue);
            }
        });
    }

    /**
     * The layer named in the loading and failure events.
     */
    void setLayer(Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    public void register(EventBus eventBus) {
        lock();
        try {
            this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
            // Resetting to LOADED makes the report below post a loading event if the layer is
            // loading at registration, and nothing if it is loaded.
            reportedState = LayerLoadingState.LOADED;
            reportLoadingState();
        } finally {
            unlock();
        }
    }

    public void unregister(EventBus eventBus) {
        lock();
        try {
            // Only the bus currently held is cleared, so unregistering a bus other than the
            // registered one changes nothing.
            if (this.eventBus == eventBus) {
                this.eventBus = null;
            }
        } finally {
            unlock();
        }
    }

    /**
     * Holds off every other change until {@link #unlock()}; reentrant.
     */
    public void lock() {
        // Callers may hold it across several calls to make them appear as one change.
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    /**
     * @param productInfo the primary product's info, which new tiles are created for
     */
    public void setProductInfo(ProductInfo productInfo, int primaryType) {
        lock();
        try {
            this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
            // The level of detail needs both product info and screen bounds, so it is set by
            // whichever of the two arrives last.
            updateLevelOfDetail();
            reportLoadingState();
        } finally {
            unlock();
        }
    }

    public void setCurrentTime(long displayTime, long exactTime) {
        lock();
        try {
            currentTime = displayTime;
            // Called for its side effect only: it asks the storage for the state manager of the
            // new time, if the time is not negative.
            getStateManager(displayTime);
            reportLoadingState();
        } finally {
            unlock();
        }
    }

    public void setLoadingTime(long displayTime, long exactTime) {
        lock();
        try {
            loadingTime = displayTime;
            getStateManager(displayTime);
            reportLoadingState();
        } finally {
            unlock();
        }
    }

    /**
     * A new model run makes the tiles of older runs stale, so they are removed from the cache and
     * downloaded again.
     */
    public void setRunTime(@Nullable Long runTime) {
        lock();
        try {
            // A null run time clears the field without removing anything; e.g. going from run 100
            // to 200 removes cached tiles of run 100, while tiles with no run time stay.
            if (runTime != null && !runTime.equals(this.runTime)) {
                // Iterates a snapshot, because removing entries changes the cache while the loop
                // runs.
                for (Map.Entry<TileTimeKey, DataTile> entry : cacheManager.getCacheSnapshot().entrySet()) {
                    Long tileRunTime = entry.getValue().getRunTime();
                    if (tileRunTime != null && !tileRunTime.equals(runTime)) {
                        cacheManager.remove(entry.getKey());
                    }
                }
            }
            this.runTime = runTime;
        } finally {
            unlock();
        }
    }

    public void updateScreenBounds(ScreenBounds screenBounds) {
        lock();
        try {
            this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
            // The cache gets the new bounds before the level of detail is recomputed from them.
            cacheManager.setBounds(screenBounds.getBounds());
            updateLevelOfDetail();
            // Iterates a copy of the managers, so the storage may change during the loop without
            // disturbing it.
            for (TileStateManager manager : new ArrayList<>(stateManagers.getAllTileManagers())) {
                manager.updateScreenBounds(screenBounds, displayPlaceholders);
            }
            // Asks the storage again for the managers of the current and loading time, now with
            // the new bounds; a negative time asks for none.
            getStateManager(currentTime);
            getStateManager(loadingTime);
            reportLoadingState();
        } finally {
            unlock();
        }
    }

    /**
     * Drops the cached tiles of every time not in the given ones, and those times from the
     * renderer.
     */
    public void removeTilesNotInTimes(Collection<Long> times) {
        lock();
        try {
            // Only the times the cache reports as removed are dropped from the renderer.
            for (Long removedTime : cacheManager.trimTilesNotInTime(times)) {
                renderer.removeTime(removedTime);
            }
        } finally {
            unlock();
        }
    }

    public void trimCacheWithPolicy(CleanupPolicy policy) {
        lock();
        try {
            List<Long> visibleTimes = new ArrayList<>(2);
            // Only non-negative times survive: with currentTime 1000 and loadingTime -1 the
            // survivor list is [1000].
            for (long time : Arrays.asList(currentTime, loadingTime)) {
                if (time >= 0) {
                    visibleTimes.add(time);
                }
            }
            cacheManager.setSurvivorTimes(visibleTimes);
            cacheManager.trimCacheWithPolicy(policy);
        } finally {
            unlock();
        }
    }

    /**
     * Lets the tiles that failed be downloaded again.
     */
    public void updateFailedTiles() {
        lock();
        try {
            // Clearing the set alone is enough; the tiles are requested again when the provider
            // next asks isDownloadNeeded.
            failedTiles.clear();
        } finally {
            unlock();
        }
    }

    public LayerLoadingState getCurrentLoadingState() {
        lock();
        try {
            // The loading time wins when set: loadingTime -1 with currentTime 500 judges time 500.
            long time = loadingTime >= 0 ? loadingTime : currentTime;
            // Until a time, product info and screen bounds are all known, the layer counts as
            // loaded.
            if (time < 0 || productInfo == null || screenBounds == null) {
                return LayerLoadingState.LOADED;
            }
            TileStateManager manager = getStateManager(time);
            return manager == null || manager.isLoaded() ? LayerLoadingState.LOADED : LayerLoadingState.LOADING;
        } finally {
            unlock();
        }
    }

    public void destroy() {
        lock();
        try {
            cacheManager.trimCacheWithPolicy(CleanupPolicy.REMOVE_ALL);
            // Buffers still waiting for combiners never reached a state manager, so they are
            // destroyed here; cached tiles are destroyed through the removal listener.
            for (PendingResults pending : pendingResults.values()) {
                for (TileResult<NativeBuffer> result : pending.results.values()) {
                    NativeBuffer data = result.getTileData();
                    if (data != null) {
                        data.destroy();
                    }
                }
            }
            pendingResults.clear();
        } finally {
            unlock();
        }
    }

    /**
     * A tile is downloaded unless its data is already loaded or its last download failed.
     */
    @Override
    public boolean isDownloadNeeded(TileDownloadParameters parameters, Object userData) {
        lock();
        try {
            // The key uses the request time, the same key onTileData records failures under.
            TileTimeKey key = new TileTimeKey(parameters.getTile(), parameters.getTileRequestTime().getTime());
            if (failedTiles.contains(key)) {
                return false;
            }
            DataTile dataTile = cacheManager.get(key);
            // A cached tile that is not yet loaded is still downloaded.
            return dataTile == null || !dataTile.isLoaded();
        } finally {
            unlock();
        }
    }

    /**
     * Groups the results by tile and time, runs the combiners over them and passes each combined
     * result on. Results of a tile wait until a combiner has everything it requires; without
     * combiners every result is passed on as it is, under its own product type.
     */
    void onTileResults(Collection<TileResult<NativeBuffer>> results, Collection<TileResultCombiner> combiners) {
        lock();
        try {
            // Linked so combiners run over keys in the order their results arrived in this batch.
            Map<TileTimeKey, PendingResults> updated = new LinkedHashMap<>();
            for (TileResult<NativeBuffer> result : results) {
                TileDownloadParameters downloaded = result.getTileDownloaded();
                int type = downloaded.getProductIdentifier().getType();
                // With no combiners the result goes straight on under its own type, and the key
                // never enters pendingResults.
                if (combiners.isEmpty()) {
                    onTileData(downloaded, type, result.getStatus(), result.getTileData());
                    continue;
                }
                TileTimeKey key = new TileTimeKey(downloaded.getTile(), downloaded.getTileRequestTime().getTime());
                PendingResults pending = pendingResults.get(key);
                if (pending == null) {
                    pending = new PendingResults();
                    pendingResults.put(key, pending);
                }
                // A later result of the same type for the same tile and time replaces the earlier
                // one.
                pending.results.put(type, result);
                updated.put(key, pending);
            }
            for (Map.Entry<TileTimeKey, PendingResults> entry : updated.entrySet()) {
                PendingResults pending = entry.getValue();
                for (TileResultCombiner combiner : combiners) {
                    // Each combiner yields at most one combined result per pending entry.
                    if (pending.done.contains(combiner)) {
                        continue;
                    }
                    // A null return means this combiner cannot yet produce a result from what has
                    // arrived, so it is tried again on the next batch for this key.
                    TileResult<NativeBuffer> combined = combiner.combine(pending.results);
                    if (combined != null) {
                        pending.done.add(combiner);
                        // The combined data is set under the combiner's replacement type, not
                        // under a downloaded product's type.
                        onTileData(combined.getTileDownloaded(), combiner.getReplacementType(),
                                combined.getStatus(), combined.getTileData());
                    }
                }
                // Example with two combiners: after the first succeeds the entry stays; once the
                // second also succeeds, done holds two and the entry is removed.
                if (pending.done.size() == combiners.size()) {
                    pendingResults.remove(entry.getKey());
                }
            }
            // Reported once per batch rather than once per tile.
            reportLoadingState();
        } finally {
            unlock();
        }
    }

    /**
     * Hands one tile's data, or its absence, to the state manager of its time.
     *
     * @param type the graphics data type the data is set as
     */
    protected void onTileData(TileDownloadParameters downloaded, int type, TileResult.Status status,
                              @Nullable NativeBuffer data) {
        Tile tile = downloaded.getTile();
        long time = downloaded.getTileRequestTime().getTime();
        Long tileRunTime = downloaded.getTileRequestTime().getRunTime();
        // A tile arriving for a time with no state manager has nowhere to go, so its buffer is
        // destroyed below rather than left unowned.
        TileStateManager manager = getStateManager(time);
        if (manager == null) {
            // Nothing is shown at this time, or the layer has no bounds or product info yet.
            if (data != null) {
                data.destroy();
            }
            return;
        }
        switch (status) {
            case COMPLETE:
                manager.onMapTileDataLoaded(tile, type, data, tileRunTime);
                break;
            case NO_DATA:
                manager.onMapTileDataEmpty(tile, type, tileRunTime);
                break;
            case FAILED:
                // Recording the key stops isDownloadNeeded from requesting this tile again until
                // updateFailedTiles.
                failedTiles.add(new TileTimeKey(tile, time));
                manager.onMapTileDataError(tile);
                // Posted only when a bus is registered and the layer is set.
                postEvent(FailureType.TILE_RETRIEVAL);
                break;
            case UNAVAILABLE:
            default:
                // Retryable like a failure, but not reported as one.
                failedTiles.add(new TileTimeKey(tile, time));
                manager.onMapTileDataError(tile);
                break;
        }
    }

    protected TileRenderer getRenderer() {
        return renderer;
    }

    @CheckForNull
    protected ScreenBounds getScreenBounds() {
        return screenBounds;
    }

    @CheckForNull
    private TileStateManager getStateManager(long time) {
        // Negative times mean no time, so no manager is created for them.
        if (time < 0) {
            return null;
        }
        // Product info and screen bounds are passed even when still null; callers handle a null
        // manager.
        return stateManagers.getOrCrateWithUpdatedBounds(renderer, calculator, cacheManager, productInfo, screenBounds,
                time, loadedIncludesPlaceholders, displayPlaceholders);
    }

    private void updateLevelOfDetail() {
        if (screenBounds != null && productInfo != null) {
            // Skipped until both inputs exist; the level comes from the primary product group for
            // the current bounds.
            cacheManager.setLod(primaryProductGroup.getTargetLevelOfDetail(calculator, screenBounds));
        }
    }

    private void onTileRemoved(TileTimeKey key, DataTile oldTile, @Nullable DataTile newTile) {
        // An entry replaced by the same tile object must not be destroyed, as it is still in the
        // cache.
        if (oldTile == newTile) {
            return;
        }
        // The renderer and state manager let go of the tile before its data is destroyed.
        renderer.onTileRemoved(oldTile);
        TileStateManager manager = stateManagers.getManager(key.getTime().getTime());
        if (manager != null) {
            manager.removeTile(oldTile);
        }
        oldTile.destroy();
    }

    private void reportLoadingState() {
        // Read into locals and checked, so nothing is posted before register and setLayer have
        // both run.
        EventBus bus = eventBus;
        Layer owner = layer;
        if (bus == null || owner == null) {
            return;
        }
        LayerLoadingState state = getCurrentLoadingState();
        // Example: with LOADED reported and LOADING computed, a LayerLoadingEvent is posted and
        // LOADING stored; computing LOADING again posts nothing.
        if (state != reportedState) {
            reportedState = state;
            bus.post(state == LayerLoadingState.LOADING ? new LayerLoadingEvent(owner) : new LayerLoadedEvent(owner));
        }
    }

    private void postEvent(FailureType failureType) {
        EventBus bus = eventBus;
        Layer owner = layer;
        if (bus != null && owner != null) {
            bus.post(new LayerFailureEvent(owner, failureType));
        }
    }

    /**
     * The results of one tile and time received so far, and the combiners already applied.
     */
    private static final class PendingResults {
        /**
         * Results by product type, the map each combiner receives.
         */
        final Map<Integer, TileResult<NativeBuffer>> results = new HashMap<>();
        final Set<TileResultCombiner> done = new HashSet<>();
    }

    /**
     * Receives a layer's downloads and hands them to the tile manager on the handler's thread.
     */
    static class ResultReceiver implements TileReceiver<NativeBuffer, String> {

        private final TileManager tileManager;
        private final Collection<TileResultCombiner> combiners;
        private final Handler handler;

        ResultReceiver(TileManager tileManager, Collection<TileResultCombiner> combiners, Handler handler) {
            this.tileManager = Preconditions.checkNotNull(tileManager, "tileManager cannot be null");
            // Copied at construction, so combiners added to the builder after the layer is built
            // do not take part.
            this.combiners = new ArrayList<>(Preconditions.checkNotNull(combiners, "combiners cannot be null"));
            this.handler = Preconditions.checkNotNull(handler, "handler cannot be null");
        }

        @Override
        public void onCompletion(Collection<TileResult<NativeBuffer>> results, TileRequest request, String userData) {
            // The list is copied before posting, since the caller's collection may change after
            // this method returns.
            final List<TileResult<NativeBuffer>> copy = new ArrayList<>(results);
            // Runs onTileResults later on the handler's thread instead of on the thread that
            // delivered the download.
            handler.post(() -> tileManager.onTileResults(copy, combiners));
        }
    }
}
