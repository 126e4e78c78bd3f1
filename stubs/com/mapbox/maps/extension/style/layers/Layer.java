// Stand-in for Mapbox Maps v11's style Layer (the SDK is not served here): a layer's id, which bindTo adds to a
// style at the given position.
package com.mapbox.maps.extension.style.layers;

import com.mapbox.maps.LayerPosition;
import com.mapbox.maps.Style;

public abstract class Layer {
    private final String layerId;

    protected Layer(String layerId) {
        this.layerId = layerId;
    }

    public String getLayerId() {
        return layerId;
    }

    public void bindTo(Style style, LayerPosition position) {
        style.addStyleLayer(layerId, position);
    }
}
