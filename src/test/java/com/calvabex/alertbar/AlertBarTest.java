/*
 * Drives the main screen's alert bars against a served sample feed. serveBreakingNews rewrites the
 * sample publication so one section is marked as breaking news, and writes an alerts feed beside
 * it. One test taps the breaking story to open its list. The other expects all three bars to show
 * and closes each in turn.
 */
package com.calvabex.alertbar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The main screen's alert bars: the breaking-news bar, the live TV bar and the alert table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AlertBarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The sample feed led by the given config keys, the section of the given feed the breaking-news one; served. */
    private FeedServer serveBreakingNews(String sectionFeed, String configKeys) throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, configKeys);
        Path publication = feed.resolve("publication/1");
        String text = Files.readString(publication);
        // Only the first empty "info" after the given section feed's name is replaced, marking
        // that section as breaking news and not an earlier one. This relies on the name occurring
        // before its own info key in the publication JSON.
        int section = text.indexOf(sectionFeed);
        Files.writeString(publication, text.substring(0, section)
                + text.substring(section).replaceFirst("\"info\": \"\"", "\"info\": {\"breakingnews\": \"1\"}"));
        // The alerts file gives the alert table one alert to show when the config's
        // alert_table_url points at it.
        Files.writeString(feed.resolve("alerts"), "{\"alerts\": [{\"title\": \"Storm\", \"text\": \"Schools closed\"}]}");
        return JsonFeed.serve(feed);
    }

    @Test
    public void tappingTheBarOpensTheBreakingNewsList() throws Exception {
        FeedServer server = serveBreakingNews("sports.rss", "");
        try {
            Activity front = Host.startApp(screen -> { });
            List<String> shown = Host.visibleTexts(front);
            assertTrue(shown.toString(), shown.contains("Hawks win the regional final"));

            // Tapping the headline is expected to leave the front list: the news story must be
            // gone and the sports story's text shown.
            JobSteps.tap(front.getWindow().getDecorView(), "Hawks win the regional final");
            Host.run(3000);
            shown = Host.visibleTexts(front);
            assertFalse(shown.toString(), shown.contains("River bridge reopens after repairs"));
            assertTrue(shown.toString(), shown.contains("A late goal settles it."));
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachCloseHidesItsBar() throws Exception {
        // another breaking story than the test above, whose bar a closed one would keep hidden
        FeedServer server = serveBreakingNews("news.rss", "\"alert_table_url\": \"http://127.0.0.1:8080/alerts\","
                + " \"live_video_url\": \"http://127.0.0.1:8080/sports.rss\",");
        try {
            Activity front = Host.startApp(screen -> { });
            // Each bar must be shown before its Close is tapped. It must be hidden right after,
            // since the assertion follows the tap directly.
            for (int id : new int[]{R.id.breakingNewsLayout, R.id.liveTVLayout, R.id.alertTableListLayout}) {
                View bar = front.findViewById(id);
                // The visible texts serve as the failure message, to show what the screen held
                // when a bar was missing.
                assertTrue(Host.visibleTexts(front).toString(), bar.isShown());
                JobSteps.tap(bar, "Close");
                assertFalse(bar.isShown());
            }
        } finally {
            server.stop();
        }
    }
}
