/*
 * Receives GPSManager's fixes and its permission, start and stop events, always from a copy of the
 * listener list, so a listener may unregister itself inside any callback.
 */
package com.sybemex.forecastsdk.controllers;

import android.location.Location;

public interface GPSManagerListener {
    void locationUpdatedWith(Location location);

    void servicesAuthorized();

    void servicesDenied();

    void servicesStarted();

    void servicesStopped();
}
