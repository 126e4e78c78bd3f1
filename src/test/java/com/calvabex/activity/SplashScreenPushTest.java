/*
 * Launches the splash screen with push intents that point at the sample feed, and waits for it to
 * open a StoryViewActivity. It then checks the shown story page for the expected story's text.
 */
package com.calvabex.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.pushnotification.PushData;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A single-story push opens the splash with the feed's URL, and the splash opens that story. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SplashScreenPushTest {

    @Test
    public void singleStoryPushOpensTheFeedsFirstStory() throws Exception {
        // Only a feed URL is given, so the feed's first story, River bridge reopens, is the one
        // expected.
        Intent push = new Intent().putExtra("whizStoryXmlUrl", "http://127.0.0.1:8080/news.rss");
        Activity story = JobSteps.opened(() -> Host.launch(SplashScreenActivity.class, push), 10000);
        assertTrue(story instanceof StoryViewActivity);
        assertTrue(StoryPages.shown(story).contains("River bridge reopens after repairs"));
    }

    @Test
    public void singleArticlePushOpensItsStoryFromItsFeed() throws Exception {
        PushData data = new PushData();
        data.pushType = 4;
        data.feedUrl = "http://127.0.0.1:8080/news.rss";
        data.storyUrl = "http://127.0.0.1:8080/stories/n2.html";
        // Here whizStoryXmlUrl carries the story's page rather than a feed, and the PushData extra
        // adds the feed URL, so story n2 must be found within that feed.
        Intent push = new Intent().putExtra("whizStoryXmlUrl", data.storyUrl).putExtra("PUSH_DATA", data);
        Activity story = JobSteps.opened(() -> Host.launch(SplashScreenActivity.class, push), 10000);
        assertTrue(String.valueOf(story), story instanceof StoryViewActivity);
        assertTrue(StoryPages.shown(story).contains("Sunday hours start next month."));
    }
}
