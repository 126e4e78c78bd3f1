package com.calvabex.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The inline-ad placement of a banner-ad JSON (a section's banner_ads or the config's
 * banner_ads): "section_inline_start_row", the list row of the first inline ad, and
 * "section_inline_freq", the rows between two ads. A value missing, or unreadable JSON, reads
 * as "", so that the caller falls back to the next setting.
 */
public class AdProperties {
    private String sectionInlineStartRow = "";
    private String sectionInlineFreq = "";

    public AdProperties(String bannerAdJson) {
        if (TextUtils.isEmpty(bannerAdJson)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bannerAdJson);
            sectionInlineStartRow = json.optString("section_inline_start_row");
            sectionInlineFreq = json.optString("section_inline_freq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSectionInlineStartRow() {
        return sectionInlineStartRow;
    }

    public String getSectionInlineFreq() {
        return sectionInlineFreq;
    }
}
