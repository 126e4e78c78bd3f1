/*
 * Builds a feed with a News list and two isay sections, each pointing at its own form URL. It
 * walks from the start through "Sections" to "Letters". Because there are two forms, the test can
 * show that the dialog loads the URL of the section tapped rather than the first isay section's
 * URL.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A readers' submission section (atype isay) opens its own web form over the app, under its name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ISayFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachISaySectionOpensItsOwnForm() throws Exception {
        // For the isay categories the fourth argument is the form URL, and the two differ so the
        // loaded URL tells them apart.
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(10, "list", "News", ""),
                        JsonFeed.category(20, "isay", "Tell us", "http://127.0.0.1:8080/isay/form"),
                        JsonFeed.category(30, "isay", "Letters", "http://127.0.0.1:8080/isay/letters")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        // Starts from the feed in the folder and taps "Sections" then "Letters".
        Activity front = JobSteps.fromStart(folder.getRoot().toPath(), 500, "Sections", "Letters");
        // The form is a dialog fragment found under the tag ISAY_DIALOG_FRAGMENT.
        DialogFragment form = (DialogFragment) ((FragmentActivity) front).getSupportFragmentManager()
                .findFragmentByTag("ISAY_DIALOG_FRAGMENT");
        List<String> texts = Host.visibleTexts(front);
        assertTrue(texts.toString(), form instanceof ISayFragment && texts.contains("Letters"));
        WebView page = form.getDialog().findViewById(R.id.webkit);
        // Robolectric's WebView shadow records the last URL loaded, which must be the Letters form
        // and not the Tell us one.
        assertEquals("http://127.0.0.1:8080/isay/letters", shadowOf(page).getLastLoadedUrl());
    }
}
