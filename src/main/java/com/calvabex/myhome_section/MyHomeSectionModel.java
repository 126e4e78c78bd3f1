/*
 * Builds and caches the mixed list of cells behind a home screen made of news sections. A lazily
 * created singleton reads its layout settings and the user's chosen sections once, from app config
 * and saved preferences. getContentListAsync either reuses a list built within the last two
 * minutes or starts a background pass. That pass downloads stale section contents on a thread
 * pool, waits for the pending-task counter to reach zero, and then has prepareContentList assemble
 * alerts, banner slots, section headers, padded stories, a "more sections" block and trailing
 * markers. Observers are notified after each build and whenever weather data inside a weather
 * section is replaced.
 */
package com.calvabex.myhome_section;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calvabex.ads.NativeAdCellInfo;
import com.calvabex.ads.NativeAdProperties;
import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.debugutils.WhizDebugAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.model.AdProperties;
import com.calvabex.model.AlertTableModel;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.WeatherModelUpdateListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.UserPrefs;
import com.calvabex.weather.Weather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so screens can watch for rebuilt lists and weather updates. Implements the
 * weather listener so the weather cells already in the list can be refreshed in place.
 */
public class MyHomeSectionModel extends Observable implements WeatherModelUpdateListener {

    /**
     * Values written to NewsSection.mUiFlags on copies of sections, so the layout can tell a child
     * section apart from a parent or child in the "more sections" block.
     */
    public static final int FLAG_CHILD_SECTION = 1;
    public static final int FLAG_MORE_SECTION_PARENT = 2;
    public static final int FLAG_MORE_SECTION_CHILD = 3;

    /**
     * The single shared instance. getInstance creates it on first use and never replaces it
     * afterwards.
     */
    private static MyHomeSectionModel myHomeSectionHelper;
    /**
     * Cache window in milliseconds: 2 × 60 × 1000 = 120,000. A list whose lastUpdated lies within
     * this window is reused instead of rebuilt.
     */
    private final int UPDATE_INTERVAL = 2 * 60 * 1000; /* 2 MINUTES */
    /**
     * All four flags are fixed at construction from the config JSON and keep their local defaults
     * if parsing fails.
     */
    private final boolean isCustomizable, showAlerts, isShowMoreImages, isShowMore;
    /**
     * Upper bound on story cells per content section before padding. The constructor sets it to 3
     * on phones and 6 on tablets when the config value is missing or not positive, and leaves it
     * at 0 when the config is empty.
     */
    private final int minItems;

    /**
     * Maps adapter position to native ad cell info. A TreeMap keeps the keys in ascending order,
     * which the lookups of the first and next ad depend on.
     */
    private SortedMap<Integer, NativeAdCellInfo> nativeAdIndicesMap;
    private NativeAdProperties nativeAdProperties;

    /**
     * True while a download pass or a list build is in progress. getContentListAsync uses it to
     * avoid starting a second pass.
     */
    private boolean isDownloading = false;
    /**
     * Time of the last build that actually changed the list, or 0 when there is no valid cache.
     * Setting it to 0 forces the next request to rebuild.
     */
    private long lastUpdated;
    /**
     * The assembled cells. Entries are Integer markers, Strings, AlertTableItems, NewsSections or
     * ContentItems.
     */
    private ArrayList<Object> myHomeSectionContentList;

    /**
     * Runs per-section download tasks and recreateContentList rebuilds.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Guarded by this object's monitor. It is incremented before each download task is queued and
     * decremented when that task ends.
     */
    private int runningDownloads = 0;
    private long downloadStartTime = 0;
    /**
     * The user's chosen sections in display order, or null when nothing could be resolved.
     */
    private ArrayList<SectionHandler.NewsSection> sectionList;

