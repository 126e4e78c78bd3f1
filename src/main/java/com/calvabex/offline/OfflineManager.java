/*
 * Prefetches images for the sections in mMainSectionList into Glide's cache so they can be shown
 * offline, and reports progress in one status-bar notification. downloadAllSections walks each
 * top-level section, or its subsections when it has any, and hands each to downloadSection. That
 * method skips excluded section types, gets the content from the network or the local table, and
 * routes it by the first item's type to the story or gallery path. Those paths queue Glide targets
 * in the shared mPendingFetches list, and downloadAllSections waits on every one before it posts
 * completion and sets the offline preference.
 */
package com.calvabex.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineManager extends SectionHandler
{
    /**
     * Shared by every method below: downloadAllSections assigns both before any progress is
     * posted, and notifyProgress's try/catch absorbs a call made before that.
     */
    private static NotificationManager mNotifyManager;
    private static NotificationCompat.Builder mBuilder;
    /**
     * One id for every post, so each progress or completion update replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * True only while a run is in progress; the finally block resets it even when the run throws.
     */
    private static boolean isDownloading = false;
    /**
     * Glide targets collected across one run. downloadAllSections waits on them all and clears the
     * list in its finally block, so a later run starts empty.
     */
    private static final ArrayList<FutureTarget<File>> mPendingFetches = new ArrayList<>();

    /**
     * The channel's display name doubles as its id, and that id is what the builder in
     * downloadAllSections posts to. Low importance with lights, vibration and sound off keeps the
     * frequent progress updates quiet.
     */
    public static void createNotificationChannel(Context context)
    {
        Utils.logPush("OfflineManager.createNotificationChannel()");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = context.getString(R.string.notificationChannelOffline);
        NotificationChannel chan = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setDescription("Channel: " + channelName);
        chan.enableLights(false);
        chan.enableVibration(false);
        chan.setSound(null, null);
        chan.setImportance(NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(chan);
    }

    /**
     * Runs the whole prefetch synchronously. Glide's FutureTarget.get() refuses to run on the main
     * thread, so this must be called from a background thread. The two flags choose whether story
     * and gallery sections get their images fetched.
     */
    public static void downloadAllSections(Context context, boolean allStories, boolean allPhotoGalleries)
    {
        try
        {
            isDownloading = true;
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notificationChannelOffline));
            mBuilder.setContentTitle("Offline Data Download- " + AppConfig.getPaperName()).setContentText("Download in progress").setSmallIcon(R.drawable.ic_stat_name).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
            // Progress at this level is the top-level index, so every subsection of a parent
            // reports the same position.
            int sectionCount = mMainSectionList.size();
            for(int i = 0; i < sectionCount; i++)
            {
                NewsSection parentSection = mMainSectionList.get(i);
                if(parentSection.mSubSectionList != null && parentSection.mSubSectionList.size() > 0)
                {
                    int subCount = parentSection.mSubSectionList.size();
                    for(int j = 0; j < subCount; j++)
                    {
                        NewsSection subSection = parentSection.mSubSectionList.get(j);
                        downloadSection(context, subSection, allStories, allPhotoGalleries, sectionCount, i);
                    }
                }
                else
                {
                    downloadSection(context, parentSection, allStories, allPhotoGalleries, sectionCount, i);
                }
            }
            // Blocks until each queued fetch finishes. A failed fetch is only logged, so one bad
            // image does not stop the rest or the completion step.
            for(FutureTarget<File> fetch : mPendingFetches)
            {
                try
                {
                    fetch.get();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            // setProgress(0,0,false) removes the progress bar, and the defaults ask for sound and
            // vibration on the final post.
            mBuilder.setContentText("Download complete").setProgress(0,0,false).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // In silent or vibrate ringer mode the device is also vibrated directly for 500 ms.
            if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            {
                Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(500);
            }
            // Reached only if nothing above threw; an exception jumps to the catch, and the
            // offline flag is left unchanged.
            UserPrefs.setOffline(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            isDownloading = false;
            mPendingFetches.clear();
        }
    }

    /**
     * If the section needs an update, its content is always fetched from the network, whatever the
     * flags say. Otherwise cached rows are read from ContentTable, but only when at least one flag
     * is set. Every exception is logged and swallowed, so one failing section does not end the
     * run.
     */
    private static void downloadSection(Context context, NewsSection section, boolean allStories, boolean allPhotoGalleries, int totalSections, int sectionNum)
    {
        try
        {
            // section types that are never downloaded for offline use
            if(section.mSectionType == 4 || section.mSectionType == 5 || section.mSectionType == 7 ||
                    section.mSectionType == 6 || section.mSectionType == 10 || section.mSectionType == 13 ||
                    section.mSectionType == 12)
                return;
            // Shows the top-level position before any items are fetched, e.g. index 2 of 8 gives
            // 25%.
            notifyProgress(section.mLabel, totalSections, sectionNum);
            ArrayList<ContentTable.ContentItem> contentList;
            if(SectionTable.getInstance().isUpdateNeeded(section))
            {
                contentList = NetworkHelper.getSectionContents(context, section, false);
            }
            else
            {
                if(!allStories && !allPhotoGalleries)
                    return;
                contentList = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
            }
            if(contentList != null && contentList.size() > 0)
            {
                // The whole list is treated as one kind, judged by its first item alone.
                int contentType = contentList.get(0).getType();
                if(contentType == 2)
                {
                    if(allPhotoGalleries)
                        downloadGallerySection(context, section, contentList);
                }
                else if(contentType == 5 || contentType == 3)
                {
                    // these content types are not downloaded
                }
                else if(allStories)
                {
                    // Every content type not matched above takes the story path.
                    downloadStorySection(context, section, contentList);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Progress switches to the item index within this section, e.g. item 3 of 10 shows 30%, and
     * this overrides the section-level value for as long as the loop runs.
     */
    private static void downloadStorySection(Context context, NewsSection section, ArrayList<ContentTable.ContentItem> contentList)
    {
        String sectionName = section.mLabel;
        int size = contentList.size();
        for(int i = 0; i < size; i++)
        {
            ContentTable.ContentItem story = contentList.get(i);
            notifyProgress(sectionName, size, i);
            downloadThumbnail(context, story, true);
        }
    }

    /**
     * For each gallery, its cover image is queued first, then every photo it lists, with progress
     * tracking the gallery index.
     */
    private static void downloadGallerySection(Context context, NewsSection section, ArrayList<ContentTable.ContentItem> contentList)
    {
        String sectionName = section.mLabel;
        int size = contentList.size();
        for(int i = 0; i < size; i++)
        {
            ContentTable.ContentItem gallery = contentList.get(i);
            notifyProgress(sectionName, size, i);
            downloadThumbnail(context, gallery, false);
            downloadGalleryPhotos(context, section, gallery);
        }
    }

    /**
     * Parses the gallery's media list as a JSON array and queues both the "thumbnail" and "media"
     * URL of each entry. A parse error abandons only the remaining entries of this gallery.
     */
    private static void downloadGalleryPhotos(Context context, NewsSection section, ContentTable.ContentItem gallery)
    {
        try
        {
            String mediaList = gallery.getMediaList();
            JSONArray mediaArray = mediaList != null && mediaList.length() > 0 ? new JSONArray(mediaList) : null;
            int mediaCount = mediaArray != null ? mediaArray.length() : 0;
            if(mediaCount > 0)
            {
                String sectionName = section.mLabel;
                for(int i = 0; i < mediaCount; i++)
                {
                    // Null entries are skipped without posting progress for them.
                    if(mediaArray.isNull(i))
                        continue;
                    notifyProgress(sectionName, mediaCount, i);
                    JSONObject mediaObj = mediaArray.getJSONObject(i);
                    String image = mediaObj.optString("thumbnail");
                    // submit() does not block. The returned target is kept and waited on in
                    // downloadAllSections before the run is marked complete.
                    mPendingFetches.add(Glide.with(MFApp.getContext()).download(image).submit());
                    String bigImage = mediaObj.optString("media");
                    mPendingFetches.add(Glide.with(MFApp.getContext()).download(bigImage).submit());
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the icon path when it is present and not the literal text "null". Otherwise it falls
     * back to the first media entry: its thumbnail for video or audio, and its media URL for
     * anything else.
     */
    private static void downloadThumbnail(Context context, ContentTable.ContentItem story, boolean showProgress)
    {
        try
        {
            String mediaPath = story.getIconPath();
            if(mediaPath == null || mediaPath.length() == 0 || mediaPath.equalsIgnoreCase("null"))
            {
                String mediaList = story.getMediaList();
                if(mediaList != null)
                {
                    try
                    {
                        JSONArray array = new JSONArray(mediaList);
                        int size = array.length();
                        if(size > 0 && !array.isNull(0))
                        {
                            JSONObject mediaObj = array.getJSONObject(0);
                            String type = mediaObj.optString("type");
                            if(type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio"))
                            {
                                mediaPath = mediaObj.optString("thumbnail");
                            }
                            else
                            {
                                mediaPath = mediaObj.optString("media");
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Whatever path was found is queued as is. Any failure to load it only shows up when
            // downloadAllSections waits on the target.
            mPendingFetches.add(Glide.with(MFApp.getContext()).download(mediaPath).submit());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Converts a zero-based position into a rounded percentage. With 3 items the bar shows 0, 33
     * and 67, so it never reaches 100 before the completion post clears it. Every caller passes a
     * total above zero, because it loops over that many elements.
     */
    private static void notifyProgress(String sectionName, int totalSections, int sectionNum)
    {
        try
        {
            int progress = (int)Math.round((double)sectionNum/(double)totalSections * 100);
            mBuilder.setContentText("Downloading: " + sectionName);
            mBuilder.setProgress(100, progress, false);
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
