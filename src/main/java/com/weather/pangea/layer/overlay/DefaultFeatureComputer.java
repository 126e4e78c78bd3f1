package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import javax.annotation.CheckForNull;

/**
 * Computes nothing; the feature's computed value stays null.
 */
public class DefaultFeatureComputer implements FeatureComputer {

    @CheckForNull
    @Override
    public Object compute(Feature feature) {
        return null;
    }
}
