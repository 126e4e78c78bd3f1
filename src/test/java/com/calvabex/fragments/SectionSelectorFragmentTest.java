package com.calvabex.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import java.util.List;

/** Job 4: the sections menu lists the feed's sections, and choosing one shows its stories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SectionSelectorFragmentTest {

    @Test
    public void theMenuListsTheSectionsAndOpensTheChosenOne() throws Exception {
        FeedServer server = JsonFeed.serve(Path.of("samples/feed"));
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            Host.run(500);
            List<String> menu = Host.visibleTexts(front);
            assertTrue(menu.toString(), menu.contains("News") && menu.contains("Sports"));

            JobSteps.tap(front.getWindow().getDecorView(), "Sports");
            Host.run(3000);
            List<String> shown = Host.visibleTexts(front);
            assertTrue(shown.toString(), shown.contains("Hawks win the regional final"));
            assertFalse(shown.toString(), shown.contains("River bridge reopens after repairs"));
        } finally {
            server.stop();
        }
    }
}
