package com.weather.pangea.mapbox.layer.vector;

import android.os.Handler;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.overlay.FeatureRequestGenerator;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.tile.ProductIdentifier;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Builds VectorTileLayers based on data that can be queried by a {@link FeatureDataProvider}.
 * <p>
 * The following methods are <em>required</em> before calling {@link #build()}:
 * {@link #setDataProvider(FeatureDataProvider)},
 * {@link #setProductIdentifier(ProductIdentifier)}, {@link #setTileUrlTemplateCreator(TileUrlTemplateCreator)}
 */
public class DataVectorTileLayerBuilder extends AbstractVectorTileLayerBuilder<DataVectorTileLayerBuilder, DataVectorTileLayer> {
    /**
     * Fixed identity filterer with no setter, so every default ProductSettings built here uses it.
     */
    private final ValidTimesFilterer validTimeFilterer = IdentityValidTimeFilterer.getInstance();
    private ProductIdentifier productIdentifier;
    private ProductTypeGroup primaryProductTypeGroup;
    private FeatureDataProvider dataProvider;
    private ProductInfoRefresher productInfoRefresher;

    private TileUrlTemplateCreator templateCreator;

    @Nullable
    private Long refreshRate;
    @Nullable
    private Long validBackwards;
    @Nullable
    private Long validForwards;
    private Handler handler;

    /**
     * Creates a DataVectorTileLayerBuilder with a refresh rate of {@code null}.
     *
     * @param config  the {@link PangeaConfig} for this layer
     * @param mapView the {@link MapView} that hosts this layer
     */
    public DataVectorTileLayerBuilder(PangeaConfig config, MapView mapView) {
        super(config, mapView);
    }

    /**
     * Sets the {@link FeatureDataProvider} for the {@link DataVectorTileLayer}.  This method is
     * <em>required</em> to be called before {@link #build()}.
     *
     * @param dataProvider the {@link FeatureDataProvider} that this product layer pulls data from
     * @return this builder
     * @throws NullPointerException if {@code dataProvider} is {@code null}.
     */
    public DataVectorTileLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null.");
        return this;
    }

    /**
     * Sets the {@link ProductIdentifier} that represents the data queried from the
     * {@link FeatureDataProvider}.  This method is <em>required</em> to be called before
     * {@link #build()}.
     *
     * @param productIdentifier the product identifier for this layer
     * @return this builder
     * @throws NullPointerException if {@code productIdentifier} is {@code null}.
     */
    public DataVectorTileLayerBuilder setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null.");
        return this;
    }

    /**
     * Optional. If left null, build() creates a group from the product identifier and the valid
     * backwards and forwards windows.
     */
    public DataVectorTileLayerBuilder setPrimaryProductTypeGroup(ProductTypeGroup primaryProductTypeGroup) {
        this.primaryProductTypeGroup = primaryProductTypeGroup;
        return this;
    }

    /**
     * Sets the rate at which the product portion of this layer will poll the
     * underlying data store for updated times.
     *
     * @param refreshRate the refresh rate
     * @return this builder
     */
    public DataVectorTileLayerBuilder setRefreshRate(@Nullable Long refreshRate) {
        // A null rate is passed unchanged to the ProductInfoRefresher that build() creates when
        // none was set.
        this.refreshRate = refreshRate;
        return this;
    }

    DataVectorTileLayerBuilder setProductInfoRefresher(ProductInfoRefresher productInfoRefresher) {
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    /**
     * Read only when build() creates the default primary group, so it has no effect once a group
     * has been supplied.
     */
    public DataVectorTileLayerBuilder setValidBackwards(@Nullable Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    /**
     * Same as validBackwards: ignored when a primary group was set explicitly.
     */
    public DataVectorTileLayerBuilder setValidForwards(@Nullable Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }

    /**
     * When unset, build() creates a Handler on the calling thread, which must have a Looper.
     */
    DataVectorTileLayerBuilder setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Sets how the Urls will be created from the templates of the
     * {@link FeatureDataProvider}.  This method is <em>required</em> to be called before
     * {@link #build()}.
     *
     * @param templateCreator the {@link TileUrlTemplateCreator} for this layer
     * @return this builder
     * @throws NullPointerException if {@code templateCreator} is {@code null}.
     */
    public DataVectorTileLayerBuilder setTileUrlTemplateCreator(TileUrlTemplateCreator templateCreator) {
        this.templateCreator = Preconditions.checkNotNull(templateCreator, "templateCreator cannot be  null.");
        return this;
    }

    /**
     * These getters return whatever was set, so they are null until set or until build() fills in
     * defaults.
     */
    @CheckForNull
    ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    @CheckForNull
    FeatureDataProvider getDataProvider() {
        return dataProvider;
    }

    @CheckForNull
    Long getRefreshRate() {
        return refreshRate;
    }

    @CheckForNull
    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    Handler getHandler() {
        return handler;
    }

    TileUrlTemplateCreator getTileUrlTemplateCreator() {
        return templateCreator;
    }

    /**
     * Runs before createDefaultValues(), whose defaults need the product identifier and
     * layerGroupFiller to be non-null.
     */
    private void validateBuildState() {
        Preconditions.checkState(null != dataProvider,
                "Cannot build a DataVectorTileLayer without a data provider.");
        Preconditions.checkState(null != productIdentifier,
                "Cannot build a DataVectorTileLayer without a product identifier.");
        Preconditions.checkState(null != templateCreator,
                "Cannot build a DataVectorTileLayer without a template url creator.");
        Preconditions.checkState(null != getLayerGroupFiller(),
                "Cannot build a DataVectorTileLayer without a layerGroupFiller.");
    }

    /**
     * build() writes these defaults back into the builder, so a second build() reuses the same id,
     * handler, refresher and renderer. The handler must exist before the refresher that takes it
     * is created.
     */
    private void createDefaultValues() {
        if (getLayerId() == null){
            // Each build without an explicit id gets a distinct id, e.g. "DataVectorTiles-"
            // followed by a random UUID.
            setLayerId("DataVectorTiles-" + UUID.randomUUID());
        }

        if (handler == null) {
            handler = new Handler();
        }

        if (primaryProductTypeGroup == null) {
            // The false flag and identity filterer are fixed; only the identifier and the two
            // windows come from this builder.
            ProductSettings settings = new ProductSettings(this.productIdentifier, this.validTimeFilterer,
                    this.validBackwards, this.validForwards, false);
            primaryProductTypeGroup = new ProductTypeGroup(settings, null, new FeatureRequestGenerator());
        }

        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
        }

        if (getRenderer() == null) {
            // layerGroupFiller was already checked as non-null by validateBuildState().
            setRenderer(new VectorTileRenderer(getMapView(), getLayerGroupFiller(), getMapboxResourceHandler()));
        }
    }

    @Override
    public DataVectorTileLayer build() {
        // Validation must come first because defaults are derived from the required fields.
        validateBuildState();
        createDefaultValues();
        return new DataVectorTileLayer(this);
    }

    @Override
    DataVectorTileLayerBuilder getBuilder() {
        return this;
    }
}
