package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

public interface BSDeviceManagerListener {
    /**
     * @param distanceMoved metres between this position and the previous one (0 for the first)
     */
    void currentLocationGeocoded(BSDeviceLocationModel deviceLocation, double distanceMoved);
}
