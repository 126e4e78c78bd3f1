/*
 * Stores the stations feed in a SQLite table, one row per station, written by add from a Station's
 * getters and read back by query into new Station objects. The autoincrement _id keeps rows in the
 * order they were added, and every read sorts by it. The favorite_order column marks favorites: a
 * non-zero value puts a station in getAllUserFavorites, and updateUserFavorite changes it by
 * handle id. Database errors are printed and swallowed, so the methods return an empty or partial
 * list or do nothing.
 */
package com.calvabex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvabex.stations.Station;

import java.util.ArrayList;

/**
 * The radio stations of the stations feed (table radio_stations), kept in feed order, with the
 * favorite order of each station (0 = not a favorite).
 */
public class StationsTable {
	public static final String STATIONS_TABLE = "radio_stations";

	/**
	 * The AUTOINCREMENT id never reuses values, even after deleteAll, so sorting by it always
	 * gives insertion order.
	 */
	public final String KEY_ID = "_id";
	public final String KEY_HANDLE_ID = "handle_id";
	public final String KEY_WHIZ_ID = "whiz_id";
	public final String KEY_STATION_NAME = "station_name";
	public final String KEY_DISPLAY_NAME = "display_name";
	public final String KEY_DESCRIPTION = "description";
	public final String KEY_PHONE = "phone";
	public final String KEY_CALL_LETTERS = "call_letters";
	public final String KEY_TRITON = "triton";
	public final String KEY_ICON_URL = "icon_url";
	public final String KEY_GENRES = "genres";
	public final String KEY_LOCATION = "location";
	public final String KEY_STREAM_URL = "stream_url";
	public final String KEY_STREAM_URL_ANDROID = "stream_url_android";
	public final String KEY_FAVORITE_ORDER = "favorite_order";

	private static StationsTable stationsTableSingleton;

	private StationsTable() {
	}

	public static StationsTable getInstance() {
		if (stationsTableSingleton == null) {
			stationsTableSingleton = new StationsTable();
		}
		return stationsTableSingleton;
	}

