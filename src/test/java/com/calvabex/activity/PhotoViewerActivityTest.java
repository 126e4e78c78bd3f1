/*
 * Writes a feed whose one list section, id 40, holds a gallery item with two captioned photos, and
 * starts the app against it. It then taps the gallery's title and takes the next started activity,
 * expecting a PhotoViewerActivity that shows the first photo's caption.
 */
package com.calvabex.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

import java.util.List;

/** A gallery item of a section opens the photo viewer on the gallery's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PhotoViewerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingAGalleryShowsItsPhotos() throws Exception {
        // Each photo is a media entry from JsonFeed.media, and joined into a JSON array they
        // become the gallery item's media.
        String photos = "[" + JsonFeed.media("image", "http://127.0.0.1:8080/p/1.jpg", "Dawn over the river") + ","
                + JsonFeed.media("image", "http://127.0.0.1:8080/p/2.jpg", "Crowd at the fair") + "]";
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(40, "list", "Photos", "")},
                40, new String[]{JsonFeed.item(1, "gallery", "Harvest festival", "http://127.0.0.1:8080/g/1", photos)});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity viewer;
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Harvest festival");
            // nextStarted waits up to 2000 ms for the tap to start an activity, and follow yields
            // the activity for that intent, which is checked after the server stops.
            viewer = Host.follow(Host.nextStarted(front, 2000));
        } finally {
            server.stop();
        }
        assertTrue(viewer instanceof PhotoViewerActivity);
        List<String> texts = Host.visibleTexts(viewer);
        assertTrue(texts.toString(), texts.contains("Dawn over the river"));
    }
}
