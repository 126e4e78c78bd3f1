/*
 * Keeps a record of each downloaded podcast episode in the SQLite table from Database.getDB(). add
 * copies an AudioDownloadItem's fields into a row, and query maps rows back into new items. get
 * and delete match one key against either the local file path or the audio URL, so callers can use
 * either. Database errors are printed, not thrown: they come back as false, an empty list, null or
 * 0. getInstance creates one shared instance on first use, and every call goes through it.
 */
package com.calvabex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The podcast episodes the user downloaded (table audio_downloads). Each row is keyed by the
 * local file name of the download, and also found by its audio URL.
 */
public class AudioDownloadsTable {
	public static final String AUDIO_DOWNLOADS_TABLE = "audio_downloads";

	public final String KEY_LOCAL_FILE_PATH = "local_file_path";
	public final String KEY_DOWNLOAD_ID = "download_id";
	public final String KEY_SECTION_ID = "section_id";
	public final String KEY_ASSET_ID = "asset_id";
	public final String KEY_TITLE = "title";
	public final String KEY_DESCRIPTION = "description";
	public final String KEY_AUTHOR = "author";
	public final String KEY_AUDIO_URL = "audio_url";
	public final String KEY_THUMBNAIL_URL = "thumbnail_url";
	public final String KEY_PUBDATE = "pub_date";
	public final String KEY_MODIFIED_DATE = "modified_date";
	public final String KEY_USE_DATE_OFFSET = "use_date_offset";

	private static AudioDownloadsTable audioDownloadsTableSingleton;

	private AudioDownloadsTable() {
	}

	public static AudioDownloadsTable getInstance() {
		if (audioDownloadsTableSingleton == null) {
			audioDownloadsTableSingleton = new AudioDownloadsTable();
		}
		return audioDownloadsTableSingleton;
	}

