/*
 * Collects the settings shared by every vector tile layer builder on a Mapbox map and hands them
 * to the concrete builder's build(). Each setter stores one value and returns getBuilder(), so
 * calls chain on the subclass type. The package-private getters let build() read the values. Only
 * the layer id, renderer and layer group filler can still be null when build() runs; the other
 * fields start with defaults.
 */
package com.weather.pangea.mapbox.layer.vector;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.LayerGroupFiller;
import com.weather.pangea.mapbox.MapboxResourceHandler;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Common builder of vector tile layers on a Mapbox map. A layer group filler, which creates the
 * style layers of each source, is required unless a renderer is set. Layers are clickable and
 * cover the world by default.
 */
public abstract class AbstractVectorTileLayerBuilder<BuilderT extends AbstractVectorTileLayerBuilder<BuilderT, LayerT>, LayerT> {

    /**
     * Both come from the constructor, which checks them for null, so they are never null
     * afterwards.
     */
    private final PangeaConfig pangeaConfig;
    private final MapView mapView;
    @Nullable
    private String layerId;
    @Nullable
    private VectorTileRenderer renderer;
    @Nullable
    private LayerGroupFiller layerGroupFiller;
    /**
     * The defaults apply when no setter is called: a fresh resource handler, LatLngBounds.WORLD
     * and clickable true.
     */
    private MapboxResourceHandler mapboxResourceHandler = new MapboxResourceHandler();
    private LatLngBounds layerBounds = LatLngBounds.WORLD;
    private boolean clickable = true;

    /**
     * Protected, so a builder is made only through a subclass, which also supplies getBuilder().
     */
    protected AbstractVectorTileLayerBuilder(PangeaConfig pangeaConfig, MapView mapView) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
    }

    /**
     * Each subclass decides how the collected settings turn into its layer type.
     */
    public abstract LayerT build();

    /**
     * Subclasses return themselves.
     */
    abstract BuilderT getBuilder();

    /**
     * Each object setter passes its argument through Preconditions.checkNotNull with a message
     * naming it, so a null never replaces a value already set.
     */
    public BuilderT setLayerId(String layerId) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        return getBuilder();
    }

    public BuilderT setRenderer(VectorTileRenderer renderer) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        return getBuilder();
    }

    public BuilderT setLayerGroupFiller(LayerGroupFiller layerGroupFiller) {
        this.layerGroupFiller = Preconditions.checkNotNull(layerGroupFiller, "layerGroupFiller cannot be null");
        return getBuilder();
    }

    public BuilderT setMapboxResourceHandler(MapboxResourceHandler mapboxResourceHandler) {
        this.mapboxResourceHandler = Preconditions.checkNotNull(mapboxResourceHandler, "mapboxResourceHandler cannot be null");
        return getBuilder();
    }

    /**
     * Limits the layer's data to the bounds.
     */
    public BuilderT setLayerBounds(LatLngBounds layerBounds) {
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
        return getBuilder();
    }

    /**
     * Whether a touch finds the layer's features.
     */
    public BuilderT setClickable(boolean clickable) {
        // A primitive, so there is no null check, unlike the other setters.
        this.clickable = clickable;
        return getBuilder();
    }

    /**
     * Package-private, so only code in this package, such as the subclasses' build(), reads the
     * settings.
     */
    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    MapView getMapView() {
        return mapView;
    }

    /**
     * Null until setLayerId is called, so build() has to handle the unset case; the same holds for
     * the renderer and the layer group filler.
     */
    @CheckForNull
    String getLayerId() {
        return layerId;
    }

    @CheckForNull
    VectorTileRenderer getRenderer() {
        return renderer;
    }

    @CheckForNull
    LayerGroupFiller getLayerGroupFiller() {
        return layerGroupFiller;
    }

    MapboxResourceHandler getMapboxResourceHandler() {
        return mapboxResourceHandler;
    }

    LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    boolean isClickable() {
        return clickable;
    }
}
