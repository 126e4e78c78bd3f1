package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Turns a layer's features into overlays: filter, then sort, then style. A feature's overlay is
 * kept until its style is cleared, so the styler runs once per feature. Nothing is processed
 * before the first screen bounds arrive.
 */
class FeatureStylePipeline {

    private final FeatureFilterer filterer;
    private final FeatureSorter sorter;
    private final FeatureStyler styler;
    private final ClusterStyler clusterStyler;
    private final Map<Feature, Overlay> styles = new IdentityHashMap<>();
    @Nullable
    private volatile ScreenBounds screenBounds;

    FeatureStylePipeline(FeatureFilterer filterer, FeatureSorter sorter, FeatureStyler styler,
                         ClusterStyler clusterStyler) {
        this.filterer = filterer;
        this.sorter = sorter;
        this.styler = styler;
        this.clusterStyler = clusterStyler;
    }

    void setScreenBounds(ScreenBounds screenBounds) {
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    boolean canProcess() {
        return screenBounds != null;
    }

    /**
     * @return the features to draw, in drawing order; empty before the first screen bounds
     */
    List<Feature> sortAndFilter(Collection<Feature> features) {
        ScreenBounds bounds = screenBounds;
        if (bounds == null) {
            return new ArrayList<>();
        }
        List<Feature> visible = new ArrayList<>(features.size());
        for (Feature feature : features) {
            if (filterer.isVisible(feature, bounds)) {
                visible.add(feature);
            }
        }
        sorter.sort(visible, bounds);
        return visible;
    }

    /**
     * @return a new, modifiable list of the features' overlays, in the features' order
     */
    List<Overlay> getOverlays(Collection<Feature> features) {
        ScreenBounds bounds = screenBounds;
        List<Overlay> overlays = new ArrayList<>(features.size());
        if (bounds == null) {
            return overlays;
        }
        synchronized (styles) {
            for (Feature feature : features) {
                Overlay overlay = styles.get(feature);
                if (overlay == null && !styles.containsKey(feature)) {
                    overlay = styler.style(feature, bounds);
                    styles.put(feature, overlay);
                }
                if (overlay != null) {
                    overlays.add(overlay);
                }
            }
        }
        return overlays;
    }

    List<Overlay> getOverlaysForClusters(Collection<Cluster<PointFeature>> clusters) {
        if (clusters.isEmpty()) {
            return Collections.emptyList();
        }
        List<Overlay> overlays = new ArrayList<>(clusters.size());
        for (Cluster<PointFeature> cluster : clusters) {
            overlays.add(clusterStyler.styleCluster(cluster));
        }
        return overlays;
    }

    /**
     * The features are styled again the next time their overlays are asked for.
     */
    void clearStyle(Iterable<Feature> features) {
        synchronized (styles) {
            for (Feature feature : features) {
                styles.remove(feature);
            }
        }
    }
}
