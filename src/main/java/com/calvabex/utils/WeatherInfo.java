package com.calvabex.utils;

/**
 * The "weather" options of a weather home section's info JSON, read by
 * Utils.parseWeatherHomeInfo: the sections shown above and below the forecast, the live cam
 * section, the default location and the report-it section.
 */
public class WeatherInfo {
    private String tsSectionId;
    private String bsSectionId;
    private String liveCamSectionId;
    private String reportItSection;
    private String subType;
    private double latitude;
    private double longitude;

    public String getTsSectionId() {
        return tsSectionId;
    }

    public void setTsSectionId(String tsSectionId) {
        this.tsSectionId = tsSectionId;
    }

    public String getBsSectionId() {
        return bsSectionId;
    }

    public void setBsSectionId(String bsSectionId) {
        this.bsSectionId = bsSectionId;
    }

    public String getLiveCamSectionId() {
        return liveCamSectionId;
    }

    public void setLiveCamSectionId(String liveCamSectionId) {
        this.liveCamSectionId = liveCamSectionId;
    }

    public void setReportItSection(String reportItSection) {
        this.reportItSection = reportItSection;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
