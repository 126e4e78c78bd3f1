/*
 * Starts the app against a feed whose config carries a consent screen with a title, text, HTML and
 * button labels, and waits for the sheet. It then declines through the sheet's button and checks
 * that the activity finishes and consent stays unaccepted.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JsonFeed;
import com.calvabex.utils.UserPrefs;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;
import java.util.List;

/** A publication that asks for consent shows its consent sheet over the main screen, and declining closes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class UserConsentBottomSheetDialogFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decliningConsentClosesTheApp() throws Exception {
        Path feed = folder.getRoot().toPath();
        JsonFeed.sampleWithConfig(feed, "\"user_consent_screen\": {\"user_consent_text\": \"We use cookies\","
                + " \"user_consent_html\": \"<p>We use cookies</p>\", \"dialog_title\": \"Your privacy\","
                + " \"ok_button_text\": \"I agree\", \"cancel_button_text\": \"No thanks\"},");
        FeedServer server = JsonFeed.serve(feed);
        Activity front;
        try {
            front = Host.startApp(screen -> { });
            Host.run(1500);
        } finally {
            server.stop();
        }
        // The title and the decline label must be on screen before the sheet is looked up by tag.
        List<String> texts = Host.visibleTexts(front);
        assertTrue(texts.toString(), texts.contains("Your privacy") && texts.contains("No thanks"));

        // Found by its tag string; a null here fails on getDialog with a NullPointerException
        // rather than an assertion message.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) front).getSupportFragmentManager()
                .findFragmentByTag("UserConsentBottomSheetDialogFragment");
        // The decline button is looked up in the sheet's dialog, which has its own window apart
        // from the activity's.
        sheet.getDialog().findViewById(R.id.btnDecline).performClick();
        Host.run(300);
        // Declining must finish the main activity, and the stored consent must remain false.
        assertTrue(front.isFinishing());
        assertFalse(UserPrefs.isUserConsentAccepted());
    }
}
