package com.calvabex.imagepager;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvabex.activity.MediaViewerActivity;

/**
 * Loads the media viewer's photos into their pages. The adapter says how many photos there are
 * and where each one is.
 */
public class PhotosWorker {

    /**
     * The photos of the media viewer: their count and the image URL of each.
     */
    public abstract static class ImageWorkerAdapter {
        public abstract int getSize();

        public abstract String getItem(int position);
    }

    private final MediaViewerActivity mActivity;
    private ImageWorkerAdapter mAdapter;

    public PhotosWorker(MediaViewerActivity activity) {
        mActivity = activity;
    }

    public ImageWorkerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ImageWorkerAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Loads the photo at the position into the view; a position the adapter does not have leaves
     * the view empty.
     */
    public void loadImage(int position, ImageView imageView) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getSize()) {
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(mActivity).load(mAdapter.getItem(position)).fitCenter().into(imageView);
    }
}
