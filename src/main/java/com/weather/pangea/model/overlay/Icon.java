package com.weather.pangea.model.overlay;

import android.graphics.Bitmap;

import com.weather.pangea.internal.Preconditions;

/**
 * The image an overlay is drawn with. Renderers cache what render() gives per icon, so an icon
 * should be reused for overlays that look the same.
 */
public class Icon {

    private final Bitmap bitmap;

    public Icon(Bitmap bitmap) {
        this.bitmap = Preconditions.checkNotNull(bitmap, "bitmap cannot be null");
    }

    /**
     * @return the image to draw
     */
    public Bitmap render() {
        return bitmap;
    }
}
