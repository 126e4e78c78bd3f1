/*
 * Builds a feed whose first category is a menu section followed by a News list, then starts the
 * app on the served feed. The test checks that the home page fragment fills its container and that
 * the grid shows one cell with an image for each section. Clicking the News cell must then bring
 * up that section's story. The whole check stays inside the try, because opening the section loads
 * it while the server is still running.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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

/** A publication with a home page section (atype menu) opens on the home page grid, whose cells open their sections. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class HomePageFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMenuSectionShowsTheHomePage() throws Exception {
        // Section 5 (menu) comes before section 10 (list), and only section 10 gets items.
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(5, "menu", "Front Page", ""), JsonFeed.category(10, "list", "News", "")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity front;
        try {
            front = Host.startApp(screen -> { });
            // The home page fragment is expected in sfHomePageFragmentContainer.
            assertTrue(((FragmentActivity) front).getSupportFragmentManager()
                    .findFragmentById(R.id.sfHomePageFragmentContainer) instanceof HomePageFragment);
            assertTrue(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("Front Page"));
            // one cell per section on screen, shown as the section's image
            RecyclerView grid = front.findViewById(R.id.homePageRecyclerView);
            assertTrue(grid.isShown());
            assertEquals(2, grid.getChildCount());
            // The second cell belongs to the News section; its thumbnail must hold a drawable.
            ImageView icon = grid.getChildAt(1).findViewById(R.id.thumbnail);
            assertNotNull(icon.getDrawable());

            // Opens News, and Host.run gives the section time to load before its story is looked
            // for.
            grid.getChildAt(1).performClick();
            Host.run(2000);
            assertTrue(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("Council meets"));
        } finally {
            server.stop();
        }
    }
}
