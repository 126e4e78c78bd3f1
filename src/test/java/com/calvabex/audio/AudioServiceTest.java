/*
 * Plays audio through the app's AudioService under Robolectric. bindAudioService creates the
 * service, registers its binder for the media browser to bind to, and gives the shadow media
 * player media info. The feed writers build a radio or a podcast publication. Each test then
 * starts the app or walks through menus with JobSteps, and reads by reflection what the service's
 * player is playing. The QueueSessionController shadows named in @Config carry controller commands
 * on to the service's session.
 */
package com.calvabex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media.MediaBrowserServiceCompat;

import com.calvabex.database.AudioDownloadsTable;
import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/** A live audio section chosen from the menu plays its stream in the app's audio service, the player sheet
 * showing the station; a podcast row plays its episode, from its file once downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = {QueueSessionController.class, QueueSessionController.Sessions.class,
        QueueSessionController.Controls.class})
public class AudioServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLiveAudioSectionPlaysItsStream() throws Exception {
        writeRadioFeed();
        // The service is bound before the app starts, so the media browser connects to this
        // instance, whose player playing() reads.
        AudioService service = bindAudioService();
        Activity front = JobSteps.fromStart(folder.getRoot().toPath(), 1000, "Sections", "Radio 99");
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8080/live.mp3"), playing(service));
        // Once the stream plays, the player sheet fragment sits in the common audio player
        // container.
        assertTrue(((FragmentActivity) front).getSupportFragmentManager()
                .findFragmentById(R.id.common_audio_player_fragment_container) instanceof AudioPlayerBottomSheetFragment);
        assertTrue(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("Radio 99"));
    }

    /** The player sheet lets go of the app's audio service when it goes, as with its screen. */
    @Test
    public void theSheetUnbindsFromTheServiceWhenItIsDestroyed() throws Exception {
        writeRadioFeed();
        bindAudioService();
        FragmentActivity front = (FragmentActivity) JobSteps.fromStart(folder.getRoot().toPath(), 1000, "Sections", "Radio 99");
        Fragment sheet = front.getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
        // The app's bound connections are counted before the sheet is removed, so the check below
        // needs exactly one fewer: the sheet's own binding.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // commitNow removes the sheet synchronously, so its destruction has run before the short
        // wait below.
        front.getSupportFragmentManager().beginTransaction().remove(sheet).commitNow();
        Host.run(100);
        assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void theSheetsPlayButtonPlaysTheStationItShows() throws Exception {
        writeRadioFeed();
        AudioService service = bindAudioService();
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        try {
            Activity front = Host.startApp(screen -> { });
            // Nothing plays at start; only the mini player's play button should start the live
            // section's stream.
            assertEquals(null, playing(service));
            front.findViewById(R.id.btnPlayPauseMiniPlayer).performClick();
            Host.run(1500);
        } finally {
            server.stop();
        }
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8080/live.mp3"), playing(service));
    }

    @Test
    public void aPodcastRowPlaysThatEpisode() throws Exception {
        // While streaming, the service plays the episode's URL from the feed rather than a local
        // file.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8080/ep2.mp3"), playEpisodeTwo(false));
    }

    @Test
    public void aDownloadedEpisodePlaysFromItsFile() throws Exception {
        // The expected source is the path of ep2 in the app's downloads directory, where
        // playEpisodeTwo creates the downloaded file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ep2");
        assertEquals(DataSource.toDataSource(file.getPath()), playEpisodeTwo(true));
    }

    @Test
    public void aTapOnTheMiniPlayerOpensTheFullPlayer() throws Exception {
        writePodcastFeed();
        AudioService service = bindAudioService();
        Activity front = JobSteps.fromStart(folder.getRoot().toPath(), 1500, "Episode one");
        front.findViewById(R.id.miniAudioPlayerLayout).performClick();
        Host.run(500);
        // Each full-player control must have a non-empty visible area, so a control laid out with
        // zero height fails with its resource name.
        for (int control : new int[]{R.id.ivPreviousTrack, R.id.ivRewind10s, R.id.btnPlayPause, R.id.ivForward10s,
                R.id.ivNextTrack, R.id.ivMenu, R.id.playProgress, R.id.tvPlaybackSpeed}) {
            Rect shown = new Rect();
            assertTrue(front.getResources().getResourceEntryName(control),
                    front.findViewById(control).getGlobalVisibleRect(shown) && shown.height() > 0);
        }
        // The episode is playing after the tap that opened the player, so play/pause here is
        // expected to pause it and make playing() give null.
        front.findViewById(R.id.btnPlayPause).performClick();
        Host.run(500);
        assertEquals(null, playing(service));
        front.findViewById(R.id.ivMinimize).performClick();
        Host.run(500);
        // After minimising, the mini player takes screen space again.
        assertTrue(front.findViewById(R.id.miniAudioPlayerLayout).getGlobalVisibleRect(new Rect()));
    }

    /** Taps the first of two podcast rows, whose player then opens below them, then the second, its episode
     * downloaded or not; returns what the service plays. */
    private DataSource playEpisodeTwo(boolean downloaded) throws Exception {
        // The first tap opens the player below the rows. The second tap is the one whose source is
        // returned, so a row must still play after the player has appeared.
        writePodcastFeed();
        AudioService service = bindAudioService();
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        try {
            Activity front = Host.startApp(screen -> { });
            if (downloaded) {
                // what the download manager's finished download leaves: the record and the file
                AudioDownloadsTable.AudioDownloadItem download = new AudioDownloadsTable.AudioDownloadItem();
                download.setLocalFilePath("ep2");
                download.setAudioUrl("http://127.0.0.1:8080/ep2.mp3");
                assertTrue(AudioDownloadsTable.getInstance().add(download));
                File file = new File(front.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ep2");
                // The non-short-circuit | runs createNewFile even when mkdirs returns false
                // because the directory exists. The check passes if either call created something.
                assertTrue(file.getParentFile().mkdirs() | file.createNewFile());
            }
            JobSteps.tap(front.getWindow().getDecorView(), "Episode one");
            Host.run(1500);
            JobSteps.tap(front.getWindow().getDecorView(), "Episode two");
            Host.run(1500);
        } finally {
            server.stop();
        }
        return playing(service);
    }

    @Test
    public void theAlarmSetInSettingsStartsTheRadio() throws Exception {
        writeRadioFeed();
        AudioService service = bindAudioService();
        // Walks through Settings and Alarm to the radio wake-up option, which schedules an alarm
        // rather than playing at once.
        Activity front = JobSteps.fromStart(folder.getRoot().toPath(), 0, "Settings", "Alarm", "Wake me with the radio");
        assertEquals(null, playing(service));
        ShadowAlarmManager alarms = shadowOf(front.getSystemService(AlarmManager.class));
        // the system fires the alarm at its time
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.run(1500);
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8080/live.mp3"), playing(service));
    }

    /** A podcast list of two episodes, and a live audio section. */
    private void writePodcastFeed() throws IOException {
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(20, "list", "Podcasts", ""),
                        JsonFeed.category(50, "liveaudio", "Radio 99", "http://127.0.0.1:8080/live.mp3")},
                20, new String[]{
                        JsonFeed.item(1, "audio", "Episode one", "http://127.0.0.1:8080/p/1",
                                "[" + JsonFeed.media("audio", "http://127.0.0.1:8080/ep1.mp3", "Episode one") + "]"),
                        JsonFeed.item(2, "audio", "Episode two", "http://127.0.0.1:8080/p/2",
                                "[" + JsonFeed.media("audio", "http://127.0.0.1:8080/ep2.mp3", "Episode two") + "]")});
    }

    /** A news list and a live audio section, "Radio 99". */
    private void writeRadioFeed() throws IOException {
        JsonFeed.write(folder.getRoot().toPath(), "{}",
                new String[]{JsonFeed.category(10, "list", "News", ""),
                        JsonFeed.category(50, "liveaudio", "Radio 99", "http://127.0.0.1:8080/live.mp3")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
    }

    /** Android binds the media browser to the app's service and its player decodes the stream; Robolectric needs to be
     * given both. */
    private static AudioService bindAudioService() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Robolectric binds a component only to a binder registered for it. The one given is what
        // AudioService returns for the media browser service interface, so browser connections
        // reach this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The shadow media player needs media info for a source before it can prepare. Every
        // source gets a duration of 3,600,000 ms, one hour, and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        return service;
    }

    /** What the service's player is playing; null while it plays nothing. */
    private static DataSource playing(AudioService service) throws ReflectiveOperationException {
        // mPlayer is private to AudioService, so it is read by reflection; renaming that field
        // breaks every playback check here.
        Field field = AudioService.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(service);
        // A player that exists but is not playing, such as one paused, also counts as nothing
        // playing.
        return player == null || !player.isPlaying() ? null : shadowOf(player).getDataSource();
    }
}
