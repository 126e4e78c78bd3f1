/*
 * Downloads section content for offline reading and reports progress in one status-bar
 * notification. downloadAllSections walks the main section list, descending into subsections where
 * present, and hands each leaf to downloadSection. downloadSection skips non-content types, takes
 * items from the network or the local table, and passes story or gallery sections to the image
 * download helpers. Images load synchronously through the ImageLoader singleton, so a whole run
 * blocks its calling thread. The static notification manager and builder are created by
 * downloadAllSections and read by notifyProgress on every update.
 */
package com.calvabex.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.SectionTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offline extends SectionHandler {

	/**
	 * Created anew by each downloadAllSections call; notifyProgress needs them set before it runs.
	 */
	private static NotificationManager mNotifyManager;
	private static NotificationCompat.Builder mBuilder;
	/**
	 * Every update posts under this one id, so each notify replaces the same notification.
	 */
	private static int NOTIFICATION_ID = 1;

	/*
	 * Flag whether already downloading all section contents.
	 */
	private static boolean isDownloading = false;
	
	/*
	 * DisplayImageOptions for UIL.
	 */
	private static final DisplayImageOptions imgOptions = Utils.getImageOptions();
	
	/**
	 * Blocks until every section is processed. isDownloading is reset in finally, so it returns to
	 * false even after an exception.
	 */
	public static void downloadAllSections(Context context, boolean stories, boolean galleries) {
		try {
			isDownloading = true;
			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle("Offline Data Download- " + new ConfigPrefs.AppPrefs(context).getPaperName())
					.setContentText("Download in progress")
					.setSmallIcon(R.drawable.ic_stat_name)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
			// mMainSectionList is inherited from SectionHandler. Subsections report their parent's
			// index, so progress advances once per main section: with 4 main sections the bar
			// shows 0, 25, 50 and 75.
			int total = mMainSectionList.size();
			for (int i = 0; i < total; i++) {
				NewsSection section = mMainSectionList.get(i);
				if (section.mSubSectionList != null && section.mSubSectionList.size() > 0) {
					int subSubTotal = section.mSubSectionList.size();
					for (int j = 0; j < subSubTotal; j++) {
						downloadSection(context, section.mSubSectionList.get(j), stories, galleries, total, i);
					}
				} else {
					downloadSection(context, section, stories, galleries, total, i);
				}
			}
			// setProgress(0, 0, false) removes the bar, and the default sound and vibration mark
			// completion.
			mBuilder.setContentText("Download complete").setProgress(0, 0, false).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// In silent or vibrate mode the default sound is not heard, so the device vibrates for
			// 500 ms directly.
			if(am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			}
			
			// Reached only when no exception escapes the loop. Per-section failures are caught
			// inside downloadSection, so they neither stop the run nor block this flag.
			new ConfigPrefs.UserPrefs(context).setOffline(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			isDownloading = false;
		}
	}

	private static void downloadSection(Context context, NewsSection section, boolean stories, boolean galleries, int total, int position) {
		try {
			if (section.mSectionType == SectionType.SAVED || 
						section.mSectionType == SectionType.ISAY ||
						section.mSectionType == SectionType.SEARCH_RESULTS ||
						section.mSectionType == SectionType.WEBKIT ||
						section.mSectionType == SectionType.BARON_WEATHER ||
						section.mSectionType == SectionType.NATIVE_WEATHER ||
						section.mSectionType == SectionType.EXTERNAL) {
				return;
			}
			
			notifyProgress(section.mLabel, total, position);
			
			Vector<ContentItem> contents = null;
			SectionTable table = new SectionTable();
			// A stale section is fetched from the network even when both flags are false. Only the
			// cached path returns early in that case.
			if (Utils.isUpdateNeeded(table.getLastUpdated(section.mSectionId))) {
				contents = NetworkHelper.getSectionContents(context, section, false);
			} else {
				if (!stories && !galleries) {
					return;
				}
				ContentTable dbTable = new ContentTable();
				contents = dbTable.getAllContentList(section.mSectionId, false);
			}
			if (contents != null && contents.size() > 0) {
				// The first item decides for the whole section. A gallery first item sends every
				// item down the gallery path, and a video or audio first item downloads nothing.
				if (contents.get(0).getType().equals("gallery")) {
					if (galleries) {
						downloadGallerySection(context, section, contents);
					}
				} else if (contents.get(0).getType().equals("video") || contents.get(0).getType().equals("audio")) {
					//do nothing
				} else {
					if (stories) {
						downloadStorySection(context, section, contents);
					}
				}				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void downloadStorySection(Context context, NewsSection section, Vector<ContentItem> contents) {
		String sectionTitle = section.mLabel;
		int total = contents.size();
		for (int j = 0; j < total; j++) {
			ContentItem item = contents.get(j);
			notifyProgress(sectionTitle, total, j);
			downloadThumbnail(context, item, true);
		}		
	}
	
	private static void downloadGallerySection(Context context, NewsSection section, Vector<ContentItem> contents) {
		String sectionTitle = section.mLabel;
		int total = contents.size();
		for (int j = 0; j < total; j++) {
			ContentItem item = contents.get(j);
			notifyProgress(sectionTitle, total, j);
			downloadThumbnail(context, item, false);
			downloadGalleryPhotos(context, section, item);
		}		
	}

	private static void downloadGalleryPhotos(Context context, NewsSection section, ContentItem item) {
		try {
			int subTotal = 0;
			JSONArray media = null;
			String ml = item.getMediaList();
			if (ml != null && ml.length() > 0) {
				// A malformed list throws here, and the outer catch skips every photo of this
				// item.
				media = new JSONArray(ml);
				subTotal = media.length();
			}
			if (subTotal > 0) {
				String sectionTitle = section.mLabel;
				for (int i = 0; i < subTotal; i++) {
					// Null entries are skipped. optString yields an empty string for a missing
					// key, and that value still goes to loadImageSync.
					if (!media.isNull(i)) {
						notifyProgress(sectionTitle, subTotal, i);
						JSONObject obj = media.getJSONObject(i);
						String thumbnail = obj.optString("thumbnail");
						ImageLoader.getInstance().loadImageSync(thumbnail, imgOptions);
						String mediaUrl = obj.optString("media");
						ImageLoader.getInstance().loadImageSync(mediaUrl, imgOptions);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void downloadThumbnail(Context context, ContentItem item, boolean forStory) {
		try {
			String iconPath = item.getIconPath();
			// The literal string "null" counts as no path. The fallback reads only the first media
			// entry, taking its thumbnail for video or audio and its media URL otherwise.
			if (iconPath == null || iconPath.length() == 0 || iconPath.equalsIgnoreCase("null")) {
				String s = item.getMediaList();
				if (s != null) {
					try {
						JSONArray media = new JSONArray(s);
						if (media.length() > 0 && !media.isNull(0)) {
							JSONObject obj = media.getJSONObject(0);
							String type = obj.optString("type");
							if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio")) {
								iconPath = obj.optString("thumbnail");
							} else {
								iconPath = obj.optString("media");			
							}
						}
					} catch (Exception ex) {
						// A parse failure leaves iconPath unchanged, and the load below still
						// runs.
						ex.printStackTrace();
					}
				}		
			}
			ImageLoader.getInstance().loadImageSync(iconPath, imgOptions);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void notifyProgress(String text, int total, int i) {
		try {
            // i runs from 0 to total - 1, so the bar never reaches 100 here. For example, i = 3
            // and total = 8 give 3 / 8 * 100 = 37.5, which rounds to 38.
            int progress = (int) Math.round((double) i / (double) total * 100);
			mBuilder.setContentText("Downloading: " + text);
		    mBuilder.setProgress(100, progress, false);
		    mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
