package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;

import java.util.List;

/**
 * Orders the features to draw; later features are drawn above earlier ones.
 */
public interface FeatureSorter {

    /**
     * Sorts the list in place.
     */
    void sort(List<Feature> features, ScreenBounds screenBounds);
}
