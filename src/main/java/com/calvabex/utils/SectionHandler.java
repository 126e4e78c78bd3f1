/*
 * Builds the app's two-level tree of news sections from stored section rows, keeps it in static
 * fields, and answers lookups against it. initSections turns each top-level row into a NewsSection
 * through createSection, which maps the row's atype text to a numeric type, resolves its URL and
 * fills empty ad settings from the parent or from app defaults. It then adds app-specific
 * sections, attaches child rows, drops any parent whose child rows all fail to build, puts a
 * timeline section first when no myhome section exists, and picks the current section. The finder
 * methods walk each main section and then its sub-section list. loadSection, loadDefaultSection,
 * loadRadioSection and setCurrentSection(long) change the shared current section and notify the
 * one registered listener. Most finders need initSections to have run first; getFirstListSection
 * and getSection(String) run it themselves while the list is still null.
 */
package com.calvabex.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calvabex.alertbar.BreakingNewsAlertBar;
import com.calvabex.database.Database;
import com.calvabex.database.SectionTable;
import com.calvabex.model.HomeSectionModel;
import com.calvabex.model.LiveTVSection;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.stations.StationsModel;
import com.calvabex.timeline.TimeLineHelper;
import com.calvabex.weather.Weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Every field and method is static, so all callers share one section tree, one current section and
 * one listener.
 */
@SuppressWarnings("ConstantConditions")
public class SectionHandler {

    /**
     * Top-level sections in display order; each entry's mSubSectionList holds its children.
     * initSections replaces it with a new list before building, so a call that fails part way
     * leaves it empty or partly filled.
     */
    protected static List<NewsSection> mMainSectionList;

    /**
     * Section the UI is on; initSections sets it to the default section, and each load call and
     * setCurrentSection overload replaces it.
     */
    protected static NewsSection mCurrentSection = null;

    /**
     * Last deeplink row built by createSection; such sections are kept only here and never enter
     * the section lists.
     */
    protected static NewsSection deepLinkSection = null;

    /**
     * Only one listener is kept: registering another replaces it, and passing null stops
     * notifications.
     */
    private static OnSectionChangeListener mOnSectionChangeListener;

    /**
     * createSection sets this to true when it builds a menu row; nothing in this class sets it
     * back to false.
     */
    private static boolean showHomePage;

    /**
     * Label of the last menu or weatherhome row built by createSection.
     */
    private static String homePageTitle;

    /**
     * Reads false until initSections has built a menu section.
     */
    public static boolean canShowHomePage() {
        return showHomePage;
    }

    /**
     * Values of NewsSection.mSectionType. The types that come from a category's atype are set in
     * createSection; SAVED (4) and SEARCH_RESULTS (7) are built by the screens that show them.
     */
    public interface SectionType {
        int LIST = 2;
        int LIVEAUDIO = 3;
        int SAVED = 4;
        int ISAY = 5;
        int WEBKIT = 6;
        int SEARCH_RESULTS = 7;
        int WSI_WEATHER = 8;
        int BARON_WEATHER = 10;
        int TIMELINE = 11;
        int EXTERNAL = 12;
        int NATIVE_WEATHER = 13;
        int WSI_TRAFFIC = 15;
        int VIDEO_CHAT = 16;
    }

    public static String getHomePageTitle() {
        return homePageTitle;
    }

    /**
     * Returns the live static list rather than a copy, so changes made by a caller alter what
     * every finder sees; it is null before the first initSections.
     */
    public static List<NewsSection> getSectionList() {
        return mMainSectionList;
    }

    public static void setOnSectionChangeListener(OnSectionChangeListener listener) {
        mOnSectionChangeListener = listener;
    }

