/*
 * Holds one lazily created live TV section and its type-5 items, and reports each filtering pass
 * to a single listener. initLiveTVFeed takes the given section, or the stored one, checks that its
 * info JSON has "livetv" set to "1" and that its type is 2, stores it and fetches its feed on the
 * calling thread. The feed comes from the network when online and from ContentTable otherwise.
 * isDownloading and isHomeButtonPressed are flags that callers set and read; nothing here changes
 * them.
 */
package com.calvabex.model;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.SectionTable;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.LiveTVFeedLoadedListener;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTVSection {
	private static LiveTVSection liveTVSection;
	private NewsSection tvSection = null;
	private ArrayList<ContentItem> contentList = null;
	private boolean isDownloading = false;
	private LiveTVFeedLoadedListener liveTVFeedLoadedListener;
	private boolean isHomeButtonPressed = false;

	private LiveTVSection() {
	}

	public boolean isHomeButtonPressed() {
		return isHomeButtonPressed;
	}

	public void setHomeButtonPressed(boolean homeButtonPressed) {
		isHomeButtonPressed = homeButtonPressed;
	}

	public static LiveTVSection getInstance() {
		if (liveTVSection == null) {
			liveTVSection = new LiveTVSection();
		}
		return liveTVSection;
	}

	public boolean isLiveTVSectionInitialized() {
		// contentList is never an empty list, so a non-null list here always holds at least one
		// item.
		return tvSection != null && contentList != null && !contentList.isEmpty();
	}

	public void setLiveTVFeedLoadedListener(LiveTVFeedLoadedListener liveTVFeedLoadedListener) {
		this.liveTVFeedLoadedListener = liveTVFeedLoadedListener;
	}

	// Home page init
	public void initLiveTVFeed(final NewsSection section) {
		try {
			// A null argument falls back to tvSection; if both are null, reading mInfo throws and
			// the outer catch prints it.
			final NewsSection mSection = section == null ? tvSection : section;
			// The literal text "null" is treated like missing info.
			if (mSection.mInfo != null && !mSection.mInfo.isEmpty() && !mSection.mInfo.equalsIgnoreCase("null")) {
				try {
					JSONObject topObj = new JSONObject(mSection.mInfo);
					if (!topObj.isNull("livetv") && topObj.get("livetv") instanceof String &&
							topObj.getString("livetv").equals("1")) {
						Log.d(getClass().getSimpleName(), "initHomePage(): livetv section found:- " + mSection.mLabel);

						// Make sure the section type is list..
						if (mSection.mSectionType != 2) {
							FirebaseCrashlytics.getInstance()
									.log("LiveTV section found but the section type is not 'list':- "
											+ mSection.mLabel);
							Log.d(getClass().getSimpleName(), "LiveTV section found but the section type is not 'list':- "
									+ mSection.mLabel);
							// Returns without replacing tvSection, so a section stored earlier
							// stays in place.
							return;
						}
						tvSection = mSection;
						// Runs on the caller's thread, so the network call blocks it.
						downloadLiveTVSectionFeed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ContentItem> downloadLiveTVSectionFeed() {
		if (tvSection != null) {
			// Staleness comes from the section's stored timestamp, judged by Utils.isUpdateNeeded;
			// with no list yet, it fetches anyway.
			long lastUpdated = SectionTable.getInstance().getLastUpdated(tvSection.mSectionId);
			if (contentList == null || Utils.isUpdateNeeded(lastUpdated)) {
				Log.d(getClass().getSimpleName(), "downloadLiveTVSectionFeed()");
				ArrayList<ContentItem> listContent = MFApp.isOnline() ? NetworkHelper.
						getSectionContents(MFApp.getContext(), tvSection, false) :
						ContentTable.getInstance().getAllContentList(tvSection.mSectionId,
								false, true);
				// A null or empty result leaves the previous list unchanged and the listener is
				// not called.
				if (listContent != null && !listContent.isEmpty()) {
					validateLiveTVSection(listContent);
				}
			}
		}
		return contentList;
	}

	/**
	 * Expects a non-null list; the listener is called even when no type-5 item remains and
	 * contentList becomes null.
	 */
	private boolean validateLiveTVSection(ArrayList<ContentItem> mList) {
		// Keep only the live TV items
		ArrayList<ContentItem> filteredList = new ArrayList<>();
		for (ContentItem item : mList) {
			if (item.getType() == 5) {
				filteredList.add(item);
			}
		}
		contentList = filteredList.isEmpty() ? null : filteredList;
		if (liveTVFeedLoadedListener != null) {
			liveTVFeedLoadedListener.onLiveTVFeedLoaded();
		}
		return contentList != null;
	}

	public NewsSection getTvSection() {
		return tvSection;
	}

	public ArrayList<ContentItem> getContentList() {
		return contentList;
	}

	/**
	 * The next getInstance returns a new object with no section, items or listener.
	 */
	public static void destroy() {
		liveTVSection = null;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean downloading) {
		this.isDownloading = downloading;
	}
}
