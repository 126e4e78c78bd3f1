/*
 * Links the vector feature a long press hit to the long-touch event, which keeps the pressed
 * position.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

/**
 * Posted when a long press on the map hits a vector feature.
 */
public class VectorLongTouchedEvent {

    private final Feature feature;
    private final MapLongTouchEvent touchEvent;

    /**
     * Both values are required, so a handler can always read the feature and the touch position.
     */
    public VectorLongTouchedEvent(Feature feature, MapLongTouchEvent touchEvent) {
        this.feature = Preconditions.checkNotNull(feature, "feature cannot be null");
        this.touchEvent = Preconditions.checkNotNull(touchEvent, "touchEvent cannot be null");
    }

    public Feature getFeature() {
        return feature;
    }

    public MapLongTouchEvent getTouchEvent() {
        return touchEvent;
    }
}
