package com.calvabex.analytics;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the event facade of the publisher's own analytics service, which can't be reached
 * here: events are written to the log only. Firebase events are logged by the callers through FBAnalytics.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static String trackedActivity;

    public static void startTracking(Activity activity) {
        trackedActivity = activity.getClass().getSimpleName();
    }

    public static void stopTracking(Activity activity) {
        if (activity.getClass().getSimpleName().equals(trackedActivity)) {
            trackedActivity = null;
        }
    }

    public static void logPageView(String title) {
        Log.d(TAG, "page view: " + title + " (" + trackedActivity + ")");
    }

    public static void logEvent(String category, String action, String label) {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public static void logMediaEvent(String category, String section, String url, String title, String type, String action) {
        Log.d(TAG, "media event: " + category + " / " + section + " / " + type + " / " + action + " / " + title + " / " + url);
    }

    public static void onSearchEvent(String category, String url, String searchTerm) {
        Log.d(TAG, "search: " + category + " / " + searchTerm + " / " + url);
    }
}
