package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.activity.StoryViewActivity;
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
import java.util.List;

/** Searching from the sections menu lists the feed's answer for the term, and a result opens in the reader; no answer shows a message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SearchFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSearchListsTheFoundStoriesAndOpensOne() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, "\"search_url\": \"http://127.0.0.1:8080/search/\",");
        // the stand-in answers a search for "hawks" (the term ends the path) with the sports story
        Files.createDirectories(feed.resolve("search"));
        Files.copy(feed.resolve("sports.rss"), feed.resolve("search/hawks"));
        FeedServer server = JsonFeed.serve(feed);
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            JobSteps.tap(front.getWindow().getDecorView(), "Search");
            search(front, "hawks");
            List<String> results = Host.visibleTexts(front);
            assertTrue(results.toString(), results.contains("Hawks win the regional final"));

            JobSteps.tap(front.getWindow().getDecorView(), "Hawks win the regional final");
            Intent opened = Host.nextStarted(front, 3000);
            assertNotNull(opened);
            assertEquals(StoryViewActivity.class.getName(), opened.getComponent().getClassName());
            FragmentActivity reader = (FragmentActivity) Host.follow(opened);
            Host.run(1500);
            String html = JobSteps.shownStory(reader);
            assertTrue(html, html.contains("The Hawks won 2-1 in extra time."));
        } finally {
            server.stop();
        }
    }

    /** The message shows only once a search the feed has no answer for is made; the recent searches then show as a list. */
    @Test
    public void aSearchWithNoAnswerShowsTheMessageThenTheRecentSearches() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, "\"search_url\": \"http://127.0.0.1:8080/search/\",");
        FeedServer server = JsonFeed.serve(feed);
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            JobSteps.tap(front.getWindow().getDecorView(), "Search");
            assertFalse(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("No results found."));
            EditText term = search(front, "zebra");
            assertTrue(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("No results found."));

            term.setText("");
            Host.run(300);
            List<String> recent = Host.visibleTexts(front);
            assertTrue(recent.toString(), recent.contains("Recent searches") && recent.contains("zebra"));
        } finally {
            server.stop();
        }
    }

    /** Types the term into the search field and starts the search, as the keyboard's search key does. */
    private static EditText search(Activity front, String text) {
        EditText term = front.findViewById(R.id.searchText);
        term.setText(text);
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.run(2000);
        return term;
    }
}
