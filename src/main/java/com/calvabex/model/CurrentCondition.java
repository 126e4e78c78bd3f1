/*
 * Holds the feed's current-weather values as strings exactly as sent, and none of them is parsed
 * or converted, so values such as temperature or humidity keep the feed's own format. Being
 * Serializable lets it be serialized inside WeatherDataModel.
 */
package com.calvabex.model;

import java.io.Serializable;

/**
 * The current conditions of the weather feed's "currentCondition" object. Read by Gson, so the
 * field names are the feed's keys.
 */
public class CurrentCondition implements Serializable {
    /**
     * No field has a setter: Gson fills them by reflection, and a key missing from the feed leaves
     * its field null.
     */
    private String city;
    private String temperature;
    private String weatherDescShort;
    private String highTemperature;
    private String lowTemperature;
    private String humidity;
    private String pressure;
    private String realFeelTemperature;
    private String windSpeedMiles;
    private String windDirection;
    private String weatherIconURL;
    /**
     * The value is text, so a caller that needs a number must parse it and handle a null or
     * non-numeric value.
     */
    private String precipChance;

    public String getCity() {
        return city;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeatherDescShort() {
        return weatherDescShort;
    }

    public String getHighTemperature() {
        return highTemperature;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public String getRealFeelTemperature() {
        return realFeelTemperature;
    }

    public String getWindSpeedMiles() {
        return windSpeedMiles;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWeatherIconURL() {
        return weatherIconURL;
    }

    public String getPrecipChance() {
        return precipChance;
    }
}
