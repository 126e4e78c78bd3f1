/*
 * Opens the gallery screen for one content item. Its media JSON becomes photos through
 * StoryHtmlBuilder.parseMediaList, and the list is passed to setMediaList before the activity
 * starts. The story URL, title, section and a start index of 0 go in as extras.
 */
package com.calvabex.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvabex.database.ContentTable;
import com.calvabex.utils.SectionHandler;

import java.util.ArrayList;

/**
 * The photo gallery of a gallery item (type 2): the media viewer opened on the gallery's photos
 * (the item's media list, or its picture when it has none), under the gallery's title.
 */
public class PhotoViewerActivity extends MediaViewerActivity {

    public static void openPhotoGallery(Context context, long sectionId, ContentTable.ContentItem item) {
        if (context == null || item == null) {
            return;
        }
        ArrayList<Media> photos = StoryHtmlBuilder.parseMediaList(item.getMediaList());
        if (photos.isEmpty() && !TextUtils.isEmpty(item.getIconPath())) {
            Media photo = new Media();
            photo.type = "photo";
            photo.url = item.getIconPath();
            photo.thumbnail = item.getIconPath();
            photo.caption = item.getCaption();
            photos.add(photo);
        }
        // An item with neither media nor an icon opens nothing.
        if (photos.isEmpty()) {
            return;
        }
        setMediaList(photos);

        SectionHandler.NewsSection section = SectionHandler.getSection(sectionId);
        // A section that SectionHandler does not have is replaced by a bare one holding only the
        // id, so the section extra is never null.
        if (section == null) {
            section = new SectionHandler.NewsSection();
            section.mSectionId = sectionId;
        }
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra("storyUrl", item.getUri());
        intent.putExtra("storyTitle", item.getTitle());
        intent.putExtra("section", section);
        intent.putExtra("mediaIndex", 0);
        // A context that is not an activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
