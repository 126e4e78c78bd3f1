package com.calvabex.model;

import java.io.Serializable;

/**
 * One hour of the weather feed's "hourlyForecast" list; date names the day it belongs to. Read by Gson, so the
 * field names are the feed's keys.
 */
public class HourlyForecast implements Serializable {
    private String date;
    private String hourDisplay;
    private String temperature;
    private String precipChance;
    private String windSpeed;
    private String windDirection;
    private String weatherIconURL;

    public String getDate() {
        return date;
    }

    public String getHourDisplay() {
        return hourDisplay;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getPrecipChance() {
        return precipChance;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWeatherIconURL() {
        return weatherIconURL;
    }
}
