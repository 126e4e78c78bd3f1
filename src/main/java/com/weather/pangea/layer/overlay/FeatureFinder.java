package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;

import java.util.Collection;

/**
 * A layer whose features can be searched by area.
 */
public interface FeatureFinder {

    /**
     * @return the features that touch or overlap the bounds
     */
    Collection<Feature> findFeaturesAt(LatLngBounds bounds);
}
