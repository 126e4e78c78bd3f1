package com.bradanor.velocityweather.Mapbox;

import com.bradanor.velocityweather.Map.Animation.Animation;

/**
 * A layer with frames in time; WeatherMapbox plays the animations of all such layers together.
 */
public abstract class MapboxAnimationLayer extends MapboxLayer {
    /**
     * The layer's frames, or null while it has none.
     */
    public abstract Animation getAnimation();
}
