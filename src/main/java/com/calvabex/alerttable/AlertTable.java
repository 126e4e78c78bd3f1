/*
 * Shows the alert table feed as rows of text inside a container view of the current activity. One
 * static instance, made or kept by getInstance, holds a weak reference to the activity along with
 * the container id. update fetches the alerts on one background thread and hands them back to the
 * main looper, where show replaces the old rows. pause and destroy cause late results to be
 * dropped. closeAlertTable hides the table and stops every later update from fetching while the
 * process lives.
 */
package com.calvabex.alerttable;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvabex.network.NetworkHelper;
import com.calvabex.pushnotification.SchemeUrlHandler;
import com.calvabex.utils.AppConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The alert table above the section front's list: the alerts of the alert table feed
 * (AppConfig.getAlertTableUrl(), see JsonParserAlertTable), one row each, in the layout the main
 * screen gives. A tap on a row follows its action. Closed by the user, it stays closed until the
 * app starts again.
 */
public class AlertTable {
    /**
     * Marks the rows this class adds, so show removes only those and leaves the container's other
     * children in place.
     */
    private static final String ROW_TAG = "alertTableRow";

    private static AlertTable sInstance;
    /**
     * One worker thread, so feed fetches run one after another.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and never reset here, so a close outlives new instances made for other activities.
     */
    private static boolean sClosedByUser = false;

    private final WeakReference<Activity> mActivity;
    private final int mLayoutResId;
    private boolean mPaused = false;

    private AlertTable(Activity activity, int layoutResId) {
        mActivity = new WeakReference<>(activity);
        mLayoutResId = layoutResId;
    }

    /**
     * Ties the alert table to the activity's layout. Called again by the same activity, it keeps
     * the table it has.
     */
    public static void getInstance(Activity activity, int layoutResId) {
        // A new activity or layout id gets a new instance; the same pair keeps the old one and
        // only clears the pause.
        if (sInstance == null || sInstance.mActivity.get() != activity || sInstance.mLayoutResId != layoutResId) {
            sInstance = new AlertTable(activity, layoutResId);
        }
        sInstance.mPaused = false;
    }

    /**
     * Fetches the feed in the background and shows its alerts; with no feed configured, or no
     * alerts, the table is hidden.
     */
    public static void update() {
        final AlertTable table = sInstance;
        if (table == null) {
            return;
        }
        table.mPaused = false;
        final Activity activity = table.mActivity.get();
        if (activity == null) {
            return;
        }
        // No URL or a user close skips the network and shows an empty list, which hides the
        // container.
        if (TextUtils.isEmpty(AppConfig.getAlertTableUrl()) || sClosedByUser) {
            table.show(new ArrayList<>());
            return;
        }
        sExecutor.execute(() -> {
            final ArrayList<AlertTableItem> items = NetworkHelper.getAlertsTableFeed(activity);
            sMainHandler.post(() -> {
                // A table replaced by getInstance, cleared by destroy, or paused after the fetch
                // started throws the result away.
                if (sInstance == table && !table.mPaused) {
                    table.show(items);
                }
            });
        });
    }

    public static void closeAlertTable() {
        sClosedByUser = true;
        if (sInstance != null) {
            sInstance.show(new ArrayList<>());
        }
    }

    /**
     * Results that arrive while paused are dropped; update() fetches again.
     */
    public static void pause() {
        if (sInstance != null) {
            sInstance.mPaused = true;
        }
    }

    public static void destroy() {
        sInstance = null;
    }

    private void show(ArrayList<AlertTableItem> items) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        View layout = activity.findViewById(mLayoutResId);
        if (!(layout instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) layout;
        // Walks backwards so that removing a child does not shift the children still to be
        // checked.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (ROW_TAG.equals(container.getChildAt(i).getTag())) {
                container.removeViewAt(i);
            }
        }
        int rows = 0;
        for (AlertTableItem item : items) {
            // A grouped alert adds one row per inner alert, each falling back to the group's
            // title. For example, [group G with alerts B and C, alert D] gives rows B, C and D at
            // indexes 0, 1 and 2, ahead of the container's own children.
            if (item.getGroupId() != null) {
                for (AlertTableItem inner : item.getGroupAlerts()) {
                    container.addView(createRow(activity, inner, item.getAlertTitle()), rows++);
                }
            } else {
                container.addView(createRow(activity, item, null), rows++);
            }
        }
        // Visible only when at least one row was added.
        container.setVisibility(rows > 0 ? View.VISIBLE : View.GONE);
    }

    private View createRow(final Activity activity, final AlertTableItem item, String groupTitle) {
        TextView row = new TextView(activity);
        row.setTag(ROW_TAG);
        StringBuilder text = new StringBuilder();
        // The item's own title wins over the group title. The text is the title, two spaces, then
        // the description, trimmed, so a row with no title shows only its description.
        String title = item.getAlertTitle() != null ? item.getAlertTitle() : groupTitle;
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append("  ");
        }
        if (item.getAlertDescriptionText() != null) {
            text.append(item.getAlertDescriptionText());
        }
        row.setText(text.toString().trim());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Converts 8dp to pixels for this screen; at density 2.0 that is 16 pixels on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(parseColor(item.getTextColor(), Color.BLACK));
        row.setBackgroundColor(parseColor(item.getAlertTableBgColor(), Color.WHITE));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Rows without an action get no click listener.
        if (!TextUtils.isEmpty(item.getAction())) {
            row.setOnClickListener(v -> SchemeUrlHandler.handleSchemeUrlClick(activity, item));
        }
        return row;
    }

    /**
     * Any string Color.parseColor rejects gives the fallback, which is black for text and white
     * for the background.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }
}
