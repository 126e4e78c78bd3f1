package com.calvabex.alertbar;

import android.text.TextUtils;

import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;

import org.json.JSONObject;

import java.util.List;

/**
 * The news behind the breaking-news bar: the list section whose info says {"breakingnews":"1"}
 * (in the way {"livetv":"1"} marks the live TV section). The bar shows its newest story; the
 * section itself is reachable as SectionHandler's breaking-news section (id -98).
 */
public class BreakingNewsAlertBar {
    private static NewsSection sSection;

    private BreakingNewsAlertBar() {
    }

    /**
     * The breaking-news section as last loaded, with id NewsSection.BREAKING_NEWS_SECTION_ID; null
     * when the app has none.
     */
    public static NewsSection getSection() {
        return sSection;
    }

    static boolean isBreakingNewsSection(NewsSection section) {
        if (section == null || section.mSectionType != 2 || TextUtils.isEmpty(section.mInfo)) {
            return false;
        }
        try {
            return "1".equals(new JSONObject(section.mInfo).optString("breakingnews"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds the breaking-news section, which then is the one getSection() gives; null when the
     * app has none.
     */
    static NewsSection findSection() {
        NewsSection found = null;
        List<NewsSection> sections = SectionHandler.getSectionList();
        if (sections != null) {
            for (NewsSection section : sections) {
                if (isBreakingNewsSection(section)) {
                    found = section;
                    break;
                }
                if (section.mSubSectionList != null) {
                    for (NewsSection child : section.mSubSectionList) {
                        if (isBreakingNewsSection(child)) {
                            found = child;
                            break;
                        }
                    }
                }
                if (found != null) {
                    break;
                }
            }
        }
        if (found == null) {
            sSection = null;
        } else {
            sSection = new NewsSection(found);
            sSection.mSectionId = NewsSection.BREAKING_NEWS_SECTION_ID;
        }
        return sSection;
    }
}
