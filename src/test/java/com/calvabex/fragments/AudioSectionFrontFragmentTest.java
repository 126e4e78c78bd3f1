/*
 * Writes a feed with one list section of three audio episodes, each with one audio media entry,
 * and serves it together with large show artwork. It then starts the app and checks the texts
 * visible on the section's screen. The server runs only while the app starts and loads, and the
 * assertions run after it stops.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

/** A section of podcast episodes, with the show's artwork, shows its rows, "Manage downloads" and "Play latest". */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AudioSectionFrontFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPodcastSectionListsItsEpisodes() throws Exception {
        Path feed = folder.getRoot().toPath();
        String[] episodes = new String[3];
        for (int i = 1; i <= 3; i++) {
            // Episode i has page URL /e/i and an audio media entry /e/i.mp3.
            episodes[i - 1] = JsonFeed.item(i, "audio", "Episode " + i, "http://127.0.0.1:8080/e/" + i,
                    "[" + JsonFeed.media("audio", "http://127.0.0.1:8080/e/" + i + ".mp3", "Episode " + i) + "]");
        }
        // Points the category's icon_uri at the artwork file written into the served folder below.
        String podcasts = JsonFeed.category(10, "list", "Podcasts", "")
                .replace("\"icon_uri\":\"\"", "\"icon_uri\":\"http://127.0.0.1:8080/show.png\"");
        JsonFeed.write(feed, "{}", new String[]{podcasts}, 10, episodes);
        // artwork as large as a podcast's usually is
        ImageIO.write(new BufferedImage(1400, 1400, BufferedImage.TYPE_INT_RGB), "png", feed.resolve("show.png").toFile());
        FeedServer server = JsonFeed.serve(feed);
        Activity front;
        try {
            front = Host.startApp(screen -> { });
            // Lets the screen load while the server is still up; the server is stopped right
            // after.
            Host.run(1000);
        } finally {
            server.stop();
        }
        List<String> texts = Host.visibleTexts(front);
        // Episodes 1 and 2 are checked; on failure the list of visible texts is printed.
        assertTrue(texts.toString(), texts.contains("Episode 1") && texts.contains("Episode 2"));
        // Both podcast controls must be on screen as well.
        assertTrue(texts.toString(), texts.contains("Manage downloads") && texts.contains("Play latest"));
    }
}
