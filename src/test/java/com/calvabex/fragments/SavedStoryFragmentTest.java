/*
 * Uses the sample feed in samples/feed and opens a story from the main list by its title. It
 * follows the started intent into the reader, taps save there and finishes the reader. Then it
 * opens Sections and Saved on the main screen and reads the visible texts.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.mflib_common.R;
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

/** A story saved in the reader shows in the saved list that the sections menu opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SavedStoryFragmentTest {

    @Test
    public void aSavedStoryShowsInTheSavedList() throws Exception {
        FeedServer server = JsonFeed.serve(Path.of("samples/feed"));
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Library extends weekend hours");
            Intent opened = Host.nextStarted(front, 3000);
            assertNotNull(opened);
            // follow turns the started intent into the running reader activity, so its save view
            // can be clicked.
            Activity reader = Host.follow(opened);
            Host.run(1000);
            reader.findViewById(R.id.save).performClick();
            Host.run(500);
            // Finishing the reader leaves the main screen, whose decor view the next taps search.
            reader.finish();

            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            JobSteps.tap(front.getWindow().getDecorView(), "Saved");
            Host.run(500);
            List<String> shown = Host.visibleTexts(front);
            // the saved page lies over the section's list: what follows its title is its own
            List<String> saved = shown.subList(shown.indexOf("Saved"), shown.size());
            assertTrue(saved.toString(), saved.contains("Library extends weekend hours"));
            // The bridge story belongs to the list beneath, so finding it in the slice would mean
            // the cut took in that list too.
            assertFalse(saved.toString(), saved.contains("Traffic is back on the east bridge."));
        } finally {
            server.stop();
        }
    }
}
