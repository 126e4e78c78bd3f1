/*
 * Checks the weather screen end to end. The test writes a publication config whose weather_url
 * names a path in the served folder, and writes weather JSON at that path. It then serves the
 * folder and launches WeatherActivity with an empty intent. Finally it searches the visible texts
 * for the city, the temperature with a degree sign, and the hourly and weekly rows.
 */
package com.calvabex.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JsonFeed;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.List;

/** The weather page, opened as the widget opens it, shows the weather at the publication's weather URL, its
 * bound numbers and its hourly and weekly rows among it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class WeatherActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void weatherPageShowsTheConfiguredFeedsConditions() throws Exception {
        JsonFeed.write(folder.getRoot().toPath(), "{\"weather_url\":\"http://127.0.0.1:8080/weather\",\"zip_code\":\"27601\"}",
                new String[]{JsonFeed.category(10, "list", "News", "")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        // The file is written at the folder's "weather" entry, the path the weather_url above ends
        // in, so the page reads these conditions. The two hourly entries and the one weekly entry
        // give the rows the last assertion looks for.
        Files.writeString(folder.getRoot().toPath().resolve("weather"),
                "{\"currentCondition\":{\"city\":\"Raleigh\",\"temperature\":\"72\",\"weatherDescShort\":\"Sunny\"},"
                + "\"hourlyForecast\":[{\"date\":\"Mon\",\"hourDisplay\":\"1 PM\"},{\"date\":\"Mon\",\"hourDisplay\":\"2 PM\"}],"
                + "\"weeklyForecast\":[{\"date\":\"Tue\",\"weatherDescShort\":\"Showers\"}]}");
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        Activity weather;
        try {
            Host.startApp(screen -> { });
            weather = Host.launch(WeatherActivity.class, new Intent());
            Host.run(2000);
        } finally {
            server.stop();
        }
        List<String> texts = Host.visibleTexts(weather);
        // The feed gives "72" with no unit, so finding "72°" shows the page adds the degree sign.
        assertTrue(texts.toString(), texts.contains("Raleigh") && texts.contains("72°"));
        // the hourly and weekly rows
        assertTrue(texts.toString(), texts.contains("1 PM") && texts.contains("2 PM") && texts.contains("Showers"));
    }
}
