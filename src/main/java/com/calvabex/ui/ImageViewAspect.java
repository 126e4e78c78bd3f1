/*
 * Widens nothing but forces the view's height to 1.7 times the width chosen by the normal
 * ImageView measure pass, giving a fixed tall aspect ratio.
 */
package com.calvabex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewAspect extends ImageView {

    public ImageViewAspect(Context context) {
        super(context);
    }

    public ImageViewAspect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAspect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The product is truncated to int, so a 200 px width yields 340 px height; the incoming
        // height spec is ignored entirely.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * 1.7f));
    }
}
