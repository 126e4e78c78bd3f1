package com.weather.pangea.map;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.overlay.OverlayFinder;
import com.weather.pangea.layer.overlay.VectorFinder;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.List;
import java.util.ListIterator;

import javax.annotation.CheckForNull;

/**
 * Finds what a touch hit among the map's layers. The layers are held in drawing order, bottom
 * first, so the search runs from the top-most layer down and stops at the first layer that
 * reports an overlay or a vector at the point. Within one layer an overlay wins over a vector.
 */
class LayerVectorOverlayFinder {

    private final List<? extends Layer> layers;

    /**
     * @param layers the map's layers in drawing order; the list is read at each search, so it
     *     may change between searches
     */
    LayerVectorOverlayFinder(List<? extends Layer> layers) {
        this.layers = Preconditions.checkNotNull(layers, "layers cannot be null");
    }

    @CheckForNull
    TouchedFeatureResult findTouchedAt(LatLng latLng) {
        Preconditions.checkNotNull(latLng, "latLng cannot be null");
        for (ListIterator<? extends Layer> iterator = layers.listIterator(layers.size()); iterator.hasPrevious(); ) {
            Layer layer = iterator.previous();
            if (layer instanceof OverlayFinder) {
                Overlay overlay = ((OverlayFinder) layer).findOverlayTouchedAt(latLng);
                if (overlay != null) {
                    return TouchedFeatureResult.forOverlay(overlay, layer);
                }
            }
            if (layer instanceof VectorFinder) {
                Feature vector = ((VectorFinder) layer).findVectorTouchedAt(latLng);
                if (vector != null) {
                    return TouchedFeatureResult.forVector(vector, layer);
                }
            }
        }
        return null;
    }
}
