/*
 * Carries a layer with its observed and future times as two separate collections. All three are
 * required.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import java.util.Collection;

/**
 * Posted when the observed and future times a layer offers change.
 */
public class LayerTimesChangedEvent {

    private final Layer layer;
    private final Collection<Long> observedTimes;
    private final Collection<Long> futureTimes;

    /**
     * The collections are stored as given, not copied, and may be empty. Changes the caller later
     * makes to them show through the getters.
     */
    public LayerTimesChangedEvent(Layer layer, Collection<Long> observedTimes, Collection<Long> futureTimes) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.observedTimes = Preconditions.checkNotNull(observedTimes, "observedTimes cannot be null");
        this.futureTimes = Preconditions.checkNotNull(futureTimes, "futureTimes cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public Collection<Long> getObservedTimes() {
        return observedTimes;
    }

    public Collection<Long> getFutureTimes() {
        return futureTimes;
    }
}
