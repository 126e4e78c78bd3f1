package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every feature a data layer's time buckets hold. A feature stays in the pool only while a bucket
 * still holds it, so dropped buckets free their features.
 */
class FeaturePool {

    private final Set<Feature> features = Collections.newSetFromMap(new WeakHashMap<Feature, Boolean>());

    synchronized void addFeatures(Iterable<Feature> newFeatures) {
        for (Feature feature : newFeatures) {
            features.add(feature);
        }
    }

    synchronized Collection<Feature> getFeatures() {
        return new ArrayList<>(features);
    }
}
