package com.calvabex.imagepager;

import android.text.TextUtils;

import com.calvabex.activity.MediaViewerActivity;

import java.util.ArrayList;

/**
 * The photos of the media viewer's current media list (MediaViewerActivity.setMediaList): each
 * item's image, or the thumbnail of a video or audio item.
 */
public class MediaPhotos {

    public static final PhotosWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new PhotosWorker.ImageWorkerAdapter() {
        @Override
        public int getSize() {
            ArrayList<MediaViewerActivity.Media> mediaList = MediaViewerActivity.getMediaList();
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public String getItem(int position) {
            MediaViewerActivity.Media media = MediaViewerActivity.getMediaList().get(position);
            boolean isPlayable = "video".equalsIgnoreCase(media.type) || "audio".equalsIgnoreCase(media.type);
            return isPlayable || TextUtils.isEmpty(media.url) ? media.thumbnail : media.url;
        }
    };

    private MediaPhotos() {
    }
}
