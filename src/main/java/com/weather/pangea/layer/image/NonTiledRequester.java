/*
 * Manages the download of non-tiled images for a layer, one request time at a time. updateTime
 * maps a time through the product type group to a RequestTime and, when that changes, builds a
 * request with NonTiledRequestFactory. It hands the request to the DataProvider, passing itself as
 * both filterer and receiver. isDownloadNeeded drops work for outdated times, and onCompletion
 * moves results onto the handler, discarding stale ones. It then updates the listener and the
 * download state, whose loading or loaded transitions are posted to the EventBus. setLayer must
 * precede the first request, because the layer is used for the request id and every event.
 */
package com.weather.pangea.layer.image;

import android.os.Handler;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.ZeroTileDownloadCalculator;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.image.GeoImage;
import com.weather.pangea.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

/**
 * Logic to generate non tiled layer download requests
 */
class NonTiledRequester implements TileRequestFilterer<Object>, TileReceiver<Collection<GeoImage>, Object> {

    // No-op listener used when no listener is set
    private static final ItemRetrievedListener DEFAULT_ITEM_RETRIEVED_LISTENER = currentItems -> {};

    /**
     * Only MISSING maps to LayerLoadingState.LOADING; every other state counts as loaded.
     */
    private enum DownloadState {
        //The tile is not present but a download request has been made
        MISSING,
        //The tiles failed to download
        FAILED,
        //The tiles stored here have been downloaded without issue
        COMPLETE,
        //The tiles are unavailable
        UNAVAILABLE,
        ;
    }

    private final TileDownloadCalculator               downloadCalculator         = new ZeroTileDownloadCalculator();
    private final ProductTypeGroup primaryProductTypeGroup;
    //Provider used to download the images
    private final DataProvider<Collection<GeoImage>>   dataProvider;

    /**
     * Defaults to a no-op listener so callbacks never need a null check; passing null to
     * setItemRetrievedListener restores it.
     */
    private ItemRetrievedListener itemRetrievedListener =
        DEFAULT_ITEM_RETRIEVED_LISTENER;
    private Layer             layer;
    @Nullable
    private volatile RequestTime currentRequest;
    /**
     * Starting at COMPLETE makes getLoadingState report LOADED before any request is made.
     */
    private volatile DownloadState     downloadState              = DownloadState.COMPLETE;
    //Handler to re-post the downloaded items into
    private final    Handler           handler;
    private final EventBus           eventBus;

