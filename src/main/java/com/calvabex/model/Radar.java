package com.calvabex.model;

import java.io.Serializable;

/**
 * The radar and map links of the weather feed ("radar"). Read by Gson, so the
 * field names are the feed's keys.
 */
public class Radar implements Serializable {
    private String radarThumbnailUrl;
    private String videoThumbnailURL;
    private String videoURL;
    private String videoVastURL;
    private String mapsThumbnailUrl;
    private String mapsPageUrl;
    private String link;

    public String getRadarThumbnailUrl() {
        return radarThumbnailUrl;
    }

    public String getVideoThumbnailURL() {
        return videoThumbnailURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getVideoVastURL() {
        return videoVastURL;
    }

    public String getMapsThumbnailUrl() {
        return mapsThumbnailUrl;
    }

    public String getMapsPageUrl() {
        return mapsPageUrl;
    }

    public String getLink() {
        return link;
    }
}
