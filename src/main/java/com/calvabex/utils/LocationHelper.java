/*
 * Finds the device's last known location without requesting a new fix, and keeps the best result
 * in a static field. getLastKnownLocation checks location permission, asks every enabled provider
 * for its cached fix and keeps the most accurate. getLocation then returns that cached value
 * without touching the system, or null if no lookup has succeeded yet.
 */
package com.calvabex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationHelper {
    /**
     * Overwritten only when a lookup finds a location; failed lookups leave the previous value.
     */
    private static Location lastLocation;

    public static Location getLocation() {
        return lastLocation;
    }

    public static Location getLastKnownLocation(Context context) {
        android.location.LocationManager locationManager = null;
        // Either fine or coarse permission is enough; with neither, null is returned and the cache
        // is untouched.
        boolean fineLocationPermission = (ActivityCompat.checkSelfPermission(MFApp.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean courseLocationGranted = (ActivityCompat.checkSelfPermission(MFApp.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        if (fineLocationPermission || courseLocationGranted) {
            try {
                locationManager = (android.location.LocationManager) context.getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);
                // Passing true limits the list to enabled providers.
                List<String> providers = locationManager.getProviders(true);
                Location lastKnownLocation = null;
                // Pick the most accurate location over all enabled providers
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location == null) {
                        continue;
                    }
                    // A lower getAccuracy value means a smaller error radius, so a 15 m fix
                    // replaces a 40 m one.
                    if (lastKnownLocation == null || location.getAccuracy() < lastKnownLocation.getAccuracy()) {
                        lastKnownLocation = location;
                    }
                }
                if (lastKnownLocation != null) {
                    lastLocation = lastKnownLocation;
                    if (lastLocation != null) {
                        Log.d("MFApp", lastLocation.getProvider() + ": " + lastLocation.getLatitude() + " / " + lastLocation.getLongitude());
                    }
                } else {
                    Log.w("MFApp", "Failed to get the location");
                }
                return lastKnownLocation;
            } catch (Exception e) {
                // Any exception is printed, and the method returns null with the cache left as it
                // was.
                e.printStackTrace();
            }
        }
        return null;
    }
}
