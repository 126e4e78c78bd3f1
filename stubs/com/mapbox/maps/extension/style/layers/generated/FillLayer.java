// Stand-in for Mapbox Maps v11's FillLayer (the SDK is not served here): a layer that would fill the shapes of its
// source; nothing is drawn.
package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.Layer;

public class FillLayer extends Layer {
    private final String sourceId;

    public FillLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }
}
