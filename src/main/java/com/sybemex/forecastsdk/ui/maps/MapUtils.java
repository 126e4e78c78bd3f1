package com.sybemex.forecastsdk.ui.maps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time texts of the map screens, in the calendar's own time zone.
 */
public final class MapUtils {
    private MapUtils() {}

    /**
     * Such as "Thu Dec 17".
     */
    public static String dateStr(Calendar calendar) {
        return format("EEE MMM d", calendar);
    }

    /**
     * Such as "4:05 PM CST"; without the am/pm marker a 24-hour clock ("16:05") is used.
     */
    public static String timeStr(Calendar calendar, boolean withAmPm, boolean withZone) {
        String pattern = withAmPm ? "h:mm a" : "H:mm";
        return format(withZone ? pattern + " z" : pattern, calendar);
    }

    private static String format(String pattern, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
