/*
 * Stores article and media entries in two SQLite tables with the same columns: "content" holds the
 * current feed and "saved_content" holds copies the user keeps. ContentTable is created once
 * through getInstance(), and most of its methods fetch the database from Database.getDB().
 * createContentTable, addContent and getGalleryContent instead take the database as an argument.
 * Readers map cursor rows into the nested ContentItem, each filling a different subset of its
 * fields. saveStory copies a row from the feed table into the saved table, so the feed row must
 * exist first. Most failures are caught and printed, and the caller gets null, false or -1 as if
 * nothing matched.
 */
package com.calvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContentTable {
	/**
	 * Column and table names are instance fields, apart from the saved table's name, so callers
	 * reach them through getInstance().
	 */
	public final String CONTENT_TABLE = "content";
	public static final String SAVED_CONTENT_TABLE = "saved_content";
	
	/**
	 * The schema gives this column no key or uniqueness constraint, so inserting the same item
	 * twice leaves two rows.
	 */
	public final String KEY_CONTENT_ID = "_id";
	public final String KEY_CATEGORY_ID = "category_id";	
	public final String KEY_SUBCATEGORY_ID = "sub_category_id";	
	public final String KEY_PAID = "paid";
	public final String KEY_ASSET_ID = "asset_id";
	public final String KEY_PUBDATE = "pub_date";
	public final String KEY_MODIFIED_DATE = "modified_date";
	public final String KEY_OFFSET = "offset";
	public final String KEY_AUTHOR = "author";
	public final String KEY_TYPE = "type";
	public final String KEY_SUB_TYPE = "subtype";
	public final String KEY_TITLE = "title";
	public final String KEY_DESCRIPTION = "description";
	public final String KEY_ICON_URI = "icon_uri";
	public final String KEY_CONTENT = "content";
	public final String KEY_COMMENTS_URL = "comments_url";
	public final String KEY_CAPTION = "caption";
	public final String KEY_URI = "uri";
	public final String KEY_DFXP_URI = "dfxp";
	public final String KEY_PARENT_ID = "parent_id";
	public final String KEY_FAVORITE = "favorite";
	public final String KEY_STICKY = "sticky";
	public final String KEY_PRIORITY = "priority";
	public final String KEY_ORDER = "sort_order";
	public final String KEY_MEDIA = "media";
	public final String KEY_SHARE_URL = "share_url";
	public final String KEY_HAS_VIDEO = "hasVideo";
	public final String KEY_MEDIA_COUNT = "mediaCount";	
	public final String KEY_DAI_API_KEY = "dai_api_key";
	public final String KEY_DAI_ASSET_KEY = "dai_asset_key";
	public final String KEY_VIDEO_GROUP = "video_group";
	public final String KEY_GEO_FLAG = "geo_flag";
	
	/**
	 * Holds the one instance that getInstance() creates on its first call and returns on every
	 * later call.
	 */
	private static ContentTable contentTableSingleton;
	
	
	
	private ContentTable(){
		
	}
	
	public static ContentTable getInstance(){
		if(contentTableSingleton == null){
			contentTableSingleton = new ContentTable();
		}
		
		return contentTableSingleton;
	}
	
	/**
	 * Builds both tables from the same column list so that saveStory can copy a row column by
	 * column. IF NOT EXISTS makes repeat calls harmless, but an existing table is not changed, so
	 * a column added here never reaches a database that already has the table. If the first
	 * statement throws, the second table is not created, and the error is only printed.
	 */
	public void createContentTable(SQLiteDatabase db){
		try{
			// Category, subcategory and parent ids default to -1, which matches the ContentItem
			// constructor's defaults. Every insert must supply uri because it is NOT NULL.
			String cmd = "CREATE TABLE IF NOT EXISTS " + CONTENT_TABLE + " (" +
										KEY_CONTENT_ID + " INTEGER, " +
										KEY_CATEGORY_ID + " INTEGER DEFAULT -1, " +
										KEY_SUBCATEGORY_ID + " INTEGER DEFAULT -1, " +
										KEY_PAID + " INTEGER DEFAULT 0, " +
										KEY_ASSET_ID + " TEXT, " +
										KEY_PUBDATE + " DATE, " +
										KEY_MODIFIED_DATE + " DATE, " +
										KEY_OFFSET + " TEXT, " +
										KEY_AUTHOR + " TEXT, " +
										KEY_TYPE + " INTEGER DEFAULT 0, " +
										KEY_SUB_TYPE + " TEXT, " +
										KEY_TITLE + " TEXT, " +
										KEY_DESCRIPTION + " TEXT, " +
										KEY_CONTENT + " TEXT, " +
										KEY_COMMENTS_URL + " TEXT , " +
										KEY_ICON_URI + " TEXT, " +
										KEY_CAPTION + " TEXT, " +
										KEY_URI + " TEXT NOT NULL, " +
										KEY_DFXP_URI + " TEXT, " +
										KEY_PARENT_ID + " INTEGER DEFAULT -1, " +
										KEY_FAVORITE + " INTEGER DEFAULT 0, " +
										KEY_STICKY + " INTEGER DEFAULT 0, " +
										KEY_ORDER + " INTEGER DEFAULT 0, " +
										KEY_MEDIA + " TEXT, " +
										KEY_SHARE_URL + " TEXT, " +
										KEY_PRIORITY + " INTEGER DEFAULT 0, " +
										KEY_MEDIA_COUNT + " INTEGER DEFAULT 0, " +
										KEY_HAS_VIDEO + " INTEGER DEFAULT 0, " +
										KEY_DAI_API_KEY + " TEXT, " +
										KEY_DAI_ASSET_KEY + " TEXT, " +
										KEY_GEO_FLAG + " INTEGER DEFAULT 0, " +							
										KEY_VIDEO_GROUP + " TEXT)";
			db.execSQL(cmd);
			
			// Same columns as the feed table. Any column added to one statement must also be added
			// to the other and to the copy in saveStory.
			cmd = "CREATE TABLE IF NOT EXISTS " + SAVED_CONTENT_TABLE + " (" +
										KEY_CONTENT_ID + " INTEGER, " +
										KEY_CATEGORY_ID + " INTEGER DEFAULT -1, " +
										KEY_SUBCATEGORY_ID + " INTEGER DEFAULT -1, " +
										KEY_PAID + " INTEGER DEFAULT 0, " +
										KEY_ASSET_ID + " TEXT, " +
										KEY_PUBDATE + " DATE, " +
										KEY_MODIFIED_DATE + " DATE, " +
										KEY_OFFSET + " TEXT, " +
										KEY_AUTHOR + " TEXT, " +
										KEY_TYPE + " INTEGER DEFAULT 0, " +
										KEY_SUB_TYPE + " TEXT, " +
										KEY_TITLE + " TEXT, " +
										KEY_DESCRIPTION + " TEXT, " +
										KEY_CONTENT + " TEXT, " +
										KEY_COMMENTS_URL + " TEXT , " +
										KEY_ICON_URI + " TEXT, " +
										KEY_CAPTION + " TEXT, " +
										KEY_URI + " TEXT NOT NULL, " +
										KEY_DFXP_URI + " TEXT, " +
										KEY_PARENT_ID + " INTEGER DEFAULT -1, " +
										KEY_FAVORITE + " INTEGER DEFAULT 0, " +
										KEY_STICKY + " INTEGER DEFAULT 0, " +
										KEY_ORDER + " INTEGER DEFAULT 0, " +
										KEY_MEDIA + " TEXT, " +
										KEY_SHARE_URL + " TEXT, " +
										KEY_PRIORITY + " INTEGER DEFAULT 0, " +
										KEY_MEDIA_COUNT + " INTEGER DEFAULT 0, " +
										KEY_HAS_VIDEO + " INTEGER DEFAULT 0, " +
										KEY_DAI_API_KEY + " TEXT, " +
										KEY_DAI_ASSET_KEY + " TEXT, " +
										KEY_GEO_FLAG + " INTEGER DEFAULT 0, " +							
										KEY_VIDEO_GROUP + " TEXT)";
			
			db.execSQL(cmd);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails. SQLiteDatabase.insert reports
	 * constraint failures, such as a missing uri, as -1 rather than throwing, and any other
	 * exception is swallowed here.
	 */
	public long addContent(SQLiteDatabase db, ContentValues cv){
		long res = -1;
		try{
			res = db.insert(CONTENT_TABLE, null, cv);
		}catch(Exception e){
		}
		
		return res;
	}
	
	/**
	 * Reads the saved copy. categoryId is passed on but not used for the saved-table lookup.
	 */
	public ContentItem getSavedStoryContent(String assetId, long categoryId)
	{
		return getStoryContent(assetId, true, categoryId);
	}
	
	/**
	 * Reads the feed row that matches both the category and the asset id.
	 */
	public ContentItem getStoryContent(String assetId, long categoryId)
	{
		return getStoryContent(assetId, false, categoryId);
	}
	
	/**
	 * Of the row readers, only this one fills the article body (mContent). It leaves content id,
	 * asset id, type, subtype, subsection, parent, favorite, sticky and priority at their
	 * constructor defaults, so callers must not rely on those fields from this result.
	 */
	private ContentItem getStoryContent(String assetId, boolean isSaveCheck, long categoryId)
	{
		ContentItem contentItem = null;
		Cursor c = null;

		try {
			SQLiteDatabase db = Database.getDB();
			if(isSaveCheck)
			{
				// Saved stories are looked up by asset id only.
				c = db.query(SAVED_CONTENT_TABLE, null, KEY_ASSET_ID + "=?", new String[]{String.valueOf(assetId)}, null, null, null);
			}
			else
			{
				// The category is written into the SQL as a number, while the asset id is bound as
				// a parameter. String.valueOf turns a null asset id into the text "null", so a
				// null id matches no real row rather than SQL NULL.
				c = db.query(CONTENT_TABLE, null, KEY_CATEGORY_ID + "=" + categoryId + " AND " + KEY_ASSET_ID + "=?", new String[]{String.valueOf(assetId)}, null, null, null);
			}

			// If several rows match, only the first one is read.
			if (c != null && c.moveToFirst()) {
				contentItem = new ContentItem();

				contentItem.mSectionId 		= c.getInt(c.getColumnIndex(KEY_CATEGORY_ID));
				contentItem.mIsPaid 		= c.getInt(c.getColumnIndex(KEY_PAID)) 		!= 0;

				// Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss[.f]" form and throws on null or
				// on any other format. Each date is parsed separately, so a bad date becomes null
				// without losing the rest of the item.
				Timestamp t = null;
				try{
					t = Timestamp.valueOf(c.getString(c.getColumnIndex(KEY_PUBDATE)));
				}catch(Exception e){
				}
				contentItem.mPubDate 		= t;
				
				t = null;
				try{
					t = Timestamp.valueOf(c.getString(c.getColumnIndex(KEY_MODIFIED_DATE)));
				}catch(Exception e){
				}
				contentItem.mModifiedDate 	= t;
				
				// The offset column is declared TEXT but is read as an int, and any nonzero value
				// means the offset is used.
				contentItem.mUseOffset 		= c.getInt(c.getColumnIndex(KEY_OFFSET)) 		!= 0;
				contentItem.mAuthor 		= c.getString(c.getColumnIndex(KEY_AUTHOR));
				contentItem.mTitle 			= c.getString(c.getColumnIndex(KEY_TITLE));
				contentItem.mDescription 	= c.getString(c.getColumnIndex(KEY_DESCRIPTION));
				contentItem.mContent 		= c.getString(c.getColumnIndex(KEY_CONTENT));
				contentItem.mCommentsUrl 	= c.getString(c.getColumnIndex(KEY_COMMENTS_URL));
				contentItem.mIconPath 		= c.getString(c.getColumnIndex(KEY_ICON_URI));
				contentItem.mCaption 		= c.getString(c.getColumnIndex(KEY_CAPTION));
				contentItem.mUrl 			= c.getString(c.getColumnIndex(KEY_URI));
				contentItem.mDfxpUrl 		= c.getString(c.getColumnIndex(KEY_DFXP_URI));
				contentItem.mShareUrl 		= c.getString(c.getColumnIndex(KEY_SHARE_URL));
				contentItem.mMediaList 		= c.getString(c.getColumnIndex(KEY_MEDIA));
				contentItem.mediaCount 		= c.getInt(c.getColumnIndex(KEY_MEDIA_COUNT));
				contentItem.hasVideo 		= c.getInt(c.getColumnIndex(KEY_HAS_VIDEO)) != 0;
				contentItem.setDaiApiKey(c.getString(c.getColumnIndex(KEY_DAI_API_KEY)));
				contentItem.setDaiAssetKey(c.getString(c.getColumnIndex(KEY_DAI_ASSET_KEY)));
				contentItem.setVideoGroup(c.getString(c.getColumnIndex(KEY_VIDEO_GROUP)));
				contentItem.setGeoFlag(c.getInt(c.getColumnIndex(KEY_GEO_FLAG)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while mapping gives the same null result as no match, so callers cannot
			// tell the two apart.
			contentItem = null;
		} finally {
			if(c != null && !c.isClosed())
				c.close();
		}

		return contentItem;
	}
	
	/**
	 * Walks the category's rows in sort_order and returns the first usable image. A row's icon_uri
	 * wins when it is non-empty. Otherwise its media JSON is scanned, taking "thumbnail" for video
	 * or audio entries and "media" for others. Example: if row 1 has an empty icon and media
	 * [{"type":"video","thumbnail":"t.jpg"}], the result is "t.jpg" and later rows are not read.
	 * Returns null when no row yields an image.
	 */
	public String getFirstStoryImageUrl(long categoryId){
		String iconUrl = null;
		Cursor c = null;
		
		try{
			SQLiteDatabase db = Database.getDB();
			String[] selectedColumns = new String[2];
			selectedColumns[0] = KEY_ICON_URI;
			selectedColumns[1] = KEY_MEDIA;
			c = db.query(CONTENT_TABLE, selectedColumns, KEY_CATEGORY_ID + "=" + categoryId, null, null, null, KEY_ORDER);
			
			while(c != null && c.moveToNext()) 
			{
				iconUrl = c.getString(0);
				if (!TextUtils.isEmpty(iconUrl))
					break;
				else 
				{
					// getString can return "" as well as null, so the value is reset to keep the
					// check at the end of the loop meaningful.
					iconUrl = null;
					String mediaList = c.getString(1);
					if (!TextUtils.isEmpty(mediaList)) 
					{
						try 
						{
							JSONArray mediaArray = new JSONArray(mediaList);
						
							for (int a= 0; a<mediaArray.length(); a++) 
							{
								JSONObject mediaObj = mediaArray.getJSONObject(a);
								// optString returns "" for a missing key, so the type comparisons
								// below never see null.
								String type = mediaObj.optString("type");
								String uri = "";
								if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio"))
									uri = mediaObj.optString("thumbnail");
								else
									uri = mediaObj.optString("media");
						
								if (!TextUtils.isEmpty(uri)) {
									iconUrl = uri;
									break;
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if (iconUrl != null)
						break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			iconUrl = null;
		}finally{
			if(c != null && !c.isClosed())
				c.close();
		}
		
		return iconUrl;
	}
	
	/**
	 * Section id 0 switches off the category filter in the overload below.
	 */
	public ContentItem findStoryContentByUrl(String url)
	{
		return findStoryContentByUrl(url, 0);
	}
	
	/**
	 * Fills the most complete set of fields of any reader, including subsection, parent, favorite,
	 * sticky and priority, but not the article body.
	 */
	public ContentItem findStoryContentByUrl(String url, long sectionId){
		ContentItem contentItem = null;
		Cursor c = null;
		
		try{
			SQLiteDatabase db = Database.getDB();
			String where = KEY_URI + "=?";
			// Only a positive section id narrows the search, so both 0 and the column default -1
			// search every category.
			if(sectionId > 0)
				where = where + " AND " + KEY_CATEGORY_ID + "=" + sectionId;
			
			c = db.query(CONTENT_TABLE, null, where, new String[]{String.valueOf(url)}, null, null, null);
			
			if(c != null && c.moveToFirst()){
				contentItem = new ContentItem();
				
				contentItem.mContentId 		= c.getLong(c.getColumnIndex(KEY_CONTENT_ID));
				contentItem.mSectionId 		= c.getInt(c.getColumnIndex(KEY_CATEGORY_ID));
				contentItem.mIconPath 		= c.getString(c.getColumnIndex(KEY_ICON_URI));
				Timestamp t 				= null;
				try{
					t = Timestamp.valueOf(c.getString(c.getColumnIndex(KEY_PUBDATE)));
				}catch(Exception e){
				}
				contentItem.mPubDate 		= t;
				
				t = null;
				try{
					t = Timestamp.valueOf(c.getString(c.getColumnIndex(KEY_MODIFIED_DATE)));
				}catch(Exception e){
				}
				contentItem.mModifiedDate 		= t;
				
				contentItem.mUseOffset 		= c.getInt(c.getColumnIndex(KEY_OFFSET)) 		!= 0;
				contentItem.mUrl 			= c.getString(c.getColumnIndex(KEY_URI));
				contentItem.mDfxpUrl 		= c.getString(c.getColumnIndex(KEY_DFXP_URI));
				contentItem.mType 			= c.getInt(c.getColumnIndex(KEY_TYPE));
				contentItem.mSubType 		= c.getString(c.getColumnIndex(KEY_SUB_TYPE));
				contentItem.mTitle 			= c.getString(c.getColumnIndex(KEY_TITLE));
				contentItem.mCaption 		= c.getString(c.getColumnIndex(KEY_CAPTION));
				contentItem.mDescription 	= c.getString(c.getColumnIndex(KEY_DESCRIPTION));
				contentItem.mAssetId		= c.getString(c.getColumnIndex(KEY_ASSET_ID));
				// Paid, favorite and sticky use "> 0" here, while other readers use "!= 0" for
				// paid, so a negative stored value reads as false only in this method.
				contentItem.mIsPaid 		= c.getInt(c.getColumnIndex(KEY_PAID)) 			> 0;
				contentItem.mMediaList 		= c.getString(c.getColumnIndex(KEY_MEDIA));
				contentItem.mCommentsUrl 	= c.getString(c.getColumnIndex(KEY_COMMENTS_URL));
				contentItem.mShareUrl 		= c.getString(c.getColumnIndex(KEY_SHARE_URL));
				contentItem.setDaiApiKey(c.getString(c.getColumnIndex(KEY_DAI_API_KEY)));
				contentItem.setDaiAssetKey(c.getString(c.getColumnIndex(KEY_DAI_ASSET_KEY)));
				contentItem.setVideoGroup(c.getString(c.getColumnIndex(KEY_VIDEO_GROUP)));
				contentItem.mediaCount 		= c.getInt(c.getColumnIndex(KEY_MEDIA_COUNT));
				contentItem.hasVideo 		= c.getInt(c.getColumnIndex(KEY_HAS_VIDEO)) != 0;
				contentItem.mAuthor 		= c.getString(c.getColumnIndex(KEY_AUTHOR));
				
				contentItem.mSubSectionId 	= c.getLong(c.getColumnIndex(KEY_SUBCATEGORY_ID));
				contentItem.mParentId 		= c.getInt(c.getColumnIndex(KEY_PARENT_ID));
				contentItem.mIsFavorite 	= c.getInt(c.getColumnIndex(KEY_FAVORITE)) 		> 0;
				contentItem.mIsSticky 		= c.getInt(c.getColumnIndex(KEY_STICKY)) 		> 0;
				contentItem.mPriority 		= c.getInt(c.getColumnIndex(KEY_PRIORITY));
				contentItem.setGeoFlag(c.getInt(c.getColumnIndex(KEY_GEO_FLAG)));
			}
			
		}catch(Exception e){
			e.printStackTrace();
			contentItem = null;
		}finally{
			if(c != null && !c.isClosed())
				c.close();
		}
		
		return contentItem;
	}
	
	/**
	 * Returns the asset id of the first row with this URL in the given section, or null when none
	 * matches or the query fails.
	 */
	public String getAssetIdFromStoryUrl(String url, long sectionId){
		String assetId = null;
		Cursor c = null;
		
		try{
			SQLiteDatabase db = Database.getDB();
			String where = KEY_CATEGORY_ID + "=" + sectionId + " AND " + KEY_URI + "=?";
			c = db.query(CONTENT_TABLE, new String[]{KEY_ASSET_ID}, where, new String[]{String.valueOf(url)}, null, null, null);
			
			if(c != null && c.moveToFirst()){
				assetId = c.getString(0);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed())
				c.close();
		}
		
		return assetId;
	}
	
	/**
	 * Unlike getSavedStoryContent, this check matches category as well as asset id, so a copy
	 * saved under another category reports false.
	 */
	public boolean isSaved(String assetId, long categoryId)
	{
		boolean isSaved = false;
		
		// Fetching the database happens outside the try block, so any failure there reaches the
		// caller instead of returning false.
		SQLiteDatabase db = Database.getDB();
		String condition = 
				KEY_CATEGORY_ID + "=" + categoryId +
				" AND " + KEY_ASSET_ID + "=?";
			
		Cursor c = null;
		try 
		{		
			c = db.query(SAVED_CONTENT_TABLE, new String[]{KEY_ASSET_ID}, condition, new String[]{String.valueOf(assetId)}, null, null, null);
			if(c != null && c.moveToFirst())
				isSaved = true;
		}
		catch (Exception e) 
		{
			
		}
		finally
		{
			if(c != null && !c.isClosed())
				c.close();
		}
		
		return isSaved;
	}
	
	/**
	 * Copies the feed row for this category and asset into the saved table. offset and sort_order
	 * are not copied, so the saved row gets NULL and 0 for them. Nothing here checks for an
	 * existing saved copy, so calling this twice stores two rows.
	 */
	public boolean saveStory(String assetId, long categoryId)
	{
		boolean isSaved = false;
		
		SQLiteDatabase db = Database.getDB();
		String condition = 
				KEY_CATEGORY_ID + "=" + categoryId +
				" AND " + KEY_ASSET_ID + "=?";
			
		Cursor c = null;
		try 
		{
			c = db.query(CONTENT_TABLE, null, condition, new String[]{String.valueOf(assetId)}, null, null, null);
			if(c != null && c.moveToFirst())
			{
				ContentValues contentValues = new ContentValues();
				
				// Content id is read with getInt and stored back as that int value.
				contentValues.put(KEY_CONTENT_ID, c.getInt(c.getColumnIndex(KEY_CONTENT_ID)));
				contentValues.put(KEY_CATEGORY_ID, c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));
				contentValues.put(KEY_SUBCATEGORY_ID, c.getInt(c.getColumnIndex(KEY_SUBCATEGORY_ID)));
				contentValues.put(KEY_PAID, c.getInt(c.getColumnIndex(KEY_PAID)));
				contentValues.put(KEY_ASSET_ID, c.getString(c.getColumnIndex(KEY_ASSET_ID)));
				contentValues.put(KEY_PUBDATE, c.getString(c.getColumnIndex(KEY_PUBDATE)));
				contentValues.put(KEY_MODIFIED_DATE, c.getString(c.getColumnIndex(KEY_MODIFIED_DATE)));
				contentValues.put(KEY_AUTHOR, c.getString(c.getColumnIndex(KEY_AUTHOR)));
				contentValues.put(KEY_TYPE, c.getInt(c.getColumnIndex(KEY_TYPE)));
				contentValues.put(KEY_SUB_TYPE, c.getString(c.getColumnIndex(KEY_SUB_TYPE)));
				contentValues.put(KEY_TITLE, c.getString(c.getColumnIndex(KEY_TITLE)));
				contentValues.put(KEY_DESCRIPTION, c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
				contentValues.put(KEY_CONTENT, c.getString(c.getColumnIndex(KEY_CONTENT)));
				contentValues.put(KEY_COMMENTS_URL, c.getString(c.getColumnIndex(KEY_COMMENTS_URL)));
				contentValues.put(KEY_ICON_URI, c.getString(c.getColumnIndex(KEY_ICON_URI)));
				contentValues.put(KEY_CAPTION, c.getString(c.getColumnIndex(KEY_CAPTION)));
				contentValues.put(KEY_URI, c.getString(c.getColumnIndex(KEY_URI)));
				contentValues.put(KEY_DFXP_URI, c.getString(c.getColumnIndex(KEY_DFXP_URI)));
				contentValues.put(KEY_PARENT_ID, c.getInt(c.getColumnIndex(KEY_PARENT_ID)));
				contentValues.put(KEY_FAVORITE, c.getInt(c.getColumnIndex(KEY_FAVORITE)));
				contentValues.put(KEY_STICKY, c.getInt(c.getColumnIndex(KEY_STICKY)));
				contentValues.put(KEY_PRIORITY, c.getInt(c.getColumnIndex(KEY_PRIORITY)));
				contentValues.put(KEY_MEDIA, c.getString(c.getColumnIndex(KEY_MEDIA)));
				contentValues.put(KEY_SHARE_URL, c.getString(c.getColumnIndex(KEY_SHARE_URL)));
				contentValues.put(KEY_MEDIA_COUNT, c.getInt(c.getColumnIndex(KEY_MEDIA_COUNT)));
				contentValues.put(KEY_HAS_VIDEO, c.getInt(c.getColumnIndex(KEY_HAS_VIDEO)));
				contentValues.put(KEY_DAI_API_KEY, c.getString(c.getColumnIndex(KEY_DAI_API_KEY)));
				contentValues.put(KEY_DAI_ASSET_KEY, c.getString(c.getColumnIndex(KEY_DAI_ASSET_KEY)));
				contentValues.put(KEY_VIDEO_GROUP, c.getString(c.getColumnIndex(KEY_VIDEO_GROUP)));
				contentValues.put(KEY_GEO_FLAG, c.getInt(c.getColumnIndex(KEY_GEO_FLAG)));	
				db.insert(SAVED_CONTENT_TABLE, null, contentValues);
				
				// The result reports that a source row was found. The row id returned by insert is
				// not consulted.
				isSaved = true;
				
			}	
		} catch (Exception e) 
		{
			
		}
		finally
		{
			if(c != null && !c.isClosed())
				c.close();
		}
		
		return isSaved;	
	}
	
	/**
	 * Deletes every saved copy with this category and asset id, duplicates included, and returns
	 * true when at least one row went.
	 */
	public boolean removeSavedStory(String assetId, long categoryId)
	{
		boolean isRemoved = false;
		try{
			int deletedRows = Database.getDB().delete(SAVED_CONTENT_TABLE, KEY_CATEGORY_ID + "=" + categoryId + " AND " + KEY_ASSET_ID + "=?", new String[]{String.valueOf(assetId)});
			isRemoved = deletedRows > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isRemoved;
	}
	
	/**
	 * Lists the children whose parent_id equals parentId, mapping only id, title, description,
	 * icon and URL. It returns null rather than an empty list when there are no children or the
	 * query fails.
	 */
	public ArrayList<ContentItem> getGalleryContent(SQLiteDatabase db, long parentId, Context context){
		ArrayList<ContentItem> list = null;
		Cursor c = null;
		
		try{
			
			c = db.query(CONTENT_TABLE, 
						 new String[]{KEY_CONTENT_ID, KEY_TITLE, KEY_DESCRIPTION, KEY_ICON_URI, KEY_URI, KEY_PARENT_ID}, 
						 KEY_PARENT_ID + "=" + parentId, 
						 null, null, null, null);
			
			if(c != null && c.moveToFirst()){
				list = new ArrayList<ContentItem>(c.getCount());
				
				do{
					ContentItem item = new ContentItem();
					
					item.setContentId(c.getInt(c.getColumnIndex(KEY_CONTENT_ID)));
					item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
					item.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
					item.setIconPath(c.getString(c.getColumnIndex(KEY_ICON_URI)));
					item.setUrl(c.getString(c.getColumnIndex(KEY_URI)));
				
					list.add(item);
				
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed())
				c.close();
			
			// Asks the runtime for a garbage collection after each call, whether the query
			// succeeded or not.
			System.gc();
		}
		
		return list;
	}
	
	/**
	 * The two-argument overload always reads the feed table.
	 */
	public ArrayList<ContentItem> getAllContentList(long categoryId, boolean isForDbInsertion)
	{ 
		return getAllContentList(categoryId, false, isForDbInsertion); 
	}
	
	/**
	 * The saved table is read without a filter, so the category value 0 passed here has no effect.
	 */
	public ArrayList<ContentItem> getSavedContentList()
	{ 
		return getAllContentList(0, true, true); 
	}
	
	/**
	 * Returns null, not an empty list, when nothing matches or the query throws. Feed rows come
	 * back in sort_order, while saved rows have no ORDER BY. When isForDbInsertion is true, each
	 * item also gets subsection, parent, favorite, sticky and priority.
	 */
	public ArrayList<ContentItem> getAllContentList(long categoryId, boolean isSavedContent, boolean isForDbInsertion)
	{
		ArrayList<ContentItem> list = null;
		Cursor c = null;
		
		try{
			SQLiteDatabase db = Database.getDB();

			if(isSavedContent)
			{
				c = db.query(SAVED_CONTENT_TABLE, null, null, null, null, null, null, null);
			}
			else
			{
				// A category id of -1 selects content of all categories.
				String where = categoryId != -1 ? KEY_CATEGORY_ID + "=" + categoryId : null;
				// Passing null as the selection is what returns every row when the category id is
				// -1.
				c = db.query(CONTENT_TABLE, null, where, null, null, null, KEY_ORDER, null);
			}
			
			if(c.moveToFirst())
			{
				list = new ArrayList<ContentItem>(c.getCount());
				do{
					ContentItem contentItem = new ContentItem();
					contentItem.mContentId = c.getLong(c.getColumnIndex(KEY_CONTENT_ID));
					contentItem.mSectionId = c.getInt(c.getColumnIndex(KEY_CATEGORY_ID));
					contentItem.mIconPath = c.getString(c.getColumnIndex(KEY_ICON_URI));
					Timestamp t = null;
					try{
						t = Timestamp.valueOf(c.getString(c.getColumnIndex(KEY_PUBDATE)));
					}catch(Exception e){
					}
					contentItem.setPubDate(t);
					
					t = null;
					try{
						t = Timestamp.valueOf(c.getString(c.getColumnIndex(KEY_MODIFIED_DATE)));
					}catch(Exception e){
					}
					contentItem.setModifiedPubDate(t);
					
					contentItem.setUseOffset					(c.getInt(c.getColumnIndex(KEY_OFFSET)) != 0);
					contentItem.setUrl							(c.getString(c.getColumnIndex(KEY_URI)));
					contentItem.setDfxpUrl						(c.getString(c.getColumnIndex(KEY_DFXP_URI)));
					contentItem.mType							= c.getInt(c.getColumnIndex(KEY_TYPE));
					contentItem.setSubType						(c.getString(c.getColumnIndex(KEY_SUB_TYPE)));
					contentItem.setTitle						(c.getString(c.getColumnIndex(KEY_TITLE)));
					contentItem.setCaption						(c.getString(c.getColumnIndex(KEY_CAPTION)));
					contentItem.setDescription					(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
					contentItem.setAssetId						(c.getString(c.getColumnIndex(KEY_ASSET_ID)));
					contentItem.setIsPaid						(c.getInt(c.getColumnIndex(KEY_PAID)) 	> 0);
					// The media JSON is assigned directly rather than through setMediaList, so
					// scanMediaList does not run. mediaCount, hasVideo and the icon therefore keep
					// their stored column values.
					contentItem.mMediaList						= c.getString(c.getColumnIndex(KEY_MEDIA));
					contentItem.setCommentsUrl					(c.getString(c.getColumnIndex(KEY_COMMENTS_URL)));
					contentItem.setShareUrl						(c.getString(c.getColumnIndex(KEY_SHARE_URL)));
					contentItem.setDaiApiKey					(c.getString(c.getColumnIndex(KEY_DAI_API_KEY)));
					contentItem.setDaiAssetKey					(c.getString(c.getColumnIndex(KEY_DAI_ASSET_KEY)));
					contentItem.setVideoGroup					(c.getString(c.getColumnIndex(KEY_VIDEO_GROUP)));
					contentItem.mediaCount						= c.getInt(c.getColumnIndex(KEY_MEDIA_COUNT));
					contentItem.hasVideo						= c.getInt(c.getColumnIndex(KEY_HAS_VIDEO)) != 0;
					contentItem.setAuthor						(c.getString(c.getColumnIndex(KEY_AUTHOR)));
					contentItem.setGeoFlag						(c.getInt(c.getColumnIndex(KEY_GEO_FLAG)));
					
					if(isForDbInsertion)
					{
						contentItem.setSubSectionId(c.getLong			(c.getColumnIndex(KEY_SUBCATEGORY_ID)));
						contentItem.setParentId						(c.getInt(c.getColumnIndex(KEY_PARENT_ID)));
						contentItem.setIsFavorite					(c.getInt(c.getColumnIndex(KEY_FAVORITE)) > 0);
						contentItem.setIsSticky						(c.getInt(c.getColumnIndex(KEY_STICKY)) > 0);
						contentItem.setPriority						(c.getInt(c.getColumnIndex(KEY_PRIORITY)));
					}
					
					list.add(contentItem);
					
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed())
				c.close();
			
			System.gc();
		}
		
		return list;
	}
	
	/**
	 * Collects the uri column of every row in the category, in whatever order the query returns
	 * them. The array length comes from getCount, and each pass moves the cursor one row forward.
	 */
	public String[] getVideoAdUrls(long categoryId){
		String[] adUrls = null;
		Cursor c = null;
		
		try{
			SQLiteDatabase db = Database.getDB();
			String where = KEY_CATEGORY_ID + "=" + categoryId;
			c = db.query(CONTENT_TABLE, new String[]{KEY_URI}, where, null, null, null, null);
			
			if(c != null && c.moveToFirst()){
				adUrls = new String[c.getCount()];
				for(int i=0; i<c.getCount(); i++){
					adUrls[i] = c.getString(0);
					c.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			adUrls = null;
		}finally{
			if(c != null && !c.isClosed())
				c.close();
		}
		
		return adUrls;
	}
	
	/**
	 * Clears one category from the feed table only, so saved copies survive. Returns true when at
	 * least one row was deleted.
	 */
	public boolean deleteSectionContent(long categoryId){
		boolean ret = false;
		try{
			SQLiteDatabase db = Database.getDB();
			int deletedRows = db.delete(CONTENT_TABLE, KEY_CATEGORY_ID + "=" + categoryId, null);
			
			
			ret = deletedRows > 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Removes the gallery children that point at this parent id, which are the same rows
	 * getGalleryContent reads.
	 */
	public boolean deleteGalleryContent(long parentId){
		boolean ret = false;
		
		try{
			int deletedRows = Database.getDB().delete(CONTENT_TABLE, KEY_PARENT_ID + "=" + parentId, null);
			ret = deletedRows > 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Removes the feed rows for one asset in one section. The number of deleted rows is not
	 * reported.
	 */
	public void delete(String assetId, long sectionId)
	{		
		try{
			SQLiteDatabase db = Database.getDB();
			db.delete(CONTENT_TABLE, KEY_ASSET_ID + "=?" + " AND " + KEY_CATEGORY_ID + "=" + sectionId, new String[]{String.valueOf(assetId)});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	public void deleteAllContent(){
		try{
			SQLiteDatabase db = Database.getDB();
			db.delete(CONTENT_TABLE, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void deleteAllSavedContent(){
		try{
			SQLiteDatabase db = Database.getDB();
			db.delete(SAVED_CONTENT_TABLE, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Value holder for one row. Each reader above fills a different subset of fields, and unfilled
	 * fields keep the constructor defaults. Identity comes from the asset id alone, and the
	 * natural order is newest first.
	 */
	public static class ContentItem implements Serializable, Comparable<ContentItem>{
		private static final long serialVersionUID = 1L;
		private long mContentId;
		private long mSectionId;
		private long mSubSectionId;
		private boolean mIsPaid;
		private String mAssetId;
		private Timestamp mPubDate;
		private Timestamp mModifiedDate;
		private boolean mUseOffset;
		private String mAuthor;
		private int mType;
		private String mSubType;
		private String mTitle;
		private String mDescription;
		private String mContent;
		private String mCommentsUrl;
		private String mIconPath;
		private String mCaption;
		private String mUrl;
		private String mDfxpUrl;
		private String mDaiAssetKey;
		private String mDaiApiKey;
		private long mParentId;
		private boolean mIsFavorite;
		private boolean mIsSticky;
		private int mPriority;
		private int mSortOrder;
		private boolean hasVideo;
		private int mediaCount;
		private String mMediaList;
		private String mShareUrl;
		private String mVideoGroup;
		private int mGeoFlag;
		
		/*
		 * Creates a lightweight copy holding only a subset of the fields.
		 */
		public static ContentItem createMiniCopy(ContentItem oldContent){
			// Leaves out the article body, subsection, parent, favorite, sticky, priority and sort
			// order, which keep the constructor defaults (-1, false, 0 or null). The Timestamp
			// fields are shared references, not new objects.
			ContentItem contentItem = new ContentItem();
			contentItem.mContentId 		= oldContent.mContentId;
			contentItem.mSectionId 		= oldContent.mSectionId;
			contentItem.mIsPaid 		= oldContent.mIsPaid;
			contentItem.mAssetId 		= oldContent.mAssetId;
			contentItem.mPubDate 		= oldContent.mPubDate;
			contentItem.mModifiedDate 	= oldContent.mModifiedDate;
			contentItem.mUseOffset 		= oldContent.mUseOffset;
			contentItem.mType 			= oldContent.mType;
			contentItem.mSubType 		= oldContent.mSubType;
			contentItem.mTitle 			= oldContent.mTitle;
			contentItem.mAuthor 		= oldContent.mAuthor;
			contentItem.mDescription 	= oldContent.mDescription;
			contentItem.mIconPath 		= oldContent.mIconPath;
			contentItem.mUrl 			= oldContent.mUrl;
			contentItem.mDaiApiKey 		= oldContent.mDaiApiKey;
			contentItem.mDaiAssetKey 	= oldContent.mDaiAssetKey;
			contentItem.mDfxpUrl 		= oldContent.mDfxpUrl;
			contentItem.mCaption 		= oldContent.mCaption;
			contentItem.mCommentsUrl 	= oldContent.mCommentsUrl;
			contentItem.mMediaList 		= oldContent.mMediaList;
			contentItem.mediaCount 		= oldContent.mediaCount;
			contentItem.hasVideo 		= oldContent.hasVideo;
			contentItem.mShareUrl 		= oldContent.mShareUrl;
			contentItem.mVideoGroup 	= oldContent.mVideoGroup;
			contentItem.mGeoFlag 		= oldContent.mGeoFlag;
			
			return contentItem;
		}
		
		/**
		 * The ids start at -1, matching the column defaults for category, subcategory and parent,
		 * while the type starts at 0, the story type used by setType.
		 */
		public ContentItem(){
			mContentId 		= -1;
			mSectionId 		= -1;
			mSubSectionId 	= -1;
			mIsPaid 		= false;
			mAssetId 		= null;
			mPubDate 		= null;
			mModifiedDate 	= null;
			mUseOffset 		= false;
			mAuthor 		= null;
			mType 			= 0;
			mSubType 		= null;
			mTitle 			= null;
			mDescription 	= null;
			mContent 		= null;
			mCommentsUrl 	= null;
			mIconPath 		= null;
			mCaption 		= null;
			mUrl 			= null;
			mDfxpUrl 		= null;
			mDaiApiKey 		= null;
			mDaiAssetKey 	= null;
			mParentId 		= -1;
			mIsFavorite 	= false;
			mIsSticky 		= false;
			mPriority 		= 0;
			mSortOrder 		= 0;
			mMediaList 		= null;
			hasVideo 		= false;
			mediaCount 		= 0;
			mVideoGroup 	= null;
			mGeoFlag 		= 0;
		}
		
		/**
		 * Sets mediaCount to the array length and sets hasVideo when any entry is video or audio.
		 * It never resets hasVideo to false. An empty icon is filled from the first entry with a
		 * non-empty thumbnail or media value. Example: for
		 * [{"type":"photo"},{"type":"video","thumbnail":"v.jpg"}] the first entry yields "", so
		 * the icon becomes "v.jpg" and mediaCount becomes 2. A null list leaves all three fields
		 * unchanged.
		 */
		private void scanMediaList(){
			if(mMediaList != null){
				try{
					JSONArray mediaArray = new JSONArray(mMediaList);
					
					mediaCount = mediaArray.length();
					
					if(mediaCount > 0){
						for(int i=0; i<mediaCount; i++){
							JSONObject mediaObject = mediaArray.getJSONObject(i);
							String type = mediaObject.optString("type");
							
							if(type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio")){
								hasVideo = true;
								
								if(StringUtils.isEmpty(mIconPath))
									mIconPath = mediaObject.optString("thumbnail");
							}
							else{
								if(StringUtils.isEmpty(mIconPath))
									mIconPath = mediaObject.optString("media");
							}
						}
					}
				}catch(Exception e){
					// If getJSONObject fails partway, mediaCount already holds the new length
					// while the other fields reflect only the entries scanned so far.
					e.printStackTrace();
				}
			}
		}
		
		public String getShareUrl() {
			return mShareUrl;
		}

		public void setShareUrl(String mShareUrl) {
			this.mShareUrl = mShareUrl;
		}

		public String getVideoGroup() {
			return mVideoGroup;
		}

		public void setVideoGroup(String mVideoGroup) {
			this.mVideoGroup = mVideoGroup;
		}

		public void setSectionId(long mSectionId) {
			this.mSectionId = mSectionId;
		}

		public void setSubSectionId(long mSubSectionId) {
			this.mSubSectionId = mSubSectionId;
		}

		public void setIsPaid(boolean mIsPaid) {
			this.mIsPaid = mIsPaid;
		}

		public void setUrl(String mUrl) {
			this.mUrl = mUrl;
		}

		public void setDfxpUrl(String mDfxpUrl) {
			this.mDfxpUrl = mDfxpUrl;
		}

		public void setIsFavorite(boolean mIsFavorite) {
			this.mIsFavorite = mIsFavorite;
		}

		public void setIsSticky(boolean mIsSticky) {
			this.mIsSticky = mIsSticky;
		}

		public long getContentId() {
			return mContentId;
		}

		public void setContentId(long mContentId) {
			this.mContentId = mContentId;
		}

		public long getSectionID() {
			return mSectionId;
		}

		public long getSubSectionID() {
			return mSubSectionId;
		}
		
		public boolean isPaid(){
			return mIsPaid;
		}

		public String getAssetId() {
			return mAssetId;
		}

		public void setAssetId(String mAssetId) {
			this.mAssetId = mAssetId;
		}

		public Timestamp getPubDate() {
			return mPubDate;
		}

		public void setPubDate(Timestamp mPubDate) {
			this.mPubDate = mPubDate;
		}
		
		public Timestamp getModifiedPubDate() {
			return mModifiedDate;
		}

		public void setModifiedPubDate(Timestamp mModifiedDate) {
			this.mModifiedDate = mModifiedDate;
		}

		/**
		 * Returns a boxed copy of a primitive field, so the result is never null.
		 */
		public Boolean getUseOffset() {
			return mUseOffset;
		}

		public void setUseOffset(boolean mUseOffset) {
			this.mUseOffset = mUseOffset;
		}

		public String getAuthor() {
			return mAuthor;
		}

		public void setAuthor(String mAuthor) {
			this.mAuthor = mAuthor;
		}

		public int getType() {
			return mType;
		}

		/**
		 * Maps type names to codes: photo 1, gallery 2, audio 3, video 5, and story or any other
		 * name 0. No name gives 4. A null argument throws NullPointerException because Java
		 * switches on the string itself. Code 5 is the value isLiveVideo tests.
		 */
		public void setType(String typeStr) {
			switch(typeStr){
				case "photo":
					mType = 1;
					break;
					
				case "gallery":
					mType = 2;
					break;
					
				case "audio":
					mType = 3;
					break;
					
				case "video":
					mType = 5;
					break;
				
				case "story":
				default:
					mType = 0;
					break;
			}
		}

		public String getSubType() {
			return mSubType;
		}
		
		public void setSubType(String mSubType) {
			this.mSubType = mSubType;
		}

		/**
		 * Returns "" in place of null, so callers can use the title without a null check.
		 */
		public String getTitle() {
			return mTitle == null ? "" : mTitle;
		}

		public void setTitle(String mTitle) {
			this.mTitle = mTitle;
		}

		public String getDescription() {
			return mDescription;
		}

		public void setDescription(String mDescription) {
			this.mDescription = mDescription;
		}

		public String getContent() {
			return mContent;
		}

		public void setContent(String mContent) {
			this.mContent = mContent;
		}

		public String getCommentsUrl() {
			return mCommentsUrl;
		}

		public void setCommentsUrl(String mCommentsUrl) {
			this.mCommentsUrl = mCommentsUrl;
		}

		public String getIconPath() {
			return mIconPath;
		}

		public void setIconPath(String mIconPath) {
			this.mIconPath = mIconPath;
		}

		public String getCaption() {
			return mCaption;
		}

		public void setCaption(String mCaption) {
			this.mCaption = mCaption;
		}

		public String getUri() {
			return mUrl;
		}
		
		public String getDfxpUri() {
			return mDfxpUrl;
		}

		public String getDaiAssetKey() {
			return mDaiAssetKey;
		}

		public void setDaiAssetKey(String mDaiAssetKey) {
			this.mDaiAssetKey = mDaiAssetKey;
		}

		public String getDaiApikey() {
			return mDaiApiKey;
		}

		public void setDaiApiKey(String mDaiApiKey) {
			this.mDaiApiKey = mDaiApiKey;
		}

		public long getParentId() {
			return mParentId;
		}

		public void setParentId(long mParentId) {
			this.mParentId = mParentId;
		}

		public boolean isFavorite() {
			return mIsFavorite;
		}
		
		public boolean isSticky() {
			return mIsSticky;
		}

		public int getPriority() {
			return mPriority;
		}

		public void setPriority(int mPriority) {
			this.mPriority = mPriority;
		}

		public int getSortOrder() {
			return mSortOrder;
		}

		public void setSortOrder(int mSortOrder) {
			this.mSortOrder = mSortOrder;
		}

		public String getMediaList() {
			return mMediaList;
		}

		/**
		 * Any icon path must be set before this call, because scanMediaList fills the icon only
		 * while it is still empty.
		 */
		public void setMediaList(String mMediaList) {
			this.mMediaList = mMediaList;
			this.scanMediaList();
		}

		public int getGeoFlag() {
			return mGeoFlag;
		}

		public void setGeoFlag(int mGeoFlag) {
			this.mGeoFlag = mGeoFlag;
		}

		public boolean hasVideo() {
			return hasVideo;
		}
		
		public int getMediaCount(){
			return mediaCount;
		}
		
		/**
		 * True only for type 5 (set from "video") with a video group of "live" in any letter case.
		 */
		public boolean isLiveVideo(){
			return mType == 5 && mVideoGroup != null && mVideoGroup.equalsIgnoreCase("live");
		}
		
		/**
		 * Two items are equal when their asset ids match, whatever their section or other fields.
		 * An item without an asset id equals only itself.
		 * hashCode uses the same field, so the two stay consistent for sets and maps.
		 */
		@Override
		public boolean equals(Object o){
			if(o instanceof ContentItem)
				return this == o || (mAssetId != null && mAssetId.equals(((ContentItem)o).mAssetId));
			else
				return false;
		}
		
		/**
		 * With a null asset id the builder returns 17 × 31 = 527, so every item without an asset
		 * id lands in the same hash bucket.
		 */
		@Override
		public int hashCode(){
			return new HashCodeBuilder(17, 31).
					append(mAssetId).
					toHashCode();			
		}
		
		/**
		 * Newest first: each side uses its modified date, or its pub date when that is null. For
		 * example, 10:00 against 09:00 gives -1, so the 10:00 item sorts ahead. An item with
		 * neither date sorts after dated items, and two such items compare as 0.
		 */
		@Override
		public int compareTo(ContentItem another){
			// Each side falls back to its publish date only when its modified date is null.
			Timestamp ts1 = mModifiedDate != null ? mModifiedDate : mPubDate;
			Timestamp ts2 = another.mModifiedDate != null ? another.mModifiedDate : another.mPubDate;
			
			
			if(ts1 == null)
				return ts2 == null ? 0 : 1;
			else if(ts2 == null)
				return -1;
			else{
				try{
					// Timestamp.after and equals include nanoseconds, so two times that differ
					// only in nanoseconds do not compare as 0.
					if(ts1.after(ts2))
						return -1;
					else if(ts1.equals(ts2))
						return 0;
					else
						return 1;
				}catch(Exception e){
					e.printStackTrace();
					// An exception during the comparison sorts the current item after the other
					// one.
					return 1;
				}
			}
		}
	}
}
