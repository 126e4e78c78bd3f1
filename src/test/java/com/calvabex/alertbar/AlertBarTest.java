package com.calvabex.alertbar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/** Job 21, item 3: the breaking-news bar shows the newest breaking story, and a tap opens the breaking-news list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AlertBarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingTheBarOpensTheBreakingNewsList() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, "");
        // the sample's second section (Sports) is the breaking-news one
        Path publication = feed.resolve("publication/1");
        String text = Files.readString(publication);
        int sports = text.indexOf("sports.rss");
        Files.writeString(publication, text.substring(0, sports)
                + text.substring(sports).replaceFirst("\"info\": \"\"", "\"info\": {\"breakingnews\": \"1\"}"));
        FeedServer server = JsonFeed.serve(feed);
        try {
            Activity front = Host.startApp(screen -> { });
            List<String> shown = Host.visibleTexts(front);
            assertTrue(shown.toString(), shown.contains("Hawks win the regional final"));

            JobSteps.tap(front.getWindow().getDecorView(), "Hawks win the regional final");
            Host.run(3000);
            shown = Host.visibleTexts(front);
            assertFalse(shown.toString(), shown.contains("River bridge reopens after repairs"));
            assertTrue(shown.toString(), shown.contains("A late goal settles it."));
        } finally {
            server.stop();
        }
    }
}
