/*
 * Tests the forecast SDK against an HTTP server on loopback under /velocity/. Alert paths always
 * get a fixed body of two alerts with status 200, and every other path gets forecastBody with
 * forecastStatus. setUp sets the SDK base URL, initialises the BaronForecast singleton with keys,
 * and clears BSFavLocManager's cached locations through reflection, so locations added by one test
 * don't carry into the next. The looper is paused, so callbacks posted to the main thread run only
 * when await or startup idles it between short sleeps.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The forecast SDK's requests against a small weather data server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaronForecastTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private String forecastBody;
    private int forecastStatus = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/velocity/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // The handler runs on the server's threads, so additions to the list are synchronized
            // on it.
            synchronized (requests) {
                requests.add(uri);
            }
            // The second alert has no type, and the alerts test expects exactly one alert back, so
            // an alert without a type must be dropped.
            String body = uri.contains("/alerts") ? "{\"alerts\":[{\"type\":\"Flood Warning\",\"valid_end\":\"2026-12-18T00:00:00Z\",\"text\":\"Move to higher ground.\"},{\"text\":\"no type\"}]}" : forecastBody;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // forecastStatus applies only to paths other than alerts; alerts always get 200.
            exchange.sendResponseHeaders(uri.contains("/alerts") ? 200 : forecastStatus, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base URL ends in /velocity, so every SDK path lands under the server's /velocity/
        // context.
        SDKConfiguration.setBaseUrl("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/velocity");
        BaronForecast.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The public key contains a space, which the forecast test expects to see encoded as %20
        // in the request.
        BaronForecast.getInstance().setForecastKeys("pub key", "private");
        // The private field locations is set to null through reflection.
        Field cached = BSFavLocManager.class.getDeclaredField("locations");
        cached.setAccessible(true);
        cached.set(BSFavLocManager.getInstance(), null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to 10 seconds for the first value; if none arrives, box.get(0) throws
     * IndexOutOfBoundsException and the test fails there.
     */
    private static <T> T await(List<T> box) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (box.isEmpty() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box.get(0);
    }

    @Test
    public void aForecastIsFetchedForTheLocationAndGivesItItsZoneAndCondition() throws Exception {
        forecastBody = "{\"timezone\":\"America/Denver\",\"days\":[{\"day\":{\"weather_code\":\"snow\",\"weather_text\":\"Snow\","
                + "\"temperature\":{\"value\":28,\"units\":\"F\"}}},{\"night\":{\"weather_code\":\"clear\"}}]}";
        // The location starts with a null timezone, so the assertion below shows the value was
        // taken from the forecast.
        BSLocationModel denver = new BSLocationModel("d", "Denver", 39.7392, -104.9903, null);
        List<List<DailyForecast>> result = new ArrayList<>();

        BaronForecast.getInstance().fetchDailyForecast(denver, (days, error) -> result.add(days));
        List<DailyForecast> days = await(result);

        // Latitude and longitude appear exactly as given to the model, and the key's space is
        // encoded as %20.
        assertEquals("/velocity/forecast/daily?lat=39.7392&lon=-104.9903&key=pub%20key", requests.get(0));
        assertEquals(2, days.size());
        assertEquals("America/Denver", denver.getTimezone());
        // The condition comes from the first day's day part, whose weather_text is Snow.
        assertEquals("Snow", denver.getCondition().weatherCodeText);
    }

    @Test
    public void aFailedRequestReportsAnErrorAndChangesNothing() throws Exception {
        forecastStatus = 500;
        forecastBody = "{}";
        BSLocationModel place = new BSLocationModel("p", "Place", 10, 20, "UTC");
        List<String> errors = new ArrayList<>();

        // The callback records the error text only when no days came back, and a marker otherwise,
        // so a wrong success shows up in the assertion.
        BaronForecast.getInstance().fetchDailyForecast(place, (days, error) -> errors.add(days == null ? error : "got days"));

        assertEquals("HTTP 500", await(errors));
        // After the 500 response the location keeps its UTC zone and still has no condition.
        assertEquals("UTC", place.getTimezone());
        assertNull(place.getCondition());
    }

    private List<String> startup(boolean online) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            // Online means the active network reports the internet capability; offline removes the
            // active network info.
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // An empty days list lets each location's fetch succeed without any forecast data.
        forecastBody = "{\"days\":[]}";
        BSFavLocManager.getInstance().addLocation(new BSLocationModel("s1", "One", 10, 10, null));
        BSFavLocManager.getInstance().addLocation(new BSLocationModel("s2", "Two", 20, 20, null));
        List<String> stages = new ArrayList<>();
        // The dynamic proxy implements the delegate interface by recording each callback's method
        // name in order and returning null; a delegate method with a primitive return type would
        // therefore throw NullPointerException.
        StartupManager.getInstance().delegate = (StartupManagerDelegate) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StartupManagerDelegate.class}, (proxy, method, args) -> {
                    stages.add(method.getName());
                    return null;
                });
        StartupManager.getInstance().beginStartup(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Up to 500 rounds of 10 ms, stopping at either final stage: startupComplete when online,
        // noInternetFound when offline.
        for (int i = 0; i < 500 && !stages.contains("startupComplete") && !stages.contains("noInternetFound"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return stages;
    }

    @Test
    public void startupFetchesTheWeatherOfEveryLocationBeforeItCompletes() throws Exception {
        List<String> stages = startup(true);

        assertEquals(Arrays.asList("initComplete", "loadComplete", "checkInternetComplete", "mergeLocationsComplete",
                "weatherFetchComplete", "startupComplete"), stages);
        // Two requests, one for each of the two locations added in startup.
        assertEquals(2, requests.size());
    }

    @Test
    public void startupStopsWithoutAConnection() throws Exception {
        List<String> stages = startup(false);

        assertEquals(Arrays.asList("initComplete", "loadComplete", "noInternetFound"), stages);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void alertsAreFetchedAndKeptOnTheLocation() throws Exception {
        BSLocationModel place = new BSLocationModel("p", "Place", 30.5, -90.25, null);
        List<List<Alert>> result = new ArrayList<>();

        BaronForecast.getInstance().fetchAlerts(place, (alerts, error) -> result.add(alerts));
        List<Alert> alerts = await(result);

        // The alert query formats coordinates with four decimals, so 30.5 becomes 30.5000 and
        // -90.25 becomes -90.2500, unlike the forecast query, which keeps them as given.
        assertTrue(requests.get(0).startsWith("/velocity/alerts?lat=30.5000&lon=-90.2500&key="));
        assertEquals(1, alerts.size());
        assertEquals("Flood Warning", place.getAlerts().get(0).type);
        // valid_end is kept as the same text the server sent.
        assertEquals("2026-12-18T00:00:00Z", alerts.get(0).validEnd);
    }
}
