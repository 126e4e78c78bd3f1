package com.calvabex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.database.ContentTable;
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

/** Job 14: a video item of a section opens the player on the item's media URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VideoPlayerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingAVideoItemPlaysItsUrl() throws Exception {
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(30, "list", "Videos", "")},
                30, new String[]{JsonFeed.item(1, "video", "Flood footage", "http://127.0.0.1:8080/v/flood.mp4", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity player;
        try {
            Activity front = Host.startApp(screen -> { });
            assertTrue(front instanceof SectionFrontActivity);
            JobSteps.tap(front.getWindow().getDecorView(), "Flood footage");
            Intent next = Host.nextStarted(front, 2000);
            player = Host.follow(next);
        } finally {
            server.stop();
        }
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals("Flood footage", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // playback starts once the IMA SDK answers the stream request, which needs Google's servers
        ContentTable.ContentItem item = (ContentTable.ContentItem) player.getIntent().getSerializableExtra(VideoPlayerActivity.VIDEO_CONTENT_ITEM);
        assertEquals("http://127.0.0.1:8080/v/flood.mp4", item.getUri());
    }
}
