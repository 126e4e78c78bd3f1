/*
 * Carries only the layer that finished loading.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

/**
 * Posted when a layer has finished loading.
 */
public class LayerLoadedEvent {

    private final Layer layer;

    /**
     * The layer is checked with Preconditions.checkNotNull.
     */
    public LayerLoadedEvent(Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }
}
