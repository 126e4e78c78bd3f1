package com.calvabex.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the BlueConic visitor profile. The BlueConic SDK and servers can't be had here, so the profile
 * properties are kept in memory for this run and events are written to the log only.
 */
public class BlueconicManager {
    private static final String TAG = "BlueconicManager";
    private static BlueconicManager instance;
    private final HashMap<String, ArrayList<String>> properties = new HashMap<>();

    public static BlueconicManager getInstance() {
        if (instance == null) {
            instance = new BlueconicManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.d(TAG, "init: " + activity.getClass().getSimpleName());
    }

    public void LogPageView(Activity activity, String pageURL) {
        Log.d(TAG, "page view: " + pageURL);
    }

    public void LogCustomEvent(String tag, String value) {
        Log.d(TAG, "event: " + tag + " / " + value);
    }

    public void onLoginSuccess(Activity activity) {
        Log.d(TAG, "login");
    }

    public synchronized void setProperty(Activity activity, String field, String value) {
        ArrayList<String> values = new ArrayList<>();
        values.add(value);
        properties.put(field, values);
    }

    public synchronized void setProperties(Activity activity, String field, ArrayList<String> values) {
        properties.put(field, new ArrayList<>(values));
    }

    public synchronized void addProperty(Activity activity, String field, String value) {
        ArrayList<String> values = properties.get(field);
        if (values == null) {
            values = new ArrayList<>();
            properties.put(field, values);
        }
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /**
     * The first value of the property, or "" when it has none.
     */
    public synchronized String getProperty(Activity activity, String field) {
        ArrayList<String> values = properties.get(field);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }
}
