/*
 * Serves a feed with a My Home section, a News list and a live-TV list, starts the app at a
 * phone-sized screen and checks what My Home shows. my_home_config lists section 10, and the News
 * story appears on the My Home screen next to the live-TV video. Tapping "Add sections" must then
 * show the My Home editor dialog with its title.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

import java.util.List;

/** A publication with a My Home section opens on its list, under the live-TV strip; "Add sections" opens its editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, qualifiers = "w360dp-h740dp")
public class MyHomeFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void myHomeShowsItsListTheLiveStripAndTheEditor() throws Exception {
        // the live-TV section is a list whose info says livetv "1"
        String liveTv = JsonFeed.category(30, "list", "Live TV", "").replace("\"info\":\"\"", "\"info\":\"{\\\"livetv\\\":\\\"1\\\"}\"");
        // section_ids ["10"] puts News into My Home; items follow as section id and item array
        // pairs, first for 10 and then for 30.
        JsonFeed.write(folder.getRoot().toPath(), "{\"my_home_config\": {\"section_ids\": [\"10\"]}}",
                new String[]{JsonFeed.category(5, "myhome", "My Home", ""), JsonFeed.category(10, "list", "News", ""), liveTv},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")},
                30, new String[]{JsonFeed.item(2, "video", "Newsroom live", "http://127.0.0.1:8080/v/1",
                        "[" + JsonFeed.media("video", "http://127.0.0.1:8080/v/1.mp4", "Newsroom live") + "]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity front;
        try {
            front = Host.startApp(screen -> { });
            // Lets both sections load before the server stops.
            Host.run(2000);
        } finally {
            server.stop();
        }
        // My Home takes the same container that the menu home page uses.
        Fragment myHome = ((FragmentActivity) front).getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
        assertTrue(myHome instanceof MyHomeFragment);
        List<String> texts = Host.visibleTexts(front);
        // "Council meets" comes from News through my_home_config, and "Newsroom live" comes from
        // the live-TV section.
        assertTrue(texts.toString(), texts.contains("Council meets") && texts.contains("Newsroom live"));

        JobSteps.tap(front.getWindow().getDecorView(), "Add sections");
        // The editor is a child fragment of My Home, tagged with MyHomeEditPageFragment's class
        // name.
        DialogFragment editor = (DialogFragment) myHome.getChildFragmentManager().findFragmentByTag(MyHomeEditPageFragment.class.getName());
        TextView title = editor.getDialog().findViewById(R.id.tvSectionName);
        assertTrue(title.isShown());
        // The editor title must be visible and read "Customize My Home".
        assertEquals("Customize My Home", title.getText().toString());
    }
}
