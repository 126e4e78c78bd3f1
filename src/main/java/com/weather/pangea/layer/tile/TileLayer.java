/*
 * Coordinates a tile renderer, a tile manager and a tile requester, all taken from a builder, so
 * that tiles for the current time and screen area are cached, downloaded and drawn. Event bus
 * subscribers feed camera, zoom, time and frame changes into these parts. LayerProducts maps each
 * incoming time to a display time, and -1 stands for no display time in every part. Product info
 * updates go into LayerProducts, the refresher and the manager, then the last received time is
 * applied again and change events are posted. Call initialize before onContextReplaced, because
 * that method rebuilds graphics from the stored config.
 */
package com.weather.pangea.layer.tile;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.animation.FrameData;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.RequestSupport;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.event.ZoomEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.GraphicsLayer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.GraphicsLayerRenderer;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A layer which takes care of caching, loading, and displaying tile data.
 */
public class TileLayer<RendererT extends TileRenderer> implements ProductInfoUpdatable,
        RequestSupport, GraphicsLayer {

    /**
     * Log tag, used only by the warning in createRequest.
     */
    private static final String TAG = "TileLayer";

    private final RendererT renderer;
    private final ProductInfoRefresher productInfoRefresher;
    private final TileManager tileManager;
    private final TileRequester tileRequester;
    private final EventBus eventBus;
    private final String id;
    private final LayerProducts layerProducts;
    private final TileDownloadCalculator downloadCalculator;
    private final DataProvider<?> dataProvider;
    private final Handler handler;

    /**
     * Set by destroy; once it is true, updateProductInfo ignores later product info.
     */
    private boolean destroyed;
    /**
     * Unmodifiable view of the last product info map, handed to each RequestInfo; it stays null
     * until the first update arrives.
     */
    private Map<ProductIdentifier, ProductInfo> latestProductInfo;
    /**
     * Last time from a TimeChangedEvent, or null if none has come yet; updateProductInfo replays
     * it so that a time with no display time before new product info can get one afterwards.
     */
    @Nullable private Long latestTime;
    // Display time that the tile manager and requester are loading; -1 when none.
    private volatile long loadingDisplayTime = -1;

    /**
     * Stored by initialize and passed to recreateGraphics when the graphics context is replaced.
     */
    private PangeaConfig config;

    protected TileLayer( TileLayerBuilder<? super RendererT, RendererT> builder) {
        // LayerProducts is built from the same builder and holds the product and time data that
        // drive the time mapping below.
        layerProducts = new LayerProducts(builder);
        this.renderer = builder.getRenderer();
        this.productInfoRefresher = builder.getProductInfoRefresher();
        this.tileManager = builder.getTileManager();
        this.tileRequester = builder.getTileRequester();
        this.eventBus = builder.getEventBus();
        this.id = builder.getId();
        this.downloadCalculator = builder.getTileDownloadCalculator();
        this.dataProvider = builder.getDataProvider();
        this.handler = builder.getHandler();
    }

    @Override
    public void initialize(PangeaConfig config) {
        renderer.initialize(config);
        this.config = config;
    }

    @Override
    public void register() {
        // The layer subscribes first, then the manager and the requester; unregister undoes these
        // steps in reverse order.
        eventBus.register(this);
        tileManager.register(eventBus);
        tileRequester.register();
    }

    @Override
    public void unregister() {
        tileRequester.unregister();
        tileManager.unregister(eventBus);
        eventBus.unregister(this);
    }

    @Override
    public void destroy() {
        // The flag is raised before teardown so that product info arriving during or after destroy
        // is dropped.
        this.destroyed = true;
        tileManager.destroy();
        renderer.destroy();
    }

    @Override
    public void update() {
        // Currently do nothing
    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    @Override
    public void onContextReplaced() {
        // Only a GraphicsLayerRenderer is rebuilt; with any other renderer this method does
        // nothing, and in that case no reload is posted either.
        if ( renderer instanceof GraphicsLayerRenderer) {
            GraphicsLayerRenderer graphicsRenderer = (GraphicsLayerRenderer) renderer;
            // The manager stays locked while resources are invalidated, the cache is emptied and
            // graphics are recreated, and the finally block releases the lock even if one of these
            // steps throws; after the unlock, a new data request is posted to the handler.
            tileManager.lock();
            try {
                graphicsRenderer.invalidateResources();
                // Every cached tile is dropped because its resources were invalidated with the old
                // context.
                tileManager.trimCacheWithPolicy(CleanupPolicy.REMOVE_ALL);
                graphicsRenderer.recreateGraphics(config);
            } finally {
                tileManager.unlock();
            }
            // Reload the data for the recreated graphics
            handler.post(tileRequester::requestNewData);
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onZoomEvent(ZoomEvent event) {
        // Zoom states other than BEGIN and END are ignored; being sticky, this handler also
        // receives the last posted ZoomEvent when the layer registers.
        switch( event.getState() ) {
            case BEGIN:
                renderer.onZoomBegin();
                break;
            case END:
                renderer.onZoomEnd();
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onScreenUpdate(CameraChangedEvent event) {
        final ScreenBounds screenBounds = event.getScreenBounds();
        // The renderer and manager get the new bounds and the batch is applied before the
        // requester sees them; the LayerCameraChangedEvent is posted last.
        renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
        tileManager.updateScreenBounds(screenBounds);
        renderer.applyBatchUpdates();
        tileRequester.updateScreenBounds(screenBounds);
        eventBus.post(new LayerCameraChangedEvent(this, event.getScreenBounds()));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return tileManager.getCurrentLoadingState();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimeChange(TimeChangedEvent event) {
        long time = event.getTime();
        latestTime = time;
        updateTime(time);
    }

    private void updateTime(long newTime) {
        // Read before any change so that the comparison after applyBatchUpdates shows whether the
        // shown display time really moved.
        long oldTime = renderer.getDisplayTime();
        final Long newDisplayTime = layerProducts.getDisplayTime(newTime);
        if( newDisplayTime != null) {
            processDisplayTime(newTime, newDisplayTime);
        } else {
            disableRendering();
        }
        renderer.applyBatchUpdates();
        long actualDisplayTime = renderer.getDisplayTime();
        // The event is posted only on a real change, and -1 is reported as null; for example,
        // going from display time 1000 to a time with no display time disables rendering and posts
        // null.
        if( oldTime != actualDisplayTime ) {
            eventBus.post(new LayerTimeChangeEvent(this, actualDisplayTime == -1 ? null : actualDisplayTime));
        }
    }

    // Disables any rendering operation by setting the time to an invalid value
    private void disableRendering() {
        // Every part gets -1, which stops rendering, loading and requests together.
        renderer.setCurrentTime(-1, -1);
        tileRequester.updateCurrentTime(-1, null);
        tileManager.setCurrentTime(-1, -1);
        tileManager.setLoadingTime(-1, -1);
        loadingDisplayTime = -1;
    }

    /**
     * Processes display time information, checking times and updating all necessary components
     * @param newTime time that layer was updated with
     * @param newDisplayTime the displayTime associated with the new time
     */
    protected void processDisplayTime( long newTime, long newDisplayTime) {
        // The renderer always gets the new actual time, but the tile manager and requester are
        // only reset when the display time itself moves or loading is on another display time,
        // so a new time that maps to the same display time does not restart loading.
        boolean timeChanged = newDisplayTime != renderer.getCurrentTime() || newDisplayTime != loadingDisplayTime;
        renderer.setCurrentTime(newDisplayTime, newTime);
        // Example: if the renderer and loadingDisplayTime are both at display time 600 and the new
        // time also maps to 600, only the renderer is updated; if a frame change had moved
        // loadingDisplayTime to 660, the same call sends loading back to 600.
        if( timeChanged ) {
            loadingDisplayTime = newDisplayTime;
            tileManager.setCurrentTime(newDisplayTime, newTime);
            tileManager.setLoadingTime(newDisplayTime, newTime);
            tileRequester.updateCurrentTime(newDisplayTime, null);
        }
    }

    @Subscribe
    public void onFrameChanging( FrameChangingEvent event ) {
        // This handler has no thread mode, so it runs on the posting thread; that is why
        // loadingDisplayTime is volatile. Loading moves to the new frame while the renderer keeps
        // its time until the TimeChangedEvent arrives, and nextTime is null when there is no next
        // frame or it has no display time.
        long newTime = event.getNewFrame().getTime();
        FrameData nextFrameData = event.getNextFrame();
        final Long nextTime = nextFrameData == null ? null : layerProducts.getDisplayTime(nextFrameData.getTime());
        final Long newDisplayTime = layerProducts.getDisplayTime(newTime);
        if( newDisplayTime != null) {
            // Recorded so that processDisplayTime can tell whether loading already targets this
            // display time.
            loadingDisplayTime = newDisplayTime;
            processNewFrameTime(newTime, newDisplayTime, nextTime);
        } else {
            // Loading and requests stop, but the renderer is left alone and keeps its current
            // display time.
            loadingDisplayTime = -1;
            tileRequester.updateCurrentTime(-1, null);
            tileManager.setLoadingTime(-1, -1);
        }
    }

    /**
     * Processes the current display time, making sure stuff is updated appropriately
     * @param actualTime the actual requested time
     * @param displayTime the display time
     * @param nextTime the display time of the next frame, or null if there is none
     */
    protected void processNewFrameTime( long actualTime, long displayTime, @Nullable Long nextTime) {
        // The requester receives both this frame's display time and the next one, while the
        // manager loads using the actual time.
        tileRequester.updateCurrentTime(displayTime, nextTime);
        tileManager.setLoadingTime(displayTime, actualTime);
    }

    public void setOpacity(float opacity) {
        renderer.setOpacity(opacity);
    }


    public float getOpacity() {
        return renderer.getOpacity();
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        long currentDisplayTime = renderer.getDisplayTime();
        // The -1 value for no display time is shown to callers as null.
        return currentDisplayTime == -1 ? null : currentDisplayTime;
    }

    protected LayerProducts getLayerProducts() {
        return layerProducts;
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return layerProducts.getProducts();
    }

    @Override
    public void resume() {
        productInfoRefresher.resume();
    }


    @Override
    public void pause() {
        productInfoRefresher.pause();
    }

    @Override
    public RendererT getRenderer() {
        return renderer;
    }

    @Override
    public void refresh() {
        productInfoRefresher.refresh();
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
        tileManager.trimCacheWithPolicy(policy);
    }

    @Override
    public void retryFailed() {
        // Failed tiles are reset in the manager before the request, so the requester can fetch
        // them again.
        tileManager.updateFailedTiles();
        tileRequester.requestNewData();
    }

    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // Updates after destroy are ignored so that released parts are not touched.
        if( destroyed ) return;
        // This is a view of the caller's map, not a copy, so later changes the caller makes to
        // that map also show up here.
        latestProductInfo = Collections.unmodifiableMap(productInfoMap);
        for( Map.Entry<ProductIdentifier,ProductInfo> entry : productInfoMap.entrySet() ) {
            ProductInfo productInfo = entry.getValue();
            // The refresher, LayerProducts and the processProduct hook are updated for each
            // product, in that order, so the hook sees LayerProducts already updated.
            productInfoRefresher.addProductInfo(productInfo);
            ProductKey productKey = entry.getKey().getProductKey();
            layerProducts.updateProductInfo(productKey, productInfo);
            processProduct(productInfo, productKey);
        }
        // The renderer batch is applied once after all products, not once per product.
        renderer.applyBatchUpdates();
        // Tiles whose times are no longer listed by any product are removed before the requester
        // learns about the update.
        tileManager.removeTilesNotInTimes(layerProducts.getAllTimes());
        tileManager.setRunTime(layerProducts.getRunTime());
        tileRequester.onProductInfoUpdated();
        eventBus.post(new LayerProductInfoChangedEvent(this, productInfoMap));
        eventBus.post(new LayerTimesChangedEvent(this, layerProducts.getObservedTimes(), layerProducts.getFutureTimes()));

        // Applying the last time again lets new product times take effect without waiting for
        // another TimeChangedEvent.
        if( latestTime != null ) {
            updateTime(latestTime);
        }
        // Runs last, after times and bounds are final, so any request uses the updated state.
        tileRequester.requestNewDataIfStale();

    }

    /**
     * Provide an extension point that is called after LayerProducts has been updated with the product info.
     * @param productInfo the updated product info
     * @param productKey the key of the updated product
     */
    protected void processProduct(ProductInfo productInfo, ProductKey productKey) {
        // Only the primary product's info goes to the tile manager, together with the primary
        // type.
        if( layerProducts.isPrimaryProduct(productKey) ) {
            tileManager.setProductInfo(productInfo, layerProducts.getPrimaryType());
        }
    }

    @Override
    public RequestInfo createRequest(ScreenBounds screenBounds, long requestTime) {
        // Requests can be built only by a RequestSupportTileRequester; any other requester gets a
        // warning and null, and null is also returned when no tile request is created.
        if( tileRequester instanceof RequestSupportTileRequester) {
            TileRequest tileRequest = ((RequestSupportTileRequester) tileRequester).createTileRequest(screenBounds, requestTime);
            return tileRequest != null ? new RequestInfo(tileRequest, latestProductInfo, downloadCalculator) : null;
        }
        LogUtil.w(TAG, "Cannot create requests for offline mode due to custom TileRequester not implementing RequestSupportTileRequester");
        return null;
    }

    @Override
    public DataProvider<?> getDataProvider() {
        return dataProvider;
    }
}
