package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws point features from north to south, so a marker lower on the screen covers the one
 * above it; other features keep their order and are drawn first.
 */
public class DefaultFeatureSorter implements FeatureSorter {

    private static final Comparator<Feature> NORTH_TO_SOUTH = new Comparator<Feature>() {
        @Override
        public int compare(Feature first, Feature second) {
            boolean firstIsPoint = first instanceof PointFeature;
            boolean secondIsPoint = second instanceof PointFeature;
            if (!firstIsPoint || !secondIsPoint) {
                return Boolean.compare(firstIsPoint, secondIsPoint);
            }
            return Double.compare(((PointFeature) second).getPosition().getLatitude(),
                    ((PointFeature) first).getPosition().getLatitude());
        }
    };

    @Override
    public void sort(List<Feature> features, ScreenBounds screenBounds) {
        // A stable sort, so features at the same latitude keep their order.
        Collections.sort(features, NORTH_TO_SOUTH);
    }
}
