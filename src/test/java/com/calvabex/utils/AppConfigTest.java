/*
 * Tests the static AppConfig store on the Robolectric application. setUp calls init before each
 * test, and readSectionsResponse wraps a config string in the shape of a sections response and
 * passes only the inner config object to readFromJson. The tests check that values survive a
 * second init, that a new config replaces the old one, except for a paper name chosen with
 * setPaperName, and that values which cannot be parsed read as unset.
 */
package com.calvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
    }

    /** The "config" object as JsonParser.parseSections hands it over. */
    private void readSectionsResponse(String config) throws Exception {
        // The config text is pasted into the JSON unescaped, so it must itself be a valid JSON
        // object; categories is left empty because only config is read.
        JSONObject response = new JSONObject("{\"response\": {\"config\": " + config + ", \"categories\": []}}");
        AppConfig.readFromJson(app, response.getJSONObject("response").getJSONObject("config"));
    }

    @Test
    public void configOfTheSectionsResponseIsReadAndKeptAcrossARestart() throws Exception {
        readSectionsResponse("{\"paper_name\": \"Daily\", \"login_type\": \"piano\", \"app_color_scheme\": \"#1a5b94\","
                + " \"ccpa_enabled\": \"1\", \"use_in_app_parsing\": true, \"foreground_time_limit\": 30,"
                + " \"ticker\": {\"height\": 40}, \"weather_url\": null}");
        // A second init, as after a restart, must reload what readFromJson stored, because every
        // getter below runs after it.
        AppConfig.init(app);

        assertEquals("Daily", AppConfig.getPaperName());
        assertEquals("piano", AppConfig.getLoginType());
        // The hex string is kept as the int that Color.parseColor gives for it, not as text.
        assertEquals(Color.parseColor("#1a5b94"), AppConfig.getAppColorScheme());
        assertTrue(AppConfig.isCCPAEnabled());
        assertTrue(AppConfig.useInAppParsing());
        assertEquals(30, AppConfig.getForegroundTimeLimit());
        // getTicker returns the ticker object as JSON text, so it is parsed again to read its
        // height.
        assertEquals(40, new JSONObject(AppConfig.getTicker()).getInt("height"));
        // An explicit JSON null reads as null, just like search_url, which is absent; push and
        // photos_per_ad, also absent, read as false and 0.
        assertNull(AppConfig.getWeatherUrl());
        assertNull(AppConfig.getSearchUrl());
        assertFalse(AppConfig.isPushDisabled());
        assertEquals(0, AppConfig.getPhotosPerAd());
    }

    @Test
    public void aNewConfigReplacesTheOldOneButKeepsTheChosenPaperUnlessItNamesOne() throws Exception {
        readSectionsResponse("{\"ticker\": {\"height\": 40}, \"search_url\": \"http://127.0.0.1/search\"}");
        // The paper name is set after the first read, so only the second and third reads can
        // change it.
        AppConfig.setPaperName("Evening Edition");

        readSectionsResponse("{\"search_url\": \"http://127.0.0.1/find\"}");
        // The ticker from the first read is gone although the second config doesn't mention it,
        // which shows a new config replaces the old one instead of merging with it.
        assertNull(AppConfig.getTicker());
        assertEquals("http://127.0.0.1/find", AppConfig.getSearchUrl());
        assertEquals("Evening Edition", AppConfig.getPaperName());

        readSectionsResponse("{\"paper_name\": \"Morning Edition\"}");
        assertEquals("Morning Edition", AppConfig.getPaperName());
    }

    @Test
    public void unreadableNumbersAndColoursReadAsUnset() throws Exception {
        readSectionsResponse("{\"app_color_scheme\": \"blue-ish\", \"photos_per_ad\": \"three\", \"ccpa_enabled\": \"0\"}");

        // Both unreadable values come back as 0, the same value photos_per_ad gives when it is
        // absent, and "0" for ccpa_enabled reads as false.
        assertEquals(0, AppConfig.getAppColorScheme());
        assertEquals(0, AppConfig.getPhotosPerAd());
        assertFalse(AppConfig.isCCPAEnabled());
    }
}
