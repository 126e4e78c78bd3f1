package com.calvabex.weatherapi;

/**
 * One day of the weather home's detailed weekly forecast (adapter/WeeklyForecastDetailedAdapter):
 * the day's label, short and long descriptions, the night's description, high and low
 * temperatures, chance of precipitation in percent, the condition icon and sunrise and sunset
 * times, all as the weather feed writes them.
 */
public class WeeklyForecast {
    private String date;
    private String weatherDesc;
    private String weatherDescLong;
    private String weatherDescNight;
    private String tempMax;
    private String tempMin;
    private String precipChance;
    private String weatherIconUrl;
    private String sunrise;
    private String sunset;

    public String getDate() {
        return date;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public String getWeatherDescLong() {
        return weatherDescLong;
    }

    public String getWeatherDescNight() {
        return weatherDescNight;
    }

    public String getTempMax() {
        return tempMax;
    }

    public String getTempMin() {
        return tempMin;
    }

    public String getPrecipChance() {
        return precipChance;
    }

    public String getWeatherIconUrl() {
        return weatherIconUrl;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }
}
