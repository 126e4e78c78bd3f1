/*
 * Drives the story reader end to end under Robolectric. Each test serves a feed from samples/feed
 * or a temporary folder through FeedServer, starts the app, taps a story title on the front
 * screen, follows the started StoryViewActivity and waits with Host.run for loading. Paywall tests
 * add a LoginServer and a paid RSS feed written by paidFeed, then open the first story with
 * openFirstPaidStory and log in with logIn. Servers are stopped in finally blocks, and some checks
 * run afterwards on views already loaded.
 */
package com.calvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.media3.common.MediaItem;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.ViewPager;

import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;
import com.calvabex.start.LoginServer;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** The story reader: a tap on a story row opens it; its comments and back buttons, its video, and the paywall. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StoryViewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingAStoryRowShowsThatStory() throws Exception {
        // The sample feed holds the story titled Library extends weekend hours, whose page must
        // contain the text asserted below.
        FeedServer server = JsonFeed.serve(Path.of("samples/feed"));
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Library extends weekend hours");
            // Waits up to 3000 ms for the tap to start an activity; null would mean the row's tap
            // started nothing.
            Intent opened = Host.nextStarted(front, 3000);
            assertNotNull(opened);
            assertEquals(StoryViewActivity.class.getName(), opened.getComponent().getClassName());
            StoryViewActivity reader = (StoryViewActivity) Host.follow(opened);
            // Gives the reader time to load the story before its WebView is read.
            Host.run(1500);
            String html = JobSteps.shownStory(reader);
            assertTrue(html, html.contains("Sunday hours start next month."));
        } finally {
            server.stop();
        }
    }

    /** A story's video plays, on a tap, the media's URL with its section's pre-roll tag: IMA finds no ads here. */
    @Test
    public void tappingAStorysVideoPlaysItsUrl() throws Exception {
        // Adds a video_ads object carrying a google_code ad tag to the category by inserting it
        // before the JSON's closing brace.
        String news = JsonFeed.category(40, "list", "News", "")
                .replace("}", ",\"video_ads\":{\"google_code\":\"http://127.0.0.1:8080/vast.xml\"}}");
        JsonFeed.write(folder.getRoot().toPath(), "{}", new String[]{news}, 40, new String[]{JsonFeed.item(1, "story",
                "Bridge reopens", "http://127.0.0.1:8080/s/1", "[" + JsonFeed.media("video", "http://127.0.0.1:8080/v/bridge.mp4", "Bridge") + "]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        StoryViewActivity reader;
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Bridge reopens");
            reader = (StoryViewActivity) Host.follow(Host.nextStarted(front, 3000));
            Host.run(1500);
            // Clicking the feature image starts the video, and the player is inspected after the
            // server has stopped.
            reader.findViewById(R.id.featureImage).performClick();
            Host.run(500);
        } finally {
            server.stop();
        }
        PlayerView video = reader.findViewById(R.id.my_player);
        // The current media item's local configuration holds both the played URI and the ads
        // configuration built from the section's tag.
        MediaItem.LocalConfiguration played = video.getPlayer().getCurrentMediaItem().localConfiguration;
        assertEquals("http://127.0.0.1:8080/v/bridge.mp4", played.uri.toString());
        assertEquals("http://127.0.0.1:8080/vast.xml", played.adsConfiguration.adTagUri.toString());
    }

    /** A story whose video has no captions file ("dfxp": null) is listed, and so are the section's stories after it. */
    @Test
    public void aVideoWithoutCaptionsLeavesTheSectionsStoriesListed() throws Exception {
        // An explicit null captions value is added to the video's media JSON.
        String video = JsonFeed.media("video", "http://127.0.0.1:8080/v/bridge.mp4", "Bridge").replace("}", ",\"dfxp\":null}");
        JsonFeed.write(folder.getRoot().toPath(), "{}", new String[]{JsonFeed.category(40, "list", "News", "")}, 40, new String[]{
                JsonFeed.item(1, "story", "Bridge reopens", "http://127.0.0.1:8080/s/1", "[" + video + "]"),
                JsonFeed.item(2, "story", "Library extends hours", "http://127.0.0.1:8080/s/2", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity front;
        try {
            front = Host.startApp(screen -> { });
        } finally {
            server.stop();
        }
        // Both rows must be listed, including the one after the video.
        List<String> texts = Host.visibleTexts(front);
        assertTrue(texts.toString(), texts.contains("Bridge reopens") && texts.contains("Library extends hours"));
    }

    /** The reader's comments button opens the story's comments page, which its close button closes; back closes the reader. */
    @Test
    public void commentsOpensTheStorysCommentsAndBackClosesTheReader() throws Exception {
        Path feed = folder.getRoot().toPath();
        // sampleWithConfig writes the sample publication with no extra config keys, and its
        // news.rss is then edited so item n2 carries a comments URL.
        JsonFeed.sampleWithConfig(feed, "");
        Files.writeString(feed.resolve("news.rss"), Files.readString(feed.resolve("news.rss"))
                .replace("<guid>n2</guid>", "<guid>n2</guid><comments>http://127.0.0.1:8080/comments/n2</comments>"));
        FeedServer server = JsonFeed.serve(feed);
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Library extends weekend hours");
            StoryViewActivity reader = (StoryViewActivity) Host.follow(Host.nextStarted(front, 3000));
            Host.run(1500);
            // The comments button must be visible for an item that has a comments link.
            assertTrue(reader.findViewById(R.id.comments).isShown());
            reader.findViewById(R.id.comments).performClick();
            Intent comments = Host.nextStarted(reader, 2000);
            assertNotNull(comments);
            // The comments page receives its address in the WebKitUrl extra.
            assertEquals("http://127.0.0.1:8080/comments/n2", comments.getStringExtra("WebKitUrl"));
            Activity page = Host.follow(comments);
            page.findViewById(android.R.id.closeButton).performClick();
            // Clicking close must finish the comments page, and back on the reader must finish the
            // reader.
            assertTrue(page.isFinishing());
            reader.findViewById(R.id.back).performClick();
            assertTrue(reader.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** Past the pay meter's two free views a paid story shows its teaser and the login snippet, not its body. */
    @Test
    public void paidStoriesPastTheFreeViewsShowTheLoginSnippetInsteadOfTheBody() throws Exception {
        Path feed = folder.getRoot().toPath();
        // This login server answers with result 0, which the test expects to be shown as a refused
        // login.
        LoginServer login = LoginServer.start(feed, "{\"result\":\"0\"}");
        // Three paid stories with a pay meter that allows two free views; the login URL points the
        // login dialog at the LoginServer.
        paidFeed(feed, 3, "\"paymeter_config\": {\"paymeter_config\": [{\"count\": 2}]},"
                + "\"login_url\": \"" + login.url() + "\",");
        FeedServer server = JsonFeed.serve(feed);
        try {
            StoryViewActivity reader = openFirstPaidStory();
            assertTrue("the first free view", JobSteps.shownStory(reader).contains("Body 1"));
            ViewPager pager = reader.findViewById(R.id.pager);
            // Moving to pages 1 and 2 brings up the pay meter dialog each time, and the test taps
            // Close in it.
            for (int page = 1; page <= 2; page++) {
                pager.setCurrentItem(page);
                Host.run(1500);
                DialogFragment meter = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag(PayMeterDialogFragment.TAG);
                JobSteps.tap(meter.getDialog().getWindow().getDecorView(), "Close");
            }
            // Back on page 1, story 2 still shows in full; page 2, the third story, is past the
            // two free views and shows its teaser instead.
            pager.setCurrentItem(1);
            Host.run(500);
            assertTrue("the second, last free view", JobSteps.shownStory(reader).contains("Body 2"));
            pager.setCurrentItem(2);
            Host.run(500);
            String locked = JobSteps.shownStory(reader);
            assertFalse(locked, locked.contains("Body 3"));
            assertTrue(locked, locked.contains("Teaser 3") && locked.contains("Log in to read on"));

            // the snippet's link opens the login dialog; the login server refuses, and the story stays locked
            logIn(reader);
            // Exactly one form was posted, and the refusal appears as a toast while the login
            // snippet stays.
            assertEquals(1, login.posted.size());
            assertEquals("Incorrect username/password. Please try again.", ShadowToast.getTextOfLatestToast());
            assertTrue(JobSteps.shownStory(reader).contains("Log in to read on"));

            // A later push for the same feed opens story 1, which was read free earlier, and it
            // now shows only its teaser.
            Intent push = new Intent().putExtra("whizStoryXmlUrl", "http://127.0.0.1:8080/news.rss");
            Activity pushed = Host.follow(Host.nextStarted(Host.launch(SplashScreenActivity.class, push), 10000));
            Host.run(1000);
            String shown = StoryPages.shown(pushed);
            assertTrue(shown, shown.contains("Teaser 1") && !shown.contains("Body 1"));
        } finally {
            server.stop();
            // Both servers are stopped even if an assert fails.
            login.stop();
        }
    }

    /** A reader whose login holds other products than the story's section stays locked out, the subscribe
     * snippet in place of the login one. */
    @Test
    public void aLoginWithoutTheSectionsProductShowsTheSubscribeSnippet() throws Exception {
        Path feed = folder.getRoot().toPath();
        // The login succeeds but grants only the SPORTS product.
        LoginServer login = LoginServer.start(feed, "{\"result\":\"1\",\"response\":[{\"product_code\":\"SPORTS\"}]}");
        paidFeed(feed, 1, "\"auth_stub_code\": \"<a href='subscribe'>Subscribe to read on</a>\","
                + "\"login_url\": \"" + login.url() + "\",");
        // Gives the publication the product code NEWS, so the reader's SPORTS product does not
        // cover the paid stories.
        Files.writeString(feed.resolve("publication/1"), Files.readString(feed.resolve("publication/1"))
                .replaceFirst("\"prod_code\": \"\"", "\"prod_code\": \"NEWS\""));
        FeedServer server = JsonFeed.serve(feed);
        try {
            StoryViewActivity reader = openFirstPaidStory();
            assertTrue(JobSteps.shownStory(reader).contains("Log in to read on"));
            logIn(reader);
            // The form is posted URL-encoded, starting with the user name and password that logIn
            // typed.
            assertTrue(login.posted.get(0), login.posted.get(0).startsWith("username=reader&password=secret"));
            String locked = JobSteps.shownStory(reader);
            assertTrue(locked, locked.contains("Subscribe to read on") && !locked.contains("Body 1"));
        } finally {
            server.stop();
            login.stop();
        }
    }

    /** The sample publication with the given config keys and a login snippet, its news feed {@code count} paid
     * stories. */
    private static void paidFeed(Path feed, int count, String configKeys) throws Exception {
        // configKeys must end in a comma, as both callers' do, because the login snippet key is
        // appended straight after them.
        JsonFeed.sampleWithConfig(feed, configKeys + "\"login_stub_code\": \"<a href='_login_activity_'>Log in to read on</a>\",");
        StringBuilder rss = new StringBuilder("<rss><channel>");
        for (int i = 1; i <= count; i++) {
            // Item i gets title Paid story i, description Teaser i, content Body i and a paid flag
            // of 1, so count 3 yields guids p1 to p3.
            rss.append("<item><title>Paid story ").append(i).append("</title><link>http://127.0.0.1:8080/p").append(i)
                    .append("</link><guid>p").append(i).append("</guid><description>Teaser ").append(i)
                    .append("</description><content>Body ").append(i).append("</content><paid>1</paid></item>");
        }
        // Overwrites the sample's news.rss, so the news section lists only these paid stories.
        Files.writeString(feed.resolve("news.rss"), rss + "</channel></rss>");
    }

    /** Starts the app and opens the first paid story in the reader. */
    private static StoryViewActivity openFirstPaidStory() throws Exception {
        Activity front = Host.startApp(screen -> { });
        JobSteps.tap(front.getWindow().getDecorView(), "Paid story 1");
        StoryViewActivity reader = (StoryViewActivity) Host.follow(Host.nextStarted(front, 3000));
        Host.run(1500);
        return reader;
    }

    /** Taps the shown story's login link and logs in as reader/secret in the dialog it opens. */
    private static void logIn(StoryViewActivity reader) {
        WebView page = JobSteps.shownStoryView(reader);
        // The shadowed WebView does not follow links, so the tap is simulated by handing the
        // snippet's _login_activity_ link straight to the page's WebViewClient.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("http://127.0.0.1:8080/_login_activity_"));
        Host.run(300);
        // Host.run above gives the dialog fragment time to be added; without that wait
        // findFragmentByTag could return null.
        Dialog login = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG_FRAGMENT")).getDialog();
        ((EditText) login.findViewById(R.id.userName)).setText("reader");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        // Waits for the post to the login server and for the reader's response to it.
        Host.run(1500);
    }

    /** A tap on a link in a page, as the web view hands it to its client. */
    private static WebResourceRequest link(String url) {
        // hasGesture and isForMainFrame both return true, so the request reads as a user's tap on
        // the page itself rather than a redirect or a subframe load.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
