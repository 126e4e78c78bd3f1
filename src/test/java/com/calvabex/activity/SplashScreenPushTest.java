package com.calvabex.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.start.Host;
import com.calvabex.start.HostApp;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/** Job 17: a single-story push opens the splash with the feed's URL, and the splash opens that story. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SplashScreenPushTest {

    @Test
    public void singleStoryPushOpensTheFeedsFirstStory() throws Exception {
        FeedServer server = FeedServer.start(Path.of("samples/feed"), 8080);
        Activity story;
        try {
            Intent push = new Intent().putExtra("whizStoryXmlUrl", "http://127.0.0.1:8080/news.rss");
            Intent next = Host.nextStarted(Host.launch(SplashScreenActivity.class, push), 10000);
            assertNotNull(next);
            story = Host.follow(next);
            Host.run(1000);
        } finally {
            server.stop();
        }
        assertTrue(story instanceof StoryViewActivity);
        assertTrue(StoryPages.shown(story).contains("River bridge reopens after repairs"));
    }
}
