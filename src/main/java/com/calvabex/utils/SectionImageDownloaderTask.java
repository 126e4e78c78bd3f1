/*
 * Finds an image URL to represent a news section, as a Callable. It first uses the section's own
 * icon URL or the first story image cached in ContentTable. Only if neither exists and
 * SectionTable says the section needs updating does it download the section's contents and take
 * the first usable media entry. Any URL found is written into section.mIconUrl, so later lookups
 * on the same section object return it from the cached path.
 */
package com.calvabex.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.network.NetworkHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionImageDownloaderTask implements Callable<String> {

    private final @NonNull
    SectionHandler.NewsSection section;

    public SectionImageDownloaderTask(@NonNull SectionHandler.NewsSection section) {
        this.section = section;
    }

    public Long getSectionId() {
        return section.mSectionId;
    }

    /**
     * Never touches the network and returns null when neither an icon URL nor a cached story image
     * exists; a cached thumbnail is also stored on the passed section.
     */
    public static String getCachedSectionImageUrl(@NonNull SectionHandler.NewsSection section) {

        String url = null;

        if(!TextUtils.isEmpty(section.mIconUrl)) {
            url = section.mIconUrl;
            Log.d("TAG", "GetSectionImageTask.call(" + section.mLabel + ") return iconUrl");
        } else {
            // Get first image url from cache...
            String thumbnailUrl = ContentTable.getInstance().getFirstStoryImageUrl(section.mSectionId);
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                section.mIconUrl = thumbnailUrl;
                url = thumbnailUrl;
                Log.d("TAG", "GetSectionImageTask.call(" + section.mLabel + ") return thumbnailUrl from CACHE...");
            }
        }

        return url;
    }

    @Override
    public String call() {

        String url = getCachedSectionImageUrl(section);

        // Null and empty both count as no cached URL.
        if(url != null && url.length() > 0) {
            return url;
        } else {

            ArrayList<ContentTable.ContentItem> contentList = null;

            // Cache not found...
            // Download section contents
            if(SectionTable.getInstance().isUpdateNeeded(section)) {
                Log.d("TAG", "GetSectionImageTask.call(" + section.mLabel + ") downloading fresh content...");
                contentList = NetworkHelper.getSectionContents(MFApp.getContext(), section, false);
            }

            if(contentList == null) {
                return null;
            }

            // Items are scanned in list order and media entries in array order, and the first
            // non-empty URL wins. For example, a media list of [{type:"video", thumbnail:"a.jpg",
            // media:"v.mp4"}] yields a.jpg, while an image entry with media "b.jpg" yields b.jpg.
            for (ContentTable.ContentItem item : contentList) {

                final String mediaList = item.getMediaList();
                // Items without a media list are skipped.
                if (mediaList == null) {
                    continue;
                }

                try {
                    JSONArray array = new JSONArray(mediaList);
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject mediaObject = array.getJSONObject(i);
                        String type = mediaObject.optString("type");
                        // optString gives "" for a missing type, so such entries fall through to
                        // the media field.
                        if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio")) {
                            url = mediaObject.optString("thumbnail");
                        } else {
                            url = mediaObject.optString("media");
                        }

                        if (!TextUtils.isEmpty(url)) {
                            Log.d("TAG", "GetSectionImageTask.call(" + section.mLabel + ") returning downloaded url...");
                            section.mIconUrl = url;
                            return url;
                        }
                    }
                } catch (Exception e) {
                    // A malformed media list only skips that item; scanning continues with the
                    // next one.
                    e.printStackTrace();
                }

            }
            Log.d("TAG", "GetSectionImageTask.call(" + section.mLabel + ") NO THUMBNAIL...");
        }
        // Null when neither the cache nor the downloaded content gave a URL.
        return null;
    }
}
