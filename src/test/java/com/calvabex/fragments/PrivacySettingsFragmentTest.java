/*
 * Runs the whole app against a feed served from a temporary folder, whose config turns on the
 * privacy flags and gives the request address and the upload URL. It then taps through Settings,
 * the do-not-sell page and "Delete my data" by their shown labels. The server is stopped in
 * finally so a failed assertion doesn't leave it running.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.work.WorkManager;

import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;
import com.calvabex.utils.CCPAHelper;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/** "Delete my data" in the privacy settings opens the request e-mail and queues the data upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PrivacySettingsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deleteMyDataOpensTheEmailAndQueuesTheUpload() throws Exception {
        Path feed = folder.getRoot().toPath();
        // The config fragment ends with a comma, like every fragment passed to sampleWithConfig in
        // these tests.
        JsonFeed.sampleWithConfig(feed, "\"ccpa_enabled\": \"1\", \"manage_privacy_enabled\": \"1\", \"ccpa_email\": \"privacy@localhost\","
                + " \"ccpa_data_url\": \"http://127.0.0.1:8080/ccpa\",");
        FeedServer server = JsonFeed.serve(feed);
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Settings");
            JobSteps.tap(front.getWindow().getDecorView(), "Do not sell my personal information");
            JobSteps.tap(front.getWindow().getDecorView(), "Delete my data");
            // Any next started intent counts as the e-mail; its contents aren't checked.
            assertNotNull("the e-mail", Host.nextStarted(front, 3000));
            // Exactly one work request tagged with the uploader's class name must be queued; get()
            // blocks on the future that WorkManager returns.
            assertEquals(1, WorkManager.getInstance(front)
                    .getWorkInfosByTag(CCPAHelper.CCPADataUploader.class.getName()).get().size());
        } finally {
            server.stop();
        }
    }
}