	public void createStationsTable(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS leaves an existing table as it is, so new columns here only reach
			// freshly created tables.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + STATIONS_TABLE + " (" +
					KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					KEY_HANDLE_ID + " TEXT NOT NULL, " +
					KEY_WHIZ_ID + " INTEGER DEFAULT 0, " +
					KEY_STATION_NAME + " TEXT, " +
					KEY_DISPLAY_NAME + " TEXT, " +
					KEY_DESCRIPTION + " TEXT, " +
					KEY_PHONE + " TEXT, " +
					KEY_CALL_LETTERS + " TEXT, " +
					KEY_TRITON + " TEXT, " +
					KEY_ICON_URL + " TEXT, " +
					KEY_GENRES + " TEXT, " +
					KEY_LOCATION + " TEXT, " +
					KEY_STREAM_URL + " TEXT, " +
					KEY_STREAM_URL_ANDROID + " TEXT, " +
					KEY_FAVORITE_ORDER + " INTEGER DEFAULT 0)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void add(Station station) {
		ContentValues values = new ContentValues();
		// handle_id is NOT NULL. A station without a handle makes insert return -1 instead of
		// throwing, so that station is skipped without any error.
		values.put(KEY_HANDLE_ID, station.getHandleId());
		values.put(KEY_WHIZ_ID, station.getWhizId());
		values.put(KEY_STATION_NAME, station.getStationName());
		values.put(KEY_DISPLAY_NAME, station.getDisplayName());
		values.put(KEY_DESCRIPTION, station.getDescription());
		values.put(KEY_PHONE, station.getPhone());
		values.put(KEY_CALL_LETTERS, station.getCallLettersCurrent());
		// Triton data and genres are stored as the strings Station produces, and query hands these
		// back to Station's String setters.
		values.put(KEY_TRITON, station.getTritonAsString());
		values.put(KEY_ICON_URL, station.getIconUrl());
		values.put(KEY_GENRES, station.getGenresListAsString());
		values.put(KEY_LOCATION, station.getLocation());
		values.put(KEY_STREAM_URL, station.getStreamUrl());
		values.put(KEY_STREAM_URL_ANDROID, station.getStreamUrlAndroid());
		values.put(KEY_FAVORITE_ORDER, station.getFavoriteOrder());
		try {
			Database.getDB().insert(STATIONS_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All stations in the order they were added (feed order).
	 */
	public ArrayList<Station> getAll() {
		return query(null, null);
	}

	/**
	 * The stations with a favorite order: this app's stations and the user's favorites.
	 */
	public ArrayList<Station> getAllUserFavorites() {
		// The column has INTEGER affinity, so the text "0" is compared as the number 0. Rows with
		// favorite_order NULL also drop out, because NULL<>0 is not true. The result is in feed
		// order (_id), not in favorite order.
		return query(KEY_FAVORITE_ORDER + "<>?", new String[]{"0"});
	}

	/**
	 * Sets the favorite order of the station with this handle; 0 removes it from the favorites.
	 */
	public void updateUserFavorite(String handleId, long favoriteOrder) {
		ContentValues values = new ContentValues(1);
		values.put(KEY_FAVORITE_ORDER, favoriteOrder);
		try {
			// handle_id is not unique, so every row with this handle is updated. An unknown handle
			// changes nothing.
			Database.getDB().update(STATIONS_TABLE, values, KEY_HANDLE_ID + "=?", new String[]{handleId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAll() {
		try {
			Database.getDB().delete(STATIONS_TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<Station> query(String where, String[] args) {
		ArrayList<Station> stations = new ArrayList<>();
		Cursor c = null;
		try {
			// Sorting by KEY_ID ascending gives the order in which the stations were added.
			c = Database.getDB().query(STATIONS_TABLE, null, where, args, null, null, KEY_ID);
			while (c != null && c.moveToNext()) {
				Station station = new Station();
				station.setHandleId(c.getString(c.getColumnIndexOrThrow(KEY_HANDLE_ID)));
				station.setWhizId(c.getInt(c.getColumnIndexOrThrow(KEY_WHIZ_ID)));
				station.setStationName(c.getString(c.getColumnIndexOrThrow(KEY_STATION_NAME)));
				station.setDisplayName(c.getString(c.getColumnIndexOrThrow(KEY_DISPLAY_NAME)));
				station.setDescription(c.getString(c.getColumnIndexOrThrow(KEY_DESCRIPTION)));
				station.setPhone(c.getString(c.getColumnIndexOrThrow(KEY_PHONE)));
				station.setCallLettersCurrent(c.getString(c.getColumnIndexOrThrow(KEY_CALL_LETTERS)));
				station.setTriton(c.getString(c.getColumnIndexOrThrow(KEY_TRITON)));
				station.setIconUrl(c.getString(c.getColumnIndexOrThrow(KEY_ICON_URL)));
				station.setGenresList(c.getString(c.getColumnIndexOrThrow(KEY_GENRES)));
				station.setLocation(c.getString(c.getColumnIndexOrThrow(KEY_LOCATION)));
				station.setStreamUrl(c.getString(c.getColumnIndexOrThrow(KEY_STREAM_URL)));
				station.setStreamUrlAndroid(c.getString(c.getColumnIndexOrThrow(KEY_STREAM_URL_ANDROID)));
				// Read as a long to match updateUserFavorite. A NULL column reads as 0, which
				// means not a favorite.
				station.setFavoriteOrder(c.getLong(c.getColumnIndexOrThrow(KEY_FAVORITE_ORDER)));
				stations.add(station);
			}
		} catch (Exception e) {
			// An error partway through the rows ends the loop, and the stations read so far are
			// still returned.
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
		}
		return stations;
	}
}
