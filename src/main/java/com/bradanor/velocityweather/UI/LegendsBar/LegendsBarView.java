/*
 * A vertical LinearLayout, created from XML attributes, that makes its own LegendsBar over itself,
 * so callers add and clear legends through getLegendsBar.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The view of a LegendsBar: its legends stacked vertically.
 */
public class LegendsBarView extends LinearLayout {
    private final LegendsBar legendsBar;

    public LegendsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        legendsBar = new LegendsBar(this);
    }

    public LegendsBar getLegendsBar() {
        return legendsBar;
    }
}
