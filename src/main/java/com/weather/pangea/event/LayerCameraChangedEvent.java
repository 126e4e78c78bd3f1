/*
 * Carries the layer and the screen bounds it has taken in, both required.
 */
package com.weather.pangea.event;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

/**
 * Posted by a layer once it has taken in new screen bounds.
 */
public class LayerCameraChangedEvent {

    private final Layer layer;
    private final ScreenBounds screenBounds;

    /**
     * Both values are checked with Preconditions.checkNotNull and stored as returned.
     */
    public LayerCameraChangedEvent(Layer layer, ScreenBounds screenBounds) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }
}
