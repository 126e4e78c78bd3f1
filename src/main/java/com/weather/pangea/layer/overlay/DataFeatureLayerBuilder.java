package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.ZeroTileDownloadCalculator;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Builds {@link DataFeatureLayer}s, whose features are downloaded for a product through a
 * {@link FeatureDataProvider}. A renderer, the data provider and the product identifier are
 * required. The data is not tiled unless a tile download calculator says otherwise.
 */
public class DataFeatureLayerBuilder extends AbstractFeatureLayerBuilder<DataFeatureLayerBuilder> {

    /**
     * Features of a time range are kept whatever time within the range is shown.
     */
    private static final FeatureValidator ACCEPT_ALL = (feature, time) -> true;

    @Nullable
    private TileDownloadCalculator tileDownloadCalculator;
    @Nullable
    private FeatureDataProvider dataProvider;
    @Nullable
    private Long refreshRate;
    @Nullable
    private ProductIdentifier productIdentifier;
    @Nullable
    private Long validBackwards;
    @Nullable
    private Long validForwards;

    // Created by createDefaultValues()
    private Handler handler;
    private ProductTypeGroup productTypeGroup;
    private FeatureLoadingBucket loadingBucket;
    private ProductInfoRefresher productInfoRefresher;

    public DataFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    public DataFeatureLayerBuilder setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        this.tileDownloadCalculator = Preconditions.checkNotNull(tileDownloadCalculator, "tileDownloadCalculator cannot be null");
        return this;
    }

    public DataFeatureLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        return this;
    }

    /**
     * @param refreshRate in milliseconds; null follows the product's own refresh time
     */
    public DataFeatureLayerBuilder setRefreshRate(@Nullable Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    public DataFeatureLayerBuilder setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
        return this;
    }

    /**
     * @param validBackwards how long before a product time its features still show; null uses the
     *     product's metadata
     */
    public DataFeatureLayerBuilder setValidBackwards(@Nullable Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    public DataFeatureLayerBuilder setValidForwards(@Nullable Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }

    public DataFeatureLayer build() {
        validateBuildState();
        createDefaultValues();
        reInitTileDownloadCalculator();
        DataFeatureLayer layer = new DataFeatureLayer(this);
        postBuildConfig(layer);
        return layer;
    }

    @Override
    protected DataFeatureLayerBuilder getThis() {
        return this;
    }

    @Override
    protected void validateBuildState() {
        super.validateBuildState();
        Preconditions.checkState(dataProvider != null, "Cannot build a data feature layer without a data provider");
        Preconditions.checkState(productIdentifier != null, "Cannot build a data feature layer without a product identifier");
    }

    /**
     * Also creates the layer's data parts; the handler is bound to the calling thread, which must
     * have a Looper.
     */
    @Override
    protected void createDefaultValues() {
        super.createDefaultValues();
        if (getLayerId() == null) {
            setLayerId("DataFeatures-" + UUID.randomUUID());
        }
        handler = new Handler();
        ProductSettings settings = new ProductSettings(productIdentifier, IdentityValidTimeFilterer.getInstance(),
                validBackwards, validForwards, false);
        productTypeGroup = new ProductTypeGroup(settings, null, createRequestGenerator());
        loadingBucket = createLoadingBucket(ACCEPT_ALL, new FeaturePool());
        productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
    }

    /**
     * Data that is not tiled is downloaded as the single world tile.
     */
    protected void reInitTileDownloadCalculator() {
        if (tileDownloadCalculator == null) {
            tileDownloadCalculator = new ZeroTileDownloadCalculator();
        }
    }

    protected RequestGenerator createRequestGenerator() {
        return new FeatureRequestGenerator();
    }

    protected FeatureLoadingBucket createLoadingBucket(FeatureValidator validator, FeaturePool pool) {
        return new NonTiledFeatureLoadingBucket(validator, pool);
    }

    @CheckForNull
    TileDownloadCalculator getTileDownloadCalculator() {
        return tileDownloadCalculator;
    }

    @CheckForNull
    FeatureDataProvider getDataProvider() {
        return dataProvider;
    }

    @CheckForNull
    ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    Handler getHandler() {
        return handler;
    }

    ProductTypeGroup getProductTypeGroup() {
        return productTypeGroup;
    }

    FeatureLoadingBucket getLoadingBucket() {
        return loadingBucket;
    }

    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }
}
