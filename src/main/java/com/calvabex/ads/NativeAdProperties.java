package com.calvabex.ads;

import android.text.TextUtils;

import com.calvabex.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where and from whom native ads go in a section's list. Read from the app's "native_ads" config
 * and overridden key by key by a section's own native ad JSON, for example
 * {"indexes": [3, 8], "dfp_section_content": "/1234/app/native", "nativo_section_url": "https://news.example/"}.
 * indexes are 1-based rows of the list that hold an ad; dfp_section_content is the Ad Manager
 * native ad unit and nativo_section_url the Nativo section.
 */
public class NativeAdProperties {
    private int[] mIndexes = new int[0];
    private String mDfpSectionContentCode = "";
    private String mNativoSectionUrl = "";

    private NativeAdProperties() {
    }

    /**
     * New properties from the app's config, ready for a section override.
     */
    public static NativeAdProperties getInstance() {
        NativeAdProperties properties = new NativeAdProperties();
        properties.apply(AppConfig.getNativeAds());
        return properties;
    }

    /**
     * Applies the keys that the section's JSON holds over the app's; returns these properties.
     */
    public NativeAdProperties sectionOverride(String sectionNativeAdJson) {
        apply(sectionNativeAdJson);
        return this;
    }

    private void apply(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray indexes = object.optJSONArray("indexes");
            if (indexes != null) {
                int[] values = new int[indexes.length()];
                for (int i = 0; i < indexes.length(); i++) {
                    values[i] = indexes.getInt(i);
                }
                mIndexes = values;
            }
            if (object.has("dfp_section_content")) {
                mDfpSectionContentCode = object.optString("dfp_section_content", "");
            }
            if (object.has("nativo_section_url")) {
                mNativoSectionUrl = object.optString("nativo_section_url", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when some rows take ads and an ad source is configured.
     */
    public boolean canShowAds() {
        return mIndexes.length > 0 && (canShowDfpAds() || canShowNativoAds());
    }

    public boolean canInsertAds() {
        return canShowAds();
    }

    public boolean canShowDfpAds() {
        return !TextUtils.isEmpty(mDfpSectionContentCode);
    }

    public boolean canShowNativoAds() {
        return !TextUtils.isEmpty(mNativoSectionUrl);
    }

    /**
     * True when the 1-based row index is one of the ad rows and ads can be shown.
     */
    public boolean canInsertAtIndex(int index) {
        if (!canShowAds()) {
            return false;
        }
        for (int adIndex : mIndexes) {
            if (adIndex == index) {
                return true;
            }
        }
        return false;
    }

    public int[] getSectionContentIndexes() {
        return mIndexes.clone();
    }

    public String getDfpSectionContentCode() {
        return mDfpSectionContentCode;
    }

    public String getNativoSectionUrl() {
        return mNativoSectionUrl;
    }
}
