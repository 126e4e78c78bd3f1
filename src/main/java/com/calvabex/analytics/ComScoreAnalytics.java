package com.calvabex.analytics;

import android.util.Log;

/**
 * Stand-in for comScore measurement, whose SDK and servers can't be had here: the app's foreground state and
 * events are written to the log only.
 */
public class ComScoreAnalytics {
    private static final String TAG = "ComScoreAnalytics";
    private static boolean inForeground;

    public static void onActivityResume() {
        inForeground = true;
    }

    public static void onActivityPause() {
        inForeground = false;
    }

    public static void onLogEvent(String category, String label) {
        Log.d(TAG, "event: " + category + " / " + label + (inForeground ? "" : " (background)"));
    }
}
