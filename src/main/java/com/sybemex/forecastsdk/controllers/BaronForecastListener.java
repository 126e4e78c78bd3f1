/*
 * Registered through BaronForecast.addUpdateListener; unitsUpdated reports a change of units.
 */
package com.sybemex.forecastsdk.controllers;

public interface BaronForecastListener {
    void unitsUpdated();
}
