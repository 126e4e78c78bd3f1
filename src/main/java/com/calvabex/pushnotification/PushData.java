package com.calvabex.pushnotification;

import com.calvabex.database.ContentTable;

import java.io.Serializable;

/**
 * One received notification, handed to PushNotificationHandlerActivity in the "PUSH-DATA" extra.
 * pushType picks the target: 0/2 section front, 1 content by URL, 3 article, 4 single article
 * fetched from storyUrl, 5 section, 6 podcast, 7 radio station, 8 video, 9 web page.
 */
public class PushData implements Serializable {
    public int pushType;
    public long sectionId;
    public String title;
    public String message;
    public String storyUrl;
    public String feedUrl;
    public String deepLinkUrl;
    /** The story fetched for a single-article push. */
    public ContentTable.ContentItem pushStory;
    /** The push provider's URL to call when the notification is opened. */
    public String analyticsUrl_Opened;
    public String msgId;
    public String campaignId;
    public int notificationId;
    public String notificationTag;
    public boolean geofenceData;

    public int getPushType() {
        return pushType;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public String getFeedUrl() {
        return feedUrl;
    }
}
