package com.calvabex.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

import java.nio.file.Files;
import java.util.List;

/** Job 11 from the main screen: the weather section (atype nativeweather) opens the weather page with its numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class WeatherFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theWeatherSectionShowsTheFetchedNumbers() throws Exception {
        JsonFeed.write(folder.getRoot().toPath(), "{\"weather_url\":\"http://127.0.0.1:8080/weather\",\"zip_code\":\"27601\"}",
                new String[]{JsonFeed.category(10, "list", "News", ""), JsonFeed.category(20, "nativeweather", "Forecast", "")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        Files.writeString(folder.getRoot().toPath().resolve("weather"),
                "{\"currentCondition\":{\"city\":\"Raleigh\",\"temperature\":\"72\",\"weatherDescShort\":\"Sunny\"},"
                        + "\"weeklyForecast\":[{\"date\":\"Mon\"}]}");
        Activity front = JobSteps.fromStart(folder.getRoot().toPath(), 2000, "Sections", "Forecast");
        List<String> texts = Host.visibleTexts(front);
        assertTrue(texts.toString(), texts.contains("Raleigh") && texts.contains("72°"));
    }
}
