/*
 * Keeps a single Observable model that builds a mixed list of section headers, child-section
 * cells, content items and blank filler cells for a weather home screen. The constructor fixes the
 * section order once. getContentListAsync either re-announces a list built within the last two
 * minutes or starts a background thread. That thread downloads each leaf section on a thread pool
 * and counts the running tasks. Whichever thread brings the count to zero calls
 * prepareContentList, which rebuilds the list from local tables, stores it only if it differs, and
 * notifies observers with lastUpdated.
 */
package com.calvabex.weatherapi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calvabex.ads.NativeAdCellInfo;
import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.model.AlertTableModel;
import com.calvabex.myhome_section.MyHomeColumnsHelper;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;
import com.calvabex.utils.WeatherInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * This model class download all section content, prepares it
 * and send to the Content List
 */

public class WeatherSectionModel extends Observable {
    /**
     * Cache window in milliseconds (2 * 60 * 1000 = 120000); a list built more recently than this
     * is re-announced instead of downloaded again.
     */
    private final int UPDATE_INTERVAL = 2 * 60 * 1000;// 2 minutes
    /**
     * Created on the first getInstance call that finds a type-22 section, then reused.
     */
    private static WeatherSectionModel weatherSectionModel;
    /**
     * Default home section first, then the sections whose ids come from the weather home info;
     * this order becomes the order of blocks in the content list.
     */
    private ArrayList<SectionHandler.NewsSection> sectionList;
    /**
     * Holds NewsSection headers, flagged child-section copies, blank NewsSection and ContentItem
     * fillers, and content items; null until the first non-empty build.
     */
    private ArrayList<Object> myWeatherSectionContentList;                // final list of mixed data
    /**
     * Value written to mUiFlags on the child-section cells that prepareContentList adds under a
     * parent.
     */
    public static final int FLAG_CHILD_SECTION = 1;
    /**
     * Raised when a download thread starts and lowered at the end of prepareContentList or when
     * there are no sections, so a second getContentListAsync call does not start another thread.
     */
    private boolean isDownloading = false;
    /**
     * Keyed by adapter position and sorted ascending; replaced by a fresh empty TreeMap on every
     * build.
     */
    private SortedMap<Integer, NativeAdCellInfo> nativeAdIndicesMap;
    /**
     * Runs the per-section downloads and recreateContentList rebuilds.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Guarded by synchronized(this); while tasks are being submitted it includes one extra count
     * held by downloadAllSectionsData.
     */
    private int runningDownloads = 0;
    private long downloadStartTime = 0;
    /**
     * Epoch milliseconds of the last list replacement; 0 means never built or forced by
     * forceRefresh.
     */
    private long lastUpdated;
    private final boolean showAlerts;
    private final boolean isCustomizable;
    private final boolean isShowMoreImages;

