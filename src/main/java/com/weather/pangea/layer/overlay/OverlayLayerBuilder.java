package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;

import java.util.UUID;

public class OverlayLayerBuilder extends AbstractOverlayRenderedLayerBuilder<OverlayLayerBuilder> {
    /**
     * Construct a new {@link OverlayLayerBuilder} with the given config.
     *
     * @param pangeaConfig Configuration details (including event bus) to use in building each layer.
     */
    public OverlayLayerBuilder(final PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /**
     * The build state is validated before any default id is assigned. Without an id, the layer
     * gets "Overlay-" plus a random UUID, so unnamed layers get distinct ids. A caller's id is
     * kept.
     */
    public OverlayLayer build() {
        validateBuildState();
        if(this.getLayerId() == null) {
            this.setLayerId("Overlay-" + UUID.randomUUID());
            OverlayLayer layer = new OverlayLayer(this);
            this.setLayerId(null);
            return layer;
        }
        return new OverlayLayer(this);
    }

    @Override
    protected OverlayLayerBuilder getThis() {
        return this;
    }
}
