/*
 * Opens the alerts inbox and the locations screen against a loopback weather server that answers
 * alert queries for two saved places, Chicago and Denver. The server holds back Chicago's reply,
 * so Denver's arrives first, yet the inbox is expected to list alerts in saved order rather than
 * arrival order. The paused main looper is idled in a polling loop until both rows appear. The
 * second test drives the locations list by long press and click, then checks the managers and the
 * activity's result.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.ui.WeatherDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlertsAndLocationsScreensTest {
    /**
     * A new server on a free loopback port for each test, stopped in tearDown.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Chicago's request is recognised by its latitude as it appears in the query, written with
        // four decimals.
        server = WeatherDataServer.start("/velocity/alerts", exchange -> {
            boolean chicago = exchange.getRequestURI().getQuery().contains("lat=41.8800");
            if (chicago) {
                try {
                    Thread.sleep(300); // the first location answers last
                } catch (InterruptedException ignored) {
                }
            }
            WeatherDataServer.answer(exchange, "{\"alerts\":[{\"type\":\"" + (chicago ? "Flood Warning" : "Winter Storm Warning") + "\",\"text\":\"t\"}]}");
        });
        // Added after start, whose favourites cache reset would otherwise drop them; Chicago is
        // saved first, so it leads the order.
        BSFavLocManager.getInstance().addLocation(new BSLocationModel("chi", "Chicago", 41.88, -87.63, null));
        BSFavLocManager.getInstance().addLocation(new BSLocationModel("den", "Denver", 39.74, -104.99, null));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theInboxListsTheAlertsOfEveryLocationInTheLocationsOrder() throws Exception {
        BSAlertsInboxActivity inbox = Robolectric.buildActivity(BSAlertsInboxActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.bs_alerts_list);
        // Up to 500 rounds of 10 ms, roughly five seconds. Idling runs posted main-thread work,
        // and the sleep gives the server's replies, including Chicago's 300 ms delay, time to
        // arrive.
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(2, list.getAdapter().getCount());
        // Each row is the alert type, an em dash and the place name; Chicago comes first even
        // though its reply came last.
        assertEquals("Flood Warning \u2014 Chicago", list.getAdapter().getItem(0));
        assertEquals("Winter Storm Warning \u2014 Denver", list.getAdapter().getItem(1));
    }

    @Test
    public void choosingALocationMakesItActiveAndALongPressDeletesOne() {
        BSLocationsActivity locations = Robolectric.buildActivity(BSLocationsActivity.class).setup().get();
        ListView list = locations.findViewById(R.id.bs_locations_list);
        assertEquals(2, list.getAdapter().getCount());

        // A long press on row 0 deletes Chicago at once, and the list refreshes so Denver moves up
        // to row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNull(BSFavLocManager.getInstance().getLocationForId("chi"));
        assertEquals("Denver", list.getAdapter().getItem(0));

        // A click makes the place both active and selected and sets RESULT_OK on the screen.
        list.performItemClick(null, 0, 0);
        assertEquals("den", BSActiveLocationManager.getInstance().getActiveLocation().getUuid());
        assertEquals("den", BSActiveLocationManager.getInstance().getSelectedLocation().getUuid());
        assertEquals(Activity.RESULT_OK, shadowOf(locations).getResultCode());
    }
}
