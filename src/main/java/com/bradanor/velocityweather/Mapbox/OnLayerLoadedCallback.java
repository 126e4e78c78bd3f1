package com.bradanor.velocityweather.Mapbox;

/**
 * Told when a layer loaded for a widget (WeatherMapbox.getLayer) could not be made.
 */
public interface OnLayerLoadedCallback {
    void onLayerLoadedError(Exception exception);
}
