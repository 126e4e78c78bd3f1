/*
 * Builds a radar advection layer from two download calculators, one for radar tiles and one for
 * motion tiles, both of which must be set before build. createDefaults wraps the pair in a
 * RadarAdvectionTileDownloadCalculator and installs it as the layer's calculator, which replaces
 * any calculator given through setTileDownloadCalculator. That combined calculator is what
 * createTileRequester passes to the AdvectionTileRequester. createTileManager gives motion tiles a
 * cache one fifth the size of the normal cache. Product types 3 and 4 get their own validation and
 * product group handling, and all other types go to the superclass. Most setters only narrow the
 * return type so that chained calls keep this builder's type.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.TileRequester;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import java.util.Collection;

import javax.annotation.Nullable;

@Deprecated
public class RadarAdvectionLayerBuilder<RendererT extends RadarAdvectionRenderer>
    extends TileLayerBuilder<RadarAdvectionRenderer, RendererT> {
  private static final String TAG = "RadarAdvectionLayerBuilder";
  /**
   * The divisor uses integer division, so a tile cache size of 100 gives a motion cache of 20, and
   * any size below 5 gives 0.
   */
  private static final int MOTION_TILE_CACHE_DIVIDER = 5;
  /**
   * Null until its setter is called, and createDefaults fails its state check if this is still
   * unset.
   */
  private TileDownloadCalculator radarDownloadCalculator;
  private TileDownloadCalculator motionDownloadCalculator;

  public RadarAdvectionLayerBuilder(PangeaConfig pangeaConfig) {
    super(pangeaConfig);
  }

  public RadarAdvectionLayerBuilder<RendererT> setRadarDownloadCalculator(TileDownloadCalculator radarDownloadCalculator) {
    this.radarDownloadCalculator = Preconditions.checkNotNull(radarDownloadCalculator, "radarDownloadCalculator cannot be null");
    return this;
  }

  public RadarAdvectionLayerBuilder<RendererT> setMotionDownloadCalculator(TileDownloadCalculator motionDownloadCalculator) {
    this.motionDownloadCalculator = Preconditions.checkNotNull(motionDownloadCalculator, "motionDownloadCalculator cannot be null");
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setObservedProducts(Collection<ProductIdentifier> productIdentifiers) {
    super.setObservedProducts(productIdentifiers);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setFutureProducts(Collection<ProductIdentifier> productIdentifiers) {
    super.setFutureProducts(productIdentifiers);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setDataProvider(DataProvider<NativeBuffer> dataProvider) {
    super.setDataProvider(dataProvider);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setTileDownloadCalculator(TileDownloadCalculator calculator) {
    // Only a log entry is written; the value set here stays in place until createDefaults
    // overwrites it during build.
    LogUtil.i(TAG, "setTileDownloadCalculator value will be overridden when layer is built");
    super.setTileDownloadCalculator(calculator);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setPrimaryProductType(int type) {
    super.setPrimaryProductType(type);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setRefreshRate(@Nullable Long refreshRate) {
    super.setRefreshRate(refreshRate);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setTileRequester(TileRequester tileRequester) {
    super.setTileRequester(tileRequester);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setPastValidTimeFilterer(ValidTimesFilterer validTimesFilterer) {
    super.setPastValidTimeFilterer(validTimesFilterer);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setId(String id) {
    super.setId(id);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setObservedValidBackwards(@Nullable Long observedValidBackwards) {
    super.setObservedValidBackwards(observedValidBackwards);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setObservedValidForwards(@Nullable Long observedValidForwards) {
    super.setObservedValidForwards(observedValidForwards);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setFutureValidTimeFilterer(ValidTimesFilterer futureValidTimeFilterer) {
    super.setFutureValidTimeFilterer(futureValidTimeFilterer);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setFutureValidBackwards(@Nullable Long futureValidBackwards) {
    super.setFutureValidBackwards(futureValidBackwards);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setFutureValidForwards(@Nullable Long futureValidForwards) {
    super.setFutureValidForwards(futureValidForwards);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setDisplayPlaceholders(boolean displayPlaceholders) {
    super.setDisplayPlaceholders(displayPlaceholders);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> setLoadedIncludesPlaceholders(boolean loadedIncludesPlaceholders) {
    super.setLoadedIncludesPlaceholders(loadedIncludesPlaceholders);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> addResultCombiner(TileResultCombiner combiner) {
    super.addResultCombiner(combiner);
    return this;
  }

  @Override
  public RadarAdvectionLayerBuilder<RendererT> clearResultCombiners() {
    super.clearResultCombiners();
    return this;
  }

  /**
   * A new builder is created because the renderer's type parameter changes. Shared state,
   * including both calculators, is copied into it by copyToBuilderForNewRenderer.
   */
  @Override
  public <NewRendererT extends RadarAdvectionRenderer> RadarAdvectionLayerBuilder<NewRendererT> setRenderer(NewRendererT renderer) {
    Preconditions.checkNotNull(renderer, "renderer cannot be null");
    final RadarAdvectionLayerBuilder<NewRendererT> builder = new RadarAdvectionLayerBuilder<>(getPangeaConfig());
    copyToBuilderForNewRenderer(renderer, builder);
    return builder;
  }

  @Override
  protected <NewRendererT extends RadarAdvectionRenderer> void copyToBuilderForNewRenderer(NewRendererT renderer, TileLayerBuilder<RadarAdvectionRenderer, NewRendererT> builder) {
    super.copyToBuilderForNewRenderer(renderer, builder);

    // The cast depends on the target builder being a RadarAdvectionLayerBuilder, which is what
    // setRenderer supplies.
    final RadarAdvectionLayerBuilder<NewRendererT> advectionBuilder = (RadarAdvectionLayerBuilder<NewRendererT>) builder;
    advectionBuilder.radarDownloadCalculator = radarDownloadCalculator;
    advectionBuilder.motionDownloadCalculator = motionDownloadCalculator;
  }

  @Override
  public RadarAdvectionLayer<RendererT> build() {
    // This runs first, so the combined download calculator and the superclass defaults are in
    // place before this builder is passed to the layer constructor.
    createDefaults();
    final RadarAdvectionLayer<RendererT> layer = new RadarAdvectionLayer<>(this);
    updateWithLayer(layer);
    return layer;
  }

  @Override
  protected void createDefaults() {
    Preconditions.checkState(radarDownloadCalculator != null, "radarDownloadCalculator must be set");
    Preconditions.checkState(motionDownloadCalculator != null, "motionDownloadCalculator must be set");
    final RadarAdvectionTileDownloadCalculator advectionTileDownloadCalculator = new RadarAdvectionTileDownloadCalculator(radarDownloadCalculator, motionDownloadCalculator);
    // This calls super directly, which skips this class's logging override. It comes before
    // super.createDefaults so that getTileDownloadCalculator, which createTileRequester reads,
    // already returns the combined calculator.
    super.setTileDownloadCalculator(advectionTileDownloadCalculator);
    super.createDefaults();
  }

  @Override
  protected TileManager createTileManager() {
    final int normalCacheSize = getPangeaConfig().getTileCacheSize();
    final int motionCacheSize = normalCacheSize / MOTION_TILE_CACHE_DIVIDER;
    return new RadarAdvectionTileManager(getRenderer(), radarDownloadCalculator, motionDownloadCalculator, getPrimaryProductTypeGroup(),
        normalCacheSize, motionCacheSize, getDisplayPlaceholders(), getLoadedIncludesPlaceholders());
  }

  @Override
  protected TileRequester createTileRequester() {
    final TileDownloadCalculator downloadCalculator = getTileDownloadCalculator();
    // A null calculator fails this check with an IllegalStateException-style precondition error
    // instead of building a requester without one.
    Preconditions.checkState(downloadCalculator != null, "cannot create tile request if calculator is null");
    return new AdvectionTileRequester(getId(),  getTileManager(), getDataProvider(),
        downloadCalculator, getPrimaryProductTypeGroup(), getSupportProductGroups(), getTileReceiver(), getEventBus(), getLayerBounds());
  }

  @Override
  protected void checkProductInRequiredSets(Integer productType) {
    // product types 3 and 4 are the motion dx and dy products
    final int type = productType;
    // For types 3 and 4, an observed set that is not empty must hold exactly one matching product.
    // The future set must then hold exactly one if observed is empty, and at most one otherwise.
    // For example, one observed type-3 product with no future ones passes, while an empty observed
    // set with two future type-3 products fails.
    if(type != 3 && type != 4) {
      super.checkProductInRequiredSets(productType);
    } else {
      final Collection<ProductIdentifier> observedProducts = getObservedProducts();
      Preconditions.checkState(observedProducts.isEmpty() || getProductCount(observedProducts, productType) == 1, "Observed products must contain one and only one of %s", productType);

      final int futureCount = getProductCount(getFutureProducts(), productType);
      if(observedProducts.isEmpty()) {
        Preconditions.checkState(futureCount == 1, "Future products must contain one and only one %s if there are no observed products", productType);
      } else {
        Preconditions.checkState(futureCount == 0 || futureCount == 1, "Future products must contain at most one %s if there are observed products", productType);
      }
    }
  }

  @Override
  protected ProductTypeGroup createProductTypeGroup(int productType,
                                                    RequestGenerator requestGenerator,
                                                    ValidTimesFilterer pastValidTimesFilterer,
                                                    ValidTimesFilterer futureValidTimesFilterer) {
    // product types 3 and 4 are the motion dx and dy products
    if(productType != 3 && productType != 4) {
      return super.createProductTypeGroup(productType, requestGenerator, pastValidTimesFilterer, futureValidTimesFilterer);
    }
    // A future product takes priority: if one exists, the default group is built even when an
    // observed product also exists.
    final ProductIdentifier futureIdentifier = findIdentifier(getFutureProducts(), productType);
    if (futureIdentifier != null) {
      return super.createProductTypeGroup(productType, requestGenerator, pastValidTimesFilterer, futureValidTimesFilterer);
    }
    final ProductIdentifier observedIdentifier = findIdentifier(getObservedProducts(), productType);
    // This is reached only when neither set holds the type, which the earlier
    // checkProductInRequiredSets rules are meant to exclude.
    Preconditions.checkArgument(observedIdentifier != null, "Logic error, createProductTypeGroup called for product type that is not in the future or observed products");

    // Observed-only settings use the observed valid-backwards value, with -1L and false passed as
    // the remaining two arguments.
    final ProductSettings productSettings = new ProductSettings(observedIdentifier, pastValidTimesFilterer, getObservedValidBackwards(), -1L, false);

    // Only an observed product is present, so the group has no future product
    return new ProductTypeGroup(productSettings, null, requestGenerator);
  }

}
