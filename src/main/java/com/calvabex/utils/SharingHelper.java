/*
 * Collects the share's fields through chained setters, then share() does two things: it sends a
 * plain-text ACTION_SEND through a chooser, and it logs a CONTENT_SHARED analytics event with the
 * link, title and paper name. The section name, content type and image URL are added to the event
 * only when set. The image URL goes only into the event, never into the shared intent.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvabex.analytics.FBAnalytics;

/**
 * Shares a story, video or gallery through the system share sheet and logs the share.
 */
public class SharingHelper {

    private final Activity activity;
    private String title;
    private String contentUrl;
    private String imageUrl;
    private String sectionName;
    private String contentType;

    public SharingHelper(Activity activity) {
        this.activity = activity;
    }

    public SharingHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public SharingHelper setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public SharingHelper setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public SharingHelper setSectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public SharingHelper setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Sends the title as subject and the title and link as text. Nothing happens without a link.
     */
    public void share() {
        if (TextUtils.isEmpty(contentUrl)) {
            return;
        }
        // With a title the text is the title, a newline, then the link; with a null or empty title
        // the text is the link alone.
        String text = TextUtils.isEmpty(title) ? contentUrl : title + "\n" + contentUrl;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the system's default heading. The event below is logged as
        // soon as the chooser starts, whether or not the user finishes sharing.
        activity.startActivity(Intent.createChooser(send, null));

        FBAnalytics.EventBuilder event = new FBAnalytics.EventBuilder(FBAnalytics.Event.CONTENT_SHARED)
                .add(FBAnalytics.Param.CONTENT_URL, contentUrl)
                .add(FBAnalytics.Param.ARTICLE_TITLE, title)
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName());
        // These checks are against null only, so an empty string is still logged.
        if (sectionName != null) {
            event.add(FBAnalytics.Param.SECTION_NAME, sectionName);
        }
        if (contentType != null) {
            event.add("content_type", contentType);
        }
        if (imageUrl != null) {
            event.add("image_url", imageUrl);
        }
        FBAnalytics.logEvent(event.build());
    }
}
