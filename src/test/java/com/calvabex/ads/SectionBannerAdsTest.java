/*
 * Checks that banner requests use a section's own banner unit. Two list sections are written, the
 * first with its own banner_ads code and the app config with a different one. After the app
 * starts, the messages logged under the "Ads" tag are read to see which units were requested.
 */
package com.calvabex.ads;

import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The first section's list asks the ad service for the section's own banner unit, not the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SectionBannerAdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSectionsOwnBannerUnitIsRequested() throws Exception {
        String item = JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]");
        JsonFeed.write(folder.getRoot().toPath(), "{\"banner_ads\":{\"dfp_code_sold\":\"/app/banner\"}}",
                new String[]{JsonFeed.category(10, "list", "News", "")
                        .replace("\"prod_code\"", "\"banner_ads\":{\"dfp_code_sold\":\"/news/banner\"},\"prod_code\""),
                        JsonFeed.category(20, "list", "Sports", "")},
                10, new String[]{item}, 20, new String[]{item});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        try {
            Host.startApp(screen -> { });
        } finally {
            server.stop();
        }
        List<String> requests = new ArrayList<>();
        // Each message logged under "Ads" is collected. The assertion needs the section unit
        // present and the app unit absent, so a fallback to the app's unit fails it.
        ShadowLog.getLogsForTag("Ads").forEach(log -> requests.add(log.msg));
        assertTrue(requests.toString(), requests.contains("Banner request for /news/banner")
                && !requests.contains("Banner request for /app/banner"));
    }
}
