package com.bradanor.velocityweather.Core;

/**
 * Settings shared by the weather SDK parts: the default map style and the base URL of the
 * weather data server (set by the forecast SDK from the app's configuration).
 */
public final class SDKConfiguration {
    private static String defaultMapStyle = "AUTO";
    private static String baseUrl = "";

    private SDKConfiguration() {}

    /**
     * "SAT" selects the satellite map; any other value the light or dark map by system theme.
     */
    public static String getDefaultMapStyle() {
        return defaultMapStyle;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A missing trailing slash is added, so paths can be appended directly.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url == null || url.isEmpty() || url.endsWith("/") ? (url == null ? "" : url) : url + "/";
    }
}
