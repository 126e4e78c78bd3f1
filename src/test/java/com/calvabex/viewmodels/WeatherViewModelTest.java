/*
 * Tests WeatherViewModel against a local HTTP server on /weather that records each query string
 * and answers with the current status and body fields. setUp points AppConfig's weather_url at
 * that server with zip code 27601, and fetch calls getWeather and polls the view model's live data
 * until a model is posted. One test checks the request, the mapping of the JSON into
 * WeatherDataModel and the choice of location; the other checks that a failed request posts the
 * model already stored in Weather.
 */
package com.calvabex.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calvabex.database.AppContextRule;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.calvabex.weather.Weather;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The weather page's fetch: the configured weather URL with the location as zip_code, the feed's
 * JSON mapped to WeatherDataModel, and the stored model when the feed fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherViewModelTest {
    /**
     * These fields are written by each test before fetching and read by the server's handler on
     * every request, so a test sets status and body first.
     */
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private int status = 200;
    private String body = "";

    @Rule
    public AppContextRule appContext = new AppContextRule();

    @Before
    public void setUp() throws Exception {
        Context app = MFApp.getContext();
        // Port 0 lets the system pick a free port; it is read back from the server's address to
        // build weather_url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/weather", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange there is no body, while 0 would mean a chunked
            // body of any length; the failing test's 4-byte "oops" is sent with length 4.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AppConfig.init(app);
        // readFromJson gets the bare config object, without the response wrapper of a sections
        // response.
        AppConfig.readFromJson(app, new JSONObject()
                .put("weather_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/weather")
                .put("zip_code", "27601"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private WeatherDataModel fetch(WeatherViewModel viewModel) throws InterruptedException {
        viewModel.getWeather();
        // Up to 100 polls of 50 ms, about five seconds, idling the main looper each time so a
        // value posted from another thread is delivered; if nothing arrives, fetch returns null.
        for (int i = 0; i < 100 && viewModel.getWeatherDataModelLive().getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return viewModel.getWeatherDataModelLive().getValue();
    }

    @Test
    public void feedIsFetchedForTheLocationAndMapped() throws Exception {
        body = "{\"currentCondition\": {\"city\": \"Raleigh\", \"temperature\": \"72\", \"highTemperature\": \"80\","
                + " \"lowTemperature\": \"60\", \"weatherIconURL\": \"http://host/sun.png\"},"
                + " \"hourlyForecast\": [{\"date\": \"Mon\", \"hourDisplay\": \"1 PM\", \"temperature\": \"73\"},"
                + "                      {\"date\": \"Mon\", \"hourDisplay\": \"2 PM\", \"temperature\": \"74\"}],"
                + " \"radar\": {\"link\": \"http://host/radar\"}, \"schemeUrl\": \"scheme://weather\"}";

        WeatherDataModel model = fetch(new WeatherViewModel());

        assertNotNull(model);
        // getQuery gives the query without its leading question mark, and index 0 is the first
        // request this server received.
        assertEquals("zip_code=27601", queries.get(0));
        assertEquals("Raleigh", model.getCurrentCondition().getCity());
        assertEquals("80", model.getCurrentCondition().getHighTemperature());
        assertEquals(2, model.getHourlyForecast().size());
        assertEquals("2 PM", model.getHourlyForecast().get(1).getHourDisplay());
        assertEquals("http://host/radar", model.getRadar().getLink());
        assertEquals("scheme://weather", model.getSchemeUrl());
        // The fetched model becomes the app's weather, which the header and widget show.
        assertSame(model, Weather.INSTANCE.getWeather());

        // The user's chosen location wins over the app's default zip code.
        UserPrefs.setDefaultWeatherLocation("10001");
        // A new view model is used, and its request is the second one recorded, at index 1.
        fetch(new WeatherViewModel());
        assertEquals("zip_code=10001", queries.get(1));
    }

    @Test
    public void failedFeedPostsTheStoredWeather() throws Exception {
        WeatherDataModel stored = new WeatherDataModel();
        // The stored model is set before fetching, so the failed request has something to fall
        // back on.
        Weather.INSTANCE.setWeather(stored);
        status = 500;
        body = "oops";

        assertSame(stored, fetch(new WeatherViewModel()));
        // Exactly one query was recorded, so the failed request was not repeated.
        assertEquals(1, queries.size());
    }
}
