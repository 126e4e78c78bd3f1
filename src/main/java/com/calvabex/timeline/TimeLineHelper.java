/*
 * Builds the timeline, a merged story feed drawn from the user's chosen sections, or from the
 * default favorite sections while the user has never saved a selection. getUserSectionList decides
 * which section ids apply, and both content methods return null when it yields none.
 * getTimelineSection builds a synthetic section holding the timeline's ad settings once and then
 * reuses it. getTimelineContent passes that cached section to the update-needed check, so it reads
 * whatever getTimelineSection last stored. Both content methods deduplicate and sort the combined
 * stories the same way.
 */
package com.calvabex.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvabex.ads.PrerollAdProperties;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.network.JsonParser;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

public class TimeLineHelper {
    // This section item holds the ad settings of the timeline
    private static SectionHandler.NewsSection timelineNewsSection;

    /**
     * Check if the timeline can be loaded. Without user selected sections, the default
     * favorite sections are used unless the user has already updated the selection.
     *
     * @return true if the timeline can be loaded, false otherwise
     */
    public static boolean canLoadTimeline() {
        boolean canLoad;
        // Despite its name, isUpdated is true when no user sections are stored. A stored selection
        // always allows loading. With none, loading is refused once the user has updated the
        // selection, and otherwise depends on the default favorites list being non-null; an empty
        // list still counts.
        boolean isUpdated = TextUtils.isEmpty(UserPrefs.getUserSections());
        if (!isUpdated) {
            canLoad = true;
        } else if (UserPrefs.hasTimelineSectionSelectionUpdated()) {
            canLoad = false;
        } else {
            List<Integer> defaultSections = SectionTable.getInstance().getDefaultFavoriteSectionIds();
            canLoad = (defaultSections != null);
        }
        return canLoad;
    }

    /**
     * Build a section to hold the timeline settings.
     * This is used for the ads.
     *
     * @return The section we created for timeline.
     */
    public static SectionHandler.NewsSection getTimelineSection(Context context) {
        // A null return below leaves the field null, so the next call tries to build the section
        // again.
        if (timelineNewsSection != null)
            return timelineNewsSection;

        String sectionJson = AppConfig.getTimeline();
        if (TextUtils.isEmpty(sectionJson)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(sectionJson);
            // A null from readSectionJson, or any exception such as malformed JSON, ends with a
            // null result and nothing cached.
            SectionTable.Section timeline = JsonParser.readSectionJson(json);
            if (timeline == null)
                return null;

            // Pick up the default banner and interstitial ads
            String bannerAd = AppConfig.getBannerAds();
            String interstitialAd = AppConfig.getInterstitialAds();
            String dfpBannerAd = AppConfig.getDfpBannerAd();
            String dfpFullPageAdLand = AppConfig.getDfpFullPageAdLandscape();
            String dfpFullPageAdPort = AppConfig.getDfpFullPagePortraitAd();

            // Create the section with the details
            timelineNewsSection = new SectionHandler.NewsSection();
            timelineNewsSection.mSectionId = timeline.getSectionId();
            timelineNewsSection.mLabel = timeline.getSectionLabel();
            timelineNewsSection.mParentLabel = null;
            timelineNewsSection.mSectionType = 11;
            timelineNewsSection.mUrl = null;
            timelineNewsSection.mParserType = timeline.getParserType();
            timelineNewsSection.mProductCode = timeline.getProductCode();
            timelineNewsSection.mUseFeatureStory = false;
            timelineNewsSection.mInlineAdFrequency = timeline.getInlineAdFrequency();
            timelineNewsSection.mBannerAdJson = timeline.getBannerAds();
            // Each ad field prefers the timeline section's own value and falls back to the
            // app-wide default read above when that value is null or empty; for example, an empty
            // banner JSON takes AppConfig.getBannerAds().
            if (TextUtils.isEmpty(timelineNewsSection.mBannerAdJson))
                timelineNewsSection.mBannerAdJson = bannerAd;
            timelineNewsSection.mInterstitialAdJson = timeline.getInterstitialAds();

            if (TextUtils.isEmpty(timelineNewsSection.mInterstitialAdJson))
                timelineNewsSection.mInterstitialAdJson = interstitialAd;

            timelineNewsSection.mDfpBannerAd = timeline.getDfpBannerAd();
            if (timelineNewsSection.mDfpBannerAd == null || timelineNewsSection.mDfpBannerAd.isEmpty())
                timelineNewsSection.mDfpBannerAd = dfpBannerAd;

            timelineNewsSection.mDfpFullPageAdPortrait = timeline.getDfpFullPageAdPortrait();
            if (TextUtils.isEmpty(timelineNewsSection.mDfpFullPageAdPortrait))
                timelineNewsSection.mDfpFullPageAdPortrait = dfpFullPageAdPort;

            timelineNewsSection.mDfpFullPageAdLandscape = timeline.getDfpFullPageAdLandscape();
            if (TextUtils.isEmpty(timelineNewsSection.mDfpFullPageAdLandscape))
                timelineNewsSection.mDfpFullPageAdLandscape = dfpFullPageAdLand;

            // Now gather up the preroll ad if applicable
            PrerollAdProperties prerollAdProperties = PrerollAdProperties.forSection(timeline.getPrerollAdUrl());
            // mPrerollAdUrl stays unset when forSection yields nothing for the section's preroll
            // URL.
            if (prerollAdProperties != null)
                timelineNewsSection.mPrerollAdUrl = prerollAdProperties.getVideoAdCode();

            return timelineNewsSection;
        } catch (Exception e) {
            Log.w(TimeLineHelper.class.getName(), e);
        }
        return null;
    }

