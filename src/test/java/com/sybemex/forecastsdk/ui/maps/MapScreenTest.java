/*
 * Opens the radar map screen through the library launcher against a loopback server that lists two
 * products, radar and temp. Once the layer button becomes visible, it should show the first
 * product's name, and the saved Chicago place should carry a map marker. The test then opens the
 * layer chooser, takes its default choice, changes the product code to temp and hands the intent
 * back to the map fragment as a finished result. The button is then expected to show that
 * product's name.
 */
package com.sybemex.forecastsdk.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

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

/**
 * The radar map screen as the app opens it, with its products from a weather data server on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapScreenTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Two products; only radar has a config entry.
        server = WeatherDataServer.start("/velocity/products", exchange -> WeatherDataServer.answer(exchange,
                "{\"products\":[{\"code\":\"radar\",\"name\":\"Radar\",\"config\":\"std\"},{\"code\":\"temp\",\"name\":\"Temperature\"}]}"));
        // The controller is initialised with this test's application before any screen is built.
        BaronForecast.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theMapShowsTheChosenProductAndPinsTheSavedPlaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BSFavLocManager.getInstance().addLocation(new BSLocationModel("chi", "Chicago", 41.88, -87.63, null));

        SybeMex.launchMapActivity(app, "none");
        Intent started = shadowOf(app).getNextStartedActivity();
        BSMapboxActivity activity = Robolectric.buildActivity(BSMapboxActivity.class, started).setup().get();
        Button layerButton = activity.findViewById(R.id.activeLayerBtn);
        // The button only becomes visible after the product list has loaded, so the main looper is
        // polled until then.
        for (int i = 0; i < 500 && layerButton.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("the first product until one is chosen", "Radar", layerButton.getText().toString());
        // The fragment and its pin controller are read as fields; pins are looked up by the
        // place's uuid.
        BSMapboxFragment map = activity.mapboxFragment;
        assertNotNull(map.pinController.getPin("chi").marker);

        // This starts the chooser for a result; Robolectric records the intent, which is then used
        // to build the chooser by hand.
        map.showMapLayersActivity(0);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        MapLayerSelectionV2 layers = Robolectric.buildActivity(MapLayerSelectionV2.class, chooser).setup().get();
        // The chooser's default choice carries the product currently shown.
        Intent choice = layers.choice();
        assertEquals("radar", choice.getStringExtra("product"));
        choice.putExtra("product", "temp");
        // The result is delivered by calling the fragment directly, since nothing returns it
        // between activities built by hand; idling afterwards lets posted UI updates run.
        map.onActivityResult(101, Activity.RESULT_OK, choice);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Temperature", layerButton.getText().toString());
    }
}
