package com.calvabex.pushnotification;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.activity.StoryPages;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.database.ContentTable;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A content push, tapped after the app has run once, opens its story from the section it names, or, when the
 * stored list lacks it, from its fetched feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PushNotificationHandlerActivityTest {

    @Test
    public void contentPushOpensTheStoryOfItsSection() throws Exception {
        PushData data = new PushData();
        data.pushType = 1;
        data.sectionId = 10;
        data.storyUrl = "http://127.0.0.1:8080/stories/n2.html";
        data.title = "Library extends weekend hours";
        Activity story = JobSteps.opened(() -> {
            Host.startApp(screen -> { });
            return Host.launch(PushNotificationHandlerActivity.class, new Intent().putExtra("PUSH-DATA", data));
        }, 10000);
        assertTrue(story instanceof StoryViewActivity);
        // the section's second story, on the page that the push picked
        assertTrue(Host.visibleTexts(story).contains("2 of 2"));
        assertTrue(StoryPages.shown(story).contains("Sunday hours start next month."));
    }

    @Test
    public void contentPushWithoutASectionOpensAStoryThatTheStoredListLacks() throws Exception {
        PushData data = new PushData();
        data.pushType = 1;
        data.storyUrl = "http://127.0.0.1:8080/stories/n2.html";
        Activity story = JobSteps.opened(() -> {
            Host.startApp(screen -> { });
            // a story that came out after the list was read
            ContentTable.getInstance().delete("n2", 10);
            return Host.launch(PushNotificationHandlerActivity.class, new Intent().putExtra("PUSH-DATA", data));
        }, 10000);
        assertTrue(String.valueOf(story), story instanceof StoryViewActivity);
        assertTrue(StoryPages.shown(story).contains("Sunday hours start next month."));
    }
}
