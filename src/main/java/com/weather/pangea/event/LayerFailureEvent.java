/*
 * Pairs the layer with the kind of failure it hit. Both are required and fixed once built.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;

/**
 * Posted when a layer fails to get its data.
 */
public class LayerFailureEvent {

    private final Layer layer;
    private final FailureType failureType;

    /**
     * Both arguments go through Preconditions.checkNotNull before being stored.
     */
    public LayerFailureEvent(Layer layer, FailureType failureType) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.failureType = Preconditions.checkNotNull(failureType, "failureType cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public FailureType getFailureType() {
        return failureType;
    }
}
