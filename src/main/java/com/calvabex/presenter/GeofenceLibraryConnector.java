package com.calvabex.presenter;

/**
 * Geofence library, handed in by the outer app through MFApp.setGeofenceLibraryConnector. MFApp
 * does nothing when none is set.
 */
public interface GeofenceLibraryConnector {
    void initializeGeofence(String geofenceUrl);
}
