package com.calvabex.pushnotification;

import android.content.Context;

import com.calvabex.analytics.FBAnalytics;
import com.calvabex.utils.UserPrefs;

/**
 * The user's push settings, kept in UserPrefs: 1 = on, 2 = off. A value of 0 means the setting
 * was never made (R.integer.pushNotConfigured), which lets the app ask once.
 */
public class WhizFCMInterface {
    private static final int ON = 1;
    private static final int OFF = 2;

    public static void setPushEnabled(Context context, boolean enabled) {
        UserPrefs.setWhizPushEnabled(enabled ? ON : OFF);
        FBAnalytics.setPushEnabledProperty(enabled);
    }

    public static boolean isPushEnabled(Context context) {
        return UserPrefs.getWhizPushEnabled() == ON;
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        UserPrefs.setWhizPushSoundEnabled(enabled ? ON : OFF);
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        UserPrefs.setWhizPushVibrationEnabled(enabled ? ON : OFF);
    }
}
