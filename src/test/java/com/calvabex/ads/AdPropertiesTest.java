/*
 * Checks how preroll and native ad settings are resolved. Each test loads an app config through
 * AppConfig, then asks PrerollAdProperties for a section's settings, which fall back to the app's
 * video_ad_url. It also asks NativeAdProperties for the app's native rows, optionally overridden
 * per section. The app config is reloaded between cases in one test, so later assertions see only
 * the latest config.
 */
package com.calvabex.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvabex.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Preroll and native ad settings as the players and lists read them from a section and the app's
 * config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPropertiesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppConfig is initialised once per test before appConfig replaces its values from JSON.
        AppConfig.init(app);
    }

    private void appConfig(String config) throws Exception {
        AppConfig.readFromJson(app, new JSONObject(config));
    }

    @Test
    public void prerollComesFromTheSectionElseFromTheApp() throws Exception {
        appConfig("{\"video_ad_url\": \"https://ads.example/app-vast\"}");

        PrerollAdProperties section = PrerollAdProperties.forSection(
                "{\"google_code\": \"https://ads.example/section-vast\", \"google_audio_code\": \"https://ads.example/audio\"}");
        assertEquals("https://ads.example/section-vast", section.getVideoAdCode());
        assertEquals("https://ads.example/audio", section.getAudioAdCode());
        assertFalse(section.isGoogleAdIsAudioVideo());

        // The weather page's preroll section: only google_code, as a combined ad.
        PrerollAdProperties combined = PrerollAdProperties.forSection("{\"google_code\": \"x\", \"google_ad_is_audio_video\": \"1\"}");
        assertTrue(combined.isGoogleAdIsAudioVideo());

        // A null section and the literal string "null" both fall back to the app-level
        // video_ad_url.
        assertEquals("https://ads.example/app-vast", PrerollAdProperties.forSection(null).getVideoAdCode());
        assertEquals("https://ads.example/app-vast", PrerollAdProperties.forSection("null").getVideoAdCode());
        assertEquals("https://ads.example/app-vast", PrerollAdProperties.getDefaultProperties().getVideoAdCode());
    }

    @Test
    public void noPrerollWithoutAnAdTagOrWithUnreadableJson() throws Exception {
        appConfig("{}");
        // With no video_ad_url in the app config there is no default. A section that is empty, has
        // an empty google_code or is not valid JSON gives null rather than an exception.
        assertNull(PrerollAdProperties.getDefaultProperties());
        assertNull(PrerollAdProperties.forSection(""));
        assertNull(PrerollAdProperties.forSection("{\"google_code\": \"\"}"));
        assertNull(PrerollAdProperties.forSection("{broken"));

        // The app's video_ad_url may itself hold section JSON; its google_code, not the raw
        // string, becomes the video ad code.
        appConfig("{\"video_ad_url\": \"{\\\"google_code\\\": \\\"https://ads.example/json\\\"}\"}");
        assertEquals("https://ads.example/json", PrerollAdProperties.getDefaultProperties().getVideoAdCode());
    }

    @Test
    public void sectionNativeAdsOverrideTheAppsKeyByKey() throws Exception {
        appConfig("{\"native_ads\": {\"indexes\": [3, 8], \"dfp_section_content\": \"/1/app/native\"}}");

        NativeAdProperties app = NativeAdProperties.getInstance();
        assertTrue(app.canShowAds());
        assertTrue(app.canShowDfpAds());
        assertFalse(app.canShowNativoAds());
        assertArrayEquals(new int[]{3, 8}, app.getSectionContentIndexes());
        // Index 8 is in the configured [3, 8] while 4 is not, so only listed rows take an ad.
        assertTrue(app.canInsertAtIndex(8));
        assertFalse(app.canInsertAtIndex(4));

        // The section gives its own indexes and a Nativo URL but no DFP code. So the DFP code
        // still comes from the app, and the indexes are replaced: 2 is allowed and the app's 3 is
        // not.
        NativeAdProperties section = NativeAdProperties.getInstance()
                .sectionOverride("{\"indexes\": [2], \"nativo_section_url\": \"https://news.example/\"}");
        assertEquals("/1/app/native", section.getDfpSectionContentCode());
        assertEquals("https://news.example/", section.getNativoSectionUrl());
        assertTrue(section.canInsertAtIndex(2));
        assertFalse(section.canInsertAtIndex(3));
        // The override did not change the app's properties.
        assertTrue(NativeAdProperties.getInstance().canInsertAtIndex(3));
    }

    @Test
    public void noNativeAdsWithoutRowsOrWithoutASource() throws Exception {
        appConfig("{\"native_ads\": {\"dfp_section_content\": \"/1/app/native\"}}");
        // A source without indexes, and then indexes without a source, each leave ads off.
        // canInsertAtIndex also refuses a listed index when no source is set.
        assertFalse(NativeAdProperties.getInstance().canShowAds());

        appConfig("{\"native_ads\": {\"indexes\": [1]}}");
        NativeAdProperties noSource = NativeAdProperties.getInstance();
        assertFalse(noSource.canShowAds());
        assertFalse(noSource.canInsertAtIndex(1));
    }
}
