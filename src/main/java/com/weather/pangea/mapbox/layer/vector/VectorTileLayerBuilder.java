/*
 * Builds a VectorTileLayer from one vector tile url template, or from a renderer set on the
 * builder. Setters collect the template, the zoom level range and the bounds, and reject
 * out-of-range levels right away. build() first checks that the combination is usable, then fills
 * in a random layer id, creates or reuses the VectorTileRenderer and pushes the levels, bounds and
 * template into it. Only after that does it hand the builder to the VectorTileLayer constructor,
 * which reads the id and renderer back out.
 */
package com.weather.pangea.mapbox.layer.vector;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;

import java.util.Collections;
import java.util.UUID;

/**
 * Builds VectorTileLayers based on a string url template.
 * <p>
 * The following methods are <em>required</em> before calling {@link #build()}:
 * {@link #setUrlTemplate(String)}.
 */
public class VectorTileLayerBuilder extends AbstractVectorTileLayerBuilder<VectorTileLayerBuilder, VectorTileLayer> {
    /**
     * Each setter accepts levels from MIN_LOD to MAX_LOD, both ends included, so 0 and 21 pass and
     * 22 is rejected.
     */
    private static final int MIN_LOD = 0;
    private static final int MAX_LOD = 21;

    private int minLod = MIN_LOD;
    private int maxLod = MAX_LOD;
    private String urlTemplate;

    public VectorTileLayerBuilder(PangeaConfig config, MapView mapView) {
        super(config, mapView);
    }

    public VectorTileLayerBuilder setUrlTemplate(String urlTemplate) {
        this.urlTemplate = Preconditions.checkNotNull(urlTemplate, "urlTemplate cannot be null.");
        return this;
    }

    /**
     * Only the range is checked here, so setMinimumLod(10) followed by setMaximumLod(5) is
     * accepted; build() rejects the pair later.
     */
    public VectorTileLayerBuilder setMinimumLod(int minLod) {
        Preconditions.checkArgument(minLod >= MIN_LOD && minLod <= MAX_LOD, "minLod must be between 0 and 22");
        this.minLod = minLod;
        return this;
    }

    public VectorTileLayerBuilder setMaximumLod(int maxLod) {
        Preconditions.checkArgument(maxLod >= MIN_LOD && maxLod <= MAX_LOD, "maxLod must be between 0 and 22");
        this.maxLod = maxLod;
        return this;
    }

    /**
     * Stores the bounds through setLayerBounds, so they reach the renderer as its coverage bounds
     * in createDefaultValues.
     */
    @Deprecated
    public VectorTileLayerBuilder setCoverageBounds(LatLngBounds bounds) {
        setLayerBounds(Preconditions.checkNotNull(bounds, "bounds cannot be null."));
        return this;
    }

    /**
     * A renderer set on the builder stands in for both the url template and the layerGroupFiller,
     * because no new renderer has to be made. The order check compares the two levels, which the
     * setters never do.
     */
    private void validateBuildState() {
        Preconditions.checkState((this.urlTemplate != null && !this.urlTemplate.isEmpty()) || getRenderer() != null, "Cannot build a VectorTileLayer without a url template.");
        Preconditions.checkState(null != getLayerGroupFiller() || getRenderer() != null,
                "Cannot build a VectorTileLayer without a layerGroupFiller.");
        Preconditions.checkState(minLod <= maxLod, "Cannot build a VectorTileLayer with a minLod greater than the maxLod");
    }

    private void createDefaultValues() {
        if (getLayerId() == null) {
            setLayerId("VectorTiles-" + UUID.randomUUID());
        }

        // A renderer that was already set is reused, but its levels and bounds are overwritten below,
        // and its url templates too when a url template is set.
        VectorTileRenderer renderer = getRenderer();
        if (null == renderer) {
            renderer = new VectorTileRenderer(getMapView(), getLayerGroupFiller(),
                    getMapboxResourceHandler());
        }
        renderer.setMinLevelOfDetail(this.minLod);
        renderer.setMaxLevelOfDetail(this.maxLod);
        renderer.setCoverageBounds(getLayerBounds());
        // An empty template is treated like a missing one, so a reused renderer keeps its current
        // url templates. A non-empty template becomes a single source with a single url.
        if (this.urlTemplate != null && !this.urlTemplate.isEmpty()) {
            renderer.setSourceUrlTemplates(Collections.singletonList(
                    Collections.singletonList(this.urlTemplate)));
        }
        setRenderer(renderer);
    }

    @Override
    public VectorTileLayer build() {
        // Validation must run before defaults are created, because the VectorTileRenderer
        // constructor rejects a null layerGroupFiller.
        validateBuildState();
        createDefaultValues();
        return new VectorTileLayer(this);
    }

    @Override
    VectorTileLayerBuilder getBuilder() {
        return this;
    }
}
