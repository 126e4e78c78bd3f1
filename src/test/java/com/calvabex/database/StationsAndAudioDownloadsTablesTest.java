/*
 * Writes stations and audio download records through the StationsTable and AudioDownloadsTable
 * singletons and reads them back from the app database. Before each test the rule clears
 * Database's stored instance and opens the database again. Stations are built from feed-style JSON
 * and marked as favorites by handle id. Download records are looked up either by local file path
 * or by audio URL, and removed by audio URL.
 */
package com.calvabex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvabex.stations.Station;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.sql.Timestamp;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StationsAndAudioDownloadsTablesTest {

    /**
     * Before each test this gives MFApp the Robolectric context and reopens the database, so the
     * table singletons below have a database to write to.
     */
    @Rule
    public AppContextRule appContext = new AppContextRule();

    /**
     * Builds a station from the JSON shape the feed uses; the assertions below show that favorite
     * order 0 keeps a station out of the favorites, while a nonzero value puts it in.
     */
    private static Station station(String handleId, long favoriteOrder) throws Exception {
        Station station = Station.fromJson(new JSONObject("{\"handleId\":\"" + handleId + "\",\"whizId\":\"7\","
                + "\"stationName\":\"" + handleId + " FM\",\"streamUrl\":\"http://127.0.0.1/" + handleId + "\","
                + "\"genres\":[\"News\"],\"triton\":{\"tapId\":\"1\",\"stream\":\"S\"}}"));
        station.setFavoriteOrder(favoriteOrder);
        return station;
    }

    @Test
    public void stationsKeepFeedOrderAndFavorites() throws Exception {
        StationsTable table = StationsTable.getInstance();
        // Added in this order on purpose: getAll is expected to return feed order, so index 0 is
        // wabc and index 2 is kabc.
        table.add(station("wabc", 0));
        table.add(station("wxyz", 1));
        table.add(station("kabc", 0));

        ArrayList<Station> all = table.getAll();
        assertEquals(3, all.size());
        assertEquals("wabc", all.get(0).getHandleId());
        assertEquals("kabc", all.get(2).getHandleId());
        // A freshly parsed station must equal the stored one, so every field compared by Station's
        // equality survives the write and the read.
        assertEquals(station("wabc", 0), all.get(0));
        // The triton "stream" value comes back through getMount.
        assertEquals("S", all.get(0).getTriton().getMount());
        assertEquals("News", all.get(0).getGenresArrayList().get(0));

        // The given value is stored as the favorite order and must be read back unchanged.
        table.updateUserFavorite("kabc", 1700000000000L);
        // Setting 0 drops wxyz from the favorites even though it was added with order 1, leaving
        // only kabc.
        table.updateUserFavorite("wxyz", 0);
        ArrayList<Station> favorites = table.getAllUserFavorites();
        assertEquals(1, favorites.size());
        assertEquals("kabc", favorites.get(0).getHandleId());
        assertEquals(1700000000000L, favorites.get(0).getFavoriteOrder());

        table.deleteAll();
        assertTrue(table.getAll().isEmpty());
    }

    @Test
    public void audioDownloadsAreFoundByLocalFileOrAudioUrlAndDeleted() {
        AudioDownloadsTable table = AudioDownloadsTable.getInstance();
        AudioDownloadsTable.AudioDownloadItem item = new AudioDownloadsTable.AudioDownloadItem();
        item.setSectionId(12);
        item.setTitle("Episode 1");
        item.setAudioUrl("http://127.0.0.1/ep1.mp3");
        item.setLocalFilePath("0b1f");
        item.setDownloadId(42);
        item.setPubDate(Timestamp.valueOf("2024-01-05 14:30:00"));
        item.setUseDateOffset(true);
        // add reports true once the record is stored.
        assertTrue(table.add(item));

        // get accepts the local file path here and, four lines down, the audio URL, and finds the
        // same record either way.
        AudioDownloadsTable.AudioDownloadItem byFile = table.get("0b1f");
        assertEquals("Episode 1", byFile.getTitle());
        assertEquals(12, byFile.getSectionId());
        assertEquals(42, byFile.getDownloadId());
        assertEquals("0b1f", table.get("http://127.0.0.1/ep1.mp3").getLocalFilePath());

        AudioDownloadsTable.AudioDownloadItem noUrl = new AudioDownloadsTable.AudioDownloadItem();
        noUrl.setLocalFilePath("77aa");
        // A record with no audio URL is refused: add gives false and the table still holds only
        // the first row.
        assertTrue(!table.add(noUrl));
        assertEquals(1, table.getAll().size());

        // delete by audio URL reports the number of rows it removed, here 1, after which a lookup
        // by file path finds nothing.
        assertEquals(1, table.delete("http://127.0.0.1/ep1.mp3"));
        assertNull(table.get("0b1f"));
    }
}
