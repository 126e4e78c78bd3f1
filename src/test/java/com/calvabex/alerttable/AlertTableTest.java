/*
 * Runs AlertTable against a real local HTTP server that serves a fixed alerts feed, with AppConfig
 * pointed at it. A hidden LinearLayout with the alert table's id stands in for the main screen's
 * layout. After update, the test polls until rows appear, then checks the rows and that closing
 * both hides and empties the layout.
 */
package com.calvabex.alerttable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvabex.database.AppContextRule;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The alert table of the section front: the feed at the configured URL becomes one row per alert
 * in the layout the main screen gives, and closing it hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertTableTest {
    @Rule
    public AppContextRule appContext = new AppContextRule();

    private HttpServer server;

    @After
    public void tearDown() {
        // AlertTable keeps a shared instance, which is destroyed after each test so the next one
        // starts without it. The server is stopped with no delay, and only if it was created.
        AlertTable.destroy();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void feedAlertsAreShownAndClosingHidesThem() throws Exception {
        byte[] feed = ("{\"alerts\": [{\"title\": \"Storm\", \"text\": \"Schools closed\", \"text_color\": \"#000000\"},"
                + " {\"group_id\": \"roads\", \"title\": \"Roads\", \"alerts\": [{\"text\": \"I-40 closed\"}]}]}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to build the
        // configured URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alerts.json", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(feed);
            }
        });
        server.start();
        AppConfig.init(MFApp.getContext());
        AppConfig.readFromJson(MFApp.getContext(), new JSONObject()
                .put("alert_table_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/alerts.json"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout table = new LinearLayout(activity);
        table.setId(R.id.alertTableListLayout);
        table.setVisibility(View.GONE);
        activity.setContentView(table);

        AlertTable.getInstance(activity, R.id.alertTableListLayout);
        AlertTable.update();
        // The rows arrive asynchronously, so the loop waits up to 100 times 50 ms, about five
        // seconds. It idles the main looper each time so posted UI work runs, and stops as soon as
        // a row exists.
        for (int i = 0; i < 100 && table.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals(2, table.getChildCount());
        // A row's text is the title, two spaces, then the text; for a group, the title is the
        // group's.
        assertEquals("Storm  Schools closed", ((TextView) table.getChildAt(0)).getText().toString());
        // A group's alerts are rows under the group's title.
        assertEquals("Roads  I-40 closed", ((TextView) table.getChildAt(1)).getText().toString());

        AlertTable.closeAlertTable();
        assertEquals(View.GONE, table.getVisibility());
        // Closing removes the rows as well as hiding the layout, so a later update starts from an
        // empty table.
        assertEquals(0, table.getChildCount());
    }
}
