package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import android.content.Context;

import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces.PinFactoryInterface;

import java.util.List;

/**
 * The map screen as the pin controller sees it: the map, the locations to pin and what to do
 * when a pin is used.
 */
public interface PinControllerDelegate {
    WeatherMapbox getMap();

    Context getContext();

    boolean isMapLoaded();

    boolean isMapLapsing();

    BSMapLocation getLocationForID(String id);

    BSMapLocation getActiveLocation();

    BSMapLocation getDeviceLocation();

    List<BSMapLocation> getLocationList();

    PinFactoryInterface getPinFactory();

    void centerMapOnPin(PlacePin pin);

    void centerMapLocation(double latitude, double longitude);

    void centerMapLocation(double latitude, double longitude, float zoom);

    void centerMapOnSavedData();

    void centerMapOnCurrentLocation();

    boolean shouldUseLongPressQuery();

    boolean shouldUseViewCentering();

    void showLocationConditionsDialog(PlacePin pin);
}
