/*
 * Drives the sections menu end to end. The first test uses the sample feed; the second writes a
 * feed of one list section and one web section into a temporary folder. Both pick entries by their
 * shown labels. The second stops the server before its checks, then reads the activity's fragment
 * manager and the web view's last loaded address.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.mflib_common.R;

import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;
import java.util.List;

/** The sections menu lists the feed's sections, and choosing one shows its stories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SectionSelectorFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMenuListsTheSectionsAndOpensTheChosenOne() throws Exception {
        FeedServer server = JsonFeed.serve(Path.of("samples/feed"));
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            Host.run(500);
            List<String> menu = Host.visibleTexts(front);
            // Both labels must be listed for the menu to count as showing the feed's sections.
            assertTrue(menu.toString(), menu.contains("News") && menu.contains("Sports"));

            JobSteps.tap(front.getWindow().getDecorView(), "Sports");
            Host.run(3000);
            List<String> shown = Host.visibleTexts(front);
            assertTrue(shown.toString(), shown.contains("Hawks win the regional final"));
            // A story outside the chosen section must be gone, not merely joined by the Sports
            // stories.
            assertFalse(shown.toString(), shown.contains("River bridge reopens after repairs"));
        } finally {
            server.stop();
        }
    }

    /** An e-edition web section with no product code opens in its tab. */
    @Test
    public void anEEditionOpensInTheTabBar() throws Exception {
        // The web section's empty info string is swapped for an object with a webkit entry, and no
        // product code is given, which is the case this test covers.
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(10, "list", "News", ""), JsonFeed.category(30, "webkit", "E-Edition",
                        "http://127.0.0.1:8080/eedition").replace("\"info\":\"\"", "\"info\":{\"webkit\":\"eedition\"}")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        FragmentActivity front;
        try {
            front = (FragmentActivity) Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            Host.run(500);
            JobSteps.tap(front.getWindow().getDecorView(), "E-Edition");
            Host.run(500);
        } finally {
            server.stop();
        }
        // The fragment in the home page container is taken as the shown tab.
        Fragment tab = front.getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
        // instanceof is false on null, so a missing fragment fails with the message "null"; its
        // view must also be shown.
        assertTrue(String.valueOf(tab), tab instanceof WebkitFragment && tab.requireView().isShown());
        WebView page = tab.requireView().findViewById(R.id.webkit);
        // Robolectric's shadow records the address last passed to the web view to load.
        assertEquals("http://127.0.0.1:8080/eedition", shadowOf(page).getLastLoadedUrl());
    }
}
