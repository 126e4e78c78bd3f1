package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;

/**
 * Draws the features that touch the visible area.
 */
public class DefaultFeatureFilterer implements FeatureFilterer {

    @Override
    public boolean isVisible(Feature feature, ScreenBounds screenBounds) {
        return feature.intersects(screenBounds.getBounds());
    }
}
