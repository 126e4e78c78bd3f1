package com.calvabex.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.SplashScreenActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.setuppage.SetupActivity;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/**
 * Starts the app as its users do, against the feed stand-in serving the folder given as -Dfeed (see
 * the README): the launcher, then each screen the app opens, tapping "continue" through the setup
 * pages; it prints each screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppStartExample {

    @Test
    public void start() throws Exception {
        FeedServer server = System.getProperty("feed") == null ? null
                : FeedServer.start(Path.of(System.getProperty("feed")), Integer.getInteger("feed.port", 8080));
        try {
            Activity screen = Host.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
            for (int step = 0; step < 12; step++) {
                // the splash waits for the feed; a list screen for its first section's stories
                Intent next = Host.nextStarted(screen, screen instanceof SplashScreenActivity ? 20000
                        : screen instanceof SectionFrontActivity ? 5000 : 2000);
                report(screen);
                if (next != null) {
                    screen = Host.follow(next);
                } else if (screen instanceof SetupActivity && !screen.isFinishing()) {
                    ((Button) screen.findViewById(R.id.continueButton)).performClick();
                } else {
                    break;
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static int shots;

    private static void report(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Host.visibleTexts(screen)) {
            System.out.println("   " + text);
        }
        String png = Host.screenshot(screen, "target/screen-" + (++shots) + "-" + screen.getClass().getSimpleName() + ".png");
        if (png != null) {
            System.out.println("   (picture: " + png + ")");
        }
    }
}
