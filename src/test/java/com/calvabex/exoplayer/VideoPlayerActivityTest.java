/*
 * Serves a feed with one video section from a temporary folder, starts the app, taps two video
 * items and checks what the player activity loads for each. The section's category JSON gets a
 * video_ads google_code tag, which is used as the pre-roll for the first item. The second item's
 * URL carries nopreroll=1, so it plays with no ads configuration. The server stops in finally once
 * both players have started, and the assertions then read the current media item from each
 * PlayerView's player.
 */
package com.calvabex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.calvabex.activity.SectionFrontActivity;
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

/** A video item of a section opens the player, which plays the item's media URL after its pre-roll. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VideoPlayerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingAVideoItemPlaysItsUrl() throws Exception {
        // Puts a video_ads object into the category JSON, so the section carries a pre-roll tag
        // for its items.
        String videos = JsonFeed.category(30, "list", "Videos", "")
                .replace("}", ",\"video_ads\":{\"google_code\":\"http://127.0.0.1:8080/vast.xml\"}}");
        // The 30 matches the category id, so both video items belong to the Videos section.
        JsonFeed.write(folder.getRoot().toPath(), "{}", new String[]{videos},
                30, new String[]{JsonFeed.item(1, "video", "Flood footage", "http://127.0.0.1:8080/v/flood.mp4", "[]"),
                        JsonFeed.item(2, "video", "Storm footage", "http://127.0.0.1:8080/v/storm.mp4?nopreroll=1", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity player;
        Activity noPreroll;
        try {
            Activity front = Host.startApp(screen -> { });
            assertTrue(front instanceof SectionFrontActivity);
            JobSteps.tap(front.getWindow().getDecorView(), "Flood footage");
            // The player is found as the next activity started from the front screen, so the tap
            // must come just before this wait.
            player = Host.follow(Host.nextStarted(front, 2000));
            // The second tap also goes to the front screen, and the player it starts is a separate
            // activity from the first.
            JobSteps.tap(front.getWindow().getDecorView(), "Storm footage");
            noPreroll = Host.follow(Host.nextStarted(front, 2000));
        } finally {
            // Stops the server only after both players exist; the later assertions need no
            // network.
            server.stop();
        }
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals("Flood footage", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // IMA answers "no ads" to the stream request, so the app plays the item with the section's pre-roll tag
        MediaItem.LocalConfiguration played = playing(player);
        // The item's URL plays unchanged, and the ad tag comes from the section's google_code.
        assertEquals("http://127.0.0.1:8080/v/flood.mp4", played.uri.toString());
        assertEquals("http://127.0.0.1:8080/vast.xml", played.adsConfiguration.adTagUri.toString());
        played = playing(noPreroll);
        assertEquals("http://127.0.0.1:8080/v/storm.mp4?nopreroll=1", played.uri.toString());
        // With nopreroll=1 in the URL the item carries no ads configuration at all.
        assertNull(played.adsConfiguration);
        // its back arrow closes the player
        player.findViewById(R.id.back).performClick();
        // A finishing activity shows that the back click closed the player.
        assertTrue(player.isFinishing());
    }

    /**
     * Reads the player from the player view and asserts it is there before using it, so a missing
     * player fails here instead of throwing further on.
     */
    private static MediaItem.LocalConfiguration playing(Activity player) {
        Player exoPlayer = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertNotNull(exoPlayer);
        return exoPlayer.getCurrentMediaItem().localConfiguration;
    }
}
