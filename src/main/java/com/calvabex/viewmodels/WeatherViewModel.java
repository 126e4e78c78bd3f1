package com.calvabex.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvabex.model.WeatherDataModel;
import com.calvabex.weather.SetWeatherTask;
import com.calvabex.weather.Weather;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The weather page's model: weatherDataModelLive holds the weather the page shows, bound by
 * activity_weather. getWeather() fetches it again; WeatherCallback posts the answer, or the
 * stored model when the fetch fails.
 */
public class WeatherViewModel extends ViewModel {
    private final MutableLiveData<WeatherDataModel> weatherDataModelLive = new MutableLiveData<>();

    public MutableLiveData<WeatherDataModel> getWeatherDataModelLive() {
        return weatherDataModelLive;
    }

    public void getWeather() {
        String url = SetWeatherTask.weatherUrl();
        if (url == null) {
            weatherDataModelLive.postValue(Weather.INSTANCE.getWeather());
            return;
        }
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new WeatherCallback(this));
    }
}
