package com.weather.pangea.mapbox.ui;

import com.mapbox.mapboxsdk.maps.UiSettings;
import com.weather.pangea.map.ui.ControlPosition;

import javax.annotation.Nullable;

/**
 * A map control backed by Mapbox's own UI settings. Until the map's settings are set, a control
 * only records its state.
 */
public abstract class MapboxControl {

    @Nullable
    protected UiSettings uiSettings;
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void setPosition(ControlPosition position);
}
