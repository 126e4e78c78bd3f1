package com.sybemex.forecastsdk.interfaces;

/**
 * The host of the forecast screen: its running flag and the way to the radar map.
 */
public interface BSLocationDelegate {
    boolean isRunning();

    void setRunning();

    void stopRunning();

    void radarViewMapButtonPressed();
}