    private WeatherSectionModel() {
        //screen option parsing
        if (!TextUtils.isEmpty(AppConfig.getMyHomeConfig())) {
            // Any parse failure is only logged, and sectionList keeps whatever was added before
            // it, e.g. the home and TS sections if the live-cam id fails Long.parseLong.
            try {
                SectionHandler.NewsSection weatherHomeSection = SectionHandler.getDefaultSection();
                WeatherInfo weatherHomeInfo = Utils.parseWeatherHomeInfo(weatherHomeSection);
                sectionList = new ArrayList<>();
                sectionList.add(weatherHomeSection);
                // getSection may yield null entries; both the download loop and the build loop
                // skip null sections.
                sectionList.add(SectionHandler.getSection(Long.parseLong(weatherHomeInfo.getTsSectionId())));
                sectionList.add(SectionHandler.getSection(Long.parseLong(weatherHomeInfo.getLiveCamSectionId())));
                sectionList.add(SectionHandler.getSection(Long.parseLong(weatherHomeInfo.getBsSectionId())));
                if (sectionList == null || sectionList.size() == 0)
                    sectionList = (ArrayList<SectionHandler.NewsSection>) SectionHandler.getSectionList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showAlerts = false;
        isCustomizable = true;
        isShowMoreImages = false;
        // Passes the same false value to the column helper so the grid layout matches
        // isShowMoreImages.
        MyHomeColumnsHelper.getInstance().setShowMoreSectionImages(isShowMoreImages);
    }

    /**
     * Reads the tag as text, defaulting to "1" or "0"; "1" gives true, any other integer or an
     * empty string gives false, and non-numeric text such as "yes" falls back to defaultVal.
     */
    private boolean readJsonValue(JSONObject jsonObject, String tag, boolean defaultVal) {
        boolean result = false;
        try {
            String value = jsonObject.optString(tag, defaultVal ? "1" : "0");
            if (!TextUtils.isEmpty(value)) {
                result = Integer.parseInt(value) == 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = defaultVal;
        }
        return result;
    }

    /**
     * Loads SectionHandler if needed and returns null when no section of type 22 exists, so
     * callers must handle a null model.
     */
    public static WeatherSectionModel getInstance() {
        if (SectionHandler.getSectionList() == null) {//If all section isn't loaded to SectionHandler
            SectionHandler.initSections(MFApp.getContext(), null);
        }
        if (SectionHandler.findSectionByType(22) == null) {
            return null;
        }
        if (weatherSectionModel == null)
            weatherSectionModel = new WeatherSectionModel();
        return weatherSectionModel;
    }


    /**
     * Clearing lastUpdated makes the next getContentListAsync download, and the alert table is
     * refreshed too; returning this allows forceRefresh().getContentListAsync(context).
     */
    public WeatherSectionModel forceRefresh() {
        if (AlertTableModel.getInstance() != null) {
            AlertTableModel.getInstance().forceRefresh();
        }
        lastUpdated = 0;
        return this;
    }

    public ArrayList<SectionHandler.NewsSection> getSectionList() {
        return sectionList;
    }

    public WeatherSectionModel getContentListAsync(final Context context) {
        // E.g. last build 100000 ms ago is within 120000, so the cached list is re-announced;
        // observers then receive a null argument, whereas prepareContentList passes lastUpdated.
        if (lastUpdated != 0 && (new Date().getTime() - lastUpdated) <= UPDATE_INTERVAL) {
            // new Handler() binds to the calling thread's Looper, so the notification runs after
            // this method returns and the caller must be on a Looper thread.
            new Handler().post(() -> {
                // Without setChanged, notifyObservers would skip every observer.
                setChanged();
                notifyObservers();
            });
        } else if (!isDownloading) {
            isDownloading = true;
            new Thread(getClass().getName()) {
                public void run() {
                    Log.d(getClass().getSimpleName(), "getContentListAsync() STARTING DOWNLOADS");
                    downloadAllSectionsData(context);
                }
            }.start();

        }

        return this;
    }

    private void downloadAllSectionsData(Context context) {
        if (SectionHandler.getSectionList() == null) {//If all section isn't loaded to SectionHandler
            SectionHandler.initSections(context, null);
        }
        // A null or empty sectionList just lowers the flag; no list is built and no observer is
        // notified.
        if (sectionList != null && sectionList.size() > 0) {
            isDownloading = true;
            downloadStartTime = System.currentTimeMillis();
            boolean hasSectionToDownload = false;
            // Held until every task is submitted, so an early task cannot reach zero.
            synchronized (this) {
                runningDownloads++;
            }
            for (SectionHandler.NewsSection section : sectionList) {
                // Only leaf sections of type 2 are downloaded; parents are later listed from their
                // subsection lists without network access.
                if (section != null && (section.mSubSectionList == null || section.mSubSectionList.size() <= 0)) {
                    if (section.mSectionType == 2) {

                        hasSectionToDownload = true;
                        synchronized (this) {
                            runningDownloads++;
                        }
                        // Start downloading sections' content
                        executorService.execute(() -> {
                            // Whichever brings the counter back to zero builds the content
                            // list once for the whole batch.
                            downloadSectionContent(context, section);
                            // An interrupt during the 10 ms pause is only logged, so the counter
                            // is still decremented below.
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            boolean isLast;
                            synchronized (this) {
                                isLast = --runningDownloads == 0;
                            }
                            if (isLast) {
                                Log.d(getClass().getSimpleName(), "downloadAllSectionsData(): " + (System.currentTimeMillis() - downloadStartTime) + " Ms");
                                // Runs on the pool thread that finished last.
                                prepareContentList(context);
                            }
                        });
                    }
                }
            }
            boolean isBatchDone;
            synchronized (this) {
                // E.g. two sections: the counter goes 1, 2, 3; if both tasks finish first (3 to
                // 1), this release reaches 0 and this thread builds; otherwise the later task
                // reaches 0. Exactly one path sees zero.
                isBatchDone = --runningDownloads == 0;
            }
            if (hasSectionToDownload && isBatchDone) {
                Log.d(getClass().getSimpleName(), "downloadAllSectionsData(): " + (System.currentTimeMillis() - downloadStartTime) + " Ms");
                prepareContentList(context);
            }
            // With no leaf type-2 section the counter went 1 to 0 above, but only this branch
            // builds, so the list is still built once.
            if (!hasSectionToDownload) {
                Log.d(getClass().getSimpleName(), "downloadAllSectionsData: NOTHING TO DOWNLOAD");
                Log.d(getClass().getSimpleName(), "downloadAllSectionsData(): " + (System.currentTimeMillis() - downloadStartTime) + " Ms");
                prepareContentList(context);
            }
        } else {
            isDownloading = false;
        }
    }

    private void prepareContentList(Context context) {
        try {
            if (SectionHandler.getSectionList() == null) {//If all section isn't loaded to SectionHandler
                SectionHandler.initSections(context, null);
            }

            // The flag stays up during the build, even for recreateContentList, and is cleared in
            // finally.
            isDownloading = true;
            ArrayList<Object> contentList = new ArrayList<>();
            if (sectionList != null && sectionList.size() > 0) {
                nativeAdIndicesMap = new TreeMap<>();
                for (SectionHandler.NewsSection section : sectionList) {
                    if (section == null) continue;
                    int itemCount, i;
                    if (section.mSubSectionList != null && section.mSubSectionList.size() > 0) {
                        // Add parent section
                        contentList.add(section);
                        // Pads the child cells to a multiple of the column count so the parent
                        // block fills whole rows.
                        itemCount = getMinSectionItems(section.mSubSectionList.size());
                        for (SectionHandler.NewsSection subSection : section.mSubSectionList) {
                            // The flag is set on a new NewsSection built from subSection, not on
                            // subSection itself.
                            SectionHandler.NewsSection subSectionItem = new SectionHandler.NewsSection(subSection);
                            subSectionItem.mUiFlags = FLAG_CHILD_SECTION;
                            contentList.add(subSectionItem);
                        }
                        // fill last column with empty items
                        for (i = section.mSubSectionList.size(); i < itemCount; i++) {
                            contentList.add(new SectionHandler.NewsSection());
                        }
                    } else {
                        if (section.mSectionType == 2) {
                            ArrayList<Object> itemList = getLocalContent(section);
                            if (itemList != null && itemList.size() > 0) {
                                // add section item to content list
                                contentList.add(section);
                                boolean isMediaStory = false;
                                // The first item's type decides the layout of the whole section;
                                // getLocalContent only returns ContentItems, so the cast holds.
                                ContentTable.ContentItem contentItem = (ContentTable.ContentItem) itemList.get(0);
                                int contentType = contentItem.getType();
                                isMediaStory = (contentType == 1 || contentType == 2 || contentType == 3 || contentType == 5);
                                i = itemList.size();
                                boolean isFeatureStory = section.mUseFeatureStory && contentType == 0;
                                // getMinItems returns 4, so a non-zero type shows exactly 4 cells
                                // and type 0 shows only the first item. E.g. 2 items of type 1 get
                                // two blank ContentItems appended; 6 items are cut to 4 by
                                // subList.
                                if (contentType != 0)
                                    itemCount = getMinItems(context, isFeatureStory, isMediaStory, i);
                                else {
                                    itemCount = 1;
                                }

                                for (; i < itemCount; i++) {//fill last row column with custom items
                                    itemList.add(new ContentTable.ContentItem());
                                }

                                contentList.addAll(itemList.subList(0, itemCount));
                            } else { // no local content available add section only (downloading)
                                // The header alone is shown until the section's content arrives
                                // locally.
                                contentList.add(section);
                            }
                        }
                    }
                }
            }
            // An empty or unchanged result keeps the old list and the old lastUpdated, so the
            // two-minute window counts from the last real change.
            if (contentList.size() > 0 && isContentChanged(contentList)) {
                myWeatherSectionContentList = contentList;
                lastUpdated = (new Date()).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Observers are notified even after an exception or an unchanged result, with
            // lastUpdated boxed as a Long.
            isDownloading = false;
            // trigger data update and downloading done
            setChanged();
            notifyObservers(lastUpdated);
        }
    }

    private boolean isContentChanged(ArrayList<Object> contentList) {
        // A first build, a build after forceRefresh, or a different length always counts as
        // changed.
        if (lastUpdated == 0 || myWeatherSectionContentList == null || myWeatherSectionContentList.size() != contentList.size())
            return true;
        // Compares position by position: sections by mSectionId, content items by asset id,
        // strings and alert items with equals; entries of other types never count as changed.
        int contentListSize = contentList.size();
        for (int i = 0; i < contentListSize; i++) {
            Object newContentObj = contentList.get(i);
            Object oldContentObj = myWeatherSectionContentList.get(i);
            if (newContentObj instanceof Integer) {
                if (!(oldContentObj instanceof Integer) || newContentObj != oldContentObj) return true;
            } else if (newContentObj instanceof String) {
                if (!(oldContentObj instanceof String) || !newContentObj.equals(oldContentObj))
                    return true;
            } else if (newContentObj instanceof AlertTableItem) {
                if (!(oldContentObj instanceof AlertTableItem) || !newContentObj.equals(oldContentObj))
                    return true;
            } else if (newContentObj instanceof SectionHandler.NewsSection) {
                if (!(oldContentObj instanceof SectionHandler.NewsSection) || ((SectionHandler.NewsSection) newContentObj).mSectionId != ((SectionHandler.NewsSection) oldContentObj).mSectionId)
                    return true;
            } else if (newContentObj instanceof ContentTable.ContentItem) {
                if (!(oldContentObj instanceof ContentTable.ContentItem) || !((ContentTable.ContentItem) newContentObj).getAssetId().equals(((ContentTable.ContentItem) oldContentObj).getAssetId()))
                    return true;
            }
        }
        return false;
    }

    public boolean isShowAlerts() {
        return showAlerts;
    }

    // Start sync download for each subsection content
    private void downloadSectionContent(Context context, SectionHandler.NewsSection section) {
        Log.d(getClass().getSimpleName(), "START downloadSectionContent(): section = [" + section + "]");
        // Network access only happens when SectionTable reports the section stale; the fetch runs
        // synchronously on the calling pool thread.
        if (SectionTable.getInstance().isUpdateNeeded(section)) {
            Log.d(getClass().getSimpleName(), "DONE downloadSectionContent(): section = [" + section + "]");
            NetworkHelper.getSectionContents(context, section, false);
        }
    }

    private ArrayList<Object> getLocalContent(SectionHandler.NewsSection section) {
        // Copies into a List<Object> so prepareContentList can append filler items without
        // touching the table's list; a null result from the table is passed on as null.
        ArrayList<ContentTable.ContentItem> contentItem = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
        if (contentItem == null) return null;
        ArrayList<Object> list = new ArrayList<>(contentItem.size());
        list.addAll(contentItem);
        return list;
    }

    /**
     * The parameters are ignored; the result is always 4.
     */
    private int getMinItems(Context context, boolean hasFeature, boolean isMedia, int originalItemCount) {
        return 4;
    }

    // count must be greater than 0 and return count with column filled out
    private int getMinSectionItems(int count) {
        // The column count must be positive for count above it, or the modulo throws
        // ArithmeticException, which prepareContentList catches. E.g. 3 columns: count 2 gives 3,
        // count 5 gives 6, count 6 stays 6.
        int colCount = MyHomeColumnsHelper.getInstance().getChildSectionColumnCount();
        if (count <= colCount) return colCount;
        int fillSize = count;
        if (count % colCount != 0) {
            while (true) {
                fillSize += 1;
                if (fillSize % colCount == 0) break;
            }
        }
        return fillSize;
    }

    private int getMaxItemsPerSection(boolean hasFeature, int colCount) {
        // The parameters are ignored; phones get 4, other devices -1.
        return MFApp.isPhone() ? 4 : -1;
    }

    public void recreateContentList(Context context) {
        // Rebuilds from local tables only, with no download, and notifies observers when done.
        executorService.execute(() -> prepareContentList(context));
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

    public ArrayList<Object> getContentList() {
        // Returns the stored list itself, or null before the first non-empty build.
        return myWeatherSectionContentList;
    }

    public NativeAdCellInfo getFirstNativeAdCellInfo() {
        if (nativeAdIndicesMap != null && nativeAdIndicesMap.size() > 0) {
            // The map is sorted, so firstKey is the lowest adapter position.
            return nativeAdIndicesMap.get(nativeAdIndicesMap.firstKey());
        }
        return null;
    }

    public NativeAdCellInfo getNativeAdCellInfo(int adapterPosition) {
        if (nativeAdIndicesMap == null || !nativeAdIndicesMap.containsKey(adapterPosition)) {
            return null;
        }
        return nativeAdIndicesMap.get(adapterPosition);
    }

    public NativeAdCellInfo getNextNativeAdCellInfo(int indexOfAdapterPosition) {
        // Returns the first entry whose key is strictly greater, in ascending order; the map must
        // already exist, since it is read without a null check.
        for (Map.Entry<Integer, NativeAdCellInfo> entry : nativeAdIndicesMap.entrySet()) {
            if (entry.getKey() > indexOfAdapterPosition) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Shifts entries after an inserted row, e.g. entries at 3 and 8 with an insert at 5: 3 stays,
     * and 8 becomes 9. Each moved info is updated in place, and its new key comes from its own
     * adapter position plus one, not from the old key.
     */
    public void updateNativeAdIndicesMap(int adapterPosition) {
        SortedMap newAdIndicesMap = new TreeMap<Integer, NativeAdCellInfo>();
        for (Map.Entry<Integer, NativeAdCellInfo> entry : nativeAdIndicesMap.entrySet()) {
            if (entry.getKey() > adapterPosition) {
                NativeAdCellInfo value = entry.getValue();
                value.setAdapterPosition(value.getAdapterPosition() + 1);
                newAdIndicesMap.put(value.getAdapterPosition(), value);
            } else {
                newAdIndicesMap.put(entry.getKey(), entry.getValue());
            }
        }
        nativeAdIndicesMap = newAdIndicesMap;
    }
}
