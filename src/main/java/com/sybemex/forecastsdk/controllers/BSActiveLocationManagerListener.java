/*
 * Callbacks told when the active location or the selected location changes to another one.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

public interface BSActiveLocationManagerListener {
    void activeLocationChanged(BSLocationModel activeLocation);

    void selectedLocationChanged(BSLocationModel selectedLocation);
}
