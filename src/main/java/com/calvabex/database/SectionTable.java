/*
 * Stores news sections in a SQLite table named "category" and reads them back, one row per
 * section, holding its parent link, display order, favorite flag and order, parser type, last
 * refresh time, ad settings and free-form info text. A single lazily created instance holds the
 * column names. createSectionTable and addSection take the database from the caller, while the
 * other methods fetch it themselves through Database.getDB(). getSectionList turns each row into a
 * Section by column position, so its indexes depend on the column order in createSectionTable.
 * isUpdateNeeded compares the stored last_updated time with a refresh interval in minutes. Each
 * database method catches its own exceptions and prints them, so callers see -1 or null instead of
 * an error.
 */
package com.calvabex.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SectionTable {
    /**
     * The column name keeps its double quotes because ORDER is an SQL keyword, and quoting it lets
     * SQLite accept it as a column name in CREATE, SELECT and ORDER BY text.
     */
    public static final String KEY_ORDER = "\"order\"";
	public static final String KEY_FAVORITE_ORDER = "favorite_order";

	/**
	 * The table name and most column keys are instance fields, unlike KEY_ORDER and
	 * KEY_FAVORITE_ORDER, so callers reach them through getInstance().
	 */
	public final String SECTION_TABLE = "category";
	public static final int ROOT_SECTIONS = 0;
	public static final int FAVORITE_SECTIONS = 1;
    /**
     * Matches the parentId value of -1 that makes getSectionList skip the parent filter and return
     * every row.
     */
    public static final int ALL_SECTIONS = -1;

	public final String KEY_ID = BaseColumns._ID;
	public final String KEY_NAME = "name";
	public final String KEY_ATYPE = "atype";
	public final String KEY_LABEL = "label";
	public final String KEY_SOURCE_URI = "source_uri";
	public final String KEY_AD_INVOCATION_CODE = "ad_invocation_code";
	public final String KEY_AD_HEIGHT = "ad_height";
	public final String KEY_AD_WIDTH = "ad_width";	
	public final String KEY_PARENT_ID = "parent_id";
	public final String KEY_FAVORITE = "favorite";
	public final String KEY_PRODUCT_CODE = "product_code";
	public final String KEY_DEVICE = "device";
	public final String KEY_USE_FEATURE_STORY = "use_feature_story";
	public final String KEY_INLINE_AD_FREQUENCY = "inline_ad_frequency";
	public final String KEY_PARSER_TYPE = "parser_type";
	public final String KEY_LAST_UPDATED = "last_updated";
	public final String KEY_DFP_BANNER_AD = "dfp_banner_ad";
	public final String KEY_DFP_BANNER_AD_JSON = "dfp_banner_ad_json";
	public final String KEY_NATIVE_AD_JSON = "native_ads";
	public final String KEY_DFP_INTERSTITIAL_AD_JSON = "dfp_interstitial_ad_json";
	public final String KEY_DFP_FULLPAGE_AD_PORTRAIT = "dfp_fullpage_ad_portrait";
	public final String KEY_DFP_FULLPAGE_AD_LANDSCAPE = "dfp_fullpage_ad_landscape";
	public final String KEY_DFP_ARTICLE_AD_PORTRAIT = "dfp_article_ad_portrait";
	public final String KEY_DFP_ARTICLE_AD_LANDSCAPE = "dfp_article_ad_landscape";

	public final String KEY_PREROLL_AD_URL = "preroll_url_phone";
	public final String KEY_ICON_URL = "icon_url";
    public final String KEY_VIDEO_CHAT_INFO = "video_chat_info";
    public final String KEY_INFO = "info";
    public final String KEY_EXTRA_INFO = "extra_info";


	/**
	 * Created on the first getInstance() call and reused afterwards, so all callers share one set
	 * of column names.
	 */
	private static SectionTable sectionTableSingleton;

	private SectionTable(){};
	public static final SectionTable getInstance() {
		if(sectionTableSingleton == null)
			sectionTableSingleton = new SectionTable();
		return sectionTableSingleton;
	}

	@SuppressLint("DefaultLocale")
	public void createSectionTable(SQLiteDatabase db) {
		try {
			// The arguments fill the placeholders in order, giving fixed positions: _id 0,
			// parent_id 1, name 2, atype 3, label 4, source_uri 5, ad code 6, height 7, width 8,
			// order 9, favorite 10, favorite_order 11, and so on up to extra_info at 30. Any
			// change here must be matched in getSectionList. Name, atype and label are NOT NULL,
			// so an insert without them fails.
			String sql = String.format(
						"CREATE TABLE IF NOT EXISTS %s (" +
						"%s INTEGER PRIMARY KEY, " +
                        "%s INTEGER DEFAULT(-1), " +
						"%s TEXT NOT NULL, " +
						"%s TEXT NOT NULL, " +
						"%s TEXT NOT NULL, " +
						"%s TEXT, " +
						"%s TEXT, " +
						"%s INTEGER DEFAULT(0), " +
                     	"%s INTEGER DEFAULT(0), " +
						"%s INTEGER DEFAULT(-1), " +
						"%s INTEGER DEFAULT(0), " +
						"%s INTEGER DEFAULT(-1), " +
						"%s TEXT, " +
						"%s TEXT, " +
						"%s INTEGER, " +
						"%s INTEGER, " +
						"%s TEXT, " +
						"%s DATE, " +
						"%s TEXT, " + // Banner ad string
						"%s TEXT, " + // Banner ad json
						"%s TEXT, " +
						"%s TEXT, " +
						"%s TEXT, " + // Fullpage ad portrait
						"%s TEXT, " + // Fullpage ad landscape
						"%s TEXT, " + // Article ad landscape
						"%s TEXT, " + // Article ad portrait
						"%s TEXT, " + // preroll ad url
						"%s TEXT, " + // category icon url
						"%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT" +
						")",
						SECTION_TABLE, KEY_ID, KEY_PARENT_ID,
						KEY_NAME,
						KEY_ATYPE, KEY_LABEL, KEY_SOURCE_URI, KEY_AD_INVOCATION_CODE,
						KEY_AD_HEIGHT, KEY_AD_WIDTH, KEY_ORDER, KEY_FAVORITE, KEY_FAVORITE_ORDER,
                        KEY_PRODUCT_CODE, KEY_DEVICE, KEY_USE_FEATURE_STORY,
						KEY_INLINE_AD_FREQUENCY, KEY_PARSER_TYPE, KEY_LAST_UPDATED, KEY_DFP_BANNER_AD,
						KEY_DFP_BANNER_AD_JSON, KEY_NATIVE_AD_JSON, KEY_DFP_INTERSTITIAL_AD_JSON, KEY_DFP_FULLPAGE_AD_PORTRAIT,
						KEY_DFP_FULLPAGE_AD_LANDSCAPE, KEY_DFP_ARTICLE_AD_LANDSCAPE, KEY_DFP_ARTICLE_AD_PORTRAIT,
						KEY_PREROLL_AD_URL, KEY_ICON_URL, KEY_VIDEO_CHAT_INFO, KEY_INFO, KEY_EXTRA_INFO
			);
			// IF NOT EXISTS leaves an existing table untouched, so columns added to this statement
			// never reach a table created before the change.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the ContentValues keys to be the column names above, for example KEY_NAME and
	 * KEY_ORDER.
	 */
	public long addSection(SQLiteDatabase db, ContentValues cv){
		long sectionId = -1;
		try {
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, such as
			// when a NOT NULL column is left out. The catch also leaves -1, so callers test for -1
			// in both cases.
			sectionId = db.insert(SECTION_TABLE, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sectionId;

	}

	/**
	 * Stores the refresh time that isUpdateNeeded later subtracts from the current Date, so it has
	 * to be in epoch milliseconds.
	 */
	public void setLastUpdated(long categoryId, long lastupdated) {
		String whereClause;
		SQLiteDatabase db = Database.getDB();
		whereClause = KEY_ID+"="+categoryId;
		ContentValues values = new ContentValues(1);
		values.put(KEY_LAST_UPDATED, lastupdated);
		try {
			// If no row has this id, the update changes nothing and reports no error.
			db.update(SECTION_TABLE, values, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getLastUpdated(long categoryId) {
		// -1 is returned when no row matches or the query throws. isUpdateNeeded then sees a very
		// large time difference and asks for a refresh.
		long lastUpdated = -1;
		String whereClause;
		SQLiteDatabase db =Database.getDB();
		Cursor c = null;
		whereClause = KEY_ID+"="+categoryId;
		try {
			c = db.query(SECTION_TABLE, new String[] {KEY_LAST_UPDATED},
					whereClause, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				lastUpdated = c.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null && !c.isClosed()) c.close();
		}
		return lastUpdated;
	}

    //Refresh time= (currentlocal time - lastupdated local time) > updaterefresh_time (custom time or default local time) then call api
	public boolean isUpdateNeeded(SectionHandler.NewsSection section) {
		boolean result = false;
		long lastUpdated = getLastUpdated(section.mSectionId);
		Date currentDate = new Date();
		long interval = UserPrefs.getUpdateInterval();
		// The ZEAM parser type uses its own resource interval. Section type 11 uses the value from
		// UserPrefs.getTimelineLastUpdated(). Only other sections use the user interval and its
		// fallback.
		if (section.mParserType.equals(Constants.ZEAM)) {
			interval = MFApp.getContext().getResources().getInteger(R.integer.zeam_category_refresh_timer);// Setting Category refresh time for Zeam
		}
		else if(section.mSectionType == 11) { // timeline section
			interval = UserPrefs.getTimelineLastUpdated();
		}
		else if (interval <= 0) {
			// When the stored interval is zero or negative, the resource default is used and also
			// saved, so later calls read it directly from UserPrefs.
			interval = MFApp.getContext().getResources().getInteger(
					R.integer.updateInterval);
			UserPrefs.setUpdateInterval(interval);
		}
		interval = interval * 60; // in seconds

		// Integer division drops the fraction, so 899.9 seconds counts as 899.
		long currentDiff = (currentDate.getTime() - lastUpdated) / 1000; // in
																			// seconds
		if (currentDiff > interval) {
			result = true;
		}
		return result;
	}


	/**
	 * Retrieves list of sections from Database
     * parentId - returns only subsets of this node | -1 - return all
	 */

	public ArrayList<Section> getSectionList(int parentId,String column) {
		ArrayList<Section> list = null;
		Cursor c = null;

		try {
			SQLiteDatabase db = Database.getDB();
            String whereClause = null;
            if(parentId!=-1){
                whereClause = KEY_PARENT_ID + "=" + parentId;

            }
            // A null projection selects all columns in table order, which the index-based reads
            // below rely on.
            c = db.query(SECTION_TABLE, null, whereClause, null, null, null, column);

			if (c != null && c.moveToFirst()) {
				if ( c.getCount()>0) {
					list = new ArrayList<Section>(c.getCount());
					do {
						Section obj = new Section();

						// Positions 6 to 8 (ad code, height, width) and 17 (last_updated) are
						// skipped, so those Section fields keep their defaults of null, 0 and 0.
						obj.setSectionId(c.getInt(0));
						obj.setParentId(c.getInt(1));
						obj.setSectionName(c.getString(2));
						obj.setSectionAType(c.getString(3));
						obj.setSectionLabel(c.getString(4));

                        obj.setSourceUri(c.getString(5));
						obj.setOrder(c.getInt(9));
						// Any nonzero favorite value, not only 1, is treated as favorite.
						obj.setFavorite(c.getInt(10) != 0);
						obj.setFavoriteOrder(c.getInt(11));

						obj.setProductCode(c.getString(12));
						obj.setDevice(c.getString(13));
						obj.setUseFeatureStory(c.getInt(14) != 0);
						obj.setInlineAdFrequency(c.getInt(15));
						obj.setParserType(c.getString(16));

						obj.setDfpBannerAd(c.getString(18));
						obj.setBannerAds(c.getString(19));
						obj.setNativeAds(c.getString(20));
						obj.setInterstitialAds(c.getString(21));
						obj.setDfpFullPageAdPortrait(c.getString(22));
						obj.setDfpFullPageAdLandscape(c.getString(23));
						obj.setDfpArticleAdLandscape(c.getString(24));
						obj.setDfpArticleAdPortrait(c.getString(25));
						obj.setPrerollAdUrl(c.getString(26));
						obj.setIconUrl(c.getString(27));
                        obj.setVideoChatInfo(c.getString(28));
                        obj.setInfo(c.getString(29));
                        obj.setExtraInfo(c.getString(30));
						list.add(obj);
					} while (c.moveToNext());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
            System.gc();
		}
		return list;
	}

	/**
	 * Reads only the article ad column for the given orientation and returns null when the id has
	 * no row or that column is empty.
	 */
	public String getArticleBannerAd(int categoryId, boolean isLandscape) {
		String ad = null;
		String whereClause = KEY_ID+"="+categoryId;
		SQLiteDatabase db =Database.getDB();
		String KEY_DFP_AD = isLandscape ? KEY_DFP_ARTICLE_AD_LANDSCAPE : KEY_DFP_ARTICLE_AD_PORTRAIT;
		Cursor c = null;
		try {
			c = db.query(SECTION_TABLE, new String[] {KEY_DFP_AD},
					whereClause, null, null, null, null);
			if(c != null && c.moveToFirst()) {

				ad = c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
		}
		return ad;
	}
	
	/**
	 * Returns the ids of rows whose favorite value is above zero, in no set order, or null when
	 * there are none.
	 */
	public ArrayList<Integer> getDefaultFavoriteSectionIds() {
		ArrayList<Integer> sectionIds = null;
		String whereClause;
		Cursor c = null;
		whereClause = KEY_FAVORITE + " > " + 0;
		try {
			SQLiteDatabase db =Database.getDB();
			c = db.query(SECTION_TABLE, new String[] {KEY_ID},
					whereClause, null, null, null, null);
			if(c != null && c.moveToFirst()) {
				if (c.getCount() > 0) {
					sectionIds = new ArrayList<Integer>();
					do {
						sectionIds.add(c.getInt(0));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null  && !c.isClosed()) c.close();
			}
		return sectionIds;
	}

    /**
     * Like getInfo and getExtraInfo, it reads one text column of a single row and returns null
     * when the row is missing or the value is NULL.
     */
    public String getVideoChatInfo(long sectionId){
        String videoChatInfo= null;
        SQLiteDatabase db =Database.getDB();
		String whereClause = KEY_ID+"="+sectionId;
        Cursor cursor = null;
        try {
            cursor = db.query(SECTION_TABLE, new String[]{KEY_VIDEO_CHAT_INFO}, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                videoChatInfo = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return videoChatInfo;
    }

    public String getInfo(int sectionId){
        String info= null;
        SQLiteDatabase db =Database.getDB();
        String whereClause = KEY_ID+"="+sectionId;
        Cursor cursor = null;
        try {
            cursor = db.query(SECTION_TABLE, new String[]{KEY_INFO}, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                info = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return info;
    }

    public String getExtraInfo(int sectionId){
        String info= null;
        SQLiteDatabase db =Database.getDB();
        String whereClause = KEY_ID+"="+sectionId;
        Cursor cursor = null;
        try {
            cursor = db.query(SECTION_TABLE, new String[]{KEY_EXTRA_INFO}, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                info = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return info;
    }


	/**
	 * A row of the section table as a plain object. It is Serializable so it can be passed whole,
	 * and Comparable so lists can be sorted by favorite order.
	 */
	public static class Section implements Comparable<Section>, Serializable {
		private static final long serialVersionUID = 1L;
		private int mSectionId;
		private int mParentId;
		/**
		 * Not filled by getSectionList. The stored time is read through
		 * SectionTable.getLastUpdated.
		 */
		private long mLastUpdated;
		private String mLabel;
		private String mName;
		private String mAType;
		private String mSourceUri;
		private int mOrder;
		private boolean mFavorite;
        private int mFavoriteOrder;
		private boolean mUseFeatureStory;
		private String mProductCode;
		private String mDevice;
		private int mInlineAdFrequency;
		/**
		 * Together with mAdHeight and mAdWidth, this has columns in the table but is left unset by
		 * getSectionList.
		 */
		private String mAdCode;
		private int mAdHeight;
		private int mAdWidth;
		private String mParserType;

		private String mDfpBannerAd;
		private String mDfpFullPageAdPortraitAd;
		private String mDfpFullPageAdLandscapeAd;
		private String mDfpArticleAdLandscape;
		private String mDfpArticleAdPortrait;
		private String mPrerollAdUrl;
		private String mIconUrl;
		private String mBannerAds;
        private String mNativeAds;
		private String mInterstitialAds;
        private String mVideoChatInfo;
        private String mInfo;
        private String mExtraInfo;

		public String getIconUrl() {
			return mIconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.mIconUrl = iconUrl;
		}

		public String getPrerollAdUrl() {
			return mPrerollAdUrl;
		}

		public void setPrerollAdUrl(String mPrerollUrl) {
			this.mPrerollAdUrl = mPrerollUrl;
		}

		public String getDfpBannerAd() {
			return mDfpBannerAd;
		}

		public void setDfpBannerAd(String dfpBannerAd) {
			this.mDfpBannerAd = dfpBannerAd;
		}

		public String getDfpFullPageAdPortrait() {
			return mDfpFullPageAdPortraitAd;
		}

		public void setDfpFullPageAdPortrait(String dfpFullPageAdPortrait) {
			this.mDfpFullPageAdPortraitAd = dfpFullPageAdPortrait;
		}

		public String getDfpFullPageAdLandscape() {
			return mDfpFullPageAdLandscapeAd;
		}

		public void setDfpFullPageAdLandscape(String dfpFullPageAdLandscape) {
			this.mDfpFullPageAdLandscapeAd = dfpFullPageAdLandscape;
		}

		public String getDfpArticleAdPortrait() {
			return mDfpArticleAdPortrait;
		}

		public void setDfpArticleAdPortrait(String dfpArticleAdPortrait) {
			this.mDfpArticleAdPortrait = dfpArticleAdPortrait;
		}

		public String getDfpArticleAdLandscape() {
			return mDfpArticleAdLandscape;
		}

		public void setDfpArticleAdLandscape(String dfpArticleAdLandscape) {
			this.mDfpArticleAdLandscape = dfpArticleAdLandscape;
		}

		public int getSectionId() {
			return mSectionId;
		}

		public void setSectionId(int sectionId) {
			this.mSectionId = sectionId;
		}

		public int getParentId() {
			return mParentId;
		}

		public void setParentId(int parentId) {
			this.mParentId = parentId;
		}

		public String getSectionLabel() {
			return mLabel;
		}

		public void setSectionLabel(String label) {
			this.mLabel = label;
		}

		public String getSectionAType() {
			return mAType;
		}

		public void setSectionAType(String atype) {
			this.mAType = atype;
		}

		public String getSectionName() {
			return mName;
		}

		public void setSectionName(String name) {
			this.mName = name;
		}

		public String getAdCode() {
			return mAdCode;
		}

		public void setAdCode(String mAdCode) {
			this.mAdCode = mAdCode;
		}

		public String getSourceUri() {
			return mSourceUri;
		}

		public void setSourceUri(String mSourceUri) {
			this.mSourceUri = mSourceUri;
		}

		public int getAdHeight() {
			return mAdHeight;
		}

		public void setAdHeight(int mAdHeight) {
			this.mAdHeight = mAdHeight;
		}

		public int getAdWidth() {
			return mAdWidth;
		}

		public void setAdWidth(int mAdWidth) {
			this.mAdWidth = mAdWidth;
		}

		public int getOrder() {
			return mOrder;
		}

		public void setOrder(int order) {
			this.mOrder = order;
		}

		public void setFavorite(boolean favorite) {
			this.mFavorite = favorite;
		}

		public boolean isFavorite() {
			return mFavorite;
		}

        public void setFavoriteOrder(int order){
            mFavoriteOrder = order;
        }

        public int getFavoriteOrder(){
            return mFavoriteOrder;
        }

		public void setProductCode(String productCode) {
			this.mProductCode = productCode;
		}
		
		public String getProductCode() {
			return mProductCode;
		}
		
		public void setDevice(String device) {
			this.mDevice = device;
		}
		
		public String getDevice() {
			return mDevice;
		} 

		public void setUseFeatureStory(boolean featureStory) {
			this.mUseFeatureStory = featureStory;		
		}
		
		public boolean getUseFeatureStory() {
			return mUseFeatureStory;
		}

		public void setInlineAdFrequency(int inlineAdFrequency) {
			this.mInlineAdFrequency = inlineAdFrequency;
		}
		
		public int getInlineAdFrequency() {
			return mInlineAdFrequency;
		}

		public void setParserType(String parserType) {
			this.mParserType = parserType;
		}
		
		public String getParserType() {
			return mParserType;
		}

		public void setLastUpdated(long lastUpdated) {
			this.mLastUpdated = lastUpdated;
		}
		
		public long getLastUpdated() {
			return mLastUpdated;
		}

		/**
		 * Decides from the device column whether the section is shown on this kind of device. An
		 * empty value or "both" (any case) matches every device. "tablet" matches only when
		 * isTablet is true, and "phone" only when it is false. Any other value, such as "tv",
		 * matches neither.
		 */
		public boolean canInclude(boolean isTablet) {
			if (TextUtils.isEmpty(mDevice)) {
				return true;
			}
			if (mDevice.equalsIgnoreCase("both")) {
				return true;
			} else if (isTablet) {
				return mDevice.equalsIgnoreCase("tablet");
			} else {
				return mDevice.equalsIgnoreCase("phone");
			}
		}

		/**  Banner ad as a a string */
		public void setBannerAds(String bannerAds) {
			this.mBannerAds = bannerAds;
		}

		public void setInterstitialAds(String interstitialAds) {
			this.mInterstitialAds = interstitialAds;
		}

		public String getBannerAds() {
			return mBannerAds;
		}

		public String getNativeAds() {
			return mNativeAds;
		}

		/**
		 * Despite its parameter name, this sets the native ads string read from column 20, not the
		 * banner ads.
		 */
		public void setNativeAds(String bannerAds) {
			this.mNativeAds = bannerAds;
		}

		public String getInterstitialAds() {
			return mInterstitialAds;
		}

        public void setVideoChatInfo(String videoChatInfo){
            this.mVideoChatInfo = videoChatInfo;
        }

        public String getVideoChatInfo(){
            return mVideoChatInfo;
        }

        public void setInfo(String info){this.mInfo= info;}

        public String getInfo(){
            return mInfo;
        }

        public void setExtraInfo(String extraInfo){this.mExtraInfo= extraInfo;}

        public String getExtraInfo(){
            return mExtraInfo;
        }

        @Override
		public String toString() {
			return mLabel;
		}

		@Override
		public int compareTo(Section another) {
			if(mFavoriteOrder < another.mFavoriteOrder)
				return -1;
			if(mFavoriteOrder > another.mFavoriteOrder)
				return 1;
			return 0;
		}

	}


	/**
	 * A null where clause deletes every row but keeps the table, so addSection can be used again
	 * without recreating it.
	 */
	public void deleteAllSections(){
		try{
			SQLiteDatabase db = Database.getDB();
			db.delete(SECTION_TABLE,null,null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
