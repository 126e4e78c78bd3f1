/*
 * Links the tapped vector feature to the tap event, which keeps the touched position.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

/**
 * Posted when a tap on the map hits a vector feature.
 */
public class VectorTouchedEvent {

    private final Feature feature;
    private final MapTouchEvent touchEvent;

    /**
     * Both values are required, so a handler can always read the feature and the touch position.
     */
    public VectorTouchedEvent(Feature feature, MapTouchEvent touchEvent) {
        this.feature = Preconditions.checkNotNull(feature, "feature cannot be null");
        this.touchEvent = Preconditions.checkNotNull(touchEvent, "touchEvent cannot be null");
    }

    public Feature getFeature() {
        return feature;
    }

    public MapTouchEvent getTouchEvent() {
        return touchEvent;
    }
}
