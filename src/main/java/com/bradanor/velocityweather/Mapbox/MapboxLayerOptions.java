package com.bradanor.velocityweather.Mapbox;

/**
 * How a layer is added to a WeatherMapbox: its stack, its z-index within the map's layers
 * (MapboxLayer.MIN_ZINDEX to MAX_ZINDEX) and its opacity (0 to 1).
 */
public class MapboxLayerOptions {
    private final MapboxLayerType layerType;
    private final float zIndex;
    private final float opacity;

    public MapboxLayerOptions(MapboxLayerType layerType, float zIndex, float opacity) {
        this.layerType = layerType;
        this.zIndex = zIndex;
        this.opacity = opacity;
    }

    public MapboxLayerType getLayerType() {
        return layerType;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getOpacity() {
        return opacity;
    }
}
