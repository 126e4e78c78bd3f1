/*
 * Forwards analytics calls from activities to the BlueconicManager singleton through static
 * methods, so callers never hold an instance themselves. Each method fetches the instance and does
 * nothing when it is null. getProperty falls back to an empty string in that case. LogCustomEvent
 * can also be dropped by a privacy check before it is forwarded.
 */
package com.calvabex.analytics;

import android.app.Activity;

import com.calvabex.utils.AppConfig;
import com.calvabex.utils.CCPAHelper;

import java.util.ArrayList;

public class Blueconic {

    public static void init(Activity activity) {
        if (BlueconicManager.getInstance() != null) {
            BlueconicManager.getInstance().init(activity);
        }
    }

    public static void LogPageView(Activity activity, String pageURL) {
        if (BlueconicManager.getInstance() != null) {
            BlueconicManager.getInstance().LogPageView(activity, pageURL);
        }
    }

    /**
     * Events are dropped only when both conditions hold: AppConfig.isBlueConicDisabled() returns
     * true, and CCPA settings exist with rdpValue equal to 1. If the settings are null or the flag
     * is off, the event is forwarded as usual.
     */
    public static void LogCustomEvent(String tag, String value) {
        //check for CCPA compliance
        if(AppConfig.isBlueConicDisabled()) {
            if (CCPAHelper.getSettings() != null && CCPAHelper.getSettings().rdpValue == 1) {
                return;
            }
        }

        if (BlueconicManager.getInstance() != null) {
            BlueconicManager.getInstance().LogCustomEvent(tag, value);
        }
    }

    public static void setProperty(Activity activity, String field, String value) {
        if (BlueconicManager.getInstance() != null) {
            BlueconicManager.getInstance().setProperty(activity, field, value);
        }
    }

    public static void setProperties(Activity activity, String field, ArrayList<String> values) {
        if (BlueconicManager.getInstance() != null) {
            BlueconicManager.getInstance().setProperties(activity, field, values);
        }
    }

    public static String getProperty(Activity activity, String field) {
        if (BlueconicManager.getInstance() != null) {
            return BlueconicManager.getInstance().getProperty(activity, field);
        }
        // Returned when no manager instance exists, so callers get an empty string rather than
        // null and can use the result without a null check.
        return "";
    }

    public static void addProperty(Activity activity, String field, String value) {
        if (BlueconicManager.getInstance() != null) {
            BlueconicManager.getInstance().addProperty(activity, field, value);
        }
    }

    public static void onLoginSuccess(Activity activity) {
        if (BlueconicManager.getInstance() != null) {
            BlueconicManager.getInstance().onLoginSuccess(activity);
        }
    }
}
