/*
 * Drives the app from its start screen to the nativeweather section and checks what the weather
 * page shows. writeFeed writes a config whose weather_url points at the local server's weather
 * path and whose zip_code is 27601. It also writes a news list, the weather section and a weather
 * file that names the given city at 72 degrees. The first test reaches the page by tapping
 * Sections and then Forecast. The second keeps its own server up across screens, taps the location
 * name, follows the ChangeLocationActivity intent, enters a ZIP and hands the result back to the
 * front screen.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calvabex.activity.ChangeLocationActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;
import com.calvabex.utils.UserPrefs;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.List;

/** From the main screen: the weather section (atype nativeweather) opens the weather page with its numbers,
 * and its location button changes the place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class WeatherFragmentTest {

    /**
     * A fresh folder for each test; writeFeed writes into it and JsonFeed.serve serves from it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theWeatherSectionShowsTheFetchedNumbers() throws Exception {
        writeFeed("Raleigh");
        // fromStart serves the folder, starts the app and taps the visible texts "Sections" and
        // then "Forecast", with 2000 as its wait.
        Activity front = JobSteps.fromStart(folder.getRoot().toPath(), 2000, "Sections", "Forecast");
        List<String> texts = Host.visibleTexts(front);
        // The page shows the feed's temperature "72" with a degree sign added, next to the city
        // name.
        assertTrue(texts.toString(), texts.contains("Raleigh") && texts.contains("72°"));
    }

    /** The page's location button opens the ZIP entry; a valid ZIP's weather then fills the page. */
    @Test
    public void aZipEnteredFromTheLocationButtonUpdatesThePage() throws Exception {
        writeFeed("Raleigh");
        // This test serves the folder itself because the server must stay up across the location
        // screen and the refreshed fetch.
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity front;
        try {
            front = Host.startApp(screen -> { });
            // The last tap lands on the location name "Raleigh", which acts as the page's location
            // button; after each tap the app runs for 1000 ms.
            for (String text : new String[]{"Sections", "Forecast", "Raleigh"}) {
                JobSteps.tap(front.getWindow().getDecorView(), text);
                Host.run(1000);
            }
            // Waits up to 2000 for the next activity the front screen starts, and returns its
            // intent.
            Intent change = Host.nextStarted(front, 2000);
            assertEquals(ChangeLocationActivity.class.getName(), change.getComponent().getClassName());
            Activity location = Host.follow(change);
            // The weather file is rewritten to name Durham before the search, so "Durham" can only
            // appear if the app fetches again after the ZIP is entered.
            writeFeed("Durham");
            ((EditText) location.findViewById(R.id.zipCode)).setText("27701");
            location.findViewById(R.id.search).performClick();
            Host.run(1500);
            // A valid ZIP makes the location screen finish itself.
            assertTrue(location.isFinishing());
            // The finished activity's result does not reach the front screen on its own, so
            // receiveResult passes that result code and intent back through the original request.
            shadowOf(front).receiveResult(change, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
            Host.run(1000);
        } finally {
            server.stop();
        }
        // The entered ZIP, not the config's 27601, is now the stored default weather location.
        assertEquals("27701", UserPrefs.getDefaultWeatherLocation());
        assertTrue(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("Durham"));
    }

    /** A news list and the weather section; the weather feed is {@code city}'s. */
    private void writeFeed(String city) throws Exception {
        // Writes a News list (10) and the Forecast weather section (20); the single story item is
        // paired with 10.
        JsonFeed.write(folder.getRoot().toPath(), "{\"weather_url\":\"http://127.0.0.1:8080/weather\",\"zip_code\":\"27601\"}",
                new String[]{JsonFeed.category(10, "list", "News", ""), JsonFeed.category(20, "nativeweather", "Forecast", "")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        // The file is named "weather" so the server returns it at the path that weather_url names.
        Files.writeString(folder.getRoot().toPath().resolve("weather"),
                "{\"currentCondition\":{\"city\":\"" + city + "\",\"temperature\":\"72\",\"weatherDescShort\":\"Sunny\"},"
                        + "\"weeklyForecast\":[{\"date\":\"Mon\"}]}");
    }
}
