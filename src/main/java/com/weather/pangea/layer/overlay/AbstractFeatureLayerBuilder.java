/*
 * Fluent base builder that collects a feature layer's styling and clustering parts and fills in
 * defaults before a subclass builds the layer. Public setters reject null for the style stages but
 * accept a null cluster algorithm, and package-private getters expose the chosen parts. In
 * AnimatingFeatureLayerBuilder.build the order is validateBuildState, createDefaultValues, layer
 * construction, then postBuildConfig. That order matters because the clusterer only receives the
 * layer as its listener in the last step.
 */
package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.cluster.ClusterAlgorithm;
import com.weather.pangea.geom.cluster.NonHierarchicalDistanceBasedAlgorithm;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.CountingThreadFactory;
import com.weather.pangea.util.measurements.Dp;

import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Base abstract builder for feature layers. There is a generic builder base class in
 * {@link AbstractOverlayRenderedLayerBuilder} that contains methods common to overlay rendered layers as well.
 *
 */
public abstract class AbstractFeatureLayerBuilder<BuilderT extends AbstractFeatureLayerBuilder<BuilderT>>
        extends AbstractOverlayRenderedLayerBuilder<BuilderT> {

    /**
     * This value is in dp, and the constructor converts it for the current context, so the stored
     * default is in pixels, while setMapTileSize takes pixels directly.
     */
    private static final int DEFAULT_MAP_TILE_SIZE = 256;

    private ClusterAlgorithm clusterAlgorithm;
    private ClusterStyler clusterStyler;
    /**
     * Defaults to zero; only a positive value lets createDefaultValues build a distance-based
     * algorithm when none was set.
     */
    private int clusteringDistance;
    private FeatureSorter featureSorter;
    private FeatureFilterer featureFilterer;
    private FeatureStyler featureStyler;
    private FeatureComputer featureComputer;
    private FeatureClusterer featureClusterer;
    private boolean filterOffscreenFeatures;
    private FeatureStylePipeline stylePipeline;
    private FeatureSet featureSet;
    private int mapTileSize;

    protected AbstractFeatureLayerBuilder(final PangeaConfig pangeaConfig) {
        super(pangeaConfig);
        // Each builder creates its own FeatureSet on the config's event bus, and setFeatureSet can
        // replace it.
        featureSet = new FeatureSet(pangeaConfig.getEventBus());
        // The int cast drops any fractional pixel returned by the conversion.
        mapTileSize = (int) Dp.toPixel(DEFAULT_MAP_TILE_SIZE, pangeaConfig.getApplicationContext());
    }

    public BuilderT setFeatureFilterer(final FeatureFilterer featureFilterer) {
        this.featureFilterer = Preconditions.checkNotNull(featureFilterer, "featureFilterer cannot be null");
        return getThis();
    }

    public BuilderT setFeatureSorter(final FeatureSorter featureSorter) {
        this.featureSorter = Preconditions.checkNotNull(featureSorter, "featureSorter cannot be null");
        return getThis();
    }

    public BuilderT setFeatureStyler(final FeatureStyler featureStyler) {
        this.featureStyler = Preconditions.checkNotNull(featureStyler, "featureStyler cannot be null");
        return getThis();
    }

    public BuilderT setFeatureComputer(final FeatureComputer featureComputer) {
        this.featureComputer = Preconditions.checkNotNull(featureComputer, "featureComputer cannot be null");
        return getThis();
    }

    public BuilderT setClusterStyler(final ClusterStyler clusterStyler) {
        this.clusterStyler = Preconditions.checkNotNull(clusterStyler, "clusterStyler cannot be null");
        return getThis();
    }

    /**
     * No range check is made here; zero or negative values just prevent the automatic algorithm in
     * createDefaultValues.
     */
    public BuilderT setClusteringDistance(final int clusteringDistance) {
        this.clusteringDistance = clusteringDistance;
        return getThis();
    }

    public BuilderT setClusterAlgorithm(@Nullable final ClusterAlgorithm clusterAlgorithm) {
        this.clusterAlgorithm = clusterAlgorithm;
        return getThis();
    }

    /**
     * Sets the map tile size used for clustering.
     * @param mapTileSize the size of the map tile in pixels(px)
     * @return this builder to support fluent build pattern.
     */
    public BuilderT setMapTileSize(final int mapTileSize) {
        this.mapTileSize = mapTileSize;
        return getThis();
    }

    /**
     * Set whether offscreen features are filtered out.
     * @param filterOffscreenFeatures filter off screen features
     * @return this builder to support fluent build pattern.
     */
    public BuilderT setFilterOffscreenFeatures(final boolean filterOffscreenFeatures) {
        this.filterOffscreenFeatures = filterOffscreenFeatures;
        return getThis();
    }

    @CheckForNull
    FeatureComputer getFeatureComputer() {
        return featureComputer;
    }

    FeatureSet getFeatureSet() {
        return featureSet;
    }

    BuilderT setFeatureSet(final FeatureSet featureSet) {
        this.featureSet = featureSet;
        return getThis();
    }

    @CheckForNull
    FeatureStylePipeline getStylePipeline() {
        return stylePipeline;
    }

    boolean isFilterOffscreenFeatures() {
        return filterOffscreenFeatures;
    }

    BuilderT setStylePipeline(final FeatureStylePipeline stylePipeline) {
        this.stylePipeline = stylePipeline;
        return getThis();
    }

    FeatureFilterer getFeatureFilterer() {
        return featureFilterer;
    }

    FeatureSorter getFeatureSorter() {
        return featureSorter;
    }

    FeatureStyler getFeatureStyler() {
        return featureStyler;
    }

    ClusterStyler getClusterStyler() {
        return clusterStyler;
    }

    ClusterAlgorithm getClusterAlgorithm() {
        return clusterAlgorithm;
    }

    int getClusteringDistance() {
        return clusteringDistance;
    }

    int getMapTileSize() {
        return mapTileSize;
    }

    @CheckForNull
    FeatureClusterer getFeatureClusterer() {
        return featureClusterer;
    }

    BuilderT setFeatureClusterer(FeatureClusterer featureClusterer) {
        this.featureClusterer = featureClusterer;
        return getThis();
    }

    /**
     * Only fields that are still null get filled, so explicit settings win. A preset stylePipeline
     * skips createPipeline entirely, leaving the filterer, sorter, styler and cluster styler as
     * they were set, including null.
     */
    protected void createDefaultValues() {
        if (featureComputer == null) {
            featureComputer = new DefaultFeatureComputer();
        }
        if (stylePipeline == null) {
            stylePipeline = createPipeline();
        }
        // A clusterer is built only if none was supplied. An explicit algorithm is used as is.
        // Otherwise a positive distance, such as 50 with a 256 px tile size, creates a
        // NonHierarchicalDistanceBasedAlgorithm. With neither, featureClusterer stays null and the
        // layer gets no clustering.
        if (featureClusterer == null) {
            if (clusterAlgorithm == null && clusteringDistance > 0) {
                clusterAlgorithm = new NonHierarchicalDistanceBasedAlgorithm(clusteringDistance, mapTileSize);
            }
            if (clusterAlgorithm != null) {
                // Each clusterer gets its own single-thread executor with named threads. The
                // no-argument Handler binds to the looper of the thread calling
                // createDefaultValues, so that thread must have one.
                featureClusterer = new FeatureClusterer(
                        clusterAlgorithm,
                        Executors.newSingleThreadExecutor(new CountingThreadFactory("PangeaFeatureClustering")),
                        new Handler());
            }
        }
    }

    /**
     * Must run after the layer exists, because it makes the layer the clusterer's listener; it
     * does nothing when clustering is off.
     */
    protected void postBuildConfig(final FeatureLayer layer) {
        if (featureClusterer != null) {
            featureClusterer.setListener(layer);
        }
    }

    /**
     * Defaults are written back into the fields, so the getters return the same instances the
     * pipeline uses.
     */
    private FeatureStylePipeline createPipeline() {
        if (featureFilterer == null) {
            featureFilterer = new DefaultFeatureFilterer();
        }
        if (featureSorter == null) {
            featureSorter = new DefaultFeatureSorter();
        }
        if (featureStyler == null) {
            featureStyler = new DefaultFeatureStyler();
        }
        if (clusterStyler == null) {
            clusterStyler = new DefaultClusterStyler(getPangeaConfig().getApplicationContext());
        }
        return new FeatureStylePipeline(featureFilterer, featureSorter, featureStyler, clusterStyler);
    }

}
