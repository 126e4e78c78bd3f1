/*
 * Tests the timeline section end to end. Each test writes the sample feed into a temporary folder
 * with the TIMELINE entry added to its config, edits a feed file where the case needs it, and
 * serves the folder over a local feed server. It then starts the app and inspects the texts or
 * views of the activity that startup ends on. The first two tests stop the server in a finally
 * block as soon as startup returns, so their assertions read only what was already rendered.
 */
package com.calvabex.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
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

/** A publication whose config holds a timeline opens on it, showing its sections' stories merged, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, qualifiers = "h1600dp") // tall enough to show all three stories
public class TimeLineHelperTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so one test's edits to
     * news.rss or publication/1 never reach another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A single key and value with a trailing comma, not a whole JSON object, so it only makes
     * sense where sampleWithConfig places it among the config's other keys; all three tests pass
     * this same fragment.
     */
    private static final String TIMELINE = "\"timeline\": {\"id\": 5, \"orderflag\": 0, \"parent_id\": \"0\", \"my_mf\": \"0\","
            + " \"use_feature_story\": \"0\", \"prod_code\": \"\", \"name\": \"latest\", \"label\": \"Latest\","
            + " \"ipad_label\": \"Latest\", \"banner_ad_code\": \"\", \"banner_ad_width\": 0, \"banner_ad_height\": 0,"
            + " \"atype\": \"list\", \"parser_type\": \"\", \"uri\": \"\", \"device\": \"both\", \"ipad_catorder\": 0,"
            + " \"ipadtemplate\": \"\", \"inline_ad_frequency\": \"0\", \"icon_uri\": \"\"},";

    @Test
    public void timelineMergesTheFavouriteSectionsNewestFirst() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, TIMELINE);
        // This test starts the server on port 8080 itself, while the other two call
        // JsonFeed.serve; stopping it in finally frees the port even when startup throws.
        FeedServer server = FeedServer.start(feed, 8080);
        Activity last;
        try {
            last = Host.startApp(screen -> { });
        } finally {
            server.stop();
        }
        assertTrue(last instanceof SectionFrontActivity);
        List<String> texts = Host.visibleTexts(last);
        // indexOf gives -1 for a missing headline, so the single check below also proves that all
        // three are present: if the bridge story were missing, bridge would be -1 and library <
        // bridge would fail.
        int library = texts.indexOf("Library extends weekend hours");
        int bridge = texts.indexOf("River bridge reopens after repairs");
        int hawks = texts.indexOf("Hawks win the regional final");
        assertTrue(texts.toString(), library >= 0 && library < bridge && bridge < hawks);
    }

    /** RSS stories need not carry a guid; two such stories in the favourite sections both reach the timeline. */
    @Test
    public void timelineShowsTwoStoriesThatHaveNoGuid() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, TIMELINE);
        Path news = feed.resolve("news.rss");
        // The regex removes guid elements of the form n plus one digit, for example
        // <guid>n1</guid>, and the file is rewritten before the server is started so the app reads
        // the edited feed.
        Files.writeString(news, Files.readString(news).replaceAll("<guid>n\\d</guid>", ""));
        FeedServer server = JsonFeed.serve(feed);
        Activity last;
        try {
            last = Host.startApp(screen -> { });
        } finally {
            server.stop();
        }
        // Passing the activity as the message shows which screen startup actually ended on when
        // the check fails.
        assertTrue(String.valueOf(last), last instanceof SectionFrontActivity);
        List<String> texts = Host.visibleTexts(last);
        assertTrue(texts.toString(), texts.contains("River bridge reopens after repairs")
                && texts.contains("Library extends weekend hours"));
    }

    /** With no favourite section, the timeline offers its section picker; the header's settings button opens it too. */
    @Test
    public void theSectionPickerOpensFromAnEmptyTimelineAndFromTheHeader() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, TIMELINE);
        Path publication = feed.resolve("publication/1");
        // String.replace is literal, not a regex, so the spacing must match the file exactly; if
        // it doesn't, the file is written back unchanged and the test no longer covers a timeline
        // with no favourite section.
        Files.writeString(publication, Files.readString(publication).replace("\"my_mf\": \"1\"", "\"my_mf\": \"0\""));
        FeedServer server = JsonFeed.serve(feed);
        try {
            FragmentActivity front = (FragmentActivity) Host.startApp(screen -> { });
            // Both buttons go through the same steps; each pass dismisses its picker and waits
            // again, so the second lookup by tag cannot find the dialog left over from the first
            // button.
            for (int id : new int[]{R.id.selectTimelineSections, R.id.timeline_settings}) {
                View button = front.findViewById(id);
                assertTrue(Host.visibleTexts(front).toString(), button.isShown());
                button.performClick();
                Host.run(300);
                // The fragment is found by the tag equal to TimelineSettingsFragment's simple
                // class name, and it is looked up only after Host.run, so work queued by the click
                // has had a chance to run.
                DialogFragment picker = (DialogFragment) front.getSupportFragmentManager()
                        .findFragmentByTag(TimelineSettingsFragment.class.getSimpleName());
                // The null check comes first, so a missing fragment fails the assertion instead of
                // throwing a NullPointerException from getDialog.
                assertTrue(picker != null && picker.getDialog().isShowing());
                picker.dismiss();
                Host.run(300);
            }
        } finally {
            server.stop();
        }
    }
}
