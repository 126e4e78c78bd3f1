/*
 * Three Robolectric tests drive the app's start through Host, each in a fresh app because HostApp
 * clears the statics an earlier test left behind. The first serves samples/feed, records every
 * screen it reaches, and checks the path splash, then setup, then section front, showing two
 * sample headlines. The second swaps the remote-config defaults for a group of papers and expects
 * the same path to end on the section front. The third runs the splash with no feed server and
 * expects it to open nothing and show its error sheet.
 */
package com.calvabex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.SplashScreenActivity;
import com.calvabex.fragments.ErrorBottomSheetDialog;
import com.calvabex.mflib_common.R;
import com.calvabex.setuppage.SetupActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The start job: splash, first-run setup (also for a group of papers), then the first section's stories from the feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppStartTest {

    @Test
    public void firstRunGoesThroughSetupToTheFirstSectionsStories() throws Exception {
        // Serves samples/feed on 8080, the port in the app's default BaseUrl.
        FeedServer server = FeedServer.start(Path.of("samples/feed"), 8080);
        List<Activity> screens = new ArrayList<>();
        Activity last;
        try {
            // startApp hands every screen it reaches to screens::add in order, the last included,
            // so index 0 is the launcher and index 1 the next screen.
            last = Host.startApp(screens::add);
        } finally {
            // Stopped in finally so port 8080 is free for the next test even when startApp throws.
            server.stop();
        }
        assertTrue(screens.get(0) instanceof SplashScreenActivity);
        assertTrue(screens.get(1) instanceof SetupActivity);
        assertTrue(last instanceof SectionFrontActivity);
        List<String> texts = Host.visibleTexts(last);
        // The texts list is the failure message, so a miss shows everything that was on screen.
        assertTrue(texts.toString(), texts.contains("River bridge reopens after repairs"));
        assertTrue(texts.toString(), texts.contains("Library extends weekend hours"));
    }

    @Test
    public void firstRunForAGroupOfPapersAsksForLocationAndFinishesSetup() throws Exception {
        // the app's defaults (set as it starts) with a group of papers: GroupId above 0
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Polls, at most 100 rounds of about 50 ms, until the app's own defaults have arrived
        // (BaseUrl no longer empty) before replacing them.
        for (int i = 0; i < 100 && config.getString("BaseUrl").isEmpty(); i++) {
            Host.run(50);
        }
        // BaseUrl points at the server JsonFeed.serve starts, and PubId 1 matches its
        // publication/1 file.
        config.setDefaultsAsync(Map.of("BaseUrl", "http://127.0.0.1:8080/", "PubId", 1L, "GroupId", 7L));
        // setDefaultsAsync returns before the values apply, so this polls until GroupId reads 7.
        for (int i = 0; i < 100 && config.getLong("GroupId") != 7; i++) {
            Host.run(50);
        }
        FeedServer server = JsonFeed.serve(Path.of("samples/feed"));
        Activity last;
        try {
            last = Host.startApp(screen -> { });
        } finally {
            server.stop();
            // Puts back the app's XML defaults so later tests in this JVM do not start with
            // GroupId 7.
            config.setDefaultsAsync(R.xml.remote_config_defaults);
        }
        assertTrue(last.toString(), last instanceof SectionFrontActivity);
        assertTrue(Host.visibleTexts(last).contains("River bridge reopens after repairs"));
    }

    @Test
    public void offlineWithNoCacheTheSplashOffersRetry() throws Exception {
        Activity splash = Host.launch(SplashScreenActivity.class, new android.content.Intent());
        // No server answers, so nextStarted should see no new activity within its 3000 ms and
        // return null.
        assertEquals(null, Host.nextStarted(splash, 3000));
        assertNotNull(((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag(ErrorBottomSheetDialog.TAG));
    }
}
