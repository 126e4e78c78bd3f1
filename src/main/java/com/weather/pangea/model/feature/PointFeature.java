package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;

import java.util.Map;

/**
 * A feature at a single position; only these can be clustered.
 */
public class PointFeature extends Feature {

    private final LatLng position;

    public PointFeature(LatLng position, Map<String, Object> properties) {
        super(new LatLngBounds(position, position), properties);
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
