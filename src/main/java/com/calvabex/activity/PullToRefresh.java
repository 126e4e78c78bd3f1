package com.calvabex.activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container of the publication list and of the older main screen's list: a
 * SwipeRefreshLayout whose spinner the screen shows while a download runs and hides when it ends.
 */
public class PullToRefresh extends SwipeRefreshLayout {

    public PullToRefresh(Context context) {
        super(context);
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setRefreshing(true);
    }

    public void hide() {
        setRefreshing(false);
    }
}
