package com.calvabex.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The weather feed (AppConfig.getWeatherUrl()?zip_code=NNNNN), read by Gson, so the field names
 * are the feed's keys: {"currentCondition":{…}, "hourlyForecast":[…], "weeklyForecast":[…],
 * "stationForecast":{…}, "radar":{…}, "bannerAdUnit":"…", "schemeUrl":"…"}. A section keeps it
 * in mExtraInfo, so it is Serializable.
 */
public class WeatherDataModel implements Serializable {
    private CurrentCondition currentCondition;
    private ArrayList<HourlyForecast> hourlyForecast;
    private ArrayList<WeeklyForecast> weeklyForecast;
    private StationForecast stationForecast;
    private Radar radar;
    private String bannerAdUnit;
    private String schemeUrl;
    /** The zip code the feed was asked for. */
    private int zip_code;

    public CurrentCondition getCurrentCondition() {
        return currentCondition;
    }

    public ArrayList<HourlyForecast> getHourlyForecast() {
        return hourlyForecast;
    }

    public ArrayList<WeeklyForecast> getWeeklyForecast() {
        return weeklyForecast;
    }

    public StationForecast getStationForecast() {
        return stationForecast;
    }

    public Radar getRadar() {
        return radar;
    }

    public String getBannerAdUnit() {
        return bannerAdUnit;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setZip_code(int zip_code) {
        this.zip_code = zip_code;
    }
}
