/*
 * Keeps one shared copy of the live TV section and its type-5 items, and tells observers when that
 * list may have changed. Construction scans every section for one whose info JSON has "livetv" set
 * to "1", then filters the items already stored for it. getContentListAsync either posts a
 * notification when the cache is fresh or starts a thread that runs downloadLiveTVSectionFeed,
 * which ends by notifying observers whatever the outcome. The caller and the download thread share
 * contentList, lastUpdated and isDownloading, and forceRefresh zeroes lastUpdated so the next
 * request downloads.
 */
package com.calvabex.model;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.SectionTable;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSectionModel extends Observable {

	/**
	 * Milliseconds, compared with the time since lastUpdated in getContentListAsync; a call 90000
	 * ms after a download notifies from cache, one at 130000 ms downloads.
	 */
	private final int UPDATE_INTERVAL = 120000;							// 2 minutes
	private final NewsSection homeSection;

	/**
	 * Volatile because the download thread writes it while UI callers read it.
	 */
	private volatile boolean isDownloading = false;
	private NewsSection liveTvSection = null;
	/**
	 * Either null or a non-empty list, since validateLiveTVSection stores null instead of an empty
	 * result.
	 */
	private ArrayList<ContentItem> contentList = null;
	/**
	 * Zero means never downloaded or forced stale, and getContentListAsync treats zero as expired.
	 */
	private long lastUpdated;
	private static HomeSectionModel homeSectionModel;

	private HomeSectionModel(NewsSection homeSection) {
		this.homeSection = homeSection;
		initHomePage();
	}

	/**
	 * Builds the section list first if it is missing; returns null when no section has type 18,
	 * and tries again on the next call.
	 */
	public static HomeSectionModel getInstance() {
		if (homeSectionModel == null) {
			if (SectionHandler.getSectionList() == null) {
				SectionHandler.initSections(MFApp.getContext(), null);
			}
			NewsSection mNewsSection = SectionHandler.findSectionByType(18);
			if (mNewsSection != null) {
				homeSectionModel = new HomeSectionModel(mNewsSection);
			}
		}
		return homeSectionModel;
	}

	/**
	 * liveTvSection is set before its items are checked, so the first matching section with type-5
	 * items wins, and if none has any, the last matching type-2 section stays with contentList
	 * null.
	 */
	private void initHomePage() {
		for (NewsSection section : SectionHandler.getSectionList()) {
			if (section.mInfo != null && !section.mInfo.isEmpty()) {
				try {
					JSONObject topObj = new JSONObject(section.mInfo);
					// Only the JSON string "1" matches; a numeric 1 or a boolean fails the
					// instanceof check.
					if (!topObj.isNull("livetv") && topObj.get("livetv") instanceof String &&
							topObj.getString("livetv").equals("1")) {
						Log.d(getClass().getSimpleName(), "initHomePage(): livetv section found:- " + section.mLabel);

						// Make sure the section type is list..
						if (section.mSectionType != 2) {
							FirebaseCrashlytics.getInstance()
									.log("LiveTV section found but the section type is not 'list':- "
											+ section.mLabel);
							Log.d(getClass().getSimpleName(), "LiveTV section found but the section type is not 'list':- "
									+ section.mLabel);
							// A matching section whose type is not 2 is only logged to Crashlytics
							// and never becomes liveTvSection.
							continue;
						}

						// Make sure the section is not empty..
						liveTvSection = section;
						// Load whatever content is stored locally for the section
						ArrayList<ContentItem> allContentList = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
						if (validateLiveTVSection(allContentList)) {
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null or empty input returns false without touching contentList, so earlier items survive;
	 * otherwise items of types 5, 1, 5, 3 leave a list of two.
	 */
	private boolean validateLiveTVSection(ArrayList<ContentItem> mList) {
		if (mList == null || mList.size() == 0) {
			return false;
		}

		// Keep only the live TV items
		ArrayList<ContentItem> filteredList = new ArrayList<>();
		for (ContentItem item : mList) {
			if (item.getType() == 5) {
				filteredList.add(item);
			}
		}
		contentList = filteredList.size() > 0 ? filteredList : null;
		return contentList != null;
	}

	public NewsSection getHomeSection() {
		return homeSection;
	}

	public NewsSection getLiveTvSection() {
		return liveTvSection;
	}

	/**
	 * True only after a filtering pass has found at least one type-5 item.
	 */
	public boolean hasLiveTvSection() {
		return liveTvSection != null && contentList != null &&
				contentList.size() > 0;
	}

	/**
	 * Downloads only when online, a live section exists and there is no list yet or SectionTable
	 * reports an update is needed; otherwise it just notifies. An empty network result keeps the
	 * old list but still stamps lastUpdated, and exceptions are printed and swallowed.
	 */
	public ArrayList<ContentItem> downloadLiveTVSectionFeed() {
		if (MFApp.isOnline() && liveTvSection != null && (contentList == null ||
				SectionTable.getInstance().isUpdateNeeded(liveTvSection))) {
			Log.d(getClass().getSimpleName(), "downloadLiveTVSectionFeed()");
			try {
				validateLiveTVSection(NetworkHelper.getSectionContents(MFApp.getContext(), liveTvSection, false));
				lastUpdated = new Date().getTime();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isDownloading = false;
				setChanged();
				notifyObservers();
			}
		} else {
			isDownloading = false;
			setChanged();
			notifyObservers();
		}
		return contentList;
	}

	/**
	 * Invalidates the cache and forces a refresh from network.
	 */
	public HomeSectionModel forceRefresh() {
		// Zero makes the freshness test in getContentListAsync fail, so a download starts unless
		// one is already running.
		this.lastUpdated = 0L;
		return getContentListAsync();
	}

	/**
	 * Notifies observers with the cached content, or downloads the content
	 * on a background thread when it has expired.
	 */
	public HomeSectionModel getContentListAsync() {
		// With no live section, or a download within UPDATE_INTERVAL, observers are notified later
		// through a Handler on the calling thread's Looper instead of at once.
		if (liveTvSection == null || (lastUpdated != 0 && new Date().getTime() - lastUpdated
				<= UPDATE_INTERVAL)) {
			new Handler().post(() -> {
				setChanged();
				notifyObservers();							// Notify observers that new data is available
			});
		} else if (!isDownloading) {
			// Download content in a background thread
			isDownloading = true;
			new Thread(getClass().getName()) {
				@Override
				public void run() {
					Log.d(getClass().getSimpleName(), "getContentListAsync() " +
							"STARTING DOWNLOADS");
					isDownloading = true;
					downloadLiveTVSectionFeed();
					isDownloading = false;
				}
			}.start();
		}
		return this;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public ContentItem getVideoItem(int position) {
		// Returns null rather than throwing when there is no list or the position is out of range.
		if (contentList == null || position < 0 || position >= contentList.size()) return null;
		return contentList.get(position);
	}

	public ArrayList<ContentItem> getVideoList() {
		return contentList;
	}

	/**
	 * Destroys the singleton instance of this class.
	 */
	public static void destroy() {
		// The next getInstance builds a new instance and scans the sections again.
		homeSectionModel = null;
	}
}
