/*
 * Vector tile layer whose tile sources come from downloaded product info. A ProductInfoRefresher,
 * paused and resumed with the layer, runs a refresh task that delivers new info through
 * updateProductInfo. When info for this layer's own product arrives it is stored and the renderer
 * is reconfigured: coverage bounds clipped to the layer bounds, detail levels, and URL templates
 * for the request times the primary product type group picks for the current clock time. Product
 * info and layer time changes are posted on the EventBus, and feature details can be fetched once
 * product info is present.
 */
package com.weather.pangea.mapbox.layer.vector;

import android.os.Handler;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.FeatureDetailsCallback;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class DataVectorTileLayer extends AbstractVectorTileLayer implements ProductInfoUpdatable {
  private final ProductInfoRefresher productInfoRefresher;
  private final EventBus eventBus;
  private final ProductIdentifier productIdentifier;
  private final ProductTypeGroup primaryProductTypeGroup;
  private final TileUrlTemplateCreator templateCreator;
  private final Handler handler;
  private final FeatureDataProvider dataProvider;
  private final LatLngBounds layerBounds;
  /**
   * Set by destroy and checked by updateProductInfo so refresh results delivered after destruction
   * are dropped.
   */
  private boolean destroyed;
  private final TimeProvider timeProvider = new TimeProvider();

  /**
   * Stays -1 until updateRendererLayers gets past the bounds check; getCurrentTime then returns -1
   * rather than null.
   */
  private long currentTime = -1;
  /**
   * Null until the entry for productIdentifier's key arrives; getFeatureDetails requires it.
   */
  @Nullable
  private ProductInfo productInfo;

  DataVectorTileLayer(DataVectorTileLayerBuilder layerBuilder) {
    super(
        Preconditions.checkNotNull(layerBuilder.getLayerId(), "layerId cannot be null."),
        Preconditions.checkNotNull(layerBuilder.getRenderer(), "renderer cannot be null"),
        layerBuilder.isClickable()
    );

    productInfoRefresher = Preconditions.checkNotNull(layerBuilder.getProductInfoRefresher(), "productInfoRefresher cannot be null.");
    eventBus = layerBuilder.getPangeaConfig().getEventBus();
    productIdentifier = layerBuilder.getProductIdentifier();
    primaryProductTypeGroup = layerBuilder.getPrimaryProductTypeGroup();
    templateCreator = layerBuilder.getTileUrlTemplateCreator();
    handler = layerBuilder.getHandler();
    dataProvider = Preconditions.checkNotNull(layerBuilder.getDataProvider(), "dataProvider cannot be null.");
    // The refresh task is wired to this layer, the bus, the handler, the data provider and back to
    // the refresher itself.
    productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(this, eventBus, layerBuilder.getHandler(), dataProvider, this, productInfoRefresher));

    layerBounds = Preconditions.checkNotNull(layerBuilder.getLayerBounds(), "layerBounds cannot be null.");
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
  public void destroy() {
    destroyed = true;
    super.destroy();
  }

  @Override
  public void updateProductInfo(Map<ProductIdentifier, ProductInfo> newProductInfoMap) {
    if (destroyed) {
      // Ignore product info that arrives after the layer was destroyed
      return;
    }
    // Every entry is handed to the refresher and the primary group, but only the entry whose key
    // matches this layer's product updates the renderer and posts LayerProductInfoChangedEvent
    // with the whole map.
    for (Map.Entry<ProductIdentifier, ProductInfo> entry : newProductInfoMap.entrySet()) {
      ProductInfo productInfo = entry.getValue();
      productInfoRefresher.addProductInfo(productInfo);
      ProductKey productKey = entry.getKey().getProductKey();

      primaryProductTypeGroup.updateProductInfo(productKey, productInfo);

      if (productKey.equals(productIdentifier.getProductKey())) {
        // A null value under the matching key fails here, before the renderer is touched.
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        updateRendererLayers(productInfo);
        eventBus.post(new LayerProductInfoChangedEvent(this, newProductInfoMap));

      }

    }
  }

  @Override
  public Collection<ProductIdentifier> getProducts() {
    // A fixed one-element view holding this layer's product.
    return Collections.unmodifiableCollection(Collections.singleton(productIdentifier));
  }

  public <UserDataT> void getFeatureDetails(
      Feature feature,
      FetchCallback<Map<String, Object>, ? super UserDataT> callback,
      UserDataT userData
  ) {
    // Fails if called before product info for this product has arrived; results come back through
    // a FeatureDetailsCallback built with the layer's handler.
    Preconditions.checkState(productInfo != null, "Needed product info not downloaded yet.");
    dataProvider.fetchFeatureDetails(feature, productInfo, new FeatureDetailsCallback<UserDataT>(handler, callback, feature), userData);
  }

  @Override
  public void refresh() {
    super.refresh();
    // After the base refresh, product info is also refreshed.
    productInfoRefresher.refresh();
  }

  private void updateRendererLayers(ProductInfo productInfo) {
    // No overlap between layer bounds and product coverage gives null, which clears the renderer's
    // sources and returns before currentTime is recomputed or any time event is posted.
    LatLngBounds dataBounds = layerBounds.getIntersection(productInfo.getMetaData().getCoverageBounds());

    if (dataBounds == null) {
      renderer.setSourceUrlTemplates(Collections.<List<String>>emptyList());
      return;
    }

    renderer.setCoverageBounds(dataBounds);
    renderer.setMaxLevelOfDetail(productInfo.getMetaData().getMaximumLevelOfDetail());
    renderer.setMinLevelOfDetail(productInfo.getMetaData().getMinimumLevelOfDetail());

    // The same clock reading drives both the reported time and the download request.
    long now = timeProvider.getCurrentTimeMillis();

    currentTime = getCurrentTimeFromAnimatingTime(now);

    List<ProductDownloadUnit> download = primaryProductTypeGroup.createDownloadRequest(now);

    // An empty request clears the sources and posts no time event, though currentTime was already
    // updated above.
    if (download.isEmpty()) {
      renderer.setSourceUrlTemplates(Collections.<List<String>>emptyList());

      return;
    }

    // One request time per download unit, in download order, which the template creator turns into
    // URL templates.
    Collection<RequestTime> requestTimes = new ArrayList<RequestTime>(download.size());

    for (ProductDownloadUnit productDownloadUnit : download) {
      requestTimes.add(productDownloadUnit.getRequestTime());
    }

    List<List<String>> urlTemplates = templateCreator.getUrlTemplates(productInfo, requestTimes);

    renderer.setSourceUrlTemplates(urlTemplates);
    eventBus.post(new LayerTimeChangeEvent(this, currentTime));
  }

  @Override
  @CheckForNull
  public Long getCurrentTime() {
    return currentTime;
  }

  /**
   * Clamps the given time to the end of the product's valid range when one exists, else uses the
   * product's valid time, else the input itself. E.g. time 1000 with a range ending at 800 gives
   * 800; with a range ending at 1200 it gives 1000.
   */
  private long getCurrentTimeFromAnimatingTime(long animatingTime) {
    ProductTime productTime = primaryProductTypeGroup.getProductTime(animatingTime);

    if (productTime != null) {
      TimeRange validTimeRange = productTime.getValidTimeRange();
      if (validTimeRange != null) {
        return Math.min(animatingTime, validTimeRange.getEnd());
      }

      return productTime.getValidTime();
    }

    return animatingTime;
  }
}
