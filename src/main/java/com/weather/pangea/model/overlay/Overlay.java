/*
 * Pairs a position with the icon drawn centered on it; both are checked for null and final, and
 * toString shows only the position, not the icon.
 */
package com.weather.pangea.model.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

/**
 * Something drawn over the map: an icon centered on a position.
 */
public class Overlay {

    private final LatLng position;
    private final Icon icon;

    public Overlay(LatLng position, Icon icon) {
        this.position = Preconditions.checkNotNull(position, "position cannot be null");
        this.icon = Preconditions.checkNotNull(icon, "icon cannot be null");
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Overlay{position=" + position + '}';
    }
}
