package com.weather.pangea.layer.overlay;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The features loaded for one request time (and, for tiled data, one tile). Its load is complete
 * once data, no data or an error was received; {@link #retry()} reopens a failed load so it is
 * requested again.
 */
class FeatureTimeBucket {

    private enum State {
        NOT_LOADED,
        LOADED,
        NO_DATA,
        FAILED
    }

    private final FeaturePool featurePool;
    private Collection<Feature> features = Collections.emptyList();
    private State state = State.NOT_LOADED;

    FeatureTimeBucket(FeaturePool featurePool) {
        this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
    }

    synchronized void onComplete(Iterable<Feature> newFeatures) {
        Collection<Feature> loaded = new ArrayList<>();
        for (Feature feature : newFeatures) {
            loaded.add(feature);
        }
        features = Collections.unmodifiableCollection(loaded);
        featurePool.addFeatures(loaded);
        state = State.LOADED;
    }

    synchronized void onNoData() {
        features = Collections.emptyList();
        state = State.NO_DATA;
    }

    /**
     * Features loaded earlier are kept.
     */
    synchronized void onError() {
        if (state != State.LOADED) {
            state = State.FAILED;
        }
    }

    synchronized void retry() {
        if (state == State.FAILED) {
            state = State.NOT_LOADED;
        }
    }

    synchronized boolean isLoadComplete() {
        return state != State.NOT_LOADED;
    }

    synchronized Collection<Feature> getFeatures() {
        return features;
    }
}
