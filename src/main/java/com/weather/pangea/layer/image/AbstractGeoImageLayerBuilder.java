/*
 * Fluent base builder for geo image layers that holds a layer id, a renderer and a zoom range. The
 * self-referencing type parameter lets every setter return the concrete subclass through getThis.
 * createDefaultValues dereferences renderer, so validateBuildState must run before it.
 */
package com.weather.pangea.layer.image;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.image.GeoImageRenderer;

import java.util.UUID;

/**
 * <p>Base builder for geo image layers</p>
 */
public abstract class AbstractGeoImageLayerBuilder<BuilderT extends AbstractGeoImageLayerBuilder<BuilderT>> {

    private String           layerId;
    private GeoImageRenderer renderer;
    private int              minimumZoom;
    /**
     * With minimumZoom defaulting to 0 and this to Integer.MAX_VALUE, a builder that never sets
     * zoom passes the range check and renders at every zoom.
     */
    private int              maximumZoom = Integer.MAX_VALUE;

    /**
     * The package-private constructor restricts subclasses to this package.
     */
    AbstractGeoImageLayerBuilder() {}

    String getLayerId() {
        return layerId;
    }

    public BuilderT setLayerId(String layerId) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        return getThis();
    }

    /**
     * Renderer may be set after construction but before the build call
     */
    GeoImageRenderer getRenderer() {
        return renderer;
    }

    public BuilderT setRenderer(GeoImageRenderer renderer) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        return getThis();
    }

    protected abstract BuilderT getThis();

    protected void validateBuildState() {
        Preconditions.checkState(renderer != null, "Renderer cannot be null");
        // The setters accept any values, so a minimum of 10 with a maximum of 5 is only rejected
        // here.
        Preconditions.checkState(minimumZoom <= maximumZoom, "Minimum zoom should not be greater than maximum zoom");
    }

    protected void createDefaultValues() {
        if (layerId == null) {
            // Each layer built without an explicit id gets a fresh random UUID.
            layerId = UUID.randomUUID().toString();
        }
        // Pushes the builder's zoom range into the renderer, overwriting whatever range it had.
        renderer.setMinimumZoom(minimumZoom);
        renderer.setMaximumZoom(maximumZoom);
    }

    public BuilderT setMinimumZoom(int minimumZoom) {
        this.minimumZoom = minimumZoom;
        return getThis();
    }

    public BuilderT setMaximumZoom(int maximumZoom) {
        this.maximumZoom = maximumZoom;
        return getThis();
    }

    int getMinimumZoom() {
        return minimumZoom;
    }

    int getMaximumZoom() {
        return maximumZoom;
    }
}
