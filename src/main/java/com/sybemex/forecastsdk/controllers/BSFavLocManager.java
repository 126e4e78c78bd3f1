package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.LocationStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved (favourite) locations, in the user's order, kept in the "BSFavLocManager"
 * preferences as JSON. The list is read once, on first use.
 */
public class BSFavLocManager {
    private static final BSFavLocManager instance = new BSFavLocManager();
    private static final String PREFS = "BSFavLocManager";
    private static final String KEY = "locations";

    private List<BSLocationModel> locations;
    private final List<BSFavLocManagerListener> listeners = new ArrayList<>();

    public static BSFavLocManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<BSLocationModel> loaded() {
        if (locations == null) {
            locations = LocationStore.read(prefs().getString(KEY, null));
        }
        return locations;
    }

    private void save() {
        prefs().edit().putString(KEY, LocationStore.write(locations)).apply();
    }

    /**
     * A new list each call, so callers may add to it (the device location, for one) without
     * changing the saved list.
     */
    public List<BSLocationModel> getLocations() {
        return new ArrayList<>(loaded());
    }

    public BSLocationModel getLocationForId(String id) {
        for (BSLocationModel location : loaded()) {
            if (location.getUuid().equals(id)) {
                return location;
            }
        }
        return null;
    }

    /**
     * Appends the location, or does nothing when one with its uuid is already saved.
     */
    public boolean addLocation(BSLocationModel location) {
        if (getLocationForId(location.getUuid()) != null) {
            return false;
        }
        loaded().add(location);
        save();
        for (BSFavLocManagerListener listener : new ArrayList<>(listeners)) {
            listener.locationAdded(location);
        }
        return true;
    }

    public boolean deleteLocation(String id) {
        BSLocationModel location = getLocationForId(id);
        if (location == null) {
            return false;
        }
        loaded().remove(location);
        save();
        for (BSFavLocManagerListener listener : new ArrayList<>(listeners)) {
            listener.locationDeleted(id);
        }
        return true;
    }

    public void addLocationChangeListener(BSFavLocManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationChangeListener(BSFavLocManagerListener listener) {
        listeners.remove(listener);
    }
}
