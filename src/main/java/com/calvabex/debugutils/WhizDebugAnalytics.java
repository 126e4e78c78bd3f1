package com.calvabex.debugutils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Diagnostic events of the content pipeline (downloads, My Home lists, duplicate stories). Each
 * event is an even list of name, value pairs; it is written to the log and to the Crashlytics
 * log, and an error is also recorded as a non-fatal Crashlytics report.
 */
public class WhizDebugAnalytics {

    private static final String TAG = "WhizDebugAnalytics";

    private WhizDebugAnalytics() {
    }

    public static void logEvent(String event, String... nameValuePairs) {
        String line = event + format(nameValuePairs);
        Log.d(TAG, line);
        try {
            FirebaseCrashlytics.getInstance().log(line);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public static void logError(String... nameValuePairs) {
        String line = "Error" + format(nameValuePairs);
        Log.w(TAG, line);
        try {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(line));
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private static String format(String[] nameValuePairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            sb.append(" | ").append(nameValuePairs[i]).append(": ").append(nameValuePairs[i + 1]);
        }
        return sb.toString();
    }
}
