/*
 * Redraws every instance of the weather widget on each update: first from the weather already
 * held, then again once a fresh fetch returns. A non-null fetch result is stored as the app's
 * weather. Each draw builds one RemoteViews with city, temperature and short condition, shows
 * placeholders where data is missing, and sets a broadcast for taps.
 */
package com.calvabex.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.calvabex.mflib_common.R;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.weather.Weather;

/**
 * The home-screen weather widget (enabled by Utils.enableAppWidget when the app has a weather
 * URL): city, temperature and condition of the current weather. Each update shows the stored
 * weather at once, fetches it again, keeps it as the app's weather and shows it. A tap goes to WeatherWidgetOnClickReceiver.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The listener may fire after onUpdate returns, so it holds the application context rather
        // than the receiver's.
        final Context appContext = context.getApplicationContext();
        show(appContext, appWidgetManager, appWidgetIds, Weather.INSTANCE.getWeather());
        Weather.INSTANCE.getWeatherImmediate(null, new Weather.OnWeatherLoadedListner() {
            @Override
            public void onWeatherLoaded(WeatherDataModel weatherInfo) {
                // A null result keeps the stored weather, though the widget is still redrawn with
                // placeholders.
                if (weatherInfo != null) {
                    Weather.INSTANCE.setWeather(weatherInfo);
                }
                show(appContext, appWidgetManager, appWidgetIds, weatherInfo);
            }

            @Override
            public void onErrorInWeatherLoad() {
            }
        });
    }

    private static RemoteViews buildViews(Context context, WeatherDataModel weather) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        String city = null;
        String temperature = null;
        String condition = null;
        if (weather != null && weather.getCurrentCondition() != null) {
            city = weather.getCurrentCondition().getCity();
            temperature = weather.getCurrentCondition().getTemperature();
            condition = weather.getCurrentCondition().getWeatherDescShort();
        }
        views.setTextViewText(R.id.widgetCity, TextUtils.isEmpty(city) ? "-" : city);
        // For example, a temperature of "21" shows as "21°", while null or "" shows "-".
        views.setTextViewText(R.id.widgetTemperature, TextUtils.isEmpty(temperature) ? "-" : temperature + "\u00B0");
        views.setTextViewText(R.id.widgetCondition, condition == null ? "" : condition);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each draw, so a tap carries the target of the latest weather.
        PendingIntent onClick = PendingIntent.getBroadcast(context, 0,
                Weather.INSTANCE.getIntentOnWidgetClick(context, weather),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetRoot, onClick);
        return views;
    }

    private static void show(Context context, AppWidgetManager manager, int[] appWidgetIds, WeatherDataModel weather) {
        RemoteViews views = buildViews(context, weather);
        // One RemoteViews object is shared by all widget ids.
        for (int appWidgetId : appWidgetIds) {
            manager.updateAppWidget(appWidgetId, views);
        }
    }
}
