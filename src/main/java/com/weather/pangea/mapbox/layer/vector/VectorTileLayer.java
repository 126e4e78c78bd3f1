/*
 * Vector tile layer made from a VectorTileLayerBuilder; it takes the builder's id, renderer and
 * clickable flag, and rejects a missing id or renderer.
 */
package com.weather.pangea.mapbox.layer.vector;

import com.weather.pangea.internal.Preconditions;

public class VectorTileLayer extends AbstractVectorTileLayer {
    VectorTileLayer(VectorTileLayerBuilder builder) {
        super(Preconditions.checkNotNull(builder.getLayerId(), "layer must have an id."),
                Preconditions.checkNotNull(builder.getRenderer(), "renderer cannot be null."),
                builder.isClickable());
    }
}
