/*
 * Receives changes to the saved locations; BSFavLocManager calls locationAdded and locationDeleted
 * after saving, iterating a copy of its listener list, so a listener may unregister itself during
 * the call.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

public interface BSFavLocManagerListener {
    void alertTappedForLocation(BSLocationModel location);

    void currentLocationAdded();

    void locationAdded(BSLocationModel location);

    void locationDeleted(String locationID);

    void locationDisabled(BSLocationModel location);

    void locationEnabled(BSLocationModel location);

    void locationsRearranged();
}
