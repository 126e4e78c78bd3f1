package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The active location is the one the forecast shows; its id is kept in the preferences. The
 * selected location is a one-time choice (from the locations list) that the map centres on and
 * then clears.
 */
public class BSActiveLocationManager {
    private static final BSActiveLocationManager instance = new BSActiveLocationManager();
    private static final String PREFS = "BSActiveLocationManager";
    private static final String KEY = "activeId";

    private BSLocationModel selected;
    private final List<BSActiveLocationManagerListener> listeners = new ArrayList<>();

    public static BSActiveLocationManager getInstance() {
        return instance;
    }

    private String activeId() {
        return ApplicationContextManager.getInstance().getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    /**
     * The stored choice while it still exists; otherwise the usable device location, then the
     * first saved location; null when there is none.
     */
    public BSLocationModel getActiveLocation() {
        String id = activeId();
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (BSDeviceLocationModel.DEVICE_UUID.equals(id) && device != null) {
            return device;
        }
        BSLocationModel saved = id == null ? null : BSFavLocManager.getInstance().getLocationForId(id);
        if (saved != null) {
            return saved;
        }
        if (device != null) {
            return device;
        }
        List<BSLocationModel> favourites = BSFavLocManager.getInstance().getLocations();
        return favourites.isEmpty() ? null : favourites.get(0);
    }

    public void setActiveLocation(BSLocationModel location) {
        ApplicationContextManager.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY, location.getUuid()).apply();
        for (BSActiveLocationManagerListener listener : new ArrayList<>(listeners)) {
            listener.activeLocationChanged(location);
        }
    }

    public BSLocationModel getSelectedLocation() {
        return selected;
    }

    public void setSelectedLocation(BSLocationModel location) {
        selected = location;
        for (BSActiveLocationManagerListener listener : new ArrayList<>(listeners)) {
            listener.selectedLocationChanged(location);
        }
    }

    public void clearSelected() {
        selected = null;
    }

    /**
     * Moves the entry with the active location's uuid to index 0; the others keep their order.
     */
    public void moveActiveToFront(List<BSLocationModel> locations) {
        BSLocationModel active = getActiveLocation();
        if (active == null) {
            return;
        }
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getUuid().equals(active.getUuid())) {
                locations.add(0, locations.remove(i));
                return;
            }
        }
    }

    public void addLocationChangeListener(BSActiveLocationManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationChangeListener(BSActiveLocationManagerListener listener) {
        listeners.remove(listener);
    }
}
