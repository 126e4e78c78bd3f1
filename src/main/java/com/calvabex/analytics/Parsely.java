package com.calvabex.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Parse.ly page tracking. No Parse.ly site is named in the app's config or resources, so the
 * tracker is not configured; page views are written to the log while tracking runs.
 */
public class Parsely {
    private static boolean tracking;

    public static boolean isParselyConfigured(Context context) {
        return false;
    }

    public static void startTracking(Context context) {
        tracking = true;
    }

    public static void stopTracking(Context context) {
        tracking = false;
    }

    public static void trackPageView(Context context, String url) {
        if (tracking) {
            Log.d("Parsely", "page view: " + url);
        }
    }
}
