package com.sybemex.forecastsdk.models;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * A place the SDK shows weather for: a saved favourite, or (as BSDeviceLocationModel) the device.
 * The uuid identifies it in the managers, the pins and the stored lists. Alerts and the current
 * condition are filled by BaronForecast when they are fetched; they are not stored.
 */
public class BSLocationModel {
    private final String uuid;
    private final String nickName;
    private double latitude;
    private double longitude;
    private String timezone;
    private List<Alert> alerts;
    private DailyForecast.Forecast condition;

    public BSLocationModel(String uuid, String nickName, double latitude, double longitude, String timezone) {
        this.uuid = uuid == null ? UUID.randomUUID().toString() : uuid;
        this.nickName = nickName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timezone = timezone;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    protected void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Time zone id such as "America/Chicago", or null when not known yet.
     */
    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    /**
     * The forecast period in force now, or null before a forecast was fetched.
     */
    public DailyForecast.Forecast getCondition() {
        return condition;
    }

    public void setCondition(DailyForecast.Forecast condition) {
        this.condition = condition;
    }

    public boolean isDeviceLocation() {
        return false;
    }

    /**
     * Inside the latitude and longitude ranges and not the 0,0 of an unset position.
     */
    public boolean hasValidCoordinates() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0.0 && longitude == 0.0);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("uuid", uuid).put("name", nickName).put("lat", latitude)
                .put("lon", longitude).put("tz", timezone);
    }

    static BSLocationModel fromJson(JSONObject o) {
        return new BSLocationModel(o.optString("uuid", null), o.optString("name", ""),
                o.optDouble("lat"), o.optDouble("lon"), o.isNull("tz") ? null : o.optString("tz", null));
    }
}
