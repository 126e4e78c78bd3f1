package com.weather.pangea.util.measurements;

import android.content.Context;

/**
 * Conversions from screen pixels.
 */
public final class Pixel {

    private Pixel() {
        // static conversions only
    }

    /**
     * @return the size in density-independent pixels for the context's display density
     */
    public static float toDp(float pixels, Context context) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }
}
