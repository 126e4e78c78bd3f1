/*
 * Builds the combined timeline from the sections the user selected in SectionFilter.
 * getTimelineSection creates one NewsSection from the stored timeline JSON, caches it for the life
 * of the process, and fills empty ad fields from app-wide preferences. getTimelineContentFromCache
 * merges the selected sections' stored content without any network access. getTimelineContent
 * fetches the sections that are due for a refresh. Both content methods return null when there is
 * no selection and otherwise remove duplicates and then sort the items.
 */
package com.calvabex.timeline;

import android.content.Context;
import android.text.TextUtils;

import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.SectionTable;
import com.calvabex.database.SectionTable.Section;
import com.calvabex.network.JsonParser;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.ConfigPrefs.AppPrefs;
import com.calvabex.utils.ConfigPrefs.UserPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.SectionHandler.SectionType;
import com.calvabex.utils.Utils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class TimeLine {

	private static NewsSection timelineNewsSection = null;
	
	/**
	 * Follows the same rule as SectionFilter.getUserSectionList: a saved selection, or, before the
	 * selection-updated flag is set, a non-null list of default favourite ids.
	 */
	public static boolean canLoadTimeline(Context context) {
		boolean canLoad = false;
		UserPrefs prefs = new UserPrefs(context);
		String sections = prefs.getUserSections();
		
		if (!TextUtils.isEmpty(sections)) {
			canLoad = true;
		} else if (prefs.hasTimelineSectionSelectionUpdated() == false) {
			SectionTable sectionTable = new SectionTable();
			List<Integer> defaultSectionIds = sectionTable.getDefaultFavoriteSectionIds();
			if (defaultSectionIds != null) {
				canLoad = true;
			}
		}
		
		return canLoad;
	}
	
	/**
	 * Once built, the same instance is returned on every later call whatever the context or any
	 * later preference change. An empty string or a parse failure returns null and caches nothing,
	 * so the next call tries again.
	 */
	public static NewsSection getTimelineSection(Context context) {
		if (null != timelineNewsSection) {
			return timelineNewsSection;
		}
		
		AppPrefs prefs = new AppPrefs(context);
		String timelineJsonStr = prefs.getTimelineJSONString();		
		if (!TextUtils.isEmpty(timelineJsonStr)) {			
			try {
				JSONObject sectionJson = new JSONObject(timelineJsonStr);
				Section section = JsonParser.readSectionJson(sectionJson);
				
				boolean useDfpAds = prefs.useDfpAds();
				String bannerAds = prefs.getBannerAds();
				String interstitialAds = prefs.getInterstitialAds();
				String dfpBannerAds = prefs.getDfpBannerAd();
				String dfpFullPortrait = prefs.getDfpFullPageAdPortrait();
				String dfpFullLandscape = prefs.getDfpFullPageAdLandscape();
				String prerollString = prefs.getPrerollAdUrl();					
				
				timelineNewsSection = new NewsSection();					
				timelineNewsSection.mSectionId = section.getSectionId();
				timelineNewsSection.mLabel = section.getSectionLabel();
				timelineNewsSection.mParentLabel = null;
				timelineNewsSection.mAType = section.getSectionAType();
				timelineNewsSection.mSectionType = SectionType.TIMELINE;
				timelineNewsSection.mUrl = null;
				timelineNewsSection.mProductCode = section.getProductCode();
				timelineNewsSection.mUseFeatureStory = false;
				timelineNewsSection.mInlineAdFrequency = section.getInlineAdFrequency();

				// Each ad field takes the section's own value and falls back to the app-wide
				// preference only when that value is empty. Without DFP ads these fields keep the
				// NewsSection defaults, while the preroll URL below is filled in either case.
				if (useDfpAds) {
					timelineNewsSection.mBannerAdJson = section.getBannerAds();
					if (TextUtils.isEmpty(timelineNewsSection.mBannerAdJson)) {
						timelineNewsSection.mBannerAdJson = bannerAds;
					}

					timelineNewsSection.mInterstitialAdJson = section.getInterstitialAds();
					if (TextUtils.isEmpty(timelineNewsSection.mInterstitialAdJson)) {
						timelineNewsSection.mInterstitialAdJson = interstitialAds;
					}
				
					timelineNewsSection.mDfpBannerAd = section.getDfpBannerAd();
					if (timelineNewsSection.mDfpBannerAd == null || timelineNewsSection.mDfpBannerAd.length() == 0) {
						timelineNewsSection.mDfpBannerAd = dfpBannerAds;
					}
					
					timelineNewsSection.mDfpFullPageAdPortrait = section.getDfpFullPageAdPortrait();
					if (TextUtils.isEmpty(timelineNewsSection.mDfpFullPageAdPortrait)) {
						timelineNewsSection.mDfpFullPageAdPortrait = dfpFullPortrait;
					}
					
					timelineNewsSection.mDfpFullPageAdLandscape = section.getDfpFullPageAdLandscape();
					if (TextUtils.isEmpty(timelineNewsSection.mDfpFullPageAdLandscape)) {
						timelineNewsSection.mDfpFullPageAdLandscape = dfpFullLandscape;
					}
				}
				timelineNewsSection.mPrerollAdUrl = section.getPrerollAdUrl();
				if (timelineNewsSection.mPrerollAdUrl == null || timelineNewsSection.mPrerollAdUrl.length() == 0) {
					timelineNewsSection.mPrerollAdUrl = prerollString;
				}
				return timelineNewsSection;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static Vector<ContentItem> getTimelineContentFromCache(Context context) {
		Vector<ContentItem> timelineContent = new Vector<ContentItem>();
		
		List<Integer> userSectionIds = SectionFilter.getUserSectionList(context);
		if (userSectionIds == null) {
			return null; 
		}	
		
		Vector<ContentItem> sectionContent = null;
		ContentTable contentTable = new ContentTable();
		
		int listSize = userSectionIds.size();
		for (int counter = 0; counter < listSize; counter++) {
			int sectionId = userSectionIds.get(counter);
			sectionContent = contentTable.getAllContentList(sectionId, false);
			if (sectionContent != null && sectionContent.size() > 0) {
				timelineContent.addAll(sectionContent);
			}
		}
		
		// LinkedHashSet removes items that are equal under ContentItem's equals/hashCode and keeps
		// the first occurrence in section order; if sorting throws, that de-duplicated order is
		// returned.
		Vector<ContentItem> totalContent = new Vector<ContentItem>(new LinkedHashSet<ContentItem>(timelineContent));
		try {
			Collections.sort(totalContent);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return totalContent;
	}
	
	public static Vector<ContentItem> getTimelineContent(Context context, boolean forceUpdate) {
		Vector<ContentItem> timelineContent = new Vector<ContentItem>();
		
		List<Integer> userSectionIds = SectionFilter.getUserSectionList(context);
		if (userSectionIds == null) {
			return null; 
		}		
		
		UserPrefs userConfig = new UserPrefs(context);
		long lastUpdated = userConfig.getTimelineLastUpdated();

		Vector<ContentItem> sectionContent = null;		
		int listSize = userSectionIds.size();
		for (int counter = 0; counter < listSize; counter++) {
			int sectionId = userSectionIds.get(counter);
			
			// Example: with forceUpdate false and a stored timeline time of 0, every section is
			// fetched. With a positive time, each section is fetched only if its own time is 0 or
			// less or Utils.isUpdateNeeded says so.
			boolean shouldRefresh = forceUpdate || lastUpdated <= 0;
			if (!shouldRefresh) {
				SectionTable sectionTable = new SectionTable();
				long sectionLastUpdated = sectionTable.getLastUpdated(sectionId);
				shouldRefresh = sectionLastUpdated <= 0 || Utils.isUpdateNeeded(sectionLastUpdated);
			}	
			
			// Only sections fetched here add items, so a section that is not due contributes
			// nothing to the returned list.
			if (shouldRefresh) {
				NewsSection section = SectionHandler.getSection(sectionId);
				// Unknown sections and WEBKIT sections are skipped; fetching uses the application
				// context from MFApp rather than the context passed in.
				if (section != null && section.mSectionType != SectionType.WEBKIT) {
					sectionContent = NetworkHelper.getSectionContents(MFApp.getMFAppContext(), section, false);
				} else {
					sectionContent = null;
				}
				if (sectionContent != null && sectionContent.size() > 0) {
					timelineContent.addAll(sectionContent);
				}
			}		
		}
		
		// The time is stored only when at least one item was fetched, so an empty round leaves it
		// unchanged and the next call uses the same refresh rule.
		if (timelineContent.size() > 0) {
			userConfig.setTimelineLastUpdated(new Date().getTime());
		}
		
		Vector<ContentItem> totalContent = new Vector<ContentItem>(new LinkedHashSet<ContentItem>(timelineContent));
		try {
			Collections.sort(totalContent);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return totalContent;
	}
}
