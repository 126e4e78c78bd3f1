/*
 * Wraps the system LocationManager: it checks permissions, picks a provider, and starts or stops a
 * single registration. BSDeviceManager is updated before the GPS listeners run, so any listener
 * that reads BSDeviceManager during locationUpdatedWith already sees the new position. Every
 * notification loop iterates a copy of the listener list.
 */
package com.sybemex.forecastsdk.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Location permission and updates from the system's LocationManager. Each fix goes to
 * BSDeviceManager and then to the listeners. Listeners may remove themselves while being called.
 */
public class GPSManager {
    private static final GPSManager instance = new GPSManager();
    /**
     * Passed to requestLocationUpdates as the minimum time and distance between updates: 60
     * seconds and 100 metres.
     */
    private static final long MIN_TIME_MS = 60_000;
    private static final float MIN_DISTANCE_M = 100;

    private final List<GPSManagerListener> listeners = new ArrayList<>();
    /**
     * True from a successful start until the next stop; stop calls removeUpdates only while it is
     * set.
     */
    private boolean updating = false;
    /**
     * One listener object for the life of the manager, so removeUpdates can find and drop a
     * registration made by an earlier start.
     */
    private final LocationListener locationListener = this::onLocation;

    public static GPSManager getInstance() {
        return instance;
    }

    private Context context() {
        return ApplicationContextManager.getInstance().getContext();
    }

    public void addGPSListener(GPSManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGPSListener(GPSManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * True when fine or coarse location is granted.
     */
    public boolean checkLocationAccess() {
        Context context = context();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks only at location permissions: a grant of either one authorizes, a result without any
     * grant denies. Results about other permissions are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean asked = false;
        boolean granted = false;
        // Walks only as far as the shorter of the two arrays.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                asked = true;
                // Accumulated with OR, so a denied fine permission together with a granted coarse
                // one still counts as granted.
                granted |= grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        // For example, a result that contains only a camera permission triggers no callback.
        if (!asked) {
            return;
        }
        // Iterating a copy means a listener that removes itself does not cause a
        // ConcurrentModificationException.
        for (GPSManagerListener listener : new ArrayList<>(listeners)) {
            if (granted) {
                listener.servicesAuthorized();
            } else {
                listener.servicesDenied();
            }
        }
    }

    /**
     * @param preciseProvider use the GPS provider when it is on; otherwise (or when it is off) the
     *                        network provider, then any enabled one
     */
    @SuppressLint("MissingPermission")
    public void startRequestedLocationUpdates(boolean preciseProvider) {
        // Without permission it returns silently: no registration is made and servicesStarted is
        // not sent.
        if (!checkLocationAccess()) {
            return;
        }
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        List<String> enabled = manager.getProviders(true);
        String provider = null;
        // For example, preciseProvider false with GPS and network both enabled picks network; when
        // neither is enabled, the first provider in the system's list is used.
        if (preciseProvider && enabled.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (!enabled.isEmpty()) {
            provider = enabled.get(0);
        }
        // With no enabled provider it returns and leaves updating and any earlier registration
        // unchanged.
        if (provider == null) {
            return;
        }
        // Drops the earlier registration first, so repeated starts switch providers instead of
        // stacking registrations.
        manager.removeUpdates(locationListener);
        // Passing the main looper delivers fixes, and so BSDeviceManager updates, on the main
        // thread.
        manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener, Looper.getMainLooper());
        updating = true;
        for (GPSManagerListener listener : new ArrayList<>(listeners)) {
            listener.servicesStarted();
        }
    }

    public void stopLocationUpdates() {
        if (updating) {
            ((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            updating = false;
        }
        // servicesStopped is sent even when no updates were running.
        for (GPSManagerListener listener : new ArrayList<>(listeners)) {
            listener.servicesStopped();
        }
    }

    private void onLocation(Location location) {
        // Runs first so BSDeviceManager holds the new fix before any listener runs.
        BSDeviceManager.getInstance().updateLocation(location);
        for (GPSManagerListener listener : new ArrayList<>(listeners)) {
            listener.locationUpdatedWith(location);
        }
    }
}
