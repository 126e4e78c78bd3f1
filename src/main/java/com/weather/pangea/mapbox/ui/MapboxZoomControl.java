/*
 * Links enabling this Mapbox control to the map's zoom buttons through the inherited uiSettings.
 */
package com.weather.pangea.mapbox.ui;

import com.weather.pangea.map.ui.ControlPosition;

public class MapboxZoomControl extends MapboxControl {

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When uiSettings is null, only the superclass records the flag.
        if (uiSettings != null) {
            uiSettings.setZoomControlsEnabled(enabled);
        }
    }

    @Override
    public void setPosition(ControlPosition position) {

    }
}
