package com.calvabex.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvabex.activity.SplashScreenActivity;
import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.pushnotification.SchemeUrlHandler;
import com.calvabex.weather.Weather;

/**
 * Handles a tap on the weather widget (action "<package>.APPWIDGET_ONCLICKED", built by
 * Weather.getIntentOnWidgetClick): a scheme URL is followed, "nativeWeather" opens the weather
 * page, and with neither the app is opened.
 */
public class WeatherWidgetOnClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !(context.getPackageName() + ".APPWIDGET_ONCLICKED").equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url) && url.startsWith("scheme://")) {
            AlertTableItem item = new AlertTableItem();
            item.setAction(url);
            SchemeUrlHandler.handleSchemeUrlClick(context, item);
        } else if ("nativeWeather".equals(url)) {
            Weather.INSTANCE.showWeatherDetailPage(context, null);
        } else {
            Intent launch = new Intent(context, SplashScreenActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
