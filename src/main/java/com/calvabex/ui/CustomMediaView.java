package com.calvabex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;

/**
 * Layout frame of a native ad's image that holds the ad SDK's MediaView, filling the frame.
 */
public class CustomMediaView extends FrameLayout {

    private final MediaView mediaView;

    public CustomMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaView = new MediaView(context, null);
        addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaContent(MediaContent mediaContent) {
        mediaView.setMediaContent(mediaContent);
    }
}
