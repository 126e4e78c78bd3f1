/*
 * Runs as its own thread so that the icon download happens off the UI thread. run() first needs an
 * Activity, because it finds views and posts work to the UI thread through it. With a current
 * condition it downloads the icon through downloadIcon and passes the bitmap to Weather.setWeather
 * on the UI thread. Without one it posts only the hiding of R.id.weatherLayout.
 */
package com.calvabex.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.calvabex.mflib_common.R;
import com.calvabex.model.WeatherDataModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a weather model in the header widget: the condition icon is downloaded on this thread,
 * then Weather.setWeather fills the widget on the UI thread. Without a model or a current
 * condition, the widget is hidden.
 */
public class SetWeatherInfoTask extends Thread {
    private final WeatherDataModel mWeatherDataModel;
    private final Context mActivityContext;

    public SetWeatherInfoTask(WeatherDataModel weatherDataModel, Context activityContext) {
        super("SetWeatherInfoTask");
        mWeatherDataModel = weatherDataModel;
        mActivityContext = activityContext;
    }

    @Override
    public void run() {
        // A context that is not an Activity gives no way to reach the views, so nothing is shown
        // or hidden.
        if (!(mActivityContext instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) mActivityContext;
        if (mWeatherDataModel == null || mWeatherDataModel.getCurrentCondition() == null) {
            activity.runOnUiThread(() -> {
                View layout = activity.findViewById(R.id.weatherLayout);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            });
            return;
        }
        // An empty URL or a failed download gives a null icon, and setWeather is still called with
        // it.
        final Bitmap icon = downloadIcon(mWeatherDataModel.getCurrentCondition().getWeatherIconURL());
        activity.runOnUiThread(() -> Weather.INSTANCE.setWeather(mActivityContext, activity, icon));
    }

    /**
     * Returns null for an empty URL, for any connection or read error, or for data that
     * BitmapFactory cannot decode.
     */
    private static Bitmap downloadIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(iconUrl).openConnection();
            // Eight-second limits on connecting and on reading stop a slow server from holding
            // this thread with no bound.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on every path, including after a failed read or decode.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
