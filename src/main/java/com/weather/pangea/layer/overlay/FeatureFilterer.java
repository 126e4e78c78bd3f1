package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;

/**
 * Decides which features are drawn for the current screen.
 */
public interface FeatureFilterer {

    boolean isVisible(Feature feature, ScreenBounds screenBounds);
}
