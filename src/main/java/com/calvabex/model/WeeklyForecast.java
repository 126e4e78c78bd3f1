/*
 * Holds a day's forecast as raw feed strings, with separate short, long and overnight descriptions
 * and the day's sunrise and sunset. Gson fills the fields by reflection and leaves any missing key
 * null.
 */
package com.calvabex.model;

import java.io.Serializable;

/**
 * One day of the weather feed's "weeklyForecast" list. Read by Gson, so the
 * field names are the feed's keys.
 */
public class WeeklyForecast implements Serializable {
    /**
     * The date is kept as the feed's text, and nothing here parses it.
     */
    private String date;
    private String weatherIconURL;
    private String weatherDescShort;
    private String weatherDescLong;
    private String weatherDescOvernight;
    private String tempMaxF;
    private String tempMinF;
    private String precipChance;
    private String sunrise;
    private String sunset;

    public String getDate() {
        return date;
    }

    public String getWeatherIconURL() {
        return weatherIconURL;
    }

    public String getWeatherDescShort() {
        return weatherDescShort;
    }

    public String getWeatherDescLong() {
        return weatherDescLong;
    }

    public String getWeatherDescOvernight() {
        return weatherDescOvernight;
    }

    public String getTempMaxF() {
        return tempMaxF;
    }

    public String getTempMinF() {
        return tempMinF;
    }

    public String getPrecipChance() {
        return precipChance;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }
}
