package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK logging: debug lines only in a debuggable build, info lines always.
 */
public final class Logger {
    private Logger() {}

    public static void dLog(String tag, String message, Context context) {
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d(tag, message);
        }
    }

    public static void iLog(String tag, String message, Context context) {
        Log.i(tag, message);
    }
}
