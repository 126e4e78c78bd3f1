package com.bradanor.velocityweather.Utilities;

/**
 * Verbose trace of the map parts, under the tag "VelocityWeather".
 */
public final class Log {
    private static final String TAG = "VelocityWeather";

    private Log() {}

    public static void v(String message) {
        android.util.Log.v(TAG, message);
    }
}
