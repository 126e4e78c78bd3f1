package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's copy of the locations: the favourites, the device location, and the active and
 * selected ones, taken from a data source or from the location managers on each refresh.
 */
public class BSMapLocationController {
    private final List<BSMapLocation> favorites = new ArrayList<>();
    private BSMapLocation current;
    private BSMapLocation active;
    private BSMapLocation selected;

    public void refreshForDataSource(BSLocationDataSource dataSource) {
        List<BSLocationModel> ordered = dataSource.getOrderedLocationList(false);
        refresh(ordered, dataSource.getDeviceLocation(), dataSource.getActiveLocation(), dataSource.getSelectedLocation());
    }

    public void refreshWithoutDataSource() {
        BSActiveLocationManager activeManager = BSActiveLocationManager.getInstance();
        refresh(BSFavLocManager.getInstance().getLocations(),
                BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation(),
                activeManager.getActiveLocation(), activeManager.getSelectedLocation());
    }

    private void refresh(List<BSLocationModel> favs, BSLocationModel device, BSLocationModel activeLoc, BSLocationModel selectedLoc) {
        favorites.clear();
        for (BSLocationModel location : favs) {
            if (!location.isDeviceLocation()) {
                favorites.add(new BSMapLocation(location));
            }
        }
        current = device == null ? null : new BSMapLocation(device);
        active = activeLoc == null ? null : new BSMapLocation(activeLoc);
        selected = selectedLoc == null ? null : new BSMapLocation(selectedLoc);
    }

    public BSMapLocation getSelectedLocation() {
        return selected;
    }

    public void clearSelectedLocation() {
        selected = null;
    }

    /**
     * The device location, or null.
     */
    public BSMapLocation getCurrentLocation() {
        return current;
    }

    public BSMapLocation getActiveLocation() {
        return active;
    }

    public boolean hasActiveLocation() {
        return active != null;
    }

    public BSMapLocation getFavoriteLocationForID(String id) {
        for (BSMapLocation location : favorites) {
            if (location.location.getUuid().equals(id)) {
                return location;
            }
        }
        return null;
    }

    /**
     * The favourites, after the device location when it is wanted and known.
     */
    public List<BSMapLocation> getLocations(boolean withDeviceLocation) {
        List<BSMapLocation> locations = new ArrayList<>();
        if (withDeviceLocation && current != null) {
            locations.add(current);
        }
        locations.addAll(favorites);
        return locations;
    }

    /**
     * Drops the favourites and the active and selected locations, and the device location too
     * when asked.
     */
    public void clearAllLocations(boolean withDeviceLocation) {
        favorites.clear();
        active = null;
        selected = null;
        if (withDeviceLocation) {
            current = null;
        }
    }
}
