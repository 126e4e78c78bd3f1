/*
 * Wraps one Mapbox style layer as a leaf of the tree: it reports that layer's single id and shows
 * or hides it through the layer's visibility property.
 */
package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * A leaf of a layer group: one Mapbox style layer.
 */
public class LayerGroupItem extends LayerGroupNode {

    private final Layer layer;

    public LayerGroupItem(Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    @Override
    public List<String> getIds() {
        return Collections.singletonList(layer.getId());
    }

    @Override
    void setVisible(boolean visible) {
        // Hiding sets visibility to none rather than removing the layer, so the layer keeps its
        // place in the style.
        layer.setProperties(PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));
    }
}
