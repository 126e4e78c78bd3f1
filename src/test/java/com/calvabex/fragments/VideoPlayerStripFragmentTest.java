package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/** The live-TV strip on My Home plays the live section's first video, with the section's pre-roll tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VideoPlayerStripFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void myHomesLiveTvStripPlaysTheFirstVideo() throws Exception {
        String live = JsonFeed.category(51, "list", "Live TV", "")
                .replace("}", ",\"video_ads\":{\"google_code\":\"http://127.0.0.1:8080/vast.xml\"}}")
                .replace("\"info\":\"\"", "\"info\":\"{\\\"livetv\\\":\\\"1\\\"}\"");
        JsonFeed.write(folder.getRoot().toPath(), "{}", new String[]{JsonFeed.category(50, "myhome", "My Home", ""), live},
                51, new String[]{JsonFeed.item(1, "video", "Channel 4 live", "http://127.0.0.1:8080/v/live4.mp4", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        SectionFrontActivity front;
        try {
            front = (SectionFrontActivity) Host.startApp(screen -> { });
            Host.run(1000);
        } finally {
            server.stop();
        }
        VideoPlayerStripFragment strip = front.getVideoPlayerStripFragment();
        assertNotNull(Host.visibleTexts(front).toString(), strip);
        PlayerView video = strip.requireView().findViewById(R.id.my_player);
        MediaItem.LocalConfiguration played = video.getPlayer().getCurrentMediaItem().localConfiguration;
        assertEquals("http://127.0.0.1:8080/v/live4.mp4", played.uri.toString());
        assertEquals("http://127.0.0.1:8080/vast.xml", played.adsConfiguration.adTagUri.toString());
    }
}
