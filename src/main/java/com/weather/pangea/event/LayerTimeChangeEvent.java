package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Posted when the time a layer shows changes; the time is null when the layer shows none.
 */
public class LayerTimeChangeEvent {

    private final Layer layer;
    @Nullable
    private final Long time;

    public LayerTimeChangeEvent(Layer layer, @Nullable Long time) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.time = time;
    }

    public Layer getLayer() {
        return layer;
    }

    @CheckForNull
    public Long getTime() {
        return time;
    }
}
