/*
 * Keeps one product's features on screen in step with the map's time and viewport. New product
 * info comes in through updateProductInfo, which feeds the refresher and product type group and
 * then triggers requestData. Time changes from the listener, screen bounds that change the
 * bucket's tiles, and retries trigger it as well. requestData turns the chosen time into download
 * units, makes them the bucket's current request and sends them to the data provider through a
 * filterer built on that bucket. The onMapTileData methods feed the results back into the bucket,
 * redraw the shown features as a diff and post loading changes only while registered.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A feature layer whose features are downloaded for one product. The product info is fetched
 * while the layer is resumed; the features of the product time for the map's time (the device's
 * time until the map sets one) are requested for the screen and shown as they arrive. Loading
 * changes are posted as {@link LayerLoadingEvent} and {@link LayerLoadedEvent}, failed downloads
 * as {@link LayerFailureEvent}.
 */
public class DataFeatureLayer extends FeatureLayer
        implements ProductInfoUpdatable, AnimationTimeListener.OnTimeChangeListener {

    private final FeatureDataProvider dataProvider;
    private final ProductIdentifier productIdentifier;
    private final ProductTypeGroup productTypeGroup;
    private final FeatureLoadingBucket loadingBucket;
    private final ProductInfoRefresher productInfoRefresher;
    private final TileDownloadCalculator downloadCalculator;
    /**
     * Reports time changes back through onTimeChange; it hears the map's events only between
     * register and unregister.
     */
    private final AnimationTimeListener timeListener = new AnimationTimeListener(this);
    /**
     * Built on the loading bucket, so download filtering follows the bucket's own state.
     */
    private final LoadingBucketTileRequestFilterer<String> requestFilterer;
    private final FeatureTileReceiver tileReceiver;
    /**
     * Supplies the device time that requestData uses while the listener has no map time.
     */
    private final TimeProvider timeProvider = new TimeProvider();

    /**
     * Info for this layer's own product only; while it is null, requestData does nothing and the
     * tile zoom stays -1.
     */
    @Nullable
    private ProductInfo productInfo;
    /**
     * The last state reportLoadingState saw; it starts at LOADED, so the first request that leaves
     * tiles pending posts a LayerLoadingEvent.
     */
    private LayerLoadingState reportedState = LayerLoadingState.LOADED;
    private boolean registered;
    private boolean destroyed;

    /**
     * The refresh task must be set here, because the refresher's fetch throws
     * IllegalStateException until it has one.
     */
    DataFeatureLayer(DataFeatureLayerBuilder builder) {
        super(builder);
        dataProvider = Preconditions.checkNotNull(builder.getDataProvider(), "dataProvider cannot be null");
        productIdentifier = Preconditions.checkNotNull(builder.getProductIdentifier(), "productIdentifier cannot be null");
        // Not null-checked: the builder's createDefaultValues creates these before build
        // constructs the layer.
        productTypeGroup = builder.getProductTypeGroup();
        loadingBucket = builder.getLoadingBucket();
        productInfoRefresher = builder.getProductInfoRefresher();
        downloadCalculator = Preconditions.checkNotNull(builder.getTileDownloadCalculator(), "tileDownloadCalculator cannot be null");
        requestFilterer = new LoadingBucketTileRequestFilterer<>(loadingBucket);
        tileReceiver = new FeatureTileReceiver(this, featureComputer, builder.getHandler());
        productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(this, eventBus, builder.getHandler(),
                dataProvider, this, productInfoRefresher));
    }

    @Override
    public void register() {
        super.register();
        registered = true;
        eventBus.register(timeListener);
    }

    @Override
    public void unregister() {
        // Undoes register in reverse order; registered turns false before the base unregisters, so
        // loading and failure events stop being posted from this point.
        eventBus.unregister(timeListener);
        registered = false;
        super.unregister();
    }

    @Override
    public void resume() {
        // Resuming makes the refresher fetch product info at once, then repeat at its interval.
        productInfoRefresher.resume();
    }

    @Override
    public void pause() {
        productInfoRefresher.pause();
    }

    @Override
    public void refresh() {
        productInfoRefresher.refresh();
    }

    @Override
    public void destroy() {
        // Set first, so product info and tile results that arrive during or after teardown no
        // longer reach the bucket; pausing also drops the refresher's pending callback.
        destroyed = true;
        productInfoRefresher.pause();
        super.destroy();
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return Collections.singletonList(productIdentifier);
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        // -1 means the map has set no time; it is reported as null even though requestData then
        // falls back to the device time.
        long time = timeListener.getCurrentTime();
        return time == -1 ? null : time;
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return loadingBucket.isLoaded() ? LayerLoadingState.LOADED : LayerLoadingState.LOADING;
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
        loadingBucket.trimCacheWithPolicy(policy);
    }

    @Override
    public void retryFailed() {
        // The request is issued again after the bucket resets; without product info or screen
        // bounds the re-request does nothing.
        loadingBucket.retryCachedTiles();
        requestData();
    }

    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfoMap) {
        if (destroyed) {
            return;
        }
        boolean ownProduct = false;
        // Each entry updates the refresher and the product type group, even for other products.
        // Events and a new request follow only if the map holds this layer's own product key, so a
        // map with only another product's info changes refresh timing but posts nothing.
        for (Map.Entry<ProductIdentifier, ProductInfo> entry : productInfoMap.entrySet()) {
            ProductInfo info = entry.getValue();
            ProductKey productKey = entry.getKey().getProductKey();
            productInfoRefresher.addProductInfo(info);
            productTypeGroup.updateProductInfo(productKey, info);
            if (productKey.equals(productIdentifier.getProductKey())) {
                productInfo = info;
                ownProduct = true;
            }
        }
        if (!ownProduct) {
            return;
        }
        eventBus.post(new LayerProductInfoChangedEvent(this, productInfoMap));
        eventBus.post(new LayerTimesChangedEvent(this, productTypeGroup.getObservedValidTimes(),
                productTypeGroup.getFutureValidTimes()));
        // Run before requestData because the level of detail depends on the new info.
        updateTileZoom();
        requestData();
    }

    @Override
    public void onTimeChange() {
        requestData();
    }

    @Override
    protected void updateScreenBounds(ScreenBounds screenBounds) {
        super.updateScreenBounds(screenBounds);
        // Data is requested again only when the bucket reports a change in tiles or visibility;
        // other bounds changes download nothing.
        if (updateTileZoom()) {
            requestData();
        }
    }

    void onMapTileDataLoaded(Collection<Feature> features, RequestTime requestTime, Tile tile) {
        // Features are redrawn only when the bucket says the result changed them; the loading
        // state is rechecked even after destroy.
        if (!destroyed && loadingBucket.onComplete(features, requestTime, tile)) {
            updateFeatures();
        }
        reportLoadingState();
    }

    void onMapTileDataEmpty(RequestTime requestTime, Tile tile) {
        if (!destroyed && loadingBucket.onNoData(requestTime, tile)) {
            updateFeatures();
        }
        reportLoadingState();
    }

    void onMapTileDataError(RequestTime requestTime, Tile tile) {
        // A failure is posted only if the bucket took the error and the layer is registered.
        if (!destroyed && loadingBucket.onError(requestTime, tile) && registered) {
            eventBus.post(new LayerFailureEvent(this, FailureType.TILE_RETRIEVAL));
        }
        reportLoadingState();
    }

    /**
     * Unavailable data can be retried like failed data, but is not reported as a failure.
     */
    void onMapTileDataUnavailable(RequestTime requestTime, Tile tile) {
        if (!destroyed) {
            // Recorded through onError, the same call as a failure, so retryFailed can retry it.
            loadingBucket.onError(requestTime, tile);
        }
        reportLoadingState();
    }

    protected FeatureLoadingBucket getLoadingBucket() {
        return loadingBucket;
    }

    protected ProductTypeGroup getProductTypeGroup() {
        return productTypeGroup;
    }

    protected AnimationTimeListener getTimeListener() {
        return timeListener;
    }

    /**
     * Called after a new current request is set, so subclasses can request more times.
     */
    protected void onNewRequest() {
        // Nothing more to request
    }

    /**
     * Requests the data of the current product time and shows the features already loaded for it.
     */
    protected void requestData() {
        // Each of these is needed: the request uses the product info, the download needs the
        // screen bounds.
        if (destroyed || productInfo == null || screenBounds == null) {
            return;
        }
        long currentTime = timeListener.getCurrentTime();
        // For example, a new layer whose listener still returns -1 requests the product time for
        // the device's current time.
        long time = currentTime == -1 ? timeProvider.getCurrentTimeMillis() : currentTime;
        List<ProductDownloadUnit> units = productTypeGroup.createDownloadRequest(time);
        // Set before onNewRequest and trimCache, so both work against the new current request.
        loadingBucket.setCurrentRequest(time, getRequestTimes(units));
        onNewRequest();
        loadingBucket.trimCache();
        download(units);
        // Run now, not only when data arrives, so features the bucket already holds for the new
        // time show at once and outdated ones go.
        updateFeatures();
        reportLoadingState();
    }

    /**
     * Asks the data provider for the units; the loading bucket filters out what it has.
     */
    protected void download(List<ProductDownloadUnit> units) {
        // Read once into a local, so the null check and the request use the same bounds.
        ScreenBounds bounds = screenBounds;
        if (units.isEmpty() || bounds == null) {
            return;
        }
        List<TileDownloadUnit> downloads = new ArrayList<>(units.size());
        // Priority follows the unit order: the first unit gets 0, the next 1, and so on; each
        // download unit wraps a single product unit.
        int priority = 0;
        for (ProductDownloadUnit unit : units) {
            downloads.add(new TileDownloadUnit(unit.getRequestTime(), Collections.singletonList(unit), priority++));
        }
        dataProvider.downloadTiles(new TileRequestBuilder(getId(), bounds).addAllTilesToDownload(downloads).build(),
                requestFilterer, tileReceiver, downloadCalculator, getId());
    }

    /**
     * Keeps the units' order, one request time per unit.
     */
    protected static List<RequestTime> getRequestTimes(List<ProductDownloadUnit> units) {
        List<RequestTime> requestTimes = new ArrayList<>(units.size());
        for (ProductDownloadUnit unit : units) {
            requestTimes.add(unit.getRequestTime());
        }
        return requestTimes;
    }

    /**
     * Passes the tile zoom of the screen to the bucket; -1 while it cannot be worked out.
     *
     * @return true if the bucket's tiles or visibility changed
     */
    private boolean updateTileZoom() {
        ScreenBounds bounds = screenBounds;
        if (bounds == null) {
            return false;
        }
        ProductInfo info = productInfo;
        // -1 without product info; bounds that arrive before the info give the bucket -1, and
        // updateProductInfo calls this again once the info exists.
        int tileZoom = info == null ? -1 : downloadCalculator.getTargetLevelOfDetail(info, bounds);
        return loadingBucket.setScreenBounds(bounds, tileZoom);
    }

    /**
     * Shows the bucket's current features in place of those shown before.
     */
    private void updateFeatures() {
        Collection<Feature> current = loadingBucket.getCurrentFeatures();
        // shown starts as every feature on screen; each current feature found in it is removed,
        // the rest go to toAdd, and whatever stays in shown is removed from the screen. For
        // example, shown {a, b} and current {b, c} add [c] and remove {a}.
        Set<Feature> shown = new HashSet<>();
        for (Feature feature : getAllFeatures()) {
            shown.add(feature);
        }
        List<Feature> toAdd = new ArrayList<>();
        for (Feature feature : current) {
            if (!shown.remove(feature)) {
                toAdd.add(feature);
            }
        }
        // Skipped when nothing changed.
        if (!toAdd.isEmpty() || !shown.isEmpty()) {
            addRemoveFeatures(toAdd, shown);
        }
    }

    private void reportLoadingState() {
        LayerLoadingState state = getLoadingState();
        // Only transitions are posted; reportedState changes even while unregistered, so a change
        // made then is never posted later.
        if (state != reportedState) {
            reportedState = state;
            if (registered) {
                eventBus.post(state == LayerLoadingState.LOADING ? new LayerLoadingEvent(this) : new LayerLoadedEvent(this));
            }
        }
    }
}
