/*
 * Keeps one SQLite handle for the whole process in static state and writes feed data into it.
 * initDatabase must run first. It records the database directory, reads the schema version from a
 * resource and builds the helper, whose constructor opens the database for writing, so
 * SQLiteOpenHelper runs onCreate or onUpgrade at once. After that, saveSections and saveContent
 * each wrap one transaction around a batch of inserts handed to table classes, and
 * saveSectionsAsync runs saveSections on a new thread. An upgrade drops and rebuilds the tables
 * and then notifies the registered DatabaseChangeListener.
 */
package com.calvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper
{
    private static final String DB_NAME = "FeedDatabase.db";
    /**
     * Directory of the database file, with a trailing slash, set only by initDatabase. getDB
     * builds its open path from it, so it must be set before getDB reopens anything.
     */
    private static String DB_PATH;
    /**
     * Shared handle used by every static method. initDB sets it, and getDB replaces it when the
     * current one is closed or read-only.
     */
    private static SQLiteDatabase mDatabase;
    private static DatabaseChangeListener mDatabaseChangeListener;

    /**
     * Private, so instances are made only through initDatabase. The instance is not stored; its
     * lasting effect is the handle that initDB places in mDatabase.
     */
    private Database(Context context, int dbVersion)
    {
        super(context, DB_NAME, null, dbVersion);
        initDB();
    }

    @Override
    public void onCreate(SQLiteDatabase db) throws SQLException
    {
        // onUpgrade also calls this after dropping tables, so it both creates and rebuilds the
        // schema.
        ContentTable.getInstance().createContentTable(db);
        SectionTable.getInstance().createSectionTable(db);
        new ProductsTable().createProductsTable(db);
        StationsTable.getInstance().createStationsTable(db);
        AudioDownloadsTable.getInstance().createAudioDownloadsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d(getClass().getSimpleName(), "onUpgrade: old.v: " + oldVersion + ", new.v: " + newVersion);
        // Any version difference, such as 4 to 5, wipes the listed tables and recreates them, so
        // cached rows are lost, not migrated.
        if (oldVersion != newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS content");
            db.execSQL("DROP TABLE IF EXISTS saved_content");
            db.execSQL("DROP TABLE IF EXISTS category");
            db.execSQL("DROP TABLE IF EXISTS productCodes");
            db.execSQL("DROP TABLE IF EXISTS radio_stations");
            onCreate(db);
            // The listener is called without a null check, so setDatabaseChangeListener must run
            // before initDatabase whenever the version resource may have changed.
            mDatabaseChangeListener.onDatabaseChanged();
        }
    }

    public static void initDatabase(Context context)
    {
        // Once mDatabase is set, later calls do nothing, so the path and version are read once per
        // process.
        if (mDatabase == null)
        {
            DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
            int dbVersion = context.getResources().getInteger(R.integer.dbVersion);
            new Database(context, dbVersion);
        }
    }

    private void initDB()
    {
        try
        {
            // getWritableDatabase is what triggers onCreate or onUpgrade. If it throws, the trace
            // is printed and control falls through to the retry below.
            mDatabase = getWritableDatabase();
            if (mDatabase == null)
            {
                mDatabase = getDB();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Last attempt, made outside the try, so a second failure here propagates to the caller of
        // initDatabase.
        if (mDatabase == null)
        {
            mDatabase = getWritableDatabase();
        }
    }

    public static SQLiteDatabase getDB()
    {
        try
        {
            // Reopens by path when there is no handle or it is closed or read-only. No read-only
            // flag is passed, so the file opens read-write. A failed open is printed, and the
            // previous value, possibly null, is returned.
            if (mDatabase == null || !mDatabase.isOpen() || mDatabase.isReadOnly())
            {
                mDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mDatabase;
    }

    public static ArrayList<SectionTable.Section> saveSectionsAsync(ArrayList<SectionTable.Section> sectionList)
    {
        // The list is returned at once while the thread may still be reading it, so callers should
        // leave the list unchanged until the save ends.
        new Thread("SaveSections()")
        {
            @Override
            public void run()
            {
                saveSections(sectionList);
            }
        }.start();
        return sectionList;
    }

    public static void saveSections(ArrayList<SectionTable.Section> sectionList)
    {
        SectionTable sectionTable;

        try
        {
            sectionTable = SectionTable.getInstance();
            // The delete and all inserts share one transaction, so a failure partway rolls back to
            // the previous sections.
            mDatabase.beginTransaction();
            sectionTable.deleteAllSections();
            // The cache flag is cleared before writing and set again only after a successful run,
            // so readers see no cache while the table is being replaced.
            UserPrefs.setCacheAvilable(false);
            int sectionCount = sectionList.size();
            int i = 0;
            for (; i < sectionCount; i++)
            {
                ContentValues values = new ContentValues();
                values.put("_id", sectionList.get(i).getSectionId());
                values.put("parent_id", sectionList.get(i).getParentId());
                values.put("name", sectionList.get(i).getSectionName());
                values.put("atype", sectionList.get(i).getSectionAType());
                values.put("label", sectionList.get(i).getSectionLabel());
                values.put("source_uri", sectionList.get(i).getSourceUri());
                // order is an SQL keyword, so the column name is quoted. Both order and
                // favorite_order take the list position; the third section gets 2.
                values.put("\"order\"", i);
                values.put("favorite", sectionList.get(i).isFavorite());
                values.put("favorite_order", i);
                values.put("product_code", sectionList.get(i).getProductCode());
                values.put("device", sectionList.get(i).getDevice());
                values.put("use_feature_story", sectionList.get(i).getUseFeatureStory());
                values.put("inline_ad_frequency", sectionList.get(i).getInlineAdFrequency());
                values.put("parser_type", sectionList.get(i).getParserType());
                values.put("dfp_banner_ad", sectionList.get(i).getDfpBannerAd());
                values.put("dfp_banner_ad_json", sectionList.get(i).getBannerAds());
                values.put("native_ads", sectionList.get(i).getNativeAds());
                values.put("dfp_interstitial_ad_json", sectionList.get(i).getInterstitialAds());
                values.put("dfp_fullpage_ad_portrait", sectionList.get(i).getDfpFullPageAdPortrait());
                values.put("dfp_fullpage_ad_landscape", sectionList.get(i).getDfpFullPageAdLandscape());
                values.put("dfp_article_ad_landscape", sectionList.get(i).getDfpArticleAdLandscape());
                values.put("dfp_article_ad_portrait", sectionList.get(i).getDfpArticleAdPortrait());
                values.put("preroll_url_phone", sectionList.get(i).getPrerollAdUrl());
                values.put("icon_url", sectionList.get(i).getIconUrl());
                values.put("video_chat_info", sectionList.get(i).getVideoChatInfo());
                values.put("info", sectionList.get(i).getInfo());
                values.put("extra_info", sectionList.get(i).getExtraInfo());

                sectionTable.addSection(mDatabase, values);
            }
            mDatabase.setTransactionSuccessful();
            // After a full loop i equals sectionCount, so with three sections i is 3 and the flag
            // is set. An empty list, or an insert that throws, leaves the flag false.
            if (sectionCount > 0 && i > 0)
            {
                UserPrefs.setCacheAvilable(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Ending without setTransactionSuccessful rolls the work back. The inTransaction
                // check skips this when beginTransaction itself failed.
                if (mDatabase.inTransaction())
                {
                    mDatabase.endTransaction();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            System.gc();
        }
    }

    /**
     * Returns true when every row was written inside one transaction, and false when any step
     * threw. In that case the finally block ends the transaction unmarked and the batch is rolled
     * back.
     */
    public static boolean saveContent(ArrayList<ContentTable.ContentItem> contentList)
    {
        try
        {
            mDatabase.beginTransaction();
            ContentTable contentTable = ContentTable.getInstance();
            int contentCount = contentList.size();
            for (int i = 0; i < contentCount; i++)
            {
                ContentTable.ContentItem contentItem = contentList.get(i);
                ContentValues values = new ContentValues();
                values.put("_id", contentItem.getContentId());
                values.put("category_id", contentItem.getSectionID());
                values.put("sub_category_id", contentItem.getSubSectionID());
                values.put("paid", contentItem.isPaid());
                values.put("asset_id", contentItem.getAssetId());

                // Dates are stored as their toString text. A null date leaves the key out of the
                // values instead of storing null.
                if (contentItem.getPubDate() != null)
                {
                    values.put("pub_date", contentItem.getPubDate().toString());
                }
                if (contentItem.getModifiedPubDate() != null)
                {
                    values.put("modified_date", contentItem.getModifiedPubDate().toString());
                }

                values.put("author", contentItem.getAuthor());
                values.put("type", contentItem.getType());
                values.put("subtype", contentItem.getSubType());
                values.put("title", contentItem.getTitle());
                values.put("description", contentItem.getDescription());
                values.put("content", contentItem.getContent());
                values.put("comments_url", contentItem.getCommentsUrl());
                values.put("icon_uri", contentItem.getIconPath());
                values.put("caption", contentItem.getCaption());
                values.put("uri", contentItem.getUri());
                values.put("dfxp", contentItem.getDfxpUri());
                values.put("parent_id", contentItem.getParentId());
                values.put("favorite", contentItem.isFavorite());
                values.put("sticky", contentItem.isSticky());
                values.put("priority", contentItem.getPriority());
                // sort_order takes the list index, so stored order follows list order; the first
                // item gets 0.
                values.put("sort_order", i);
                values.put("media", contentItem.getMediaList());
                values.put("mediaCount", contentItem.getMediaCount());
                values.put("hasVideo", contentItem.hasVideo());
                values.put("share_url", contentItem.getShareUrl());
                values.put("dai_asset_key", contentItem.getDaiAssetKey());
                values.put("dai_api_key", contentItem.getDaiApikey());
                values.put("video_group", contentItem.getVideoGroup());
                values.put("geo_flag", contentItem.getGeoFlag());

                // getDB returns the shared handle and reopens only when it is closed or read-only,
                // so normally this is the connection holding the transaction.
                contentTable.addContent(getDB(), values);
            }
            mDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if (mDatabase.inTransaction())
                {
                    mDatabase.endTransaction();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public static void setDatabaseChangeListener(DatabaseChangeListener databaseChangeListener)
    {
        mDatabaseChangeListener = databaseChangeListener;
    }

    public interface DatabaseChangeListener
    {
        void onDatabaseChanged();
    }
}
