/*
 * Starts the app against a local feed server and checks the live-TV video strip on the My Home
 * section front. startWithStrip writes a feed with a My Home category and a live-TV category
 * holding one video, serves it, starts the app and returns the activity once the strip fragment
 * exists. The server stops before the tests run, so every check reads state the app had already
 * loaded. One test checks the media item's URI and ad tag. The other checks that the play icon and
 * ad controls sit beneath the video, and that the mute button toggles both volume and icon.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.media3.common.MediaItem;
import androidx.media3.ui.PlayerView;

import com.calvabex.activity.SectionFrontActivity;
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

/** The live-TV strip on My Home plays the live section's first video, with the section's pre-roll tag; its controls
 * show once each, in their state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VideoPlayerStripFragmentTest {

    /**
     * Each test gets a fresh folder, and the feed server serves the feed files written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void myHomesLiveTvStripPlaysTheFirstVideo() throws Exception {
        // startWithStrip has already asserted that the strip fragment exists, so
        // getVideoPlayerStripFragment is not null here.
        VideoPlayerStripFragment strip = startWithStrip().getVideoPlayerStripFragment();
        PlayerView video = strip.requireView().findViewById(R.id.my_player);
        // The local configuration carries both the video URI and the ads configuration, so one
        // media item shows the video and its pre-roll tag together.
        MediaItem.LocalConfiguration played = video.getPlayer().getCurrentMediaItem().localConfiguration;
        assertEquals("http://127.0.0.1:8080/v/live4.mp4", played.uri.toString());
        // The ad tag is the google_code value that startWithStrip put under the live category's
        // video_ads.
        assertEquals("http://127.0.0.1:8080/vast.xml", played.adsConfiguration.adTagUri.toString());
    }

    @Test
    public void theStripShowsOneMuteInItsStateAndItMutesAndUnmutes() throws Exception {
        SectionFrontActivity front = startWithStrip();
        ViewGroup strip = (ViewGroup) front.getVideoPlayerStripFragment().requireView();
        View videoArea = strip.findViewById(R.id.playerLayout);
        // the play icon and the ad controls lie under the video, drawn before it, until an ad brings them forward
        for (int under : new int[]{R.id.playIcon, R.id.adUiControls}) {
            // Both rects are in the same window coordinates, so containment means the view lies
            // inside the video area; a lower child index means it is drawn first and so sits
            // underneath.
            assertTrue(rect(videoArea).contains(rect(strip.findViewById(under)))
                    && strip.indexOfChild(strip.findViewById(under)) < strip.indexOfChild(videoArea));
        }
        PlayerView video = strip.findViewById(R.id.my_player);
        ImageButton mute = video.findViewById(R.id.btnMute);
        // Volume starts at exactly 0, with the volume_off icon: the strip autoplays muted.
        assertEquals(0f, video.getPlayer().getVolume(), 0f);
        assertEquals(R.drawable.baseline_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // the device's volume is up, as a user's is
        front.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The first click unmutes: the icon switches to volume_on and the player's volume rises
        // above zero.
        mute.performClick();
        assertEquals(R.drawable.baseline_volume_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertTrue(video.getPlayer().getVolume() > 0);
        // A second click returns the player to volume 0, so the button toggles rather than only
        // unmuting.
        mute.performClick();
        assertEquals(0f, video.getPlayer().getVolume(), 0f);
    }

    /**
     * getGlobalVisibleRect fills the rect in window coordinates, which lets rects from different
     * views be compared.
     */
    private static Rect rect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** Starts the app on My Home with a live-TV section, whose strip autoplays muted. */
    private SectionFrontActivity startWithStrip() throws Exception {
        // Adds a video_ads object whose google_code is the pre-roll tag, and turns the empty info
        // string into the escaped JSON {"livetv":"1"}.
        String live = JsonFeed.category(51, "list", "Live TV", "")
                .replace("}", ",\"video_ads\":{\"google_code\":\"http://127.0.0.1:8080/vast.xml\"}}")
                .replace("\"info\":\"\"", "\"info\":\"{\\\"livetv\\\":\\\"1\\\"}\"");
        // The feed has an empty config, My Home (50) and the live category (51); its one video
        // item is paired with 51, the live category's id.
        JsonFeed.write(folder.getRoot().toPath(), "{}", new String[]{JsonFeed.category(50, "myhome", "My Home", ""), live},
                51, new String[]{JsonFeed.item(1, "video", "Channel 4 live", "http://127.0.0.1:8080/v/live4.mp4", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        try {
            // The screen callback does nothing; the cast holds because the app opens on My Home, a
            // SectionFrontActivity.
            SectionFrontActivity front = (SectionFrontActivity) Host.startApp(screen -> { });
            // Runs the app for 1000 ms so it can fetch the feed and build the strip before the
            // check.
            Host.run(1000);
            // On failure, the message lists the screen's visible texts to show what appeared
            // instead of the strip.
            assertNotNull(Host.visibleTexts(front).toString(), front.getVideoPlayerStripFragment());
            return front;
        } finally {
            // Stops the server on both paths, whether the start succeeded or an assertion threw.
            server.stop();
        }
    }
}
