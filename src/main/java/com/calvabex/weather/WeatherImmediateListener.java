package com.calvabex.weather;

import com.calvabex.model.WeatherDataModel;

/**
 * The listener Weather.getWeatherImmediate hands to the weather request: it passes the result on
 * to the caller's listener, which may be null.
 */
public class WeatherImmediateListener implements Weather.OnWeatherLoadedListner {
    private final Weather.OnWeatherLoadedListner mListener;

    public WeatherImmediateListener(Weather.OnWeatherLoadedListner listener) {
        mListener = listener;
    }

    @Override
    public void onWeatherLoaded(WeatherDataModel weatherInfo) {
        if (mListener != null) {
            mListener.onWeatherLoaded(weatherInfo);
        }
    }

    @Override
    public void onErrorInWeatherLoad() {
        if (mListener != null) {
            mListener.onErrorInWeatherLoad();
        }
    }
}
