package com.sybemex.forecastsdk.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position as GPSManager reports it, and whether the user lets the SDK use it
 * (stored in the "BSDeviceManager" preferences, on by default).
 */
public class BSDeviceManager {
    private static final BSDeviceManager instance = new BSDeviceManager();
    private static final String PREFS = "BSDeviceManager";
    private static final String KEY_ENABLED = "userEnabled";
    static final String DEVICE_NAME = "Current Location";

    private BSDeviceLocationModel deviceLocation;
    /** True while deviceLocation comes from a live fix rather than the system's last known one. */
    private boolean liveFix;
    private final List<BSDeviceManagerListener> listeners = new ArrayList<>();

    public static BSDeviceManager getInstance() {
        return instance;
    }

    private boolean userEnabled() {
        return ApplicationContextManager.getInstance().getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }

    /**
     * @param includeUserDisabled also return the position when the user turned its use off
     * @param liveFixOnly         only a position from a fix of this session counts
     * @param useLastKnown        without a fix, fall back to the system's last known position
     */
    public BSDeviceLocationModel getDeviceLocation(boolean includeUserDisabled, boolean liveFixOnly, boolean useLastKnown) {
        if (deviceLocation == null && useLastKnown) {
            Location last = lastKnownLocation();
            if (last != null) {
                deviceLocation = new BSDeviceLocationModel(DEVICE_NAME, last.getLatitude(), last.getLongitude(), userEnabled());
                liveFix = false;
            }
        }
        if (deviceLocation == null || (liveFixOnly && !liveFix)) {
            return null;
        }
        deviceLocation.setUserEnabled(userEnabled());
        if (!includeUserDisabled && !deviceLocation.getUserEnabled()) {
            return null;
        }
        return deviceLocation;
    }

    public BSDeviceLocationModel getValidAndUserEnabledDeviceLocation() {
        BSDeviceLocationModel location = getDeviceLocation(false, false, false);
        return location != null && location.hasValidCoordinates() ? location : null;
    }

    /**
     * Takes a new fix and tells the listeners how far the device moved since the previous one.
     */
    void updateLocation(Location location) {
        double moved = 0;
        if (deviceLocation == null) {
            deviceLocation = new BSDeviceLocationModel(DEVICE_NAME, location.getLatitude(), location.getLongitude(), userEnabled());
        } else {
            float[] result = new float[1];
            Location.distanceBetween(deviceLocation.getLatitude(), deviceLocation.getLongitude(),
                    location.getLatitude(), location.getLongitude(), result);
            moved = result[0];
            deviceLocation.updatePosition(location.getLatitude(), location.getLongitude());
        }
        liveFix = true;
        for (BSDeviceManagerListener listener : new ArrayList<>(listeners)) {
            listener.currentLocationGeocoded(deviceLocation, moved);
        }
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        if (!GPSManager.getInstance().checkLocationAccess()) {
            return null;
        }
        LocationManager manager = (LocationManager) ApplicationContextManager.getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void addDeviceChangeListener(BSDeviceManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDeviceChangeListener(BSDeviceManagerListener listener) {
        listeners.remove(listener);
    }
}
