/*
 * Builder for AnimatingFeatureLayer that re-declares the inherited setters with this concrete
 * return type, so chained calls keep access to subclass methods. It supplies the time-enabled
 * parts: a FeatureRequestGenerator and a loading bucket backed by an LRU tile cache. build
 * validates, fills defaults, re-initialises the tile download calculator, constructs the layer
 * from this builder and then wires the clusterer listener.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.cluster.ClusterAlgorithm;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.Nullable;

/**
 * A Layer Builder for time enabled {@link AnimatingFeatureLayer}.
 *
 */
public class AnimatingFeatureLayerBuilder extends DataFeatureLayerBuilder  {

    /**
     * Construct a builder with the pangea config.
     *
     * @param pangeaConfig the config
     */
    public AnimatingFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        // The config is passed up, where the feature layer base creates a FeatureSet and converts
        // the default tile size using its application context.
        super(pangeaConfig);
    }

    // Superclass overrides, covariant returns

    @Override
    public AnimatingFeatureLayerBuilder setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        // Each override only delegates and then returns this, discarding the superclass return
        // value, so the chain stays typed as AnimatingFeatureLayerBuilder.
        super.setTileDownloadCalculator(tileDownloadCalculator);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
        super.setDataProvider(dataProvider);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setRefreshRate(@Nullable Long refreshRate) {
        super.setRefreshRate(refreshRate);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setProductIdentifier(ProductIdentifier productIdentifier) {
        super.setProductIdentifier(productIdentifier);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setValidBackwards(@Nullable Long validBackwards) {
        super.setValidBackwards(validBackwards);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setValidForwards(@Nullable Long validForwards) {
        super.setValidForwards(validForwards);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureFilterer(FeatureFilterer featureFilterer) {
        super.setFeatureFilterer(featureFilterer);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureSorter(FeatureSorter featureSorter) {
        super.setFeatureSorter(featureSorter);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureStyler(FeatureStyler featureStyler) {
        super.setFeatureStyler(featureStyler);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureComputer(FeatureComputer featureComputer) {
        super.setFeatureComputer(featureComputer);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setClusterStyler(ClusterStyler clusterStyler) {
        super.setClusterStyler(clusterStyler);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setClusteringDistance(int clusteringDistance) {
        super.setClusteringDistance(clusteringDistance);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setClusterAlgorithm(@Nullable ClusterAlgorithm clusterAlgorithm) {
        super.setClusterAlgorithm(clusterAlgorithm);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setMapTileSize(int mapTileSize) {
        super.setMapTileSize(mapTileSize);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setRenderer(OverlayRenderer renderer) {
        super.setRenderer(renderer);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setLayerId(@Nullable String layerId) {
        super.setLayerId(layerId);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFilterOffscreenFeatures(boolean filterOffscreenFeatures) {
        super.setFilterOffscreenFeatures(filterOffscreenFeatures);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setOpacityThreshold(float opacityThreshold) {
        super.setOpacityThreshold(opacityThreshold);
        return this;
    }

    @Override
    protected RequestGenerator createRequestGenerator() {
        // Overrides the parent's factory hook so this layer's requests come from a
        // FeatureRequestGenerator, with a new instance per call.
        return new FeatureRequestGenerator();
    }

    @Override
    protected FeatureLoadingBucket createLoadingBucket(FeatureValidator validator, FeaturePool pool) {
        // Each call creates a separate time-bucket cache whose capacity is the config's tile cache
        // size, so buckets never share one cache instance.
        TileLruCacheManager<FeatureTimeBucket> bucketCache = new TileLruCacheManager<>(new TileEvictingLruCache<>(
                getPangeaConfig().getTileCacheSize()));
        return new AnimatingFeatureLoadingBucket(validator, pool, bucketCache);
    }

    @Override
    public AnimatingFeatureLayer build() {
        // Validation throws before any defaults are created if no renderer was set. Defaults and
        // the recalculated tile download calculator must be in place before this builder is handed
        // to the layer constructor.
        validateBuildState();
        createDefaultValues();
        reInitTileDownloadCalculator();
        AnimatingFeatureLayer layer = new AnimatingFeatureLayer(this);
        // Runs only after construction, because the clusterer needs the finished layer as its
        // listener.
        postBuildConfig(layer);
        return layer;
    }
}
