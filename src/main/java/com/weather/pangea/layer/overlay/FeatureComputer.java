package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import javax.annotation.CheckForNull;

/**
 * Works out, once per feature when it joins a layer, a value the styling can use later, kept as
 * the feature's computed value.
 */
public interface FeatureComputer {

    @CheckForNull
    Object compute(Feature feature);
}
