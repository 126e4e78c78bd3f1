package com.calvabex.activity;

import android.content.Context;
import android.text.TextUtils;

import com.calvabex.database.ContentTable;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.utils.SectionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the page that StoryDetailFragment shows for one story: the HTML of its title, byline and
 * body, and the media (photos, videos, audio) of its media pager. The story is read from the
 * database by asset id: from the saved stories for the saved section (type 4), else from the
 * section's content; a story that only the story list holds (search results, timeline) is taken
 * from that list.
 */
public class StoryHtmlBuilder {

    public String storyHtml = "";
    public String storyTitle = "";
    /** The first photo of the story, or its icon; empty when it has none. */
    public String imgUrl = "";
    public ArrayList<MediaViewerActivity.Media> mediaList = new ArrayList<>();
    public int mediaCount = 0;
    public boolean hasVideo = false;
    /** True when the story has a body of its own, not only a link to the web page. */
    public boolean hasContent = false;
    /** True when the user may read the story in full: Subscription status 2, or a free view of the pay meter. */
    public boolean isSubscribed = false;

    public StoryHtmlBuilder(Context context, SectionHandler.NewsSection section, String assetId) {
        ContentTable.ContentItem item = findStory(context, section, assetId);
        if (item == null) {
            return;
        }
        StoryViewActivity reader = context instanceof StoryViewActivity ? (StoryViewActivity) context : null;
        int status = Subscription.getStatus(context, item);
        isSubscribed = status == Subscription.Status.SL_SUBSCRIBED.ordinal() || (reader != null && reader.isFreeView(assetId));
        storyTitle = item.getTitle() == null ? "" : item.getTitle();
        readMedia(item);

        String body = item.getContent();
        hasContent = !TextUtils.isEmpty(body);
        if (!hasContent) {
            body = item.getDescription() == null ? "" : item.getDescription();
        }
        if (!isSubscribed) {
            // Locked: the teaser and the login snippet, or the subscribe snippet for a user logged in without the product
            String snippet = reader == null ? null : status == Subscription.Status.SL_NOT_LOGGED_IN.ordinal() ? reader.loginHtml : reader.subscribeHtml;
            body = (item.getDescription() == null ? "" : item.getDescription()) + (snippet == null ? "" : snippet);
        }
        storyHtml = buildHtml(item, body);
    }

    private static ContentTable.ContentItem findStory(Context context, SectionHandler.NewsSection section, String assetId) {
        if (assetId == null) {
            return null;
        }
        ContentTable table = ContentTable.getInstance();
        ContentTable.ContentItem item = null;
        if (section != null && section.mSectionType == SectionHandler.SectionType.SAVED) {
            item = table.getSavedStoryContent(assetId, section.mSectionId);
        } else if (section != null) {
            item = table.getStoryContent(assetId, section.mSectionId);
        }
        if (item != null) {
            return item;
        }
        // Not in the section's rows: look for it in the story list the reader shows
        if (context instanceof StoryViewActivity) {
            List<ContentTable.ContentItem> list = ((StoryViewActivity) context).getContentList();
            if (list != null) {
                for (ContentTable.ContentItem listed : list) {
                    if (assetId.equals(listed.getAssetId())) {
                        ContentTable.ContentItem stored = table.getStoryContent(assetId, listed.getSectionID());
                        return stored != null ? stored : listed;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The media of a story's media JSON array ([{"type","media","thumbnail","caption","share_url"}]);
     * an entry without a type is a photo. Empty for no or unreadable JSON.
     */
    static ArrayList<MediaViewerActivity.Media> parseMediaList(String json) {
        ArrayList<MediaViewerActivity.Media> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                MediaViewerActivity.Media media = new MediaViewerActivity.Media();
                media.type = object.optString("type", "photo");
                if (TextUtils.isEmpty(media.type)) {
                    media.type = "photo";
                }
                media.url = optText(object, "media");
                media.thumbnail = optText(object, "thumbnail");
                media.caption = optText(object, "caption");
                media.share_url = optText(object, "share_url");
                list.add(media);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Media of the story; a story with no media but an icon gets its icon as its only photo.
     */
    private void readMedia(ContentTable.ContentItem item) {
        mediaList = parseMediaList(item.getMediaList());
        for (MediaViewerActivity.Media media : mediaList) {
            if (media.type.equalsIgnoreCase("video") || media.type.equalsIgnoreCase("audio")) {
                hasVideo = true;
            } else if (TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(media.url)) {
                imgUrl = media.url;
            }
        }
        if (mediaList.isEmpty() && !TextUtils.isEmpty(item.getIconPath())) {
            MediaViewerActivity.Media media = new MediaViewerActivity.Media();
            media.type = "photo";
            media.url = item.getIconPath();
            media.thumbnail = item.getIconPath();
            media.caption = item.getCaption();
            mediaList.add(media);
            imgUrl = item.getIconPath();
        }
        mediaCount = mediaList.size();
    }

    private static String optText(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key, null);
    }

    private String buildHtml(ContentTable.ContentItem item, String body) {
        StringBuilder byline = new StringBuilder();
        if (!TextUtils.isEmpty(item.getAuthor())) {
            byline.append(TextUtils.htmlEncode(item.getAuthor()));
        }
        java.util.Date date = item.getModifiedPubDate() != null ? item.getModifiedPubDate() : item.getPubDate();
        if (date != null) {
            if (byline.length() > 0) {
                byline.append(" | ");
            }
            byline.append(TextUtils.htmlEncode(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)));
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:sans-serif;margin:12px;color:#212121;}"
                + "img,iframe,video{max-width:100%;height:auto;}"
                + ".title{font-size:1.4em;font-weight:bold;margin-bottom:6px;}"
                + ".byline{color:#616161;font-size:0.85em;margin-bottom:12px;}</style></head><body>"
                + "<div class=\"title\">" + TextUtils.htmlEncode(storyTitle) + "</div>"
                + (byline.length() > 0 ? "<div class=\"byline\">" + byline + "</div>" : "")
                + "<div class=\"content\">" + body + "</div>"
                + "</body></html>";
    }
}
