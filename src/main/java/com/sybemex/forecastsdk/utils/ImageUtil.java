package com.sybemex.forecastsdk.utils;

import com.sybemex.forecastsdk.R;

import java.util.Locale;

/**
 * Picks the weather icon for a weather code of the forecast data ("clear", "partly-cloudy",
 * "rain", "snow", "thunderstorm", ...).
 */
public final class ImageUtil {
    private ImageUtil() {}

    /**
     * Clear skies get a night icon at night; an unknown or missing code gets the "na" icon.
     * Storms are checked before rain and snow, since "thunderstorm" codes may mention rain.
     */
    public static int getSybeMexIcon(String weatherCode, boolean night) {
        if (weatherCode == null) {
            return R.drawable.na;
        }
        String code = weatherCode.toLowerCase(Locale.US);
        if (code.contains("thunder") || code.contains("storm")) {
            return R.drawable.wx_storm;
        }
        if (code.contains("snow") || code.contains("sleet") || code.contains("ice")) {
            return R.drawable.wx_snow;
        }
        if (code.contains("rain") || code.contains("drizzle") || code.contains("shower")) {
            return R.drawable.wx_rain;
        }
        if (code.contains("cloud") || code.contains("overcast") || code.contains("fog")) {
            return R.drawable.wx_cloudy;
        }
        if (code.contains("clear") || code.contains("sun") || code.contains("fair")) {
            return night ? R.drawable.wx_clear_night : R.drawable.wx_clear_day;
        }
        return R.drawable.na;
    }
}
