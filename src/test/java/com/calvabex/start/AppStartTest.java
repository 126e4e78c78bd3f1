package com.calvabex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.SplashScreenActivity;
import com.calvabex.fragments.ErrorBottomSheetDialog;
import com.calvabex.setuppage.SetupActivity;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The start job: splash, first-run setup, then the first section's stories from the feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppStartTest {

    @Test
    public void firstRunGoesThroughSetupToTheFirstSectionsStories() throws Exception {
        FeedServer server = FeedServer.start(Path.of("samples/feed"), 8080);
        List<Activity> screens = new ArrayList<>();
        Activity last;
        try {
            last = Host.startApp(screens::add);
        } finally {
            server.stop();
        }
        assertTrue(screens.get(0) instanceof SplashScreenActivity);
        assertTrue(screens.get(1) instanceof SetupActivity);
        assertTrue(last instanceof SectionFrontActivity);
        List<String> texts = Host.visibleTexts(last);
        assertTrue(texts.toString(), texts.contains("River bridge reopens after repairs"));
        assertTrue(texts.toString(), texts.contains("Library extends weekend hours"));
    }

    @Test
    public void offlineWithNoCacheTheSplashOffersRetry() throws Exception {
        Activity splash = Host.launch(SplashScreenActivity.class, new android.content.Intent());
        assertEquals(null, Host.nextStarted(splash, 3000));
        assertNotNull(((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag(ErrorBottomSheetDialog.TAG));
    }
}
