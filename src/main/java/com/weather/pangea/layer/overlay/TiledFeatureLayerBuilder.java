/*
 * Builds a data feature layer whose loading bucket keeps one feature bucket per tile and time in a
 * size-bounded cache. The overridden setters only narrow their return type for chaining.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.render.overlay.OverlayRenderer;

/**
 * Builds data feature layers whose features are downloaded in tiles, each tile and time kept in
 * an LRU cache sized by the config's tile cache size.
 */
public class TiledFeatureLayerBuilder extends DataFeatureLayerBuilder {

    public TiledFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /**
     * Returns this builder typed as the subclass, so calls can keep chaining its own methods.
     */
    @Override
    public TiledFeatureLayerBuilder setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        super.setTileDownloadCalculator(tileDownloadCalculator);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setRenderer(OverlayRenderer renderer) {
        super.setRenderer(renderer);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setMapTileSize(int mapTileSize) {
        super.setMapTileSize(mapTileSize);
        return this;
    }

    @Override
    protected FeatureLoadingBucket createLoadingBucket(FeatureValidator validator, FeaturePool pool) {
        // Each call makes a fresh cache, so two layers built from one builder share no buckets.
        // Its capacity comes from the config's tile cache size.
        TileLruCacheManager<FeatureTimeBucket> bucketCache = new TileLruCacheManager<>(
                new TileEvictingLruCache<FeatureTimeBucket>(getPangeaConfig().getTileCacheSize()));
        return new TiledFeatureLoadingBucket(validator, pool, bucketCache);
    }
}