	public void createAudioDownloadsTable(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS leaves an existing table untouched, so a column added to this
			// statement only appears in tables created after the change.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + AUDIO_DOWNLOADS_TABLE + " (" +
					KEY_LOCAL_FILE_PATH + " TEXT PRIMARY KEY, " +
					KEY_DOWNLOAD_ID + " INTEGER DEFAULT -1, " +
					KEY_SECTION_ID + " INTEGER DEFAULT -1, " +
					KEY_ASSET_ID + " TEXT, " +
					KEY_TITLE + " TEXT, " +
					KEY_DESCRIPTION + " TEXT, " +
					KEY_AUTHOR + " TEXT, " +
					KEY_AUDIO_URL + " TEXT NOT NULL, " +
					KEY_THUMBNAIL_URL + " TEXT, " +
					KEY_PUBDATE + " DATE, " +
					KEY_MODIFIED_DATE + " DATE, " +
					KEY_USE_DATE_OFFSET + " INTEGER DEFAULT 0)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false if the insert fails, e.g. without a local file path or audio URL.
	 */
	public boolean add(AudioDownloadItem item) {
		// local_file_path is the primary key, so adding a second item with the same file name
		// fails. insertOrThrow then throws, and add returns false.
		ContentValues values = new ContentValues();
		values.put(KEY_LOCAL_FILE_PATH, item.localFilePath);
		values.put(KEY_DOWNLOAD_ID, item.downloadId);
		values.put(KEY_SECTION_ID, item.sectionId);
		values.put(KEY_ASSET_ID, item.assetId);
		values.put(KEY_TITLE, item.title);
		values.put(KEY_DESCRIPTION, item.description);
		values.put(KEY_AUTHOR, item.author);
		values.put(KEY_AUDIO_URL, item.audioUrl);
		values.put(KEY_THUMBNAIL_URL, item.thumbnailUrl);
		// Timestamp.toString gives the "yyyy-mm-dd hh:mm:ss.f..." form that Timestamp.valueOf in
		// toTimestamp parses back. A null date is left out of the row, so the column stays NULL
		// and is read back as null.
		if (item.pubDate != null) values.put(KEY_PUBDATE, item.pubDate.toString());
		if (item.modifiedDate != null) values.put(KEY_MODIFIED_DATE, item.modifiedDate.toString());
		// A null useDateOffset is stored as false, like an explicit false, so after a round trip
		// the field is never null.
		values.put(KEY_USE_DATE_OFFSET, Boolean.TRUE.equals(item.useDateOffset));
		try {
			return Database.getDB().insertOrThrow(AUDIO_DOWNLOADS_TABLE, null, values) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * All downloads, newest first.
	 */
	public ArrayList<AudioDownloadItem> getAll() {
		// The order comes from "rowid DESC" in query: rows added later get a higher rowid and come
		// first.
		return query(null, null);
	}

	/**
	 * The download whose local file path or audio URL is the given key, or null.
	 */
	public AudioDownloadItem get(String key) {
		// If the key is one row's file path and another row's audio URL, both rows match. Only the
		// first is returned, which is the one added last because of the rowid DESC order.
		ArrayList<AudioDownloadItem> items = query(KEY_LOCAL_FILE_PATH + "=? OR " + KEY_AUDIO_URL + "=?", new String[]{key, key});
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Deletes the downloads whose local file path or audio URL is the given key.
	 */
	public int delete(String key) {
		try {
			// Removes every matching row and returns how many were removed. A failure is printed
			// and counts as 0.
			return Database.getDB().delete(AUDIO_DOWNLOADS_TABLE, KEY_LOCAL_FILE_PATH + "=? OR " + KEY_AUDIO_URL + "=?", new String[]{key, key});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private ArrayList<AudioDownloadItem> query(String where, String[] args) {
		ArrayList<AudioDownloadItem> items = new ArrayList<>();
		Cursor c = null;
		try {
			// Passing null for the columns reads every column, which the mapping loop below needs.
			c = Database.getDB().query(AUDIO_DOWNLOADS_TABLE, null, where, args, null, null, "rowid DESC");
			// If reading a row throws, for example a date string that Timestamp.valueOf rejects,
			// the loop stops. The rows mapped so far are still returned.
			while (c != null && c.moveToNext()) {
				AudioDownloadItem item = new AudioDownloadItem();
				item.localFilePath = c.getString(c.getColumnIndexOrThrow(KEY_LOCAL_FILE_PATH));
				item.downloadId = c.getLong(c.getColumnIndexOrThrow(KEY_DOWNLOAD_ID));
				item.sectionId = c.getLong(c.getColumnIndexOrThrow(KEY_SECTION_ID));
				item.assetId = c.getString(c.getColumnIndexOrThrow(KEY_ASSET_ID));
				item.title = c.getString(c.getColumnIndexOrThrow(KEY_TITLE));
				item.description = c.getString(c.getColumnIndexOrThrow(KEY_DESCRIPTION));
				item.author = c.getString(c.getColumnIndexOrThrow(KEY_AUTHOR));
				item.audioUrl = c.getString(c.getColumnIndexOrThrow(KEY_AUDIO_URL));
				item.thumbnailUrl = c.getString(c.getColumnIndexOrThrow(KEY_THUMBNAIL_URL));
				item.pubDate = toTimestamp(c.getString(c.getColumnIndexOrThrow(KEY_PUBDATE)));
				item.modifiedDate = toTimestamp(c.getString(c.getColumnIndexOrThrow(KEY_MODIFIED_DATE)));
				// Any non-zero value reads back as true.
				item.useDateOffset = c.getInt(c.getColumnIndexOrThrow(KEY_USE_DATE_OFFSET)) != 0;
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the cursor is closed even when mapping stops
			// early.
			if (c != null && !c.isClosed()) c.close();
		}
		return items;
	}

	private static Timestamp toTimestamp(String value) {
		// Timestamp.valueOf throws IllegalArgumentException for text not in its JDBC timestamp
		// form, and query catches it.
		return value == null ? null : Timestamp.valueOf(value);
	}

	/**
	 * A plain holder that is Serializable so it can be passed whole. query fills its private
	 * fields directly, which it can do because the class is nested here.
	 */
	public static class AudioDownloadItem implements Serializable {
		private String localFilePath;
		/**
		 * -1 matches the column default for download_id and section_id, so an item that never had
		 * these set stores the same value either way.
		 */
		private long downloadId = -1;
		private long sectionId = -1;
		private String assetId;
		private String title;
		private String description;
		private String author;
		private String audioUrl;
		private String thumbnailUrl;
		private Timestamp pubDate;
		private Timestamp modifiedDate;
		/**
		 * A boxed Boolean that stays null until set. add treats null as false.
		 */
		private Boolean useDateOffset;

		public String getLocalFilePath() {
			return localFilePath;
		}

		public String getAudioUrl() {
			return audioUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public long getDownloadId() {
			return downloadId;
		}

		public long getSectionId() {
			return sectionId;
		}

		public void setLocalFilePath(String localFilePath) {
			this.localFilePath = localFilePath;
		}

		public void setDownloadId(long downloadId) {
			this.downloadId = downloadId;
		}

		public void setSectionId(long sectionId) {
			this.sectionId = sectionId;
		}

		public void setAssetId(String assetId) {
			this.assetId = assetId;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public void setAudioUrl(String audioUrl) {
			this.audioUrl = audioUrl;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public void setPubDate(Timestamp pubDate) {
			this.pubDate = pubDate;
		}

		public void setModifiedDate(Timestamp modifiedDate) {
			this.modifiedDate = modifiedDate;
		}

		public void setUseDateOffset(Boolean useDateOffset) {
			this.useDateOffset = useDateOffset;
		}
	}
}
