package com.calvabex.weather;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches the weather of the header widget: GET the configured weather URL with the user's
 * location (or the app's default zip code) as zip_code; SetWeatherResponseCallback shows the
 * answer. Without a weather URL the widget's layout is hidden; a failed request leaves it as it is.
 */
public class SetWeatherTask extends Thread {
    private final Context mActivityContext;
    private final int mLayoutResId;

    public SetWeatherTask(Context activityContext, int layoutResId) {
        super("SetWeatherTask");
        mActivityContext = activityContext;
        mLayoutResId = layoutResId;
    }

    /**
     * The weather request URL: the weather URL with the zip code as zip_code; null without a
     * weather URL.
     */
    public static String weatherUrl() {
        String url = AppConfig.getWeatherUrl();
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            return null;
        }
        String zip = TextUtils.isEmpty(UserPrefs.getDefaultWeatherLocation())
                ? AppConfig.getZipCode() : UserPrefs.getDefaultWeatherLocation();
        return url + (url.contains("?") ? "&" : "?") + "zip_code=" + (zip == null ? "" : zip);
    }

    @Override
    public void run() {
        String url = weatherUrl();
        if (url == null) {
            if (mActivityContext instanceof Activity) {
                Activity activity = (Activity) mActivityContext;
                activity.runOnUiThread(() -> {
                    View layout = activity.findViewById(mLayoutResId);
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                });
            }
            return;
        }
        try {
            new OkHttpClient().newCall(new Request.Builder().url(url).build())
                    .enqueue(new SetWeatherResponseCallback(mActivityContext, mLayoutResId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
