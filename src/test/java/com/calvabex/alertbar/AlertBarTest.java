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

/** The main screen's breaking-news bar, live TV bar and alert table show their feeds, and each one's Close hides it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AlertBarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachCloseHidesItsBar() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, "\"alert_table_url\": \"http://127.0.0.1:8080/alerts\","
                + " \"live_video_url\": \"http://127.0.0.1:8080/sports.rss\",");
        // the news section is the breaking-news one
        Path publication = feed.resolve("publication/1");
        Files.writeString(publication, Files.readString(publication)
                .replaceFirst("\"info\": \"\"", "\"info\": \"{\\\\\\\"breakingnews\\\\\\\":\\\\\\\"1\\\\\\\"}\""));
        Files.writeString(feed.resolve("alerts"), "{\"alerts\": [{\"title\": \"Storm\", \"text\": \"Schools closed\"}]}");
        FeedServer server = JsonFeed.serve(feed);
        try {
            Activity front = Host.startApp(screen -> { });
            for (int id : new int[]{R.id.breakingNewsLayout, R.id.liveTVLayout, R.id.alertTableListLayout}) {
                View bar = front.findViewById(id);
                assertTrue(Host.visibleTexts(front).toString(), bar.isShown());
                JobSteps.tap(bar, "Close");
                assertFalse(bar.isShown());
            }
        } finally {
            server.stop();
        }
    }
}
