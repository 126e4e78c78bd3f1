package com.calvabex.presenter;

import com.calvabex.model.WeatherDataModel;

/**
 * Registered with Weather to hear of new weather data and of a changed weather location.
 */
public interface WeatherModelUpdateListener {
    void onWeatherDataReceived(WeatherDataModel weatherDataModel);

    void onLocationChanged();
}
