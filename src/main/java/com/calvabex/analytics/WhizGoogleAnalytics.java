/*
 * Writes screen views and events to the log, each prefixed with the app's package name. It also
 * hands out a client id, made from a random UUID on the first request and kept in shared
 * preferences for later calls.
 */
package com.calvabex.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvabex.utils.MFApp;

import java.util.UUID;

/**
 * Stand-in for the publisher's Google (Universal) Analytics, which can't be reached here: screen views and
 * events are written to the log only. The client id is this install's own, made once and kept.
 */
public class WhizGoogleAnalytics {
    private static final String TAG = "WhizGoogleAnalytics";
    /**
     * Null until initCustomDimensions runs, so string concatenation prints "null" as the prefix
     * before then.
     */
    private static String appName;

    public static void initCustomDimensions(MFApp app) {
        appName = app.getPackageName();
    }

    public static String getClientId() {
        SharedPreferences prefs = MFApp.getContext().getSharedPreferences("WHIZ_GA_PREFS", Context.MODE_PRIVATE);
        String clientId = prefs.getString("CLIENT_ID", null);
        // Only the first call writes an id; apply() saves it in the background while the new id is
        // returned at once.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString("CLIENT_ID", clientId).apply();
        }
        return clientId;
    }

    public static void logScreenView(String screenName, String section, String storyUrl, String searchTerm) {
        Log.d(TAG, appName + " screen: " + screenName + " / " + section + " / " + storyUrl + " / " + searchTerm);
    }

    public static void logEvent(String category, String action, String label) {
        // The three missing fields are passed as null and appear as "null" in the log.
        logEvent(category, action, label, null, null, null);
    }

    public static void logEvent(String category, String action, String label, String section, String storyUrl, String searchTerm) {
        Log.d(TAG, appName + " event: " + category + " / " + action + " / " + label + " / " + section + " / " + storyUrl + " / " + searchTerm);
    }

    public static void logArticleVideoEvent(boolean autoPlayed, String videoUrl, String section, String storyUrl, String title, String assetId) {
        // Logs under "Article Video" with the action "Auto Play" or "Play" and the video URL as
        // the label.
        logEvent("Article Video", autoPlayed ? "Auto Play" : "Play", videoUrl, section, storyUrl, null);
    }

    public static void logSectionVideoEvent(String videoUrl, String section, String storyUrl, String title, String videoGuid) {
        logEvent("Section Video", "Play", videoUrl, section, storyUrl, null);
    }
}
