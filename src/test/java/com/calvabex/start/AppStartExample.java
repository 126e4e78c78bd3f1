package com.calvabex.start;

import android.app.Activity;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/**
 * Starts the app as its users do, against the feed stand-in serving the folder given as -Dfeed (see
 * the README), and prints what each screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppStartExample {

    private int shots;

    @Test
    public void start() throws Exception {
        FeedServer server = System.getProperty("feed") == null ? null
                : FeedServer.start(Path.of(System.getProperty("feed")), Integer.getInteger("feed.port", 8080));
        try {
            Host.startApp(this::report);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private void report(Activity screen) {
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
