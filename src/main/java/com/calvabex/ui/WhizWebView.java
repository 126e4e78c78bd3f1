/*
 * WebView that passes scroll changes to one optional listener and, when the usePixelTracker
 * boolean resource is true, stretches its own height to match its parent on the first scroll. The
 * flag is read once per instance, and the resize happens at most once per instance, guarded by
 * isResized. Listeners register through setOnScrollChangedCallback and receive the raw new and old
 * scroll offsets.
 */
package com.calvabex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.Utils;

public class WhizWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;
    private boolean isResizedOnLayout = false;
    /**
     * Set after the first pixel-tracking resize so later scrolls leave the layout params
     * untouched.
     */
    private boolean isResized = false;
    /**
     * Read once when the instance is constructed, so a later resource change does not affect an
     * existing view.
     */
    private boolean usePixelTracking = getContext().getResources().getBoolean(R.bool.usePixelTracker);


    public WhizWebView(final Context context) {
        super(context);
    }

    public WhizWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WhizWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public WhizWebView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!usePixelTracking) {
            return;
        }

    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (!usePixelTracking) {
            // Without pixel tracking, scrolls go straight to the listener and no resize is ever
            // done.
            if (mOnScrollChangedCallback != null)
                mOnScrollChangedCallback.onWebViewScrolled(l, t, oldl, oldt);
            return;
        }

        if (!isResized) {
            // Requires the parent to be a FrameLayout, since the params are cast to
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            // -1 is MATCH_PARENT, so the view grows to its parent's full height.
            layoutParams.height = -1;
            setLayoutParams(layoutParams);
            isResized = true;
            Utils.log("Resized");
        }

        // The callback is reached whether or not pixel tracking is on. With it on, it runs after
        // the resize above.
        if (mOnScrollChangedCallback != null)
            mOnScrollChangedCallback.onWebViewScrolled(l, t, oldl, oldt);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }




    /**
     * Impliment in the activity/fragment/view that you want to listen to the webview
     */
    public static interface OnScrollChangedCallback {
        /**
         * Receives the new horizontal and vertical offsets followed by the previous ones, exactly
         * as onScrollChanged got them.
         */
        public void onWebViewScrolled(int l, int t, int oldl, int oldt);
    }


}
