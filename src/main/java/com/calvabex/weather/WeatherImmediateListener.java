package com.calvabex.weather;

import com.calvabex.model.WeatherDataModel;

/**
 * The listener Weather.getWeatherImmediate hands to the weather request: a loaded model becomes
 * the shared weather model, then the caller's listener, if any, hears of the result.
 */
public class WeatherImmediateListener implements Weather.OnWeatherLoadedListner {
    private final Weather.OnWeatherLoadedListner mListener;

    public WeatherImmediateListener(Weather.OnWeatherLoadedListner listener) {
        mListener = listener;
    }

    @Override
    public void onWeatherLoaded(WeatherDataModel weatherInfo) {
        Weather.INSTANCE.setWeather(weatherInfo);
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
