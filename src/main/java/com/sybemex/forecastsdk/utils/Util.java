/*
 * Keeps a loading spinner on a fragment's root view in step with two flags; each public method
 * sets one flag, then apply works out again whether the spinner shows, which happens only when
 * both flags are true.
 */
package com.sybemex.forecastsdk.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public final class Util {
    private Util() {}

    /**
     * A spinner over a fragment's view while it loads. It is shown only while the manager is
     * active (between the fragment's resume and pause) and set visible.
     */
    public static class ProgressBarManager {
        private boolean active = false;
        private boolean visible = false;
        private ProgressBar bar;

        public void activate(Fragment fragment) {
            active = true;
            apply(fragment);
        }

        public void deactivate(Fragment fragment) {
            active = false;
            apply(fragment);
        }

        public void setVisible(Fragment fragment, boolean visible) {
            this.visible = visible;
            apply(fragment);
        }

        private void apply(Fragment fragment) {
            boolean show = active && visible;
            View root = fragment.getView();
            // A bar not parented by the current root (the view was rebuilt, or is null) is
            // forgotten so that a new one can be added.
            if (bar != null && bar.getParent() != root) {
                bar = null;
            }
            // Nothing is added until the bar must show, and only a ViewGroup root can hold it.
            if (bar == null && show && root instanceof ViewGroup) {
                bar = new ProgressBar(root.getContext());
                ((ViewGroup) root).addView(bar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            if (bar != null) {
                // Hiding uses GONE rather than removing the bar, so later calls reuse it.
                bar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }
}
