/*
 * Runnable that asks a data provider to refresh product info for the layer's products, passing an
 * empty string as user data. On success, the resulting map is handed to the updatable through the
 * UI handler. On failure, a warning is logged and a PRODUCT_INFO_RETRIEVAL LayerFailureEvent is
 * posted on the event bus at once. The refresher is then told of the failure through the UI
 * handler.
 */
package com.weather.pangea.layer.internal;

import android.os.Handler;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * This {@link Runnable refreshable task} is responsible for calling the
 * {@link DataProvider#refreshProductInfo refreshProductInfo} contract and updating Product Info attached to a given
 * {@link Layer}.
 *
 */
public class ProductInfoRefreshTask implements Runnable {

    private static final String TAG = "ProductInfoRefreshTask";

    private final Layer layer;
    private final EventBus eventBus;
    private final Handler uiHandler;
    private final DataProvider<?> dataProvider;
    private final ProductInfoUpdatable productInfoUpdatable;
    private final ProductInfoRefresher infoRefresher;

    /**
     * A single callback instance serves every run of the task, and neither branch reads the user
     * data string.
     */
    private final FetchCallback<Map<ProductIdentifier, ProductInfo>, String> callback
            = new FetchCallback<Map<ProductIdentifier, ProductInfo>, String>() {

        @Override
        public void onError(final Throwable er, final String userData) {
            LogUtil.w(TAG, "Unable to retrieve product info");
            eventBus.post(new LayerFailureEvent(layer, FailureType.PRODUCT_INFO_RETRIEVAL));
            // Only the refresher update is moved to the UI handler; the log line and the failure
            // event run on whatever thread called onError.
            uiHandler.post(infoRefresher::markRefreshFailed);
        }

        @Override
        public void onCompletion(final Map<ProductIdentifier, ProductInfo> products, final String userData) {
            uiHandler.post(() -> productInfoUpdatable.updateProductInfo(products));
        }
    };

    public ProductInfoRefreshTask(final Layer layer, final EventBus eventBus, final Handler uiHandler,
                                  final DataProvider<?> dataProvider, final ProductInfoUpdatable updatable,
                                  final ProductInfoRefresher infoRefresher) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.uiHandler = Preconditions.checkNotNull(uiHandler, "uiHandler cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        this.productInfoUpdatable = Preconditions.checkNotNull(updatable, "productInfoUpdatable cannot be null.");
        this.infoRefresher = Preconditions.checkNotNull(infoRefresher, "infoRefresher cannot be null.");
    }

    @Override
    public void run() {
        // The layer's product list is read each time the task runs, so repeated runs pick up
        // changes to the layer's products.
        dataProvider.refreshProductInfo(layer.getProducts(), callback, "");
    }
}