    /**
     * The layer is not supplied here; setLayer must be called before updateTime or retryFailure
     * trigger a request.
     */
    NonTiledRequester(ProductTypeGroup primaryProductTypeGroup, EventBus eventBus, Handler handler, DataProvider<Collection<GeoImage>> dataProvider) {
        this.primaryProductTypeGroup = Preconditions.checkNotNull(primaryProductTypeGroup, "primaryProductTypeGroup cannot be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.handler = Preconditions.checkNotNull(handler, "handler cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
    }

    void setItemRetrievedListener(@CheckForNull ItemRetrievedListener listener) {
        this.itemRetrievedListener = listener == null ? DEFAULT_ITEM_RETRIEVED_LISTENER : listener;
    }

    void setLayer(Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    @Override
    public boolean isDownloadNeeded(TileDownloadParameters parameters, Object callback) {
        // A pending download proceeds only while a request is outstanding and it still targets the
        // current request time. Work queued for a time that updateTime has since replaced is
        // skipped.
        return downloadState == DownloadState.MISSING &&
               parameters.getTileRequestTime().equals(currentRequest);
    }

    @Override
    public void onCompletion(Collection<TileResult<Collection<GeoImage>>> result,
                             TileRequest original,
                             Object callback) {
        // Processing is posted to the handler, so listener updates and state changes run on the
        // handler's thread rather than the provider's.
        handler.post(() -> {
            // Only the first result is examined.
            TileResult<Collection<GeoImage>> tileResult = result.iterator().next();
            // A late result for an earlier request time is dropped, so it cannot overwrite the
            // images or state of the current one.
            if(!tileResult.getTileDownloaded().getTileRequestTime().equals(currentRequest)) return;
            switch (tileResult.getStatus()) {
                // A failure clears the displayed images, reports TILE_RETRIEVAL and enters FAILED,
                // which retryFailure can later re-request.
                case FAILED:
                    itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
                    eventBus.post(new LayerFailureEvent(layer, FailureType.TILE_RETRIEVAL));
                    setDownloadState(DownloadState.FAILED);
                    break;
                case NO_DATA:
                    itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
                    setDownloadState(DownloadState.COMPLETE);
                    break;
                case COMPLETE:
                    itemRetrievedListener.onCurrentItemsUpdated(tileResult.getTileData());
                    setDownloadState(DownloadState.COMPLETE);
                    break;
                case UNAVAILABLE:
                    itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
                    setDownloadState(DownloadState.UNAVAILABLE);
                    break;
                default:
                    break;
            }
        });
    }

    private void setDownloadState(DownloadState newState) {
        // Loading states are compared before and after the change, so events fire only on a
        // LOADING/LOADED flip. For example, MISSING to COMPLETE posts LayerLoadedEvent, while
        // FAILED to COMPLETE posts nothing.
        LayerLoadingState olderState = getLoadingState();
        downloadState = newState;
        LayerLoadingState loadingState = getLoadingState();
        if(loadingState != olderState) {
            if(loadingState == LayerLoadingState.LOADING) eventBus.post(new LayerLoadingEvent(layer));
            else eventBus.post(new LayerLoadedEvent(layer));
        }
    }

    void updateTime(long time) {
        RequestTime oldRequest = currentRequest;
        ProductTime productTime = primaryProductTypeGroup.getProductTime(time);
        currentRequest = productTime == null ? null : productTime.getRequestTime();
        // Times that resolve to the same request time, including two that both resolve to null,
        // cause no new download.
        if (ObjectUtils.equalsWithNull(oldRequest, currentRequest)) return;
        if (currentRequest == null) {
            // No data exists for this time, so nothing is pending and the requester reports
            // loaded.
            switchToNoRequest();
        } else {
            requestImages();
        }
    }

    /**
     * Retries any failed or unavailable requests for the current time.  Has no effect if no
     * currently failed or unavailable tile exists.
     */
    void retryFailure() {
        // COMPLETE and MISSING states are left alone, so a retry never duplicates a finished or
        // in-flight request.
        if (downloadState == DownloadState.FAILED || downloadState == DownloadState.UNAVAILABLE) {
            requestImages();
        }
    }

    private void switchToNoRequest() {
        setDownloadState(DownloadState.COMPLETE);
    }

    private void requestImages() {
        // Callers reach this only with a non-null currentRequest; updateTime checks it, and
        // retries happen only after a result for a current request.
        TileRequest request = NonTiledRequestFactory.createRequest(primaryProductTypeGroup,
                                                                   layer,
                                                                   currentRequest.getTime());
        if(request != null) {
            // The state is set before clearing the images and downloading, so LayerLoadingEvent
            // precedes any completion for this request.
            setDownloadState(DownloadState.MISSING);
            itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
            dataProvider.downloadTiles(request, this, this, downloadCalculator , "");
        }
    }

    LayerLoadingState getLoadingState() {
        return downloadState == DownloadState.MISSING ? LayerLoadingState.LOADING : LayerLoadingState.LOADED;
    }

    /**
     * Current time of requested data.  Will be null if the requester can not find any data for the
     * current time.
     * @return current time being requested or null of no time is being requested
     */
    @CheckForNull
    Long getCurrentTime() {
        // Copies the volatile field once, so the null check and getTime see the same reference
        // even if updateTime runs concurrently.
        RequestTime currentRequest = this.currentRequest;
        return currentRequest == null ? null : currentRequest.getTime();
    }

}
