package com.weather.pangea.internal;

import android.util.Log;

import javax.annotation.Nullable;

/**
 * Logging for the SDK, writing to the Android log. Messages may hold {@code %s} placeholders that
 * are filled with the given arguments.
 */
public final class LogUtil {

    private LogUtil() {
        // static logging only
    }

    public static void i(String tag, String message, @Nullable Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void w(String tag, String message, @Nullable Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message, @Nullable Object... args) {
        Log.e(tag, format(message, args));
    }

    private static String format(String message, @Nullable Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
