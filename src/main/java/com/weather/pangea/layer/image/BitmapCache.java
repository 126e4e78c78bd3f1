/*
 * Caches bitmaps keyed by Icon, producing one on demand through Icon.render; dispose is empty, so
 * nothing is released on removal.
 */
package com.weather.pangea.layer.image;

import android.graphics.Bitmap;

import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.util.internal.WeakLoadingCache;

/**
 * <p>cache of bitmap</p>
 */
public class BitmapCache extends WeakLoadingCache<Icon, Bitmap> {
    @Override
    protected Bitmap loadData(Icon icon) {
        return icon.render();
    }

    @Override
    protected void dispose(Bitmap loaded) {
    }
}
