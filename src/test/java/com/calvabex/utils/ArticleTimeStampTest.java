/*
 * Tests ArticleTimeStamp's conversion of feed times from a publication's zone into device time,
 * and the colour picked by a story's age. Each test runs with the JVM default zone set to UTC, so
 * the expected device times are UTC wall-clock values.
 */
package com.calvabex.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.sql.Timestamp;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleTimeStampTest {

    /**
     * The zone the JVM had before the test, restored in tearDown.
     */
    private TimeZone deviceZone;

    @Before
    public void setUp() {
        deviceZone = TimeZone.getDefault();
        // TimeZone.setDefault affects the whole JVM, so without the restore in tearDown later
        // tests would also run in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void feedTimesInThePublicationsZoneBecomeDeviceTimes() {
        Timestamp newYorkWallClock = Timestamp.valueOf("2024-01-05 14:30:00");
        // In January New York is five hours behind UTC, so 14:30 there becomes 19:30 in UTC.
        assertEquals(Timestamp.valueOf("2024-01-05 19:30:00"),
                ArticleTimeStamp.convertToLocalTime(newYorkWallClock, "America/New_York"));
        Timestamp summer = Timestamp.valueOf("2024-07-05 14:30:00");
        // In July daylight saving time makes the gap four hours, so 14:30 becomes 18:30, which
        // shows the offset is taken for the given date rather than fixed.
        assertEquals(Timestamp.valueOf("2024-07-05 18:30:00"),
                ArticleTimeStamp.convertToLocalTime(summer, "America/New_York"));
    }

    @Test
    public void onlyStoriesOfTheLastHourAreHighlighted() {
        long now = System.currentTimeMillis();
        Application app = RuntimeEnvironment.getApplication();
        // The ages sit one minute either side of the hour, so the few milliseconds between reading
        // now and the call cannot move a story across the limit.
        assertEquals("#D32F2F", ArticleTimeStamp.getTimeStampColor(app, new Timestamp(now - 59 * 60 * 1000L)));
        assertEquals("#757575", ArticleTimeStamp.getTimeStampColor(app, new Timestamp(now - 61 * 60 * 1000L)));
    }
}
