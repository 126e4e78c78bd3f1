package com.calvabex.utils;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * App settings served by Firebase Remote Config. MFApp sets the defaults from
 * R.xml.remote_config_defaults; they hold until a fetch activates served values. Keys: "BaseUrl",
 * "PubId", "GroupId", "UseCustomTabs", "ShowLockIcon", "HomePageCellWithShadow",
 * "ShowAnimatedSplash", "UseCustomISay".
 */
public class RemoteConfig {

    private RemoteConfig() {
    }

    /**
     * Fetches the served values in the background; they apply from the next read after the fetch.
     */
    public static void init() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(task -> Log.d("RemoteConfig", "fetchAndActivate: " + task.isSuccessful()));
    }

    public static String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public static boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public static boolean showAnimatedSplash() {
        return getBoolean("ShowAnimatedSplash");
    }

    public static boolean useCustomISay() {
        return getBoolean("UseCustomISay");
    }
}
