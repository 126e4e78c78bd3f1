/*
 * Holds a fixed position and a read-only view of the items grouped there.
 */
package com.weather.pangea.geom.cluster;

import com.weather.pangea.geom.LatLng;

import java.util.Collection;
import java.util.Collections;

/**
 * A group of items shown as one marker at the cluster's position.
 */
public class Cluster<T> {

    private final LatLng position;
    private final Collection<T> items;

    public Cluster(LatLng position, Collection<T> items) {
        this.position = position;
        // The collection is wrapped as a view rather than copied, so later changes the caller
        // makes to it show through getItems and getSize.
        this.items = Collections.unmodifiableCollection(items);
    }

    public LatLng getPosition() {
        return position;
    }

    public Collection<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }

    @Override
    public String toString() {
        return "Cluster{position=" + position + ", size=" + items.size() + '}';
    }
}
