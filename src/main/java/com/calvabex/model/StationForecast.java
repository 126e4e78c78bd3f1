package com.calvabex.model;

import java.io.Serializable;

/**
 * The station's own forecast of the weather feed ("stationForecast"): a text and a forecast video. Read by Gson, so the
 * field names are the feed's keys.
 */
public class StationForecast implements Serializable {
    private String forecastDetail;
    private String videoForecastUrl;
    private String videoForecastThumbnailUrl;
    private String videoForecastVastUrl;

    public String getForecastDetail() {
        return forecastDetail;
    }

    public String getVideoForecastUrl() {
        return videoForecastUrl;
    }

    public String getVideoForecastThumbnailUrl() {
        return videoForecastThumbnailUrl;
    }

    public String getVideoForecastVastUrl() {
        return videoForecastVastUrl;
    }
}
