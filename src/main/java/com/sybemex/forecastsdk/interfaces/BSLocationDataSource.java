package com.sybemex.forecastsdk.interfaces;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * Supplies the map screens with locations. The host activity implements it over the location
 * managers; without one the screens read the managers themselves.
 */
public interface BSLocationDataSource {
    List<BSLocationModel> getOrderedLocationList(boolean wantsDeviceLocation);

    BSLocationModel getLocationForId(String placeId);

    BSLocationModel getSelectedLocation();

    BSLocationModel getActiveLocation();

    void clearSelectedLocation();

    BSLocationModel getDeviceLocation();

    boolean isRunning();

    void setRunning();

    void stopRunning();
}
