/*
 * Keeps a set of features, turns them into styled overlays and hands those to an overlay renderer,
 * optionally limited to the padded visible area and optionally grouped by a clusterer. The add,
 * remove, clear and replace methods change the feature set, compute values for the features passed
 * in and render only when the set reports a change. render selects candidate features, sorts and
 * filters them through the style pipeline, and then either sets overlays directly or passes them
 * to the clusterer, whose onClusterComplete callback styles both loose features and clusters.
 * After register, camera events arrive on the main thread and update the screen bounds shared by
 * the style pipeline, renderer and clusterer before rendering.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeatureLayer
        extends AbstractLayer<OverlayRenderer>
        implements FeatureFinder, OverlayFinder, FeatureClusterer.ClusterCompleteListener {
    /**
     * Factor passed to the bounds' scale call in render, used only when off-screen filtering is
     * on.
     */
    private static final double SCREEN_BOUNDS_PADDING = 1.1;
    /**
     * Bounds from the latest camera event; null until the first one arrives, and while null render
     * returns early when off-screen filtering is on.
     */
    @Nullable
    protected ScreenBounds screenBounds;
    /**
     * Features drawn as single overlays: the whole sorted, filtered list when there is no
     * clusterer, otherwise the clusterer's unclustered output; restyle rebuilds overlays from this
     * list.
     */
    private Collection<Feature> postClusteredFeatures = Collections.emptyList();
    /**
     * Clusters from the last clustering pass; stays empty without a clusterer, so
     * styleFeaturesAndClusters then adds no cluster overlays.
     */
    private Collection<Cluster<PointFeature>> clusteredFeatures = Collections.emptyList();
    protected final EventBus eventBus;
    private final float opacityThreshold;
    private final FeatureSet featureSet;
    private final FeatureStylePipeline stylePipeline;
    protected final FeatureComputer featureComputer;
    @Nullable
    protected final FeatureClusterer cluster;
    protected final boolean filterOffScreenFeatures;

    FeatureLayer(final AbstractFeatureLayerBuilder<?> builder) {
        // Layer id and renderer must be non-null; every other part is taken from the builder as
        // is.
        super(Preconditions.checkNotNull(builder.getLayerId()), Preconditions.checkNotNull(builder.getRenderer()));
        this.eventBus = builder.getPangeaConfig().getEventBus();
        this.opacityThreshold = builder.getOpacityThreshold();
        this.featureSet = builder.getFeatureSet();
        this.stylePipeline = builder.getStylePipeline();
        this.featureComputer = builder.getFeatureComputer();
        this.cluster = builder.getFeatureClusterer();
        this.filterOffScreenFeatures  = builder.isFilterOffscreenFeatures();
    }

    /**
     * Adds the given features to this {@link FeatureLayer}, computing their values and
     * rendering again if the layer changed.
     *
     * @param features features to add
     */
    public void addAllFeatures(final Iterable<Feature> features) {
        // addFeatures reports whether the set changed; only then are values computed for all
        // features passed in and the layer rendered.
        if (this.featureSet.addFeatures(features)) {
            computeValues(features);
            this.render();
        }
    }

    public void removeAllFeatures(final Iterable<Feature> features) {
        // Removal computes nothing and renders only when the set actually lost a feature.
        if (this.featureSet.removeFeatures(features)) {
            this.render();
        }
    }

    public void clearFeatures() {
        if (this.featureSet.clear()) {
            this.render();
        }
    }

    /**
     * Replaces the features of this layer.
     *
     * @param features to render
     */
    public void setFeatures(final Iterable<Feature> features) {
        // Clearing first means a render still happens when the new list is empty but the old set
        // was not, e.g. three features then setFeatures(empty): cleared is true, added false, and
        // the layer renders nothing.
        final boolean cleared = this.featureSet.clear();
        final boolean added = this.featureSet.addFeatures(features);
        if (cleared || added) {
            computeValues(features);
            this.render();
        }
    }

    protected void addRemoveFeatures(final Iterable<Feature> featuresToAdd,
                                     final Iterable<Feature> featuresToRemove) {
        // Removal runs before addition, and values are computed only for the features being added.
        final boolean removed = this.featureSet.removeFeatures(featuresToRemove);
        final boolean added = this.featureSet.addFeatures(featuresToAdd);
        if (removed || added) {
            computeValues(featuresToAdd);
            this.render();
        }
    }

    /**
     * Clears the styles of all features so style functions are re-invoked, then renders again.
     */
    public void updateOverlays() {
        // Unlike restyle, this runs a full render, so features are re-selected, re-sorted,
        // re-filtered and, with a clusterer, re-clustered.
        this.stylePipeline.clearStyle(this.getAllFeatures());
        this.render();
    }

    /**
     * Call this to cause style functions to be re-invoked.  This normally happen when just styles are
     * modified.
     */
    public void restyle() {
        this.stylePipeline.clearStyle(this.getAllFeatures());
        // Reuses the feature and cluster lists kept from the last render, so features added or
        // removed since then are not reflected until the next render.
        styleFeaturesAndClusters();
    }

    protected Iterable<Feature> getAllFeatures() {
        return this.featureSet.getFeatures();
    }

    /**
     * Renders this layer's features again.
     */
    public void rerender() {
        this.render();
    }

    private void render() {
        final Collection<Feature> features;
        if (this.filterOffScreenFeatures) {
            final ScreenBounds screenBounds = this.screenBounds;
            if (screenBounds == null) {
                return; // if screen bounds aren't set, we can't render
            }
            // Only features within the scaled visible bounds are candidates.
            features = this.featureSet.findFeaturesAt(screenBounds.getBounds().scale(SCREEN_BOUNDS_PADDING));
        } else {
            features = this.featureSet.getFeatures();
        }
        final List<Feature> sortedFilteredFeatures = this.stylePipeline.sortAndFilter(features);
        if (this.cluster == null) {
            final List<Overlay> overlays = this.stylePipeline.getOverlays(sortedFilteredFeatures);
            // Kept so restyle can rebuild the same overlays without re-running selection.
            this.postClusteredFeatures = sortedFilteredFeatures;
            this.renderer.setOverlays(overlays);
        } else {
            this.cluster.cluster(sortedFilteredFeatures);
        }
    }

    @Override
    public void onClusterComplete(final Collection<Feature> unclustered,
                                  final Collection<Cluster<PointFeature>> clusters) {
        // Copies into unmodifiable lists, so later changes to the clusterer's collections do not
        // alter what restyle draws.
        this.postClusteredFeatures = Collections.unmodifiableList(new ArrayList<>(unclustered));
        this.clusteredFeatures = Collections.unmodifiableList(new ArrayList<>(clusters));
        styleFeaturesAndClusters();
    }

    private void styleFeaturesAndClusters() {
        final List<Overlay> overlays = stylePipeline.getOverlays(this.postClusteredFeatures);
        // Requires getOverlays to return a mutable list; cluster overlays are appended after the
        // feature overlays in the list given to the renderer.
        overlays.addAll(stylePipeline.getOverlaysForClusters(this.clusteredFeatures));
        this.renderer.setOverlays(overlays);
    }

    /**
     * Every feature passed in gets this layer set, but values are computed only when none exist
     * yet, so a re-added feature keeps its earlier computed values.
     */
    private void computeValues(Iterable<Feature> features) {
        for (Feature feature : features) {
            feature.setLayer(this);
            if (feature.getComputed() == null) {
                feature.setComputed(featureComputer.compute(feature));
            }
        }
    }

    public Collection<Feature> getFeatures() {
        return this.featureSet.getFeatures();
    }

    @Override
    public Collection<Feature> findFeaturesAt(final LatLngBounds bounds) {
        return this.featureSet.findFeaturesAt(bounds);
    }

    @CheckForNull
    @Override
    public Overlay findOverlayTouchedAt(LatLng pointLatLng) {
        // Hit tests return nothing while the renderer is hidden.
        if (this.renderer.isVisible()) {
            return this.renderer.getOverlayTouchedAt(pointLatLng, this.opacityThreshold);
        } else {
            return null;
        }
    }

    @Override
    public List<Overlay> findOverlaysAt(final LatLng pointLatLng) {
        if (this.renderer.isVisible()) {
            return this.renderer.getOverlaysAt(pointLatLng, this.opacityThreshold);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void register() {
        // Needed for camera events; the sticky subscription also delivers the last sticky camera
        // event at once on registration.
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    @Override
    public void destroy() {
        // Features are cleared and the clusterer destroyed before the base class is torn down.
        this.featureSet.clear();
        if (this.cluster != null) {
            this.cluster.destroy();
        }
        super.destroy();
    }

    @Override
    public void update() {
        renderer.processUpdates();
    }

    /**
     * Responds to camera changes to update location-specific state for this layer.
     *
     * @param event the event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraChange(CameraChangedEvent event) {
        // Read before the new bounds are applied; rendering is forced when off-screen filtering is
        // on, since the candidate set depends on the bounds, or when this check was false before
        // these bounds arrived.
        final boolean alreadyProcessed = this.stylePipeline.canProcess();
        final ScreenBounds screenBounds = event.getScreenBounds();
        updateScreenBounds(screenBounds);
        if (this.filterOffScreenFeatures || !alreadyProcessed) {
            this.render();
        }
        if (this.cluster != null) {
            // Runs after updateScreenBounds has given the clusterer the new zoom.
            this.cluster.clusterIfZoomStale();
        }
        eventBus.post(new LayerCameraChangedEvent(this, screenBounds));
    }

    /**
     * Requires non-null bounds; stores them, then passes them to the style pipeline, the renderer
     * and the clusterer's zoom, in that order.
     */
    protected void updateScreenBounds(ScreenBounds screenBounds) {
        this.screenBounds = screenBounds;
        this.stylePipeline.setScreenBounds(screenBounds);
        this.renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
        if (this.cluster != null) {
            this.cluster.setZoom(screenBounds.getZoom());
        }
    }
}
