/*
 * Stage reports from StartupManager.beginStartup, made on the thread that called it or on the main
 * thread; noInternetFound ends the sequence, and startupComplete follows weatherFetchComplete.
 */
package com.sybemex.forecastsdk.controllers;

/**
 * Stages of StartupManager.beginStartup, reported as each one ends.
 */
public interface StartupManagerDelegate {
    void initComplete();

    void loadComplete();

    void registerComplete();

    void gpsStartComplete();

    void noInternetFound();

    void checkInternetComplete();

    void weatherFetchComplete();

    void startupComplete();

    void enableAlertsComplete();

    void fmComplete();

    void mergeLocationsComplete();

    void fetchSubscriptionsComplete();

    void updateSubscriptionsComplete();

    void gpsQueryComplete();
}
