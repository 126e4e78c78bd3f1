/*
 * Launches the forecast screen through the library's public entry point and renders it from a
 * loopback server that returns a two-day forecast. setUp starts the server, initialises the
 * forecast controller and sets its private usingVelocity flag to true by reflection. The test
 * saves one place, captures the intent the launcher started, builds that activity, and polls the
 * paused main looper until forecast rows appear. It then checks the location title and the cells
 * of each day's row.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvabex.baronweatherlib.SybeMex;
import com.sun.net.httpserver.HttpServer;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.WeatherDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

/**
 * The forecast screen as the app opens it, fed by a weather data server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForecastScreenTest {
    /**
     * Started before each test and stopped after it, so no port stays bound.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The first day has day and night parts plus a precipitation chance; the second has only a
        // day part, which is what the last assertion relies on.
        String body = "{\"timezone\":\"America/Chicago\",\"days\":["
                + "{\"day\":{\"valid_end\":\"2026-12-17T18:00:00-06:00\",\"weather_code\":\"rain\",\"temperature\":{\"value\":45,\"units\":\"F\"},"
                + "\"precip_probability\":{\"value\":60,\"units\":\"%\"}},\"night\":{\"weather_code\":\"clear\",\"temperature\":{\"value\":30,\"units\":\"F\"}}},"
                + "{\"day\":{\"valid_end\":\"2026-12-18T18:00:00-06:00\",\"weather_code\":\"snow\",\"temperature\":{\"value\":33,\"units\":\"F\"}}}]}";
        // The context path is a prefix, so any request below /velocity/forecast/ gets this same
        // body.
        server = WeatherDataServer.start("/velocity/forecast/", exchange -> WeatherDataServer.answer(exchange, body));
        BaronForecast.getInstance().initialize(RuntimeEnvironment.getApplication());
        Field velocity = BaronForecast.class.getDeclaredField("usingVelocity");
        velocity.setAccessible(true);
        velocity.set(BaronForecast.getInstance(), true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theForecastScreenShowsTheDaysOfTheActiveLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The only saved place, and so the active one, whose name heads the screen.
        BSFavLocManager.getInstance().addLocation(new BSLocationModel("chi", "Chicago", 41.88, -87.63, null));

        // The launcher only starts an activity on the application; Robolectric records the intent
        // instead of running it, so the intent is fetched and built by hand.
        SybeMex.launchForecastActivity(app, "none");
        Intent started = shadowOf(app).getNextStartedActivity();
        BSForecastActivity activity = Robolectric.buildActivity(BSForecastActivity.class, started).setup().get();

        LinearLayout rows = activity.findViewById(R.id.lv_forecast2);
        // The rows are filled after the server replies on another thread, so the main looper is
        // idled with short sleeps for up to about five seconds.
        for (int i = 0; i < 500 && rows.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("Chicago", ((TextView) activity.findViewById(R.id.bs_forecast_location)).getText().toString());
        assertEquals(2, rows.getChildCount());
        // The first row's title is a three-letter day name taken from the first day's valid_end.
        assertEquals("Thu", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_ForecastTitle)).getText().toString());
        // The high is the day temperature followed by the U+00BA sign, with no unit letter.
        assertEquals("45\u00ba", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_forecastHigh)).getText().toString());
        assertEquals("60%", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_forecastPrecipDay)).getText().toString());
        // The second day has no night part, so its low cell shows the placeholder "---".
        assertEquals("---", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_forecastLow)).getText().toString());
    }
}