    /**
     * Any exception inside the try, such as a non-numeric "min_items" or a missing "section_ids"
     * array, stops the rest of the parsing. The fields then get whatever the locals held at that
     * point.
     */
    private MyHomeSectionModel() {
        int minItems = 0, showAlerts = 0;
        boolean isCustomizable = true, isShowMore = false, isShowMoreImages = false;
        // An empty config skips all parsing, so every setting keeps its default and no section
        // list or native ad properties are set.
        String json = AppConfig.getMyHomeConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                if (MFApp.isPhone()) {
                    String minItemVal = root.optString("min_items");
                    // A value that is not a number throws here, and the outer catch absorbs it.
                    // Example: "4" gives 4, while "" or "0" gives the phone default of 3.
                    minItems = (TextUtils.isEmpty(minItemVal) || (Integer.parseInt(minItemVal) <= 0)) ? 3 : Integer.parseInt(minItemVal);
                } else {
                    String minItemVal;

                    try {
                        // getString throws when the tablet key is absent, and the catch then falls
                        // back to the shared "min_items" value.
                        minItemVal = root.getString("min_items_tablet");
                    } catch (Exception ignored) {
                        minItemVal = root.optString("min_items");
                    }

                    minItems = (TextUtils.isEmpty(minItemVal) || (Integer.parseInt(minItemVal) <= 0)) ? 6 : Integer.parseInt(minItemVal);
                }

                // A stored value of "1" turns the flag on. So "hide_alerts":"1" makes showAlerts
                // 0, and the field ends up false.
                showAlerts = readJsonValue(root, "hide_alerts", false) ? 0 : 1;
                isCustomizable = !readJsonValue(root, "no_customize", false);
                isShowMore = !readJsonValue(root, "no_more_section", false);
                isShowMoreImages = readJsonValue(root, "more_section_images", false);
                String myHomeUserSectionIds;
                // A positive GroupId means the saved section IDs are read from per-publisher
                // storage, keyed by the current publication ID.
                if(RemoteConfig.getLong("GroupId") > 0) {
                    myHomeUserSectionIds = UserPrefs.getMyHomeUserSectionIdsPub(""+ UserPrefs.getCurrentPubId());
                } else {
                    myHomeUserSectionIds = UserPrefs.getMyHomeUserSectionIds();
                }

                if (!TextUtils.isEmpty(myHomeUserSectionIds)) {
                    // The saved IDs are kept only if they also appear in the master list of all
                    // section IDs. Both lists first pass through convertJsonArrayToList, which
                    // drops IDs that do not resolve to a section. Example: saved [5, 9, 12] and
                    // master [5, 12, 30] give [5, 12], in the saved order.
                    JSONArray jsonArrayFinalized = new JSONArray(myHomeUserSectionIds);
                    JSONArray jsonArrayMaster = new JSONArray(UserPrefs.getAllSectionIds());
                    List<String> commonValuesFinalized = new ArrayList<>();
                    if(jsonArrayFinalized.length() >0) {
                        List<String> finalListToBeUsed = convertJsonArrayToList(jsonArrayFinalized);
                        List<String> master = convertJsonArrayToList(jsonArrayMaster);
                       for (String itemFinal : finalListToBeUsed) {
                            if(master.contains(itemFinal)) {
                                commonValuesFinalized.add(itemFinal);
                            }
                        }
                        JSONArray finalList = new JSONArray(commonValuesFinalized);
                        if(finalList.length() > 0) {
                            sectionList = new ArrayList<>();
                            for (int i = 0; i < finalList.length(); i++) {
                                int sectionId = finalList.getInt(i);
                                sectionList.add(SectionHandler.getSection(sectionId));
                            }
                        }
                    }
                }
                // getJSONArray throws if "section_ids" is absent. That aborts the rest of the
                // parse, including the native ad setup below.
                JSONArray jsonArray = root.getJSONArray("section_ids");
                if (jsonArray.length() > 0) {
                    if (UserPrefs.getDefaultSectionIds() != null && !UserPrefs.getDefaultSectionIds().isEmpty()) {
                        UserPrefs.clearDefaultSectionIds();
                    }
                    List<String> defaultSection = convertJsonArrayToList(jsonArray);
                    // The config defaults are stored as the List's string form, for example "[5,
                    // 12]", after any earlier value is cleared.
                    UserPrefs.setDefaultSectionIds(String.valueOf(defaultSection));
                }
                // The config's default sections are used only when the saved selection yielded
                // nothing. IDs that are empty, not positive or without a matching section are
                // skipped.
                if(sectionList == null || sectionList.isEmpty()){
                if (jsonArray.length() > 0) {
                    sectionList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String sectionId = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(sectionId) && Integer.parseInt(sectionId) > 0) {
                            SectionHandler.NewsSection section = SectionHandler.getSection(Integer.parseInt(sectionId));
                            if (section != null) {
                                sectionList.add(section);
                            }
                        }
                    }
                }
                }

                // Starts from the global native ad properties and applies the type 17 section's
                // own native ad JSON on top of them, when that section exists.
                NewsSection nativeAdSection = SectionHandler.findSectionByType(17);
                nativeAdProperties = NativeAdProperties.getInstance();
                if (nativeAdSection != null) {
                    nativeAdProperties = nativeAdProperties.sectionOverride(nativeAdSection.mNativeAdJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.showAlerts = showAlerts != 0;
        this.minItems = minItems;
        this.isCustomizable = isCustomizable;
        this.isShowMore = isShowMore;
        this.isShowMoreImages = isShowMoreImages;
        // The column helper is told whether images should show in the "more sections" block.
        MyHomeColumnsHelper.getInstance().setShowMoreSectionImages(isShowMoreImages);
    }
    /**
     * Turns a JSON array of section IDs into strings, keeping only positive IDs that resolve to a
     * known section. Example: ["5", "-2", "40"], where 40 has no section, gives ["5"]. A
     * JSONException on one element is logged, and the loop goes on with the next one.
     */
    public static List<String> convertJsonArrayToList(JSONArray jsonArray) {
        List<String> stringList = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String sectionId = jsonArray.getString(i);
                if (!TextUtils.isEmpty(sectionId) && Integer.parseInt(sectionId) > 0) {
                    SectionHandler.NewsSection section = SectionHandler.getSection(Integer.parseInt(sectionId));
                    if (section != null) {
                        stringList.add(String.valueOf(section.mSectionId));
                    }
                }
            } catch (JSONException e) {
                Log.e("MyHomeSectionModel", "Error parsing JSONArray at index " + i, e);
            }
        }
        return stringList;
    }

    /**
     * Reads a 0/1 flag stored as a string. A missing key takes the default's string form. A
     * non-numeric value returns the default, and an empty string returns false.
     */
    private boolean readJsonValue(final JSONObject root, final String key, final boolean defaultValue) {
        try {
            String defaultValueStr = defaultValue ? "1" : "0";
            String strVal = root.optString(key, defaultValueStr);
            if (!TextUtils.isEmpty(strVal)) {
                return Integer.parseInt(strVal) == 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }

        return false;
    }

    /**
     * Returns null when no type 17 section exists, after first loading the section list if it has
     * not been loaded yet. Callers must therefore handle a null model.
     */
    public static MyHomeSectionModel getInstance() {
        // MAKE SURE SECTION IS THERE IN REMOTECONFIG
        if (SectionHandler.getSectionList() == null) {
            SectionHandler.initSections(MFApp.getContext(),null);
        }
        NewsSection section = SectionHandler.findSectionByType(17);
        if (section == null) {
            return null;
        }
        if (myHomeSectionHelper == null) {
            myHomeSectionHelper = new MyHomeSectionModel();
        }
        return myHomeSectionHelper;
    }

    /**
     * Zeroing lastUpdated makes the next getContentListAsync rebuild. Returning this allows
     * chaining, as in getInstance().forceRefresh().getContentListAsync(context, false).
     */
    public MyHomeSectionModel forceRefresh() {
        lastUpdated = 0;
        return this;
    }

    public ArrayList<SectionHandler.NewsSection> getSectionList() {
        return sectionList;
    }

    /**
     * Replaces the in-memory selection and starts a rebuild before logging analytics. The
     * selection is saved to preferences only when addToDb is true; otherwise it lasts only for
     * this process.
     */
    public void saveUserHomeSections(Context context, ArrayList<SectionHandler.NewsSection> newList, boolean addToDb) {
        sectionList = newList;
        lastUpdated = 0;
        getContentListAsync(context, false);

        StringBuilder sectionInfo = new StringBuilder();
        JSONArray listOfIds = new JSONArray();
        // Null entries are skipped, both for the saved ID array and for the analytics labels. The
        // labels are joined with commas by checking the index against the last one.
        for (int z = 0, size = newList.size(), lastItem = size -1; z < size; z++) {
            SectionHandler.NewsSection section = newList.get(z);
            if (section == null) {
                continue;
            }

            listOfIds.put(section.mSectionId);

            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("MyHomeSectionAdded")
                    .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                    .add("item_id", String.valueOf(z))
                    .build());
            WhizGoogleAnalytics.logEvent("MyHome", "Section", section.mLabel);
            sectionInfo.append(section.mLabel);
            if (z < lastItem) {
                sectionInfo.append(",");
            }
        }

        if (addToDb) {
            UserPrefs.setMyHomeUserSectionIds(listOfIds.toString());
        }

        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("MyHome")
                .add("item_name", "Save")
                .build());
        WhizGoogleAnalytics.logEvent("MyHome", "SectionList", sectionInfo.toString());
        WhizGoogleAnalytics.logEvent("MyHome", "Save", null);
    }

    /**
     * Returns at once; the result arrives through the observers. Within the cache window,
     * observers are notified on a Handler for the current thread, so this must be called from a
     * thread with a Looper. Otherwise a download thread starts, unless one is already running, in
     * which case the request is dropped and the running pass will notify. Example: lastUpdated T,
     * call at T+90,000 ms → cached; at T+150,000 ms → rebuild.
     */
    public MyHomeSectionModel getContentListAsync(Context context, boolean forceRequestTop) {
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::getContentListAsync() START");

        if (lastUpdated != 0 && (System.currentTimeMillis() - lastUpdated) <= UPDATE_INTERVAL) {
            new Handler().post(() -> {
                setChanged();
                notifyObservers();
            });
        } else {
            Log.d("MFDEBUG", this.getClass().getSimpleName() + "::getContentListAsync() isDownloading check OK");
            if (!isDownloading) {
                isDownloading = true;
                new Thread(this.getClass().getName()) {
                    public void run() {
                        Log.d(getClass().getSimpleName(), "getContentListAsync() STARTING DOWNLOADS");
                        // FORCE ALERT TABLE REFRESH BEFORE CONSTRUCTING LIST
                        if (AlertTableModel.getInstance() != null) {
                            // The alert table is refreshed first, so the list built afterwards
                            // includes current alerts.
                            AlertTableModel.getInstance().forceRefresh();
                        }

                        downloadAllSectionsData(context, forceRequestTop);
                    }
                }.start();
            }
        }

        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::getContentListAsync() RETURN");
        return this;
    }

    /**
     * Queues a download for each type 2 section that has no sub-sections. Parents, null entries
     * and other types need no download. With an empty selection it clears isDownloading and
     * returns without notifying observers.
     */
    private void downloadAllSectionsData(Context context, boolean forceRefresh) {
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::downloadAllSectionsData() START");
        boolean hasSectionsToDownload = false;

        if (SectionHandler.getSectionList() == null) {
            SectionHandler.initSections(context,null);
        }

        if (sectionList == null || sectionList.isEmpty()) { // Safety Check.
            isDownloading = false;
            return; // NOTHING TO LOAD
        } else {
            downloadStartTime = System.currentTimeMillis();
            for (SectionHandler.NewsSection section : sectionList) {
                if (section == null) {
                    continue;
                } else if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    continue;
                } else if (section.mSectionType != 2) {
                    continue;
                }
                hasSectionsToDownload = true;
                // The counter is raised before execute, so a task that finishes quickly cannot
                // bring it to zero while more tasks are still being queued.
                synchronized (MyHomeSectionModel.this) {
                    // The counter counts tasks that have been queued and not yet finished. The
                    // watcher thread treats 0 as all done.
                    runningDownloads++;
                }
                // The decrement runs after downloadSectionContent returns, so a section counts as
                // finished only once its fetch call is complete.
                executorService.execute(() -> {
                    downloadSectionContent(context, section, forceRefresh);

                    synchronized (MyHomeSectionModel.this) {
                        runningDownloads--;
                    }
                });
            }

            // When tasks were queued, a watcher thread does the build. When none were, the build
            // runs at once on this thread, because the counter is already zero.
            if (hasSectionsToDownload) {
                startWatchingDownloads(context);
            } else {
                Log.d(getClass().getSimpleName(), "downloadAllSectionsData: NOTHING TO DOWNLOAD");
                Log.d(getClass().getSimpleName(), "downloadAllSectionsData(): " + (System.currentTimeMillis() - downloadStartTime) + " Ms");
                synchronized (MyHomeSectionModel.this) {
                    if (runningDownloads == 0) {
                        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::downloadAllSectionsData() DOWNLOADED ALL SECTIONS");
                        Log.d(getClass().getSimpleName(), "downloadAllSectionsData(): " + (System.currentTimeMillis() - downloadStartTime) + " Ms");
                        prepareContentList(context);
                    }
                }
            }
        }
    }

    /**
     * Polls every 100 ms under the model's monitor. The first time it sees the counter at zero, it
     * builds the list, and the loop condition then ends the thread.
     */
    private void startWatchingDownloads(final Context context) {
        new Thread("") {
            public void run() {
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("MFDEBUG", "run() ", e);
                    }

                    synchronized (MyHomeSectionModel.this) {
                        if (runningDownloads == 0) {
                            Log.d("MFDEBUG", this.getClass().getSimpleName() + "::downloadAllSectionsData() DOWNLOADED ALL SECTIONS");
                            Log.d(getClass().getSimpleName(), "downloadAllSectionsData(): " + (System.currentTimeMillis() - downloadStartTime) + " Ms");
                            prepareContentList(context);
                        }
                    }
                } while (runningDownloads > 0);
            }
        }.start();
    }

    /**
     * Rebuilds the whole cell list from the current selection and the locally stored content. It
     * swaps in the new list only if it differs from the cached one, and always notifies observers
     * with lastUpdated at the end.
     */
    private void prepareContentList(Context context) {
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::prepareContentList() START");
        // PADDING SECTIONS AND STORIES TO KEEP THE GRID RECTANGULAR.
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::prepareContentList: ");

        // Both stay at -1 if reading the ad settings throws, and a frequency of -1 disables banner
        // cells.
        int adFreq = -1, firstAdPos = -1;

        try {
            // FREQUENCY PRIORITY OF AD
            // 1) SECTION
            // 2) GLOBAL
            // 3) FALLBACK.
            SectionHandler.NewsSection section = SectionHandler.findSectionByType(17);
            AdProperties sectionProps;
            if (section != null && !TextUtils.isEmpty(section.mBannerAdJson)) {
                sectionProps = new AdProperties(section.mBannerAdJson);
            } else {
                sectionProps = new AdProperties("");
            }

            AdProperties configProps;
            if (TextUtils.isEmpty(AppConfig.getBannerAds())) {
                configProps = new AdProperties("");
            } else {
                configProps = new AdProperties(AppConfig.getBannerAds());
            }

            String finalFreqValue;
            // FREQUENCY OF AD
            if (!TextUtils.isEmpty(sectionProps.getSectionInlineFreq())) {
                finalFreqValue = sectionProps.getSectionInlineFreq();
            } else {
                finalFreqValue = configProps.getSectionInlineFreq();
            }

            // The section's inline frequency overrides the global banner config, and a resource
            // integer is used when neither is set.
            adFreq = !TextUtils.isEmpty(finalFreqValue) ? Integer.parseInt(finalFreqValue) : MFApp.getContext().getResources().getInteger(R.integer.adFrequency);

            if (adFreq > 0) { // ANYTHING THAT IS <= 0 IS ASSUMED AS NO AD.
                // RELATIVE POSITION OF THE FIRST AD.
                String finalFirstAdPosValue;
                if (TextUtils.isEmpty(sectionProps.getSectionInlineStartRow())) {
                    finalFirstAdPosValue = configProps.getSectionInlineStartRow();
                } else {
                    finalFirstAdPosValue = sectionProps.getSectionInlineStartRow();
                }

                // The start row follows the same order: section value, then global value, then
                // resource integer.
                firstAdPos = TextUtils.isEmpty(finalFirstAdPosValue) ? MFApp.getContext().getResources().getInteger(R.integer.firstAdRowNumber) : Integer.parseInt(finalFirstAdPosValue);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            if (SectionHandler.getSectionList() == null) {
                SectionHandler.initSections(context, null);
            }

            // Marks the build as in progress so getContentListAsync does not start another pass.
            // The finally block clears it again.
            isDownloading = true;
            ArrayList<Object> finalContentList = new ArrayList<>();

            if (isShowAlerts() && AlertTableModel.getInstance() != null) {
                ArrayList<AlertTableItem> alerts = AlertTableModel.getInstance().getAlerts(false);
                if (alerts != null) {
                    finalContentList.addAll(alerts);
                }
            }
            if (sectionList != null && !sectionList.isEmpty()) {
                // The native ad map is rebuilt only when there are sections. Otherwise the map
                // from the previous build stays.
                nativeAdIndicesMap = new TreeMap<>();
                int lastAdPos = 0, counter = 0;
                for (NewsSection section : sectionList) {
                    // counter counts sections, not rows, and a banner cell goes before the section
                    // it falls on. Example: firstAdPos 1 and adFreq 3 put banners before sections
                    // 1 and 4. At counter 4, lastAdPos has climbed back to 3.
                    if (adFreq > 0) {
                        if (counter == firstAdPos) {
                            Log.d("MFDEBUG", this.getClass().getSimpleName() + "::prepareContentList: BANNER AD @ " + finalContentList.size());
                            finalContentList.add(10); // BANNER AD CELL
                            lastAdPos = 0;
                        } else if (counter > firstAdPos && lastAdPos == adFreq) {
                            Log.d("MFDEBUG", this.getClass().getSimpleName() + "::prepareContentList: BANNER AD @ " + finalContentList.size());
                            finalContentList.add(10); // BANNER AD CELL
                            lastAdPos = 0;
                        }
                        lastAdPos++;
                        counter++;
                    }

                    if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                        // ADD A FLAG TO EACH SECTION ENTRY IDENTIFYING WHICH ARE SUPPOSED TO BE CHILD SECTIONS
                        finalContentList.add(section); // ADD PARENT SECTION
                        // Child sections are padded with empty sections to complete rows. See
                        // getMinSectionItems.
                        int minSectionItems = getMinSectionItems(section.mSubSectionList.size());
                        for (NewsSection subSection : section.mSubSectionList) {
                            // The child is copied before being flagged, so the shared section
                            // object keeps its own mUiFlags.
                            NewsSection localSection = new NewsSection(subSection);
                            localSection.mUiFlags = FLAG_CHILD_SECTION;
                            finalContentList.add(localSection); // CHILDREN OF PARENT
                        }

                        for (int i = section.mSubSectionList.size(); i < minSectionItems; i++) {
                            finalContentList.add(new NewsSection()); // PAD EMPTY SECTION FOR SECTION CELLS.
                        }
                    } else if (section.mSectionType == 2) {
                        ArrayList<Object> tmpList = getLocalContent(section);
                        if (tmpList != null && !tmpList.isEmpty()) {
                            WhizDebugAnalytics.logEvent("PrepareContentList", "Section", section.mLabel, "Story Count", String.valueOf(tmpList.size()));
                            finalContentList.add(section);
                            // The first stored item's type decides the layout and column count for
                            // the whole section.
                            int type = ((ContentTable.ContentItem) tmpList.get(0)).getType();
                            // CONTENT TYPES 1, 2, 3 AND 5 ARE LAID OUT AS MEDIA ITEMS
                            boolean isMediaType = type == 1 ||
                                    type == 2 ||
                                    type == 3 ||
                                    type == 5;
                            int maxItemsPerSection = getMaxItemsPerSection(isMediaType, tmpList.size());
                            // A feature story is only considered for content of type 0 in sections
                            // that enable it.
                            int minItems = getMinItems(
                                    context,
                                    section.mUseFeatureStory && type == 0,
                                    isMediaType,
                                    tmpList.size()
                            );

                            // PAD STORIES WITH EMPTY OBJECT.
                            for (int i = tmpList.size(); i < minItems; i++) {
                                tmpList.add(new ContentTable.ContentItem());
                            }

                            // PUT NATIVE ADS AT APPROPRIATE POSITIONS
                            if (MFApp.isOnline() && nativeAdProperties != null && nativeAdProperties.canShowAds()) {
                                for (int position : nativeAdProperties.getSectionContentIndexes()) {
                                    if (position <= (minItems - 1)) {
                                        int adType = isMediaType ? 12 : 11;
                                        int adapterAdIndex = finalContentList.size() + position;
                                        NativeAdCellInfo nativeAdCellInfo = new NativeAdCellInfo(adapterAdIndex, adType, section.mLabel);
                                        // On tablets getMaxItemsPerSection returns -1, so any
                                        // non-negative minItems sets this flag there.
                                        nativeAdCellInfo.setRemoveLastItem(minItems >= maxItemsPerSection);
                                        nativeAdIndicesMap.put(adapterAdIndex, nativeAdCellInfo);
                                    }
                                }
                            }
                            WhizDebugAnalytics.logEvent("AddStories", "Section", section.mLabel, "Story Count", String.valueOf(minItems));
                            // Only the first minItems entries are added, whether they are real
                            // stories or padding.
                            finalContentList.addAll(tmpList.subList(0, minItems));
                        } else {
                            // A content section with no stored stories still shows its header.
                            finalContentList.add(section);
                        }
                    } else if (section.mSectionType == 13 ||
                            section.mSectionType == 10 && !TextUtils.isEmpty(section.mUrl) && section.mUrl.equals("forecast")
                    ) {
                        // The weather listener is registered each time a weather section is built.
                        // Until weather data exists, the "WEATHER" string stands in the cell, and
                        // onWeatherDataReceived later replaces it.
                        Weather.INSTANCE.addWeatherModelUpdateListener(this);
                        if (Weather.INSTANCE.getWeather() == null) {
                            section.mExtraInfo = "WEATHER";
                        } else {
                            section.mExtraInfo = Weather.INSTANCE.getWeather();
                        }
                        finalContentList.add(section);
                    } else {
                        finalContentList.add(section);
                    }
                }
            }
            // Collects the sections that are neither chosen nor of type 17 into a "more sections"
            // block. Leaf sections go into one list. Parents whose remaining sub-sections are not
            // all chosen go into another, as a flagged copy followed by their flagged children.
            // Each group is padded to a multiple of the child column count. Example: five children
            // with three columns → one empty pad → six.
            if (isShowMore) {
                int childColumns = MyHomeColumnsHelper.getInstance().getMoreSectionChildColumnCount();
                List<NewsSection> tempParentSectionList = new ArrayList<>();
                List<NewsSection> tempChildSectionsList = new ArrayList<>();
                for (NewsSection section: SectionHandler.getSectionList()) {
                    // SKIP TYPE 17 SECTIONS AND SECTIONS ALREADY IN THE LIST
                    if (section.mSectionType == 17 || sectionList.contains(section)) {
                        continue;
                    } else if (section.mSubSectionList == null || section.mSubSectionList.isEmpty()) {
                        NewsSection updatedSection = new NewsSection(section);
                        updatedSection.mUiFlags = FLAG_MORE_SECTION_CHILD;
                        tempChildSectionsList.add(updatedSection);
                    } else {
                        List<NewsSection> tempList = new ArrayList<>();
                        for (NewsSection subSection : section.mSubSectionList) {
                            // Whether a section is already chosen is decided by List.contains, so
                            // it rests on NewsSection equality.
                            if (subSection.mSectionType == 17 || sectionList.contains(subSection)) {
                                continue;
                            } else {
                                NewsSection updatedSection = new NewsSection(subSection);
                                updatedSection.mUiFlags = FLAG_MORE_SECTION_CHILD;
                                tempList.add(updatedSection);
                            }
                        }
                        if (!tempList.isEmpty()) {
                            NewsSection parentSection = new NewsSection(section);
                            parentSection.mUiFlags = FLAG_MORE_SECTION_PARENT;
                            tempParentSectionList.add(parentSection);
                            while (tempList.size() % childColumns != 0) {
                                NewsSection padSection = new NewsSection();
                                padSection.mUiFlags = FLAG_MORE_SECTION_CHILD;
                                tempList.add(padSection);
                            }
                            tempParentSectionList.addAll(tempList);
                        }
                    }
                }

                if (!tempParentSectionList.isEmpty() || !tempChildSectionsList.isEmpty()) {
                    finalContentList.add(20); // MORE SECTION TITLE
                    if (!tempParentSectionList.isEmpty()) {
                        finalContentList.addAll(tempParentSectionList);
                    }
                    if (!tempChildSectionsList.isEmpty()) {
                        finalContentList.add(21); // MORE SECTION TITLE FOR CHILD-ONLY SECTIONS
                        while (tempChildSectionsList.size() % childColumns != 0) {
                            NewsSection padSection = new NewsSection();
                            padSection.mUiFlags = FLAG_MORE_SECTION_CHILD;
                            tempChildSectionsList.add(padSection);
                        }
                        finalContentList.addAll(tempChildSectionsList);
                    }
                }
            }

            // An empty result changes nothing, so the old list and its lastUpdated are kept.
            // Otherwise the "ADD_SECTION" cell, when the screen is customizable, and the 999
            // marker are appended last.
            if (!finalContentList.isEmpty()) {
                if (isCustomizable) {
                    finalContentList.add(finalContentList.size(), "ADD_SECTION");
                }
                finalContentList.add(999); // BOTTOM CELL
                // lastUpdated is refreshed only when the content differs. An unchanged rebuild
                // leaves the cache time where it was.
                if (isContentChanged(finalContentList)) {
                    myHomeSectionContentList = finalContentList;
                    lastUpdated = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isDownloading = false;
            setChanged();
            notifyObservers(lastUpdated);
        }
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::prepareContentList() RETURN");
    }

    /**
     * Always reports a change on the first build or when the sizes differ. Otherwise it compares
     * entries in order and stops at the first mismatch.
     */
    private boolean isContentChanged(ArrayList<Object> list) {
        boolean isChanged = true;
        if (lastUpdated != 0 && myHomeSectionContentList != null && myHomeSectionContentList.size() == list.size()) {
            isChanged = false;
            for (int i = 0, size = list.size(); i < size; i++) {
                Object newObj = list.get(i);
                Object oldObj = myHomeSectionContentList.get(i);
                if (newObj instanceof Integer) {
                    // Values that differ in type count as a change at once. Each Integer marker is
                    // matched by value, String and AlertTableItem by equals, NewsSection by
                    // mSectionId only, and ContentItem by asset id. Objects of any other type are
                    // not compared.
                    if (!(oldObj instanceof Integer) || !newObj.equals(oldObj)) {
                        isChanged = true;
                        break;
                    }
                } else if (newObj instanceof String) {
                    if (!(oldObj instanceof String) || !newObj.equals(oldObj)) {
                        isChanged = true;
                        break;
                    }
                } else if (newObj instanceof AlertTableItem) {
                    if (!(oldObj instanceof AlertTableItem) || !newObj.equals(oldObj)) {
                        isChanged = true;
                        break;
                    }
                } else if (newObj instanceof SectionHandler.NewsSection) {
                    if (!(oldObj instanceof SectionHandler.NewsSection) || (((SectionHandler.NewsSection) newObj).mSectionId != ((SectionHandler.NewsSection) oldObj).mSectionId)) {
                        isChanged = true;
                        break;
                    }
                } else if(newObj instanceof ContentTable.ContentItem){
                    if (!(oldObj instanceof ContentTable.ContentItem) || !(((ContentTable.ContentItem) newObj).getAssetId().equals((((ContentTable.ContentItem) oldObj).getAssetId())))) {
                        isChanged = true;
                        break;
                    }
                }
            }
        }
        return isChanged;
    }

    public boolean isShowAlerts() {
        return showAlerts;
    }

    /**
     * Fetches a section's contents over the network only when forced or when the section table
     * reports that the stored copy needs an update.
     */
    private void downloadSectionContent(Context context, SectionHandler.NewsSection section, boolean forceRefresh) {
        Log.d(this.getClass().getSimpleName(), "START downloadSectionContent(): section = [" + section + "]");
        if (forceRefresh || SectionTable.getInstance().isUpdateNeeded(section)) {
            Log.d(this.getClass().getSimpleName(), "DONE downloadSectionContent(): section = [" + section + "]");
            NetworkHelper.getSectionContents(context, section, false);
        }
    }

    /**
     * Returns null when the table has nothing for the section. Otherwise it copies the items into
     * a new Object list, so padding can be appended without altering the list the table returned.
     */
    private ArrayList<Object> getLocalContent(SectionHandler.NewsSection section) {
        ArrayList<Object> finalList = null;
        ArrayList<ContentTable.ContentItem> tmpList = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
        if (tmpList != null) {
            finalList = new ArrayList<>(tmpList.size());
            finalList.addAll(tmpList);
        }
        return finalList;
    }

    // ONLY APPLIED TO PHONES.
    private int getMaxItemsPerSection(boolean isVideo, int noOfItems) {
        int itemMaxCount = -1;
        if (MFApp.isPhone()) {
            int columns = isVideo ? MyHomeColumnsHelper.getInstance().getMediaItemColumnCount() : MyHomeColumnsHelper.getInstance().getOtherItemColumnCount();

            if (columns == 1) {
                itemMaxCount = minItems;
            } else {
                int maxItems = noOfItems > minItems ? minItems : noOfItems;
                int reminder = maxItems % columns;
                itemMaxCount = reminder != 0 ? maxItems + reminder : maxItems;
            }
        }
        return itemMaxCount;
    }

    // NUMBER OF STORY CELLS TO SHOW, PADDED TO FILL COMPLETE ROWS
    private int getMinItems(Context c, boolean useFeatureStory, boolean isVideo, int noOfItems) {
        int defaultMinItemCount;
        boolean isTablet = !MFApp.isPhone();
        boolean isLandscape = false;

        if (isTablet) {
            // Orientation is read only on tablets, because the feature story adjustment applies
            // only there.
            isLandscape = c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        defaultMinItemCount = minItems;
        int columns = isVideo ? MyHomeColumnsHelper.getInstance().getMediaItemColumnCount() : MyHomeColumnsHelper.getInstance().getOtherItemColumnCount();

        // NO COLUMNS SO ANY NUMBER OF STORIES WORKS
        if (columns == 1 && noOfItems < defaultMinItemCount) {
            return noOfItems;
        }
        int minItems = noOfItems < defaultMinItemCount ? noOfItems : defaultMinItemCount;
        // When the stories fit in one row, the result is a full row, or a single cell for the
        // portrait tablet feature story case.
        if (noOfItems <= columns) {
            // IF THE DEVICE IS A TABLET & IN PORTRAIT ORIENTATION ONLY.
            if (isTablet && !isLandscape && useFeatureStory) {
                return 1;
            } else {
                return columns;
            }
        } else {
            if (minItems % columns != 0) {
                while (minItems % columns != 0) {
                    minItems++;
                }
            }
            if (isTablet && !isLandscape && useFeatureStory) { // IF THE DEVICE IS A TABLET & IN PORTRAIT ORIENTATION ONLY.
                minItems -= 1;
            }
            return minItems;
        }
    }

    /**
     * Rounds a child section count up to complete rows and returns at least one full row. Example:
     * 4 children with 3 columns → 6, and 2 children → 3.
     */
    private int getMinSectionItems(int listSize) {
        int columns = MyHomeColumnsHelper.getInstance().getChildSectionColumnCount();
        if (listSize <= columns) {
            return columns;
        } else {
            if (listSize % columns != 0) {
                while (listSize % columns != 0) {
                    listSize++;
                }
            }
            return listSize;
        }
    }

    /**
     * Rebuilds from stored content on the executor without downloading. It does nothing while
     * downloads are pending, because the watcher will build once they finish. The build holds the
     * model's monitor, so getContentList waits until it ends.
     */
    public void recreateContentList(Context context) {
        executorService.execute(() -> {
            synchronized (MyHomeSectionModel.this) {
                if (runningDownloads == 0) {
                    Log.d("MFDEBUG", this.getClass().getSimpleName() + "::recreateContentList()");
                    Log.d(getClass().getSimpleName(), "recreateContentList(): " + (System.currentTimeMillis() - downloadStartTime) + " Ms");
                    prepareContentList(context);
                }
            }
        });
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isCustomizable() {
        return isCustomizable;
    }

    public boolean isShowMoreImages() {
        return isShowMoreImages;
    }

    /**
     * Returns the live list, not a copy. Weather updates later change its entries in place.
     */
    public synchronized ArrayList<Object> getContentList() {
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::getContentList()");
        return myHomeSectionContentList;
    }

    /**
     * Returns the ad with the smallest adapter index, since the TreeMap keeps its keys sorted.
     */
    public NativeAdCellInfo getFirstNativeAdCellInfo() {
        if (nativeAdIndicesMap != null && !nativeAdIndicesMap.isEmpty()) {
            return nativeAdIndicesMap.get(nativeAdIndicesMap.firstKey());
        }
        return null;
    }

    public NativeAdCellInfo getNativeAdCellInfo(int adapterAdIndex) {
        if (nativeAdIndicesMap != null && nativeAdIndicesMap.containsKey(adapterAdIndex)) {
            return nativeAdIndicesMap.get(adapterAdIndex);
        }
        return null;
    }

    /**
     * Returns the first ad whose adapter index is strictly greater than currentCellIndex, or null
     * when none follows.
     */
    public NativeAdCellInfo getNextNativeAdCellInfo(int currentCellIndex) {
        NativeAdCellInfo adCellInfo = null;
        for (Map.Entry<Integer, NativeAdCellInfo> entry : nativeAdIndicesMap.entrySet()) {
            int adapterPos = entry.getKey();
            if (adapterPos > currentCellIndex) {
                adCellInfo = entry.getValue();
                break;
            }
        }
        return adCellInfo;
    }

    /**
     * Shifts every ad after insertedPosition down by one, updating both its key and its stored
     * position. Example: keys {5, 12} with an insert at 8 become {5, 13}. An ad exactly at
     * insertedPosition keeps its index.
     */
    public void updateNativeAdIndicesMap(int insertedPosition) {
        SortedMap<Integer, NativeAdCellInfo> temp = new TreeMap<>();
        for (Map.Entry<Integer, NativeAdCellInfo> entry : nativeAdIndicesMap.entrySet()) {
            if (entry.getKey() > insertedPosition) {
                NativeAdCellInfo adCellInfo = entry.getValue();
                adCellInfo.setAdapterPosition(adCellInfo.getAdapterPosition() + 1);
                temp.put(adCellInfo.getAdapterPosition(), adCellInfo);
            } else {
                temp.put(entry.getKey(), entry.getValue());
            }
        }
        nativeAdIndicesMap = temp;
    }

    @Override
    public void onLocationChanged() {
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::onLocationChanged: ");
        if(myHomeSectionContentList != null) {
            for (int i = 0, size = myHomeSectionContentList.size(); i < size; i++) {
                Object object = myHomeSectionContentList.get(i);
                if (object instanceof NewsSection) {
                    NewsSection section = (NewsSection) object;
                    if (section.mExtraInfo instanceof WeatherDataModel) {
                        if (section.mSectionType == 13 || section.mSectionType == 10) {
                            new Thread(new UpdateWeatherLocations(myHomeSectionContentList, section, i)).start();
                        }
                    }
                }
            }
        }
    }
    /**
     * Holds the list, the section and its index as they were when the location changed, so the
     * reloaded weather goes back to that same cell.
     */
    private class UpdateWeatherLocations implements Runnable{

        private final ArrayList<Object> data;
        private final NewsSection section;
        private final int index;
        UpdateWeatherLocations(ArrayList<Object> data, NewsSection section, int index){
            this.data = data;
            this.section = section;
            this.index = index;
        }
        @Override
        public void run() {
            // On success the new weather is stored and sent to observers. On error the section
            // falls back to the weather Weather currently holds, which may be null, and observers
            // are notified either way.
            Weather.INSTANCE.getWeatherImmediate(null, new Weather.OnWeatherLoadedListner() {
                @Override
                public void onWeatherLoaded(WeatherDataModel weather) {
                    if(weather != null) {
                        section.mExtraInfo = weather;
                        data.set(index, section);
                        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::onLocationChanged: " + weather.getCurrentCondition().getCity());
                        setChanged();
                        notifyObservers(weather);
                    }
                }

                @Override
                public void onErrorInWeatherLoad() {
                    section.mExtraInfo = Weather.INSTANCE.getWeather();
                    data.set(index, section);
                    Log.d("MFDEBUG", this.getClass().getSimpleName() + "::onErrorInWeatherLoad()");
                    setChanged();
                    notifyObservers(Weather.INSTANCE.getWeather());
                }
            });
        }
    }

    @Override
    public void onWeatherDataReceived(WeatherDataModel weatherData) {
        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::onWeatherDataReceived: ");
        if(myHomeSectionContentList != null) {
            for (int i = 0, size = myHomeSectionContentList.size(); i < size; i++) {
                Object object = myHomeSectionContentList.get(i);
                if (object instanceof NewsSection) {
                    NewsSection section = (NewsSection) object;
                    if (section.mExtraInfo instanceof WeatherDataModel || section.mExtraInfo instanceof String && section.mExtraInfo.equals("WEATHER")) {
                        if (section.mSectionType == 13 || section.mSectionType == 10) {
                            section.mExtraInfo = weatherData;
                            setChanged();
                            notifyObservers(weatherData);
                        }
                    }
                }
            }
        }
    }

}
