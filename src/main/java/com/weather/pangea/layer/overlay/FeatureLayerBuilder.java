package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;

import java.util.UUID;

/**
 * Builds {@link FeatureLayer}s, whose features are supplied directly.
 */
public class FeatureLayerBuilder extends AbstractFeatureLayerBuilder<FeatureLayerBuilder> {

    public FeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /**
     * Without an id, the layer gets "Features-" plus a random UUID. Must run on a thread with a
     * Looper when clustering is on.
     */
    public FeatureLayer build() {
        validateBuildState();
        if (getLayerId() == null) {
            setLayerId("Features-" + UUID.randomUUID());
        }
        createDefaultValues();
        FeatureLayer layer = new FeatureLayer(this);
        postBuildConfig(layer);
        return layer;
    }

    @Override
    protected FeatureLayerBuilder getThis() {
        return this;
    }
}
