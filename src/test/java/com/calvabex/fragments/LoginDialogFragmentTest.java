/*
 * Serves the sample feed with a login_url added to its config, starts the app and taps "Settings"
 * then "Log in". It then checks that a login dialog is found under LoginDialogFragment.TAG and is
 * showing. Clicking the dialog's back button and letting the app run must leave the fragment
 * without a dialog.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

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

/** Log in from Settings on a phone opens the login dialog; its back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LoginDialogFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logInFromSettingsOpensTheLoginDialog() throws Exception {
        // Adds the login_url line to the sample config; the trailing comma lets it sit before the
        // other config entries.
        JsonFeed.sampleWithConfig(folder.getRoot().toPath(), "\"login_url\": \"http://127.0.0.1:8080/login\",");
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        try {
            Activity front = Host.startApp(screen -> { });
            JobSteps.tap(front.getWindow().getDecorView(), "Settings");
            JobSteps.tap(front.getWindow().getDecorView(), "Log in");
            DialogFragment login = (DialogFragment) ((FragmentActivity) front).getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG);
            assertNotNull(login);
            assertTrue(login.getDialog().isShowing());
            login.getDialog().findViewById(R.id.back).performClick();
            // Gives the dismissal time to complete; only after it does getDialog return null.
            Host.run(300);
            assertNull(login.getDialog());
        } finally {
            server.stop();
        }
    }
}
