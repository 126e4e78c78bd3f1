/*
 * Carries only the layer that began loading.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

/**
 * Posted when a layer starts loading.
 */
public class LayerLoadingEvent {

    private final Layer layer;

    /**
     * The layer is checked with Preconditions.checkNotNull.
     */
    public LayerLoadingEvent(Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }
}
