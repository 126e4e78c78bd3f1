package com.calvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An article link of the publisher's site opens the app, which downloads its config and shows that article from its section. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SplashScreenDeepLinkTest {

    @Test
    public void articleLinkOpensThatStory() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/stories/n2.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // a browser hands the link to the app whose filter takes it
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashScreenActivity.class.getName(), target == null ? null : target.activityInfo.name);
        Activity story = JobSteps.opened(() -> Host.launch(SplashScreenActivity.class, link), 20000);
        assertTrue(story instanceof StoryViewActivity);
        assertTrue(Host.visibleTexts(story).contains("2 of 2"));
        assertTrue(StoryPages.shown(story).contains("Sunday hours start next month."));
    }
}