    /**
     * Rebuilds the tree from the given rows, or from SectionTable when null is passed. Returns
     * false when the table gives no rows or any step throws; otherwise returns true after the
     * list, the current section and the stations and live TV requests are set up. Only rows with a
     * parent id of zero or less become main sections. Child rows are matched only against main
     * section ids, so a row whose parent is itself a child is never attached.
     */
    public static boolean initSections(Context context, List<SectionTable.Section> sectionsList) {
        try {
            mMainSectionList = new ArrayList<>(0);

            if (sectionsList == null) {
                sectionsList = SectionTable.getInstance().getSectionList(-1, "\"order\"");

                if (sectionsList == null) {
                    return false;
                }
            }

            int len = sectionsList.size();
            for (int i = 0; i < len; ++i) {
                SectionTable.Section section = sectionsList.get(i);
                if (section.getParentId() > 0) {
                    continue;
                }

                // createSection returns null for rows it filters out, unknown atypes, deeplinks
                // and failures; checkForLiveTVSection ignores null, so it can run before the null
                // check.
                NewsSection newsSection = createSection(section, null);
                checkForLiveTVSection(newsSection);

                if (newsSection != null) {
                    mMainSectionList.add(newsSection);
                }
            }

            // add App-specific Sections (if present)
            NewsSection[] mfSections = MFApp.createSections();
            if (mfSections != null) {
                for (NewsSection section : mfSections) {
                    // App-specific sections get type 12 and ids from getNextSectionId: the first
                    // gets -88, the next -89, and so on.
                    section.mSectionType = 12;
                    section.mSectionId = NewsSection.getNextSectionId();
                    mMainSectionList.add(section);
                }
            }

            // removedCount lowers the loop bound as parents are removed, keeping it equal to the
            // list's current size. With 5 main sections and index 2 removed, i drops to 1 and is
            // incremented back to 2, so the item that moved into that slot is visited; the bound
            // becomes 4.
            int removedCount = 0;

            // now let's load nested sections (if any)
            int mainSectionCount = mMainSectionList.size();
            for (int i = 0; i < mainSectionCount - removedCount; ++i) {
                List<NewsSection> subSectionList = new ArrayList<>(0);
                boolean isMenuSection = false;
                long mainSectionId = mMainSectionList.get(i).mSectionId;

                // Children keep the order of sectionsList. Each child is built with its main
                // section as parent, so it can take the parent's label and already-resolved ad
                // settings.
                for (SectionTable.Section section : sectionsList) {
                    if (section.getParentId() == mainSectionId) {
                        isMenuSection = true;

                        NewsSection newsSection = createSection(section, mMainSectionList.get(i));
                        checkForLiveTVSection(newsSection);

                        if (newsSection != null) {
                            subSectionList.add(newsSection);
                        }
                    }
                }

                // check if need to remove Parent Menu Section or just set the sub-section list
                if (isMenuSection && subSectionList.isEmpty()) {
                    // A parent that has child rows but no child that could be built is removed. A
                    // section with no child rows at all stays and gets an empty list, so every
                    // main section kept by this loop has a non-null mSubSectionList.
                    mMainSectionList.remove(i);
                    --i;
                    ++removedCount;
                } else {
                    mMainSectionList.get(i).mSubSectionList = subSectionList;
                }
            }

            // init timeline
            if (findSectionByType(17) == null) {
                // Type 17 comes from a myhome row. Only when no such section exists is the
                // timeline section inserted at index 0, ahead of every other section.
                NewsSection newsSection = TimeLineHelper.getTimelineSection(context);

                if (newsSection != null) {
                    mMainSectionList.add(0, newsSection);
                }
            }
            // Chosen after the timeline insert, with includeTimeline false, so sections of type 11
            // are passed over here.
            mCurrentSection = getDefaultSection();

            // init Radio/Stations
            if (findSectionByType(14) != null) {
                // Type 14 comes from a stations row and type 18 from a menu row; their data is
                // requested only when such a section was built.
                StationsModel model = StationsModel.getInstance();
                if (model != null) {
                    model.getStationsListAsync();
                }
            }

            // init LiveTV
            if (findSectionByType(18) != null) {
                HomeSectionModel homeSectionModel = HomeSectionModel.getInstance();
                if (homeSectionModel != null) {
                    homeSectionModel.downloadLiveTVSectionFeed();
                }
            }

            return true;

        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return false;
    }

    /**
     * Builds one NewsSection from a table row. Returns null when the row is not included for the
     * device class (phone or not), has an unknown atype, is a deeplink or throws. Most atypes only
     * pick a numeric type, but nativeweather starts a weather load, menu and weatherhome set the
     * home page title, applink stores extra info and disables the app widget, and deeplink is
     * stored in deepLinkSection.
     */
    private static NewsSection createSection(SectionTable.Section section, NewsSection parentSection) {
        try {
            if (section.canInclude(!MFApp.isPhone())) {
                int sectionType;
                // A null atype makes equalsIgnoreCase throw; the catch below turns that into a
                // null result.
                String typeStr = section.getSectionAType();

                if (typeStr.equalsIgnoreCase("myhome")) {
                    sectionType = 17;
                } else if (typeStr.equalsIgnoreCase("isay")) {
                    sectionType = 5;
                } else if (typeStr.equalsIgnoreCase("webkit")) {
                    sectionType = 6;
                } else if (typeStr.equalsIgnoreCase("list")) {
                    sectionType = 2;
                } else if (typeStr.equalsIgnoreCase("liveaudio")) {
                    sectionType = 3;
                } else if (typeStr.equalsIgnoreCase("stations")) {
                    sectionType = 14;
                } else if (typeStr.equalsIgnoreCase("sybemex")) {
                    sectionType = 10;
                } else if (typeStr.equalsIgnoreCase("nativeweather")) {
                    sectionType = 13;
                    // The weather request is made when the row is built, not when the section is
                    // opened. A loaded model is stored on Weather.INSTANCE, and load errors are
                    // ignored.
                    Weather.INSTANCE.getWeatherImmediate(null, new Weather.OnWeatherLoadedListner() {
                        @Override
                        public void onWeatherLoaded(WeatherDataModel model) {
                            if (model != null) {
                                Weather.INSTANCE.setWeather(model);
                            }
                        }

                        @Override
                        public void onErrorInWeatherLoad() {
                        }
                    });
                } else if (typeStr.equalsIgnoreCase("videochat")) {
                    sectionType = 16;
                } else if (typeStr.equalsIgnoreCase("applink")) {
                    sectionType = 20;
                } else if (typeStr.equalsIgnoreCase("deeplink")) {
                    sectionType = 21;
                } else if (typeStr.equalsIgnoreCase("menu")) {
                    // Building a menu row turns the home page on for the rest of the run. That
                    // also enables the icon lookup further down for every row built after this
                    // one.
                    sectionType = 18;
                    homePageTitle = section.getSectionLabel();
                    showHomePage = true;
                } else if (typeStr.equalsIgnoreCase("weatherhome")) {
                    // weatherhome sets the title but leaves showHomePage as it is.
                    homePageTitle = section.getSectionLabel();
                    sectionType = 22;
                } else {
                    return null;
                }

                // now let's init NewsSection object
                NewsSection newsSection = new NewsSection();
                newsSection.mSectionId = section.getSectionId();
                newsSection.mParentId = section.getParentId();
                newsSection.mLabel = section.getSectionLabel();
                newsSection.mParentLabel = parentSection == null ? null : parentSection.mLabel;
                newsSection.mSectionType = sectionType;

                // Only some types and parser types keep the row's source URI; every other section
                // gets a null URL.
                newsSection.mUrl = getSectionUrl(section, sectionType);

                newsSection.mProductCode = section.getProductCode();
                newsSection.mParserType = section.getParserType();
                newsSection.mUseFeatureStory = section.getUseFeatureStory();
                newsSection.mInlineAdFrequency = section.getInlineAdFrequency();
                newsSection.mBannerAdJson = section.getBannerAds();
                // All ad fields below follow one rule: use the row's own value when non-empty,
                // else the parent's value (already resolved the same way), else the AppConfig
                // default for a top-level row. So a child with no banner value, under a parent
                // that also had none, ends with AppConfig.getBannerAds().
                if (TextUtils.isEmpty(newsSection.mBannerAdJson)) {
                    newsSection.mBannerAdJson = parentSection == null ? AppConfig.getBannerAds() : parentSection.mBannerAdJson;
                }
                newsSection.mInterstitialAdJson = section.getInterstitialAds();
                if (TextUtils.isEmpty(newsSection.mInterstitialAdJson)) {
                    newsSection.mInterstitialAdJson = parentSection == null ? AppConfig.getInterstitialAds() : parentSection.mInterstitialAdJson;
                }
                newsSection.mDfpBannerAd = section.getDfpBannerAd();
                if (TextUtils.isEmpty(newsSection.mDfpBannerAd)) {
                    newsSection.mDfpBannerAd = parentSection == null ? AppConfig.getDfpBannerAd() : parentSection.mDfpBannerAd;
                }
                newsSection.mDfpFullPageAdPortrait = section.getDfpFullPageAdPortrait();
                if (TextUtils.isEmpty(newsSection.mDfpFullPageAdPortrait)) {
                    newsSection.mDfpFullPageAdPortrait = parentSection == null ? AppConfig.getDfpFullPagePortraitAd() : parentSection.mDfpFullPageAdPortrait;
                }
                newsSection.mDfpFullPageAdLandscape = section.getDfpFullPageAdLandscape();
                if (TextUtils.isEmpty(newsSection.mDfpFullPageAdLandscape)) {
                    newsSection.mDfpFullPageAdLandscape = parentSection == null ? AppConfig.getDfpFullPageAdLandscape() : parentSection.mDfpFullPageAdLandscape;
                }
                newsSection.mNativeAdJson = section.getNativeAds();
                if (TextUtils.isEmpty(newsSection.mNativeAdJson)) {
                    newsSection.mNativeAdJson = parentSection == null ? AppConfig.getNativeAds() : parentSection.mNativeAdJson;
                }
                newsSection.mPrerollAdUrl = section.getPrerollAdUrl();
                if (TextUtils.isEmpty(newsSection.mPrerollAdUrl)) {
                    newsSection.mPrerollAdUrl = parentSection == null ? AppConfig.getVideoAdUrl() : parentSection.mPrerollAdUrl;
                }

                // read Section Thumb URL (if present)
                newsSection.mIconUrl = section.getIconUrl();
                newsSection.mInfo = section.getInfo();

                // applink sections stay in the lists with their extra info. A deeplink returns
                // null here, so the caller never adds it, and each later deeplink row overwrites
                // the earlier one in deepLinkSection.
                if (sectionType == 20) {
                    newsSection.mExtraInfo = section.getExtraInfo();
                    Utils.enableAppWidget(MFApp.getContext(), false);
                } else {
                    if (sectionType == 21) {
                        deepLinkSection = newsSection;
                        return null;
                    }
                }

                // fetch a missing section icon when not on the main thread
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // getSectionImage's result is assigned directly, and the lookup is skipped on
                    // the main thread, so sections built there keep an empty icon URL. The lookup
                    // also needs showHomePage, which turns true only once a menu row is built, so
                    // rows ordered before the menu row are not looked up.
                    if (showHomePage && TextUtils.isEmpty(newsSection.mIconUrl)) {
                        newsSection.mIconUrl = NetworkHelper.getSectionImage(MFApp.getContext(), newsSection, false);
                        Log.e("MF-DEBUG", "NO-SECTION-THUMBNAIL: " + newsSection.mLabel);
                    }
                }

                return newsSection;
            }
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Returns the source URI for types 6, 10, 13, 3, 19, 14, 16 and 22, or for any type whose
     * parser type is whiz_rss_stories, whiz_custom or Constants.ZEAM. For example, a list row
     * (type 2) with parser whiz_custom keeps its URI, while one with any other parser gets null.
     */
    private static String getSectionUrl(SectionTable.Section section, int sectionType) {
        if (sectionType == 6 || sectionType == 10 || sectionType == 13
                || sectionType == 3 || sectionType == 19
                || sectionType == 14 || sectionType == 16
                || sectionType == 22
                || (null != section.getParserType()
                && (section.getParserType().equals("whiz_rss_stories") || section.getParserType().equals("whiz_custom") || section.getParserType().equals(Constants.ZEAM)))) {
            return section.getSourceUri();
        }

        return null;
    }

    public static NewsSection getDeepLinkSection() {
        return deepLinkSection;
    }

    /**
     * Returns the first section of the given type in display order, checking each main section
     * before its children. A type equal to BREAKING_NEWS_SECTION_ID is answered by
     * BreakingNewsAlertBar instead. Before initSections the list is null, the loop throws and the
     * catch returns null.
     */
    public static NewsSection findSectionByType(int sectionType) {
        try {
            if (sectionType == NewsSection.BREAKING_NEWS_SECTION_ID) {
                return BreakingNewsAlertBar.getSection();
            } else {
                for (int i = 0; i < mMainSectionList.size(); ++i) {
                    if (mMainSectionList.get(i).mSectionType == sectionType) {
                        return mMainSectionList.get(i);
                    }

                    List<NewsSection> subSectionList = mMainSectionList.get(i).mSubSectionList;
                    if (subSectionList != null) {
                        int subSectionCount = subSectionList.size();

                        for (int j = 0; j < subSectionCount; ++j) {
                            if (subSectionList.get(j).mSectionType == sectionType) {
                                return subSectionList.get(j);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Copies icon URLs from the built sections onto the given home page rows, then saves every
     * row, matched or not, through Database.saveSections. Does nothing unless a menu section has
     * turned showHomePage on.
     */
    public static void initHomePageSections(List<SectionTable.Section> homepageSections) {
        if (showHomePage) {
            ArrayList<SectionTable.Section> updateList = new ArrayList<>();
            for (int i = 0; i < homepageSections.size(); i++) {
                SectionTable.Section section = homepageSections.get(i);
                for (int j = 0; j < mMainSectionList.size(); j++) {
                    int section_id = section.getSectionId();
                    long main_section_id = mMainSectionList.get(j).mSectionId;
                    List<NewsSection> subsection = mMainSectionList.get(j).mSubSectionList;
                    // A main section with children is matched only through its children, never by
                    // its own id. The break there leaves only the child loop, so the remaining
                    // main sections are still scanned. A main section without children ends the
                    // scan when its own id matches.
                    if (subsection.size() != 0) {
                        for (int k = 0; k < subsection.size(); k++) {
                            if (section.getSectionId() == subsection.get(k).mSectionId) {
                                section.setIconUrl(subsection.get(k).mIconUrl);
                                break;
                            }
                        }
                    } else {
                        if (section_id == main_section_id) {
                            section.setIconUrl(mMainSectionList.get(j).mIconUrl);
                            break;
                        }
                    }
                }
                updateList.add(section);
            }
            Database.saveSections(updateList);
        }
    }

    /**
     * Uses the default section with the timeline included: a type 11 section loads timeline
     * content and a type 2 section loads its contents. Any other type, or no section at all, does
     * nothing.
     */
    public static void downloadFirstSectionContentIfNotTimeline(Context context) {
        NewsSection section = SectionHandler.getDefaultSection(true);
        if (section != null) {
            if (section.mSectionType == 11) {
                TimeLineHelper.getTimelineContent(true);
            } else if (section.mSectionType == 2) {
                NetworkHelper.getSectionContents(context, section, false);
            }
        }
    }

    public static NewsSection getDefaultSection() {
        return getDefaultSection(false);
    }

    /**
     * Types that may open as the default: 2, 18, 17, 3, 16 and 22 always, and 11 only when
     * includeTimeline is set.
     */
    private static boolean canLoadAsDefaultSection(NewsSection section, boolean includeTimeline) {
        return (section.mSectionType == 2
                || section.mSectionType == 18
                || section.mSectionType == 17
                || section.mSectionType == 3
                || section.mSectionType == 16
                || section.mSectionType == 22
                || (includeTimeline && section.mSectionType == 11));
    }

    /**
     * Rebuilds the list from the table while it is still null. Finds the first main section of
     * type 2; if it has children, returns its first type 2 child or null, without trying later
     * main sections. For example, if that section's children are of types 6 and 3, the result is
     * null even when a later main section is a plain list.
     */
    public static NewsSection getFirstListSection() {
        try {
            if (mMainSectionList == null) {
                Log.d("MF", "SectionHandler::getFirstListSection() mMainSectionList is NULL. Reinit...");
                initSections(MFApp.getContext(), null);
            }

            // try to find first list section
            NewsSection section = null;
            int listSize = mMainSectionList.size();
            for (int i = 0; i < listSize; ++i) {
                if (mMainSectionList.get(i).mSectionType == 2) {
                    section = mMainSectionList.get(i);
                    break;
                }
            }

            if (section != null) {
                // if we have the sub-section list...
                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    // find first list section among the sub-sections
                    List<NewsSection> sectionList = section.mSubSectionList;

                    listSize = sectionList.size();
                    for (int i = 0; i < listSize; ++i) {
                        section = sectionList.get(i);
                        if (section.mSectionType == 2) {
                            return section;
                        }
                    }
                    section = null; // nothing found here
                }
            }

            return section;

        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Same search as getFirstListSection, but it uses the canLoadAsDefaultSection rule and does no
     * lazy init, so before initSections it returns null through the catch. A main section is
     * returned itself only when its child list is null or empty; otherwise the result is its first
     * qualifying child or null.
     */
    public static NewsSection getDefaultSection(boolean includeTimeline) {
        try {
            // try to find default section
            NewsSection section = null;
            int listSize = mMainSectionList.size();
            for (int i = 0; i < listSize; ++i) {
                if (canLoadAsDefaultSection(mMainSectionList.get(i), includeTimeline)) {
                    section = mMainSectionList.get(i);
                    break;
                }
            }

            if (section != null) {
                // if we have the sub-section list...
                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    // find first section that can be default (with articles)
                    List<NewsSection> sectionList = section.mSubSectionList;

                    listSize = sectionList.size();
                    for (int i = 0; i < listSize; ++i) {
                        section = sectionList.get(i);
                        if (canLoadAsDefaultSection(section, includeTimeline)) {
                            return section;
                        }
                    }
                    section = null; // nothing found here
                }
            }

            return section;

        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Finds a section by id in the same order as findSectionByType; the breaking news id is
     * answered by BreakingNewsAlertBar.
     */
    public static NewsSection getSection(long sectionId) {
        try {
            if (sectionId == NewsSection.BREAKING_NEWS_SECTION_ID) {
                return BreakingNewsAlertBar.getSection();
            } else {
                for (int i = 0; i < mMainSectionList.size(); ++i) {
                    if (mMainSectionList.get(i).mSectionId == sectionId) {
                        return mMainSectionList.get(i);
                    }

                    List<NewsSection> subSectionList = mMainSectionList.get(i).mSubSectionList;
                    if (subSectionList != null) {
                        int subSectionCount = subSectionList.size();

                        for (int j = 0; j < subSectionCount; ++j) {
                            if (subSectionList.get(j).mSectionId == sectionId) {
                                return subSectionList.get(j);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Collects the URLs of type 6 sections. A main section with children contributes only those
     * children, and its own type is not checked. Returns null when the walk throws.
     */
    public static List<String> getAllWebkitUrls() {
        List<String> urls = new ArrayList<String>();
        try {
            for (NewsSection section : mMainSectionList) {
                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    for (NewsSection subSection : section.mSubSectionList) {
                        if (subSection.mSectionType == 6) {
                            urls.add(subSection.mUrl);
                        }
                    }
                } else if (section.mSectionType == 6) {
                    urls.add(section.mUrl);
                }
            }

            return urls;
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Matches labels ignoring case, each main section before its children, after building the list
     * if it is still null. A section with a null label makes equalsIgnoreCase throw, and the catch
     * then returns null for the whole search.
     */
    public static NewsSection getSection(String label) {
        try {
            if (mMainSectionList == null) {
                initSections(MFApp.getContext(), null);
            }

            for (int i = 0; i < mMainSectionList.size(); ++i) {
                if (mMainSectionList.get(i).mLabel.equalsIgnoreCase(label)) {
                    return mMainSectionList.get(i);
                }
                List<NewsSection> subSectionList = mMainSectionList.get(i).mSubSectionList;
                if (subSectionList != null) {
                    int subSectionCount = subSectionList.size();
                    for (int j = 0; j < subSectionCount; ++j) {
                        if (subSectionList.get(j).mLabel.equalsIgnoreCase(label)) {
                            return subSectionList.get(j);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Like getAllWebkitUrls, a main section with children is searched only through those children.
     */
    public static NewsSection getLiveAudioSection() { // return first found live audio section
        try {
            for (NewsSection section : mMainSectionList) {
                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    for (NewsSection subSection : section.mSubSectionList) {
                        if (subSection.mSectionType == 3) {
                            return subSection;
                        }
                    }
                } else if (section.mSectionType == 3) {
                    return section;
                }
            }

        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Collects every type 3 section in display order, with the same parent-or-children rule.
     * Returns an empty list when there are none and null only when the walk throws.
     */
    public static ArrayList<NewsSection> getLiveAudioSections() {
        ArrayList<NewsSection> liveAudioSections = new ArrayList<>();
        try {
            for (NewsSection section : mMainSectionList) {
                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    for (NewsSection subSection : section.mSubSectionList) {
                        if (subSection.mSectionType == 3) {
                            liveAudioSections.add(subSection);
                        }
                    }
                } else if (section.mSectionType == 3) {
                    liveAudioSections.add(section);
                }
            }

            return liveAudioSections;
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return null;
    }

    /**
     * Records the section as current before notifying the listener, so a listener that reads
     * getCurrentSection already sees the new one. A null section is passed on as it is.
     */
    public static void loadSection(NewsSection section, boolean highLight) {
        mCurrentSection = section;

        if (mOnSectionChangeListener != null) {
            mOnSectionChangeListener.onSectionChanged(section, highLight);
        }
    }

    /**
     * When no default is found, mCurrentSection is still overwritten with null, and no listener
     * call is made.
     */
    public static void loadDefaultSection(boolean highLight) {
        mCurrentSection = getDefaultSection(true);
        if (mCurrentSection != null) {
            loadSection(mCurrentSection, highLight);
        }
    }

    /**
     * Reports whether any section has type 3. Unlike getLiveAudioSection, it checks a main
     * section's own type even when that section has children.
     */
    public static boolean hasRadioSection() {
        try {
            NewsSection radioSection = null;

            for (NewsSection section : mMainSectionList) {
                if (section.mSectionType == 3) {
                    radioSection = section;
                    break;
                }

                for (NewsSection subSection : section.mSubSectionList) {
                    if (subSection.mSectionType == 3) {
                        radioSection = subSection;
                        break;
                    }
                }

                if (radioSection != null) {
                    break;
                }
            }

            return radioSection != null;

        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        return false;
    }

    /**
     * Loads the first type 3 section found by the same search as hasRadioSection, with highLight
     * false; with no such section nothing changes.
     */
    public static void loadRadioSection() {
        NewsSection radioSection = null;
        try {
            for (NewsSection section : mMainSectionList) {
                if (section.mSectionType == 3) {
                    radioSection = section;
                    break;
                }

                for (NewsSection subSection : section.mSubSectionList) {
                    if (subSection.mSectionType == 3) {
                        radioSection = subSection;
                        break;
                    }
                }

                if (radioSection != null) {
                    break;
                }
            }

        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }

        if (radioSection != null) {
            mCurrentSection = radioSection;
            loadSection(radioSection, false);
        }
    }

    /**
     * Re-sends the current section to the listener; before initSections that section may be null.
     */
    public static void reloadCurrentSection(boolean highLight) {
        loadSection(mCurrentSection, highLight);
    }

    public static NewsSection getCurrentSection() {
        return mCurrentSection;
    }

    /**
     * Sets the current section without notifying the listener, unlike the id overload below.
     */
    public static void setCurrentSection(NewsSection section) {
        mCurrentSection = section;
    }

    /**
     * Finds the section by id and loads it with highLight false. An unknown id leaves the current
     * section unchanged and sends no notification.
     */
    public static void setCurrentSection(long sectionId) {
        try {
            for (int i = 0; i < mMainSectionList.size(); ++i) {
                if (mMainSectionList.get(i).mSectionId == sectionId) {
                    mCurrentSection = mMainSectionList.get(i);
                    loadSection(mCurrentSection, false);
                    return;
                }

                List<NewsSection> subSectionList = mMainSectionList.get(i).mSubSectionList;
                if (subSectionList != null) {
                    int subSectionCount = subSectionList.size();

                    for (int j = 0; j < subSectionCount; ++j) {
                        if (subSectionList.get(j).mSectionId == sectionId) {
                            mCurrentSection = subSectionList.get(j);
                            loadSection(mCurrentSection, false);
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }
    }

    /**
     * Starts the live TV feed download for a section whose info JSON has livetv set to the string
     * 1. Nothing starts while a download is running or once the feed is set up. Empty info, the
     * text null, a numeric 1 or a missing key start nothing; JSON that cannot be parsed is logged.
     */
    private static void checkForLiveTVSection(NewsSection newsSection) {
        try {
            if (newsSection != null && newsSection.mInfo != null && !newsSection.mInfo.isEmpty() && !newsSection.mInfo.equalsIgnoreCase("null")) {
                JSONObject jsonObject = new JSONObject(newsSection.mInfo);

                if (!jsonObject.isNull("livetv") && jsonObject.get("livetv") instanceof String && jsonObject.getString("livetv").equals("1")) {
                    if (!LiveTVSection.getInstance().isLiveTVSectionInitialized() && !LiveTVSection.getInstance().isDownloading()) {
                        // The flag is set before the task is queued, so sections checked after
                        // this one see a download in progress. The finally block clears it even
                        // when initLiveTVFeed throws.
                        LiveTVSection.getInstance().setDownloading(true);
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            try {
                                LiveTVSection.getInstance().initLiveTVFeed(newsSection);
                            } finally {
                                LiveTVSection.getInstance().setDownloading(false);
                            }
                        });
                        // shutdown lets the queued task finish and then ends the executor's single
                        // thread, so no idle thread is left behind per call.
                        executor.shutdown();
                    }
                }

            }
        } catch (Exception ex) {
            Log.w(SectionHandler.class.getName(), ex);
        }
    }

    /**
     * Receives each section passed to loadSection, with the highLight flag passed through
     * unchanged.
     */
    public interface OnSectionChangeListener {

        void onSectionChanged(NewsSection section, boolean highLight);

        void onLiveAudioSectionSelected(NewsSection section);
    }

    /**
     * One section entry. Equality and hashing use mSectionId only, so two objects with the same id
     * are equal whatever their other fields hold.
     */
    @SuppressWarnings("serial")
    public static class NewsSection implements Serializable {

        /**
         * Fixed negative ids for sections that do not come from the table; ids from
         * getNextSectionId start at -88 and count down.
         */
        public static int PUSH_STORY_SECTION_ID = -97;
        public static final int BREAKING_NEWS_SECTION_ID = -98;
        public static final int SEARCH_SECTION_ID = -99;

        private static final long serialVersionUID = 1L;
        /**
         * Next id to hand out; getNextSectionId returns it and then decrements it.
         */
        private static int lastAllocatedSectionId = -88;

        public long mSectionId;
        public int mParentId;

        public String mLabel;
        public String mUrl;
        public String mIconUrl;

        public String mProductCode;
        public String mParserType = "";
        public boolean mUseFeatureStory;
        public int mInlineAdFrequency;

        /**
         * Stays 1 unless a builder assigns one of the types set in SectionHandler.
         */
        public int mSectionType = 1;

        public String mSearchTerm = null;

        /**
         * initSections assigns a list only to main sections; sub-sections built by createSection
         * keep null here.
         */
        public List<NewsSection> mSubSectionList = null;

        public String mParentLabel;
        public String mDfpBannerAd;
        public String mDfpFullPageAdPortrait;
        public String mDfpFullPageAdLandscape;
        public String mPrerollAdUrl;

        public String mBannerAdJson;
        public String mNativeAdJson;
        public String mInterstitialAdJson;

        /**
         * JSON text read by checkForLiveTVSection; it may also be the literal text null.
         */
        public String mInfo = null;
        /**
         * createSection sets this only for applink sections.
         */
        public Object mExtraInfo = null;

        public int mUiFlags = 0;

        public NewsSection() {
        }

        /**
         * Copies every field. mSubSectionList and mExtraInfo are assigned by reference, so the
         * copy shares the same list and object with the source.
         */
        public NewsSection(NewsSection newsSection) {
            mSectionId = newsSection.mSectionId;
            mParentId = newsSection.mParentId;
            mLabel = newsSection.mLabel;
            mUrl = newsSection.mUrl;
            mIconUrl = newsSection.mIconUrl;

            mProductCode = newsSection.mProductCode;
            mParserType = newsSection.mParserType;
            mUseFeatureStory = newsSection.mUseFeatureStory;

            mSectionType = newsSection.mSectionType;
            mInlineAdFrequency = newsSection.mInlineAdFrequency;

            mParentLabel = newsSection.mParentLabel;
            mDfpBannerAd = newsSection.mDfpBannerAd;
            mDfpFullPageAdPortrait = newsSection.mDfpFullPageAdPortrait;
            mDfpFullPageAdLandscape = newsSection.mDfpFullPageAdLandscape;
            mPrerollAdUrl = newsSection.mPrerollAdUrl;

            mBannerAdJson = newsSection.mBannerAdJson;
            mNativeAdJson = newsSection.mNativeAdJson;
            mInterstitialAdJson = newsSection.mInterstitialAdJson;

            mSearchTerm = newsSection.mSearchTerm;

            mSubSectionList = newsSection.mSubSectionList;

            mInfo = newsSection.mInfo;
            mExtraInfo = newsSection.mExtraInfo;

            mUiFlags = newsSection.mUiFlags;
        }

        /**
         * Post-decrement: the first call returns -88 and leaves -89 for the next call.
         */
        private static long getNextSectionId() {
            return lastAllocatedSectionId--;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (obj instanceof NewsSection) {
                NewsSection section = (NewsSection) obj;
                return mSectionId == section.mSectionId;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mSectionId);
        }

        /**
         * A child section shows its parent, as in [News] Local; a top-level section shows only its
         * label.
         */
        @Override
        public String toString() {
            if (mParentLabel == null) {
                return mLabel;
            }

            return "[" + mParentLabel + "] " + mLabel;
        }

        /**
         * Null-safe overload that compares ids like equals(Object); a call whose argument has the
         * static type NewsSection picks this one.
         */
        public boolean equals(NewsSection section) {
            return section != null && mSectionId == section.mSectionId;
        }
    }
}
