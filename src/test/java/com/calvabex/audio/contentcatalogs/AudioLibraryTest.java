/*
 * Checks that the shared AudioLibrary turns a section's content items into playable tracks and a
 * live section into one live track. getInstance hands every test the same library, so setUp clears
 * it before each test to keep one test's tracks out of the next. Each test adds entries through
 * addSectionAudioItems or addLiveAudioSection. It then reads them back in two ways: as browse
 * items from getMediaItems, and as metadata from getMetadata keyed by the track's media id.
 */
package com.calvabex.audio.contentcatalogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.calvabex.database.ContentTable;
import com.calvabex.utils.SectionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks the audio service plays, as the podcast list and the live audio sections add them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioLibraryTest {

    /**
     * Section the podcast test files its episodes under; its id, label and icon come back in each
     * track's metadata as SECTION_ID, title and album art.
     */
    private SectionHandler.NewsSection podcasts;

    @Before
    public void setUp() {
        // Must run before the section is built and any test adds tracks, or a test would also see
        // the tracks left by the test before it.
        AudioLibrary.getInstance().clear();
        podcasts = new SectionHandler.NewsSection();
        podcasts.mSectionId = 30;
        podcasts.mLabel = "Morning Show";
        podcasts.mIconUrl = "http://host/show.png";
    }

    /**
     * Builds one content item; media is a JSON media list, and when it is null the list is left
     * unset so the item has only its own url.
     */
    private static ContentTable.ContentItem item(String type, String title, String uri, String media) {
        ContentTable.ContentItem item = new ContentTable.ContentItem();
        item.setType(type);
        item.setTitle(title);
        item.setUrl(uri);
        if (media != null) {
            item.setMediaList(media);
        }
        return item;
    }

    @Test
    public void podcastEpisodesBecomeTracksInListOrder() {
        ArrayList<ContentTable.ContentItem> items = new ArrayList<>();
        // The page url is HTML, so the track id is taken from the audio entry of the media list;
        // its duration "90" is read as seconds and reappears as 90_000 milliseconds.
        items.add(item("audio", "Episode 2", "http://host/ep2.html",
                "[{\"type\": \"audio\", \"media\": \"http://host/ep2.mp3\", \"duration\": \"90\"}]"));
        // A story is not audio, which is why only two ids come back below.
        items.add(item("story", "Not audio", "http://host/story.html", null));
        // No media list here, so the item's own mp3 url becomes the track id.
        items.add(item("audio", "Episode 1", "http://host/ep1.mp3", null));

        AudioLibrary.getInstance().addSectionAudioItems(podcasts, items);

        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem mediaItem : AudioLibrary.getInstance().getMediaItems()) {
            ids.add(mediaItem.getMediaId());
        }
        // Ids come back in list order, ep2 before ep1, with the story left out.
        assertEquals(List.of("http://host/ep2.mp3", "http://host/ep1.mp3"), ids);

        MediaMetadataCompat episode = AudioLibrary.getInstance().getMetadata("http://host/ep2.mp3");
        assertEquals("http://host/ep2.mp3", episode.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        assertEquals(90_000, episode.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // The track's title is the section label, and the episode's own title moves to the display
        // subtitle below.
        assertEquals("Morning Show", episode.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Episode 2", episode.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
        assertEquals(30, episode.getLong(AudioLibrary.SECTION_ID));
        // IS_LIVE is stored as the string "false", so it is read with getString rather than as a
        // boolean.
        assertEquals("false", episode.getString(AudioLibrary.IS_LIVE));
        // Without its own art an episode shows the section's icon.
        assertEquals("http://host/show.png", episode.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
    }

    @Test
    public void liveSectionIsOneLiveTrackAndClearEmptiesTheLibrary() {
        SectionHandler.NewsSection live = new SectionHandler.NewsSection();
        live.mSectionId = 7;
        live.mLabel = "Radio";
        live.mUrl = "http://host/live.mp3";
        AudioLibrary.getInstance().addLiveAudioSection(live);
        // Adding the same live section twice is expected to leave a single track keyed by the
        // section's url.
        AudioLibrary.getInstance().addLiveAudioSection(live);

        MediaMetadataCompat track = AudioLibrary.getInstance().getMetadata("http://host/live.mp3");
        assertEquals("true", track.getString(AudioLibrary.IS_LIVE));
        assertEquals("Radio", track.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        int count = 0;
        for (MediaBrowserCompat.MediaItem ignored : AudioLibrary.getInstance().getMediaItems()) {
            count++;
        }
        // Counts the browse items by iterating, and exactly one must be found after the double
        // add.
        assertEquals(1, count);

        AudioLibrary.getInstance().clear();
        // After clear, the id that was there gives null rather than stale metadata.
        assertNull(AudioLibrary.getInstance().getMetadata("http://host/live.mp3"));
    }
}
