package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A map feature: the area its geometry covers, its properties, the layer that shows it and the
 * value its layer computed for it. Hit tests use the covered area.
 */
public class Feature {

    private final LatLngBounds bounds;
    private final Map<String, Object> properties;
    @Nullable
    private volatile Layer layer;
    @Nullable
    private volatile Object computed;

    /**
     * @param bounds the area the feature's geometry covers
     * @param properties copied, so later changes to the map have no effect
     */
    public Feature(LatLngBounds bounds, Map<String, Object> properties) {
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
        this.properties = new LinkedHashMap<>(Preconditions.checkNotNull(properties, "properties cannot be null"));
    }

    /**
     * @return true if the feature's area touches or overlaps the bounds
     */
    public boolean intersects(LatLngBounds other) {
        return bounds.intersects(other);
    }

    /**
     * @return a read-only view of the properties
     */
    public synchronized Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    /**
     * Adds the properties, replacing any with the same name.
     */
    public synchronized void addProperties(Map<String, Object> newProperties) {
        properties.putAll(newProperties);
    }

    @CheckForNull
    public Layer getLayer() {
        return layer;
    }

    public void setLayer(@Nullable Layer layer) {
        this.layer = layer;
    }

    @CheckForNull
    public Object getComputed() {
        return computed;
    }

    public void setComputed(@Nullable Object computed) {
        this.computed = computed;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{bounds=" + bounds + ", properties=" + getProperties() + '}';
    }
}
