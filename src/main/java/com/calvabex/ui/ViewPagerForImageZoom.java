package com.calvabex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages may hold pinch-zoomable images. A zoom gesture can leave the pager with
 * a pointer index it no longer knows, which makes ViewPager throw; such events are dropped instead
 * of ending the screen.
 */
public class ViewPagerForImageZoom extends ViewPager {

    public ViewPagerForImageZoom(Context context) {
        super(context);
    }

    public ViewPagerForImageZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
