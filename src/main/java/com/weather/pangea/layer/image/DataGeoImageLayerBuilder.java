package com.weather.pangea.layer.image;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;

/**
 * Builder of layers showing geo images downloaded for a product through a data provider.
 */
public class DataGeoImageLayerBuilder extends AbstractGeoImageLayerBuilder<DataGeoImageLayerBuilder> {

    private final PangeaConfig pangeaConfig;

    public DataGeoImageLayerBuilder(PangeaConfig pangeaConfig) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
    }

    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    @Override
    protected DataGeoImageLayerBuilder getThis() {
        return this;
    }
}
