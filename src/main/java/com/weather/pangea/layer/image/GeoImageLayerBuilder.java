/*
 * Holds the config for layers built from geo images handed in directly; getThis gives the generic
 * base builder this instance typed as the subclass.
 */
package com.weather.pangea.layer.image;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;

/**
 * Builder of layers showing geo images that are supplied directly.
 */
public class GeoImageLayerBuilder extends AbstractGeoImageLayerBuilder<GeoImageLayerBuilder> {

    private final PangeaConfig pangeaConfig;

    public GeoImageLayerBuilder(PangeaConfig pangeaConfig) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
    }

    /**
     * Package-private, so only code in this package reads the config back.
     */
    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    @Override
    protected GeoImageLayerBuilder getThis() {
        return this;
    }
}
