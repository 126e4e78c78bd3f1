package com.calvabex.alertbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The two alert bars of the section front: breaking news (the newest story of the breaking-news
 * section, see BreakingNewsAlertBar; a tap opens that section) and live TV (the first item of the
 * live video feed, AppConfig.getLiveVideoUrl(); a tap plays it). A bar shows only when it has
 * something to show, and one the user closed stays closed while the same item is current.
 */
public class AlertBar {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static int sNewsLayoutId;
    private static int sTVLayoutId;
    private static boolean sPaused;
    private static ContentTable.ContentItem sNewsItem;
    private static ContentTable.ContentItem sTVItem;
    private static String sClosedNewsUrl;
    private static String sClosedTVUrl;

    private AlertBar() {
    }

    /**
     * Ties the bars to the activity's breaking-news and live TV layouts.
     */
    public static void createAlerBars(Activity activity, int breakingNewsLayoutId, int liveTVLayoutId) {
        sActivity = new WeakReference<>(activity);
        sNewsLayoutId = breakingNewsLayoutId;
        sTVLayoutId = liveTVLayoutId;
        sPaused = false;
        showBars();
    }

    /**
     * Fetches both feeds in the background and shows the bars.
     */
    public static void update() {
        final Activity activity = sActivity.get();
        if (activity == null) {
            return;
        }
        sPaused = false;
        sExecutor.execute(() -> {
            final ContentTable.ContentItem news = loadLatestBreakingNews(activity);
            final ContentTable.ContentItem tv = TextUtils.isEmpty(AppConfig.getLiveVideoUrl())
                    ? null : NetworkHelper.getAlertBarLiveTVFeed(activity);
            sMainHandler.post(() -> {
                sNewsItem = news;
                sTVItem = tv;
                if (!sPaused && sActivity.get() == activity) {
                    showBars();
                }
            });
        });
    }

    /**
     * The newest story of the breaking-news section; null when there is no such section or it
     * has no story. Runs on a background thread.
     */
    private static ContentTable.ContentItem loadLatestBreakingNews(Activity activity) {
        SectionHandler.NewsSection section = BreakingNewsAlertBar.findSection();
        if (section == null) {
            return null;
        }
        ArrayList<ContentTable.ContentItem> items = NetworkHelper.getSectionContents(activity, section, true);
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    public static void closeNewsAlertBar() {
        if (sNewsItem != null) {
            sClosedNewsUrl = sNewsItem.getUri();
        }
        showBars();
    }

    public static void closeTVAlertBar() {
        if (sTVItem != null) {
            sClosedTVUrl = sTVItem.getUri();
        }
        showBars();
    }

    /**
     * Results that arrive while paused are kept but not shown until update() or createAlerBars.
     */
    public static void pause() {
        sPaused = true;
    }

    public static void destroy() {
        sActivity = new WeakReference<>(null);
        sNewsItem = null;
        sTVItem = null;
    }

    private static void showBars() {
        final Activity activity = sActivity.get();
        if (activity == null) {
            return;
        }
        ContentTable.ContentItem news = sNewsItem != null && !TextUtils.equals(sNewsItem.getUri(), sClosedNewsUrl) ? sNewsItem : null;
        showBar(activity, sNewsLayoutId, news, v -> {
            if (BreakingNewsAlertBar.getSection() != null) {
                ((SectionFrontActivity) activity).openListFragment(BreakingNewsAlertBar.getSection().mSectionId);
            }
        });
        final ContentTable.ContentItem tv = sTVItem != null && !TextUtils.equals(sTVItem.getUri(), sClosedTVUrl) ? sTVItem : null;
        showBar(activity, sTVLayoutId, tv, v -> VideoPlayerActivity.startActivity(activity,
                VideoPlayerActivity.VIDEO_ORIGIN_ALERT_TABLE, tv.getTitle(), tv.getUri(), tv.getShareUrl()));
    }

    private static void showBar(Activity activity, int layoutId, ContentTable.ContentItem item, View.OnClickListener onClick) {
        View bar = activity.findViewById(layoutId);
        if (bar == null) {
            return;
        }
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            bar.setVisibility(View.GONE);
            return;
        }
        TextView title = findTitle(bar);
        if (title != null) {
            title.setText(item.getTitle());
            title.setSelected(true);
        }
        bar.setOnClickListener(onClick);
        bar.setVisibility(View.VISIBLE);
    }

    /**
     * The bar's text: the bar itself when it is a TextView, else its first TextView.
     */
    private static TextView findTitle(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTitle(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
