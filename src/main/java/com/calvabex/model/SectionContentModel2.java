/*
 * Loads the items of a section, from the network when the cached copy has expired and a connection
 * exists, or from the local database otherwise, and hands the list to observers as the notify
 * argument. Remote loads are submitted to a cached thread pool keyed by section id. Each task
 * calls getRemoteContent, which starts its own download thread only when none is running.
 * cancelAllDownloads cancels every pending pool task and forgets them.
 */
package com.calvabex.model;

import android.content.Context;

import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.SectionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * SectionContentModel2
 * <p>
 * Loads the section content from the network or from the local database and
 * notifies its observers. Downloads run on background threads and can be cancelled.
 */
public class SectionContentModel2 extends Observable {

	private static SectionContentModel2 sectionContentModel;
	private SectionHandler.NewsSection section;
	private long lastUpdated;
	private ArrayList<ContentTable.ContentItem> mContentList = null;
	/**
	 * Volatile because the download thread clears it while other threads test it.
	 */
	private volatile boolean isDownloading = false;
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Guarded by synchronizing on the map itself; a key is present only while its pool task has
	 * not finished.
	 */
	private final HashMap<Long, Future<?>> runningTasks = new HashMap<>();

	private SectionContentModel2() {

	}

	public static SectionContentModel2 getInstance() {
		if (sectionContentModel == null) {
			sectionContentModel = new SectionContentModel2();
		}
		return sectionContentModel;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}


	public SectionContentModel2 getContent(final Context context, final SectionHandler.NewsSection
			section) {
		// Read before choosing a path, so getLastUpdated reports the stored time even when only
		// local content is used.
		this.lastUpdated = SectionTable.getInstance().getLastUpdated(section.mSectionId);
		// Download a fresh copy from the network if the cache has expired
		if (SectionTable.getInstance().isUpdateNeeded(section) &&
				NetworkHelper.isNetworkConnected(context, false)) {
			synchronized (runningTasks) {
				// A second request for a section id whose task is still pending is ignored.
				if (!runningTasks.containsKey(section.mSectionId) ||
						runningTasks.get(section.mSectionId) == null) {
					Future<?> future = executorService.submit(new Thread() {

						@Override
						public void run() {
							// getRemoteContent returns as soon as its own thread starts, so the
							// entry below is removed before the network call finishes.
							getRemoteContent(context, section);
							synchronized (runningTasks) {
								runningTasks.remove(section.mSectionId);
							}
						}
					});
					runningTasks.put(section.mSectionId, future);
				}
			}
		} else {
			// The local path notifies observers synchronously on the caller's thread.
			getLocalContent(section);
		}
		return this;
	}

	/**
	 * Synchronized on the model so the test and set of isDownloading happen as one step; when a
	 * download is already running, the call does nothing and no observer is notified.
	 */
	private synchronized void getRemoteContent(final Context context, final SectionHandler.NewsSection section) {
		if (!isDownloading) {
			isDownloading = true;
			clearChanged();
			new Thread(getClass().getName()) {

				@Override
				public void run() {
					isDownloading = true;
					try {
						ArrayList<ContentTable.ContentItem> responseList =
								NetworkHelper.getSectionContents(context, section, false);
						// A non-empty response replaces the list and stamps the time; an empty,
						// null or failed response falls back to the database and leaves
						// lastUpdated unchanged.
						if (responseList != null && responseList.size() > 0) {
							mContentList = responseList;
							lastUpdated = new Date().getTime();

							setChanged();
							notifyObservers(responseList);
						} else {
							getLocalContent(section);
						}
					} catch (Exception e) {
						e.printStackTrace();
						getLocalContent(section);
					} finally {
						isDownloading = false;
					}
				}
			}.start();
		}
	}

	// Get local content and don't download from server
	private void getLocalContent(final SectionHandler.NewsSection section) {
		mContentList = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
		setChanged();
		notifyObservers(mContentList);
	}

	/**
	 * cancel(true) interrupts pool tasks only; threads started by getRemoteContent are not in the
	 * map.
	 */
	public void cancelAllDownloads() {
		synchronized (runningTasks) {
			for (Future<?> future : runningTasks.values()) {
				if (future != null) {
					future.cancel(true);
				}
			}
			runningTasks.clear();
		}
	}
}
