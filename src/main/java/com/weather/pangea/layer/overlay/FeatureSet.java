package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The features of a feature layer, in the order they were added, each once. Every change reports
 * whether the set changed, so the layer renders only when needed.
 */
class FeatureSet {

    private final Set<Feature> features = new LinkedHashSet<>();

    /**
     * @param eventBus the bus of the map the set's layer belongs to
     */
    FeatureSet(EventBus eventBus) {
        Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    }

    synchronized boolean addFeatures(Iterable<Feature> newFeatures) {
        boolean changed = false;
        for (Feature feature : newFeatures) {
            changed |= features.add(Preconditions.checkNotNull(feature, "feature cannot be null"));
        }
        return changed;
    }

    synchronized boolean removeFeatures(Iterable<Feature> oldFeatures) {
        boolean changed = false;
        for (Feature feature : oldFeatures) {
            changed |= features.remove(feature);
        }
        return changed;
    }

    /**
     * @return true if there was anything to clear
     */
    synchronized boolean clear() {
        boolean changed = !features.isEmpty();
        features.clear();
        return changed;
    }

    /**
     * @return a copy, in the order the features were added
     */
    synchronized Collection<Feature> getFeatures() {
        return Collections.unmodifiableList(new ArrayList<>(features));
    }

    /**
     * @return the features that touch or overlap the bounds, in the order they were added
     */
    synchronized Collection<Feature> findFeaturesAt(LatLngBounds bounds) {
        Collection<Feature> found = new ArrayList<>();
        for (Feature feature : features) {
            if (feature.intersects(bounds)) {
                found.add(feature);
            }
        }
        return found;
    }
}
