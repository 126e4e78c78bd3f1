/*
 * Serves a two-paper group list from a temporary folder and launches the paper selector. It checks
 * that the names appear in alphabetical order regardless of case, then taps one. The selector must
 * then finish with RESULT_OK and store the tapped paper's id and name as the current paper.
 */
package com.calvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.List;

/** The group's papers are listed by name, and the one chosen becomes the app's paper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PaperSelectorActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void choosingAPaperMakesItTheAppsPaper() throws Exception {
        Files.createDirectories(folder.getRoot().toPath().resolve("group"));
        // The group list is the file group/0 under the served root; the distinct ids 7 and 1 let
        // the getCurrentPubId assert tell which paper was stored.
        Files.writeString(folder.getRoot().toPath().resolve("group/0"), "{\"response\":["
                + "{\"id\":7,\"name\":\"Valley Times\",\"logo\":\"\",\"latitude\":1,\"longitude\":2},"
                + "{\"id\":1,\"name\":\"coast Herald\",\"logo\":\"\",\"latitude\":3,\"longitude\":4}]}");
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity selector;
        try {
            selector = Host.launch(PaperSelectorActivity.class, new Intent());
            Host.run(1500);
            List<String> texts = Host.visibleTexts(selector);
            // A case-sensitive sort would put "Valley Times" first, because uppercase letters sort
            // before lowercase ones, so "coast Herald" coming first shows that case is ignored.
            assertTrue(texts.toString(), texts.indexOf("coast Herald") >= 0
                    && texts.indexOf("coast Herald") < texts.indexOf("Valley Times"));
            JobSteps.tap(selector.getWindow().getDecorView(), "Valley Times");
        } finally {
            server.stop();
        }
        // The result checks run after the server has stopped in the finally block, which is why
        // selector is declared outside the try.
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(7, UserPrefs.getCurrentPubId());
        assertEquals("Valley Times", AppConfig.getPaperName());
    }
}
