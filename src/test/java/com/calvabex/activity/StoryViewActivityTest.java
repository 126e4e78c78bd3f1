package com.calvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/** Job 3: a tap on a story in the section list opens the reader on that story. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StoryViewActivityTest {

    @Test
    public void tappingAStoryRowShowsThatStory() throws Exception {
        FeedServer server = JsonFeed.serve(Path.of("samples/feed"));
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Library extends weekend hours");
            Intent opened = Host.nextStarted(front, 3000);
            assertNotNull(opened);
            assertEquals(StoryViewActivity.class.getName(), opened.getComponent().getClassName());
            StoryViewActivity reader = (StoryViewActivity) Host.follow(opened);
            Host.run(1500);
            String html = JobSteps.shownStory(reader);
            assertTrue(html, html.contains("Sunday hours start next month."));
        } finally {
            server.stop();
        }
    }
}
