package com.sybemex.forecastsdk.models;

/**
 * One ad slot of the forecast SDK screens: the ad unit (network key) and its size name, such as
 * "banner". The key "none" turns the slot off.
 */
public class BSAdInfo {
    private final String adNetworkKey;
    private final String adSize;

    public BSAdInfo(String adNetworkKey, String adSize) {
        this.adNetworkKey = adNetworkKey;
        this.adSize = adSize;
    }

    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    public String getAdSizeAsString() {
        return adSize;
    }
}
