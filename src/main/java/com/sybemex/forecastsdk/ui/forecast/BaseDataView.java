package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the views that show a location's weather data.
 */
abstract class BaseDataView extends FrameLayout {
    BaseDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
