/*
 * Tests the location query of a zeam section. requestsOpeningTheZeamSection writes a feed with a
 * News category and a Near You category switched to the zeam parser, plus a zeam/20 file holding
 * one story. It captures standard output while JobSteps starts the app and opens Near You through
 * the Sections menu, and returns the request lines the feed server printed. One test grants fine
 * location permission and sets a GPS last known location; the other sets neither, so the query
 * carries no coordinates.
 */
package com.calvabex.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** A zeam (local) section asks the feed for its stories at the device's last location, where the app may read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LocationManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aZeamSectionAsksAtTheDevicesLastLocation() throws Exception {
        // The permission is granted on the application's shadow before the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location("gps");
        fix.setLatitude(57.1497);
        fix.setLongitude(-2.0943);
        // The fix carries the current time, so it is a fresh reading.
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        String requests = requestsOpeningTheZeamSection();
        // The coordinates are added after the section's own limit=10 query, with the same digits
        // that were set on the fix.
        assertTrue(requests, requests.contains("GET /zeam/20?limit=10&lat=57.1497&lng=-2.0943 -> 200"));
    }

    @Test
    public void withoutLocationPermissionItAsksWithNoLocation() throws Exception {
        String requests = requestsOpeningTheZeamSection();
        assertTrue(requests, requests.contains("GET /zeam/20?limit=10 -> 200"));
    }

    /** The requests the feed stand-in reports while the app starts and the user opens "Near You" from the menu. */
    private String requestsOpeningTheZeamSection() throws Exception {
        Path feed = folder.getRoot().toPath();
        // The category helper writes parser_type with no spaces, and this literal replace turns
        // only Near You's empty parser type into zeam; News keeps the default.
        JsonFeed.write(feed, "{}", new String[]{JsonFeed.category(10, "list", "News", ""),
                JsonFeed.category(20, "list", "Near You", "http://127.0.0.1:8080/zeam/20?limit=10")
                        .replace("\"parser_type\":\"\"", "\"parser_type\":\"zeam\"")},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        // The zeam/20 file is the body answered for the Near You request: a response array holding
        // one story.
        Files.createDirectories(feed.resolve("zeam"));
        Files.writeString(feed.resolve("zeam/20"),
                "{\"response\":[" + JsonFeed.item(2, "story", "Harbour fair opens", "http://127.0.0.1:8080/s/2", "[]") + "]}");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush on the capturing stream means every printed line is in the buffer as soon as
        // it is printed.
        System.setOut(new PrintStream(printed, true));
        try {
            JobSteps.fromStart(feed, 2000, "Sections", "Near You");
        } finally {
            // Standard output is restored in finally even when the job fails, and the captured
            // text is printed again so it still shows in the test log.
            System.setOut(console);
            console.print(printed);
        }
        return printed.toString();
    }
}
