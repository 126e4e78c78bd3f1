package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

/**
 * Decides whether a feature loaded for a time range is shown at a time within it.
 */
public interface FeatureValidator {

    boolean isValid(Feature feature, long time);
}
