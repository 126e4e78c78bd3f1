package com.calvabex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products that the login server granted the user (table productCodes). Rows come only from
 * login responses; loginmanager.Subscription reads them to decide access to paid content.
 */
public class ProductsTable {
	public static final String PRODUCTS_TABLE = "productCodes";

	public final String KEY_ID = "_id";
	public final String KEY_PRODUCT_CODE = "product_code";
	public final String KEY_EXPIRE_DATE = "expire_date";

	public void createProductsTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + PRODUCTS_TABLE + " (" +
					KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					KEY_PRODUCT_CODE + " TEXT NOT NULL, " +
					// Unix seconds, as the server sends it; 0 means no expiry was given.
					KEY_EXPIRE_DATE + " INTEGER DEFAULT 0)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the "response" array of a login or token refresh: objects with product_code and an
	 * optional expire_date, or plain code strings. The array is the user's whole product list, so
	 * it replaces the stored one; products the server no longer sends give no access.
	 */
	public void addProducts(JSONArray products) {
		SQLiteDatabase db = Database.getDB();
		try {
			db.beginTransaction();
			db.delete(PRODUCTS_TABLE, null, null);
			for (int i = 0; products != null && i < products.length(); i++) {
				JSONObject product = products.optJSONObject(i);
				String code = product != null ? product.optString(KEY_PRODUCT_CODE) : products.optString(i);
				if (code == null || code.isEmpty()) continue;
				ContentValues values = new ContentValues();
				values.put(KEY_PRODUCT_CODE, code);
				values.put(KEY_EXPIRE_DATE, product != null ? product.optLong(KEY_EXPIRE_DATE, 0) : 0);
				db.insert(PRODUCTS_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.inTransaction()) db.endTransaction();
		}
	}

	/**
	 * True when a product that has not expired is stored with this code, or, for an empty code,
	 * when any product that has not expired is stored.
	 */
	public boolean hasValidProduct(String productCode) {
		long now = System.currentTimeMillis() / 1000L;
		String where = "(" + KEY_EXPIRE_DATE + "=0 OR " + KEY_EXPIRE_DATE + ">?)";
		String[] args = new String[]{String.valueOf(now)};
		if (productCode != null && !productCode.isEmpty()) {
			where += " AND " + KEY_PRODUCT_CODE + "=?";
			args = new String[]{String.valueOf(now), productCode};
		}
		Cursor c = null;
		try {
			c = Database.getDB().query(PRODUCTS_TABLE, new String[]{KEY_ID}, where, args, null, null, null);
			return c != null && c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
		}
		return false;
	}

	public void deleteAll() {
		try {
			Database.getDB().delete(PRODUCTS_TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
