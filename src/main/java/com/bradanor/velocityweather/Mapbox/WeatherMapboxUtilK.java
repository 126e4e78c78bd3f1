package com.bradanor.velocityweather.Mapbox;

import androidx.lifecycle.LifecycleCoroutineScope;

import com.mapbox.geojson.Point;
import com.mapbox.maps.MapboxMap;

import java.util.List;

/**
 * Click handling of a WeatherMapbox, used through INSTANCE.
 */
public final class WeatherMapboxUtilK {
    public static final WeatherMapboxUtilK INSTANCE = new WeatherMapboxUtilK();

    private WeatherMapboxUtilK() {}

    /**
     * Offers a click on the map to the layers from the top one (highest z-index, last in the list)
     * down, until one handles it, then to the pin layer. The click hit no rendered feature of
     * theirs, so each layer gets a null feature: it closes its info window and its selection.
     */
    public void onMapClick(LifecycleCoroutineScope scope, List<?> layers, MapboxMap map, Point point, MapboxLayer pinLayer) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (((MapboxLayer) layers.get(i)).onMapClick(null, point)) {
                return;
            }
        }
        if (pinLayer != null) {
            pinLayer.onMapClick(null, point);
        }
    }
}
