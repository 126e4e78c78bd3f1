package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.CheckForNull;

/**
 * Gives the overlay a feature is drawn with.
 */
public interface FeatureStyler {

    /**
     * @return the overlay, or null to draw nothing for the feature
     */
    @CheckForNull
    Overlay style(Feature feature, ScreenBounds screenBounds);
}
