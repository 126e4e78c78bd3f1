package com.calvabex.ads;

import android.text.TextUtils;

import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Section banner ads from the app's "banner_ads" config and a section's own banner JSON
 * (NewsSection.mBannerAdJson), the same objects AdUtils reads: "dfp_code_sold" and
 * "dfp_code_remnant" are the ad units tried in that order. "adhesion_banner": "1" in the app's
 * config pins the section banner to the bottom of the section front instead of showing it in the
 * page.
 */
public class BannerAdProperties {
    private static BannerAdProperties sInstance;

    private BannerAdProperties() {
    }

    public static BannerAdProperties getInstance() {
        if (sInstance == null) {
            sInstance = new BannerAdProperties();
        }
        return sInstance;
    }

    private static JSONObject read(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public boolean canShowSectionBannerAds() {
        return "1".equals(read(AppConfig.getBannerAds()).optString("adhesion_banner"));
    }

    /**
     * The banner ad units to try for the section, sold before remnant; each comes from the section's
     * JSON, else from the app's config. Empty when neither names one.
     */
    public ArrayList<String> getSectionBannerAdCodes(SectionHandler.NewsSection newsSection) {
        JSONObject section = read(newsSection == null ? null : newsSection.mBannerAdJson);
        JSONObject app = read(AppConfig.getBannerAds());
        ArrayList<String> codes = new ArrayList<>();
        for (String key : new String[]{"dfp_code_sold", "dfp_code_remnant"}) {
            String code = section.optString(key);
            if (TextUtils.isEmpty(code)) {
                code = app.optString(key);
            }
            if (!TextUtils.isEmpty(code)) {
                codes.add(code);
            }
        }
        return codes;
    }
}
