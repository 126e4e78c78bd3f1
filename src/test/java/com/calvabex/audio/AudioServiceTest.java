package com.calvabex.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.media.MediaBrowserServiceCompat;

import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JsonFeed;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 16: a live audio section of the publication brings up the audio player, bound to the app's audio service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = QueueSessionController.class)
public class AudioServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLiveAudioSectionGetsThePlayer() throws Exception {
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(10, "list", "News", ""),
                        JsonFeed.category(50, "liveaudio", "Radio 99", "http://127.0.0.1:8080/live.mp3")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        // Android binds the media browser to the app's service; Robolectric needs to be given it
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity front;
        try {
            front = Host.startApp(screen -> { });
        } finally {
            server.stop();
        }
        assertTrue(((FragmentActivity) front).getSupportFragmentManager()
                .findFragmentById(R.id.common_audio_player_fragment_container) instanceof AudioPlayerBottomSheetFragment);
        assertTrue(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("Radio 99"));
    }
}
