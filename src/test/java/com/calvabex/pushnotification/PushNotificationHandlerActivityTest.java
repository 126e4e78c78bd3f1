package com.calvabex.pushnotification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.activity.StoryPages;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/** Job 17: a content push, tapped after the app has run once, opens its story from the section it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PushNotificationHandlerActivityTest {

    @Test
    public void contentPushOpensTheStoryOfItsSection() throws Exception {
        FeedServer server = FeedServer.start(Path.of("samples/feed"), 8080);
        Activity story;
        try {
            Host.startApp(screen -> { });
            PushData data = new PushData();
            data.pushType = 1;
            data.sectionId = 10;
            data.storyUrl = "http://127.0.0.1:8080/stories/n2.html";
            data.title = "Library extends weekend hours";
            Intent next = Host.nextStarted(Host.launch(PushNotificationHandlerActivity.class,
                    new Intent().putExtra("PUSH-DATA", data)), 10000);
            assertNotNull(next);
            story = Host.follow(next);
            Host.run(1000);
        } finally {
            server.stop();
        }
        assertTrue(story instanceof StoryViewActivity);
        // the section's second story, on the page that the push picked
        assertTrue(Host.visibleTexts(story).contains("2 of 2"));
        assertTrue(StoryPages.shown(story).contains("Sunday hours start next month."));
    }
}