    /**
     * Gets the user selected sections
     *
     * @return The returned list of sections the users was interested in
     */
    public static List<Integer> getUserSectionList() {
        String userSection = UserPrefs.getUserSections();
        if (!TextUtils.isEmpty(userSection)) {
            // Selections are stored as ids separated by single spaces, so "12 7 30" gives [12, 7,
            // 30]. A token that is not an integer makes parseInt throw NumberFormatException out
            // of this method.
            String[] sections = userSection.split(" ");
            // A string of only spaces splits to an empty array, so it falls through to the null
            // return.
            if (sections.length > 0) {
                List<Integer> sectionList = new ArrayList<>();
                for (String section : sections) {
                    sectionList.add(Integer.parseInt(section));
                }
                return sectionList;
            }
        } else if (!UserPrefs.hasTimelineSectionSelectionUpdated()) {
            return SectionTable.getInstance().getDefaultFavoriteSectionIds();
        }
        return null;
    }

    /**
     * Get the stories from the local database instead of from the network
     *
     * @return sorted local list of stories
     */
    public static ArrayList<ContentTable.ContentItem> getTimelineContentFromCache() {
        ArrayList<ContentTable.ContentItem> storyList = new ArrayList<>();
        List<Integer> sectionList = TimeLineHelper.getUserSectionList();
        if (sectionList == null)
            return null;

        ContentTable contentTable = ContentTable.getInstance();
        int sectionCount = sectionList.size();
        for (int i = 0; i < sectionCount; ++i) {
            // Reads only the local content table; no network request is made here.
            List<ContentTable.ContentItem> contentList = contentTable.getAllContentList(sectionList.get(i), false);
            if (contentList != null && !contentList.isEmpty())
                storyList.addAll(contentList);
        }

        // Merge the stories of all sections, drop the duplicates and sort them.
        List<ContentTable.ContentItem> finalList = new ArrayList<>(new LinkedHashSet<>(storyList));
        try {
            // A failing sort is only logged, so the caller then gets the deduplicated list in
            // section order.
            Collections.sort(finalList);
        } catch (Exception e) {
            Log.w(TimeLineHelper.class.getName(), e);
        }

        return (ArrayList<ContentTable.ContentItem>) finalList;
    }

    // Get the latest from the network and update them
    public static ArrayList<ContentTable.ContentItem> getTimelineContent(boolean ageCheck) {
        // With ageCheck true, every section is fetched from the network; with false, fresh
        // sections may come from the cache.
        ArrayList<ContentTable.ContentItem> storyList = new ArrayList<>();
        List<Integer> sectionList = TimeLineHelper.getUserSectionList();
        if (sectionList == null)
            return null;

        boolean isUpdated;
        long lastUpdated = UserPrefs.getTimelineLastUpdated();
        int sectionCount = sectionList.size();
        for (int i = 0; i < sectionCount; ++i) {
            ArrayList<ContentTable.ContentItem> contentList = null;
            int sectionId = sectionList.get(i);
            // A section is read from cache only when all of these hold: ageCheck is false, the
            // timeline was refreshed before, the section has its own last-updated time, and
            // isUpdateNeeded reports no update for the cached timeline section. Example: ageCheck
            // false with a timeline stamp of 0 sends every section to the network.
            isUpdated = (!ageCheck && lastUpdated > 0);
            if (isUpdated) {
                isUpdated = (SectionTable.getInstance().getLastUpdated(sectionId) > 0 && !SectionTable.getInstance().isUpdateNeeded(timelineNewsSection));
            }
            if (!isUpdated) {
                SectionHandler.NewsSection section = SectionHandler.getSection(sectionId);
                // Unresolvable sections and those of type 6 are skipped on the network path; the
                // cache path reads them regardless.
                if (section == null || section.mSectionType == 6)
                    continue;

                contentList = NetworkHelper.getSectionContents(MFApp.getContext(), section, false);
            } else {
                List<ContentTable.ContentItem> cachedList = ContentTable.getInstance().getAllContentList(sectionId, false);
                if (cachedList != null)
                    contentList = new ArrayList<>(cachedList);
            }
            if (contentList == null || contentList.isEmpty())
                contentList = null;

            if (contentList != null)
                storyList.addAll(contentList);
        }

        // Merge the stories of all sections, drop the duplicates and sort them.
        if (!storyList.isEmpty())
            UserPrefs.setTimelineLastUpdated(new Date().getTime()); // Mark the timestamp

        List<ContentTable.ContentItem> finalList = new ArrayList<>(new LinkedHashSet<>(storyList));
        try {
            Collections.sort(finalList);
        } catch (Exception e) {
            Log.w(TimeLineHelper.class.getName(), e);
        }

        return (ArrayList<ContentTable.ContentItem>) finalList;
    }
}
