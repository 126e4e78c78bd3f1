/*
 * Starts the app against a feed whose config adds a ticker with a height of 40 and a page address,
 * and stops the server once the app has started. It then checks the fragment in the ticker
 * container, the container's height, and the address loaded in the ticker's web view.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JsonFeed;
import com.calvabex.utils.Utils;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/** A configured ticker shows its page under the list, at the configured height. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class TickerFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theConfiguredTickerShowsItsPage() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, "\"ticker\": {\"height\": 40, \"url\": \"http://127.0.0.1:8080/ticker.html\"},");
        FeedServer server = JsonFeed.serve(feed);
        FragmentActivity front;
        try {
            front = (FragmentActivity) Host.startApp(screen -> { });
        } finally {
            server.stop();
        }
        Fragment ticker = front.getSupportFragmentManager().findFragmentById(R.id.tickerLayout);
        // instanceof is false on null, so a missing fragment fails with "null"; the fragment's
        // view must also be shown.
        assertTrue(String.valueOf(ticker), ticker instanceof TickerFragment && ticker.requireView().isShown());
        View strip = front.findViewById(R.id.tickerLayout);
        // The height is compared with Utils.scalePixels of the configured 40, not with a fixed
        // pixel count.
        assertEquals(Utils.scalePixels(front, 40), strip.getHeight());
        WebView page = ticker.requireView().findViewById(R.id.webkit);
        // The shadow gives the address last passed to the web view.
        assertEquals("http://127.0.0.1:8080/ticker.html", shadowOf(page).getLastLoadedUrl());
    }
}
