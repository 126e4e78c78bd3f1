package com.weather.pangea.util.measurements;

import android.content.Context;

/**
 * Conversions from density-independent pixels.
 */
public final class Dp {

    private Dp() {
        // static conversions only
    }

    /**
     * @return the size in screen pixels for the context's display density
     */
    public static float toPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
