package com.bradanor.velocityweather.Mapbox;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.LayerPosition;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.Layer;

/**
 * Small map helpers, used through INSTANCE.
 */
public final class MapboxUtilK {
    public static final MapboxUtilK INSTANCE = new MapboxUtilK();

    private MapboxUtilK() {}

    /**
     * A camera that shows the same centre and zoom as the state.
     */
    public CameraOptions toCameraOptions(CameraState state) {
        return new CameraOptions.Builder().center(state.getCenter()).zoom(state.getZoom()).build();
    }

    /**
     * Binds the layer to the map's current style right below the named style layer; does nothing
     * while no style is loaded.
     */
    public void addLayerBelow(MapboxMap map, Layer layer, String belowLayerId) {
        Style style = map.getStyle();
        if (style != null) {
            layer.bindTo(style, new LayerPosition(null, belowLayerId, null));
        }
    }
}
