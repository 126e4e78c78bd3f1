package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Common builder for overlay rendered layers.
 *
 */
public abstract class AbstractOverlayRenderedLayerBuilder<BuilderT extends AbstractOverlayRenderedLayerBuilder<BuilderT>> {

    private final PangeaConfig pangeaConfig;

    private OverlayRenderer renderer;
    private String layerId;
    private float opacityThreshold;
    private OverlaysSet overlaysSet;

    protected AbstractOverlayRenderedLayerBuilder(final PangeaConfig pangeaConfig) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
        // The default overlay set is bound to the config's event bus. Package code can replace it
        // through setOverlaysSet.
        this.overlaysSet = new OverlaysSet(pangeaConfig.getEventBus());
    }

    /**
     * The renderer for the built overlay layer, must not be {@code null}.
     * @param renderer the renderer for the overlay layer, must not be {@code null}
     */
    public BuilderT setRenderer(final OverlayRenderer renderer) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        return getThis();
    }

    /**
     * The id for the built overlay layer.
     *
     * @param layerId The id for the built overlay layer, may be {@code null}
     */
    public BuilderT setLayerId(@Nullable final String layerId) {
        this.layerId = layerId;
        return getThis();
    }

    /**
     * The threshold for determining if an overlay image has opacity in it.
     *
     * @param opacityThreshold Opacity threshold
     */
    public BuilderT setOpacityThreshold(final float opacityThreshold) {
        // The threshold is stored without a range check.
        this.opacityThreshold = opacityThreshold;
        return getThis();
    }

    BuilderT setOverlaysSet(OverlaysSet overlaysSet) {
        this.overlaysSet = overlaysSet;
        return getThis();
    }

    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    @CheckForNull
    OverlayRenderer getRenderer() {
        return renderer;
    }

    @CheckForNull
    String getLayerId() {
        return layerId;
    }

    float getOpacityThreshold() {
        return opacityThreshold;
    }

    OverlaysSet getOverlaysSet() {
        return overlaysSet;
    }

    /**
     * The renderer is the only value a build requires. A build fails here when setRenderer was
     * never called, before any defaults or threads are created.
     */
    protected void validateBuildState() {
        Preconditions.checkState(renderer != null, "Cannot build a OverlayLayer without a renderer");
    }

    /**
     * Subclasses return themselves so that chained setters keep the concrete builder type.
     */
    protected abstract BuilderT getThis();

}
