/*
 * Meters free content views per calendar month against the thresholds in the JSON
 * "paymeter_config" array from AppConfig, and shows this activity as a paywall when a threshold is
 * reached. showOverlayIfRequired keeps the running count in UserPrefs, starts this activity for a
 * result and remembers the caller in a static field. The overlay then builds a custom or a default
 * layout from intent extras and reports a login click, or the last free view being used, back to
 * that caller through OnPaymeterDialogClosedListener. A static isShowing flag, set at the end of
 * onCreate and cleared in finish, stops a second overlay from opening while one is visible.
 */
package com.calvabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvabex.database.ContentTable;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMeterOverlay extends MFFragmentActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult by showOverlayIfRequired, so the caller can
     * match it in onActivityResult.
     */
    public static final int PAYMETER_REQUEST = 153;
    public static final int RESULT_ALL_FREE_USED = 2;

    /**
     * Set from the "TotalFreeCount" extra, which is the count of the last config entry; finish
     * compares it with the stored view count.
     */
    private int mTotalFreeCount;

    /**
     * These statics are shared between the static helpers and the activity instance.
     * mParentActivity is set only when an overlay is actually launched.
     */
    private static boolean isShowing = false;
    private static Activity mParentActivity;
    private static boolean isCustom;

    /**
     * The parent activity is cast to this interface in onClick and finish; a parent that does not
     * implement it makes the cast throw, and the exception is only printed.
     */
    public interface OnPaymeterDialogClosedListener {
        public void OnPaymeterDialogClosed(boolean userSpecifiedLogin);

        public void OnAllFreeUsed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCustom = getResources().getBoolean(R.bool.useCustomPaywall);
        // A second instance started while one is showing closes at once.
        if (isShowing) {
            finish();
            return;
        }

        // The custom layout uses an image close button; the default uses a cancel button tinted
        // with the app colour.
        if (isCustom) {
            setContentView(R.layout.paymeter_overlay_customised);
            ((ImageButton) findViewById(R.id.closeBtn)).setOnClickListener(this);
        }
        else {
            setContentView(R.layout.paymeter_overlay);
            Button btnCancel = (Button) findViewById(R.id.cancel);
            btnCancel.setOnClickListener(this);
            UIUtils.setAppColor(btnCancel);
        }
        Button btnLogin = (Button) findViewById(R.id.login);
        btnLogin.setOnClickListener(this);

        if (!isCustom) {
            UIUtils.setAppColor(btnLogin);
        }
        Intent intent = getIntent();
        mTotalFreeCount = intent.getIntExtra("TotalFreeCount", 0);

        // In the custom layout each of up to four message views is hidden when its extra is null
        // or empty. Extras Message to Message3 carry JSON fields message1 to message4.
        if (isCustom) {
            String msgStr = intent.getStringExtra("Message");
            TextView message = (TextView) findViewById(R.id.message);
            if (TextUtils.isEmpty(msgStr)) {
                message.setVisibility(View.GONE);
            }
            else {
                message.setText(msgStr);
                message.setVisibility(View.VISIBLE);
            }
            msgStr = intent.getStringExtra("Message1");
            message = (TextView) findViewById(R.id.message1);
            if (TextUtils.isEmpty(msgStr)) {
                message.setVisibility(View.GONE);
            }
            else {
                message.setText(msgStr);
                message.setVisibility(View.VISIBLE);
            }
            msgStr = intent.getStringExtra("Message2");
            message = (TextView) findViewById(R.id.message2);
            if (TextUtils.isEmpty(msgStr)) {
                message.setVisibility(View.GONE);
            }
            else {
                message.setText(msgStr);
                message.setVisibility(View.VISIBLE);
            }
            msgStr = intent.getStringExtra("Message3");
            message = (TextView) findViewById(R.id.message3);
            if (TextUtils.isEmpty(msgStr)) {
                message.setVisibility(View.GONE);
            }
            else {
                message.setText(msgStr);
                message.setVisibility(View.VISIBLE);
            }


        }
        else {
            String msgStr = intent.getStringExtra("Message");
            // The fallback text uses the threshold that was hit, not the stored count. For counts
            // [3,5] and a stored count of 2, this reads "You have read 3 of 5".
            if (msgStr == null || msgStr.length() == 0) {
                msgStr = "You have read " + intent.getIntExtra("FreeViewedCount", 0) + " of " + mTotalFreeCount + " free items for this month. Please login to view complete story.";
            }
            TextView message = (TextView) findViewById(R.id.message);
            message.setText(msgStr);
        }

        isShowing = true;
    }

    /**
     * Returns true only when a non-empty config string is present; any exception gives false.
     */
    public static boolean isUsingPaymeter(Context context) {
        try {
            String config = AppConfig.getPayMeterConfig();
            if (!TextUtils.isEmpty(config)) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPayMeterEnabled(Context context) {
        try {
            String config = AppConfig.getPayMeterConfig();
            if (config == null || config.length() == 0) {
                // With no config there is no meter, so the user is treated as having access.
                return true;
            }
            
            int freeViewedCount = UserPrefs.getFreeStoryViewedCount();
            int lastInMonth = UserPrefs.getLastFreeStoryViewedInMonth();
            int monthOfYear = Calendar.getInstance().get(Calendar.MONTH);
            // Resets the counter when the month changes. Only the month number (0 to 11) is
            // compared, not the year.
            if (lastInMonth != monthOfYear) {
                freeViewedCount = 0;
                UserPrefs.setFreeStoryViewedCount(freeViewedCount);
                UserPrefs.setLastFreeStoryViewedInMonth(monthOfYear);
            }

            JSONObject object = new JSONObject(config);
            JSONArray jsonArray = object.getJSONArray("paymeter_config");
            // Returns false while the count is below the last entry's count. For a last count of
            // 5, a count of 4 gives false and 5 gives true. An empty array throws here, which is
            // caught and gives false.
            if (freeViewedCount < jsonArray.getJSONObject(jsonArray.length() - 1).getInt("count")) {
                return false;
            }
            return true;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when an overlay was launched or is already showing. Subscribers and a missing
     * config return false without advancing the counter.
     */
    public static boolean showOverlayIfRequired(Activity activity, ContentTable.ContentItem contentItem) {
        try {
            isCustom = activity.getResources().getBoolean(R.bool.useCustomPaywall);
            if (isShowing) {
                Utils.log("showOverlayIfRequired() already showing");
                return true;
            }
            // Cleared so that a caller from an earlier launch is not notified if no overlay is
            // started now.
            mParentActivity = null;
            if (Subscription.getStatus(activity, contentItem) == Subscription.Status.SL_SUBSCRIBED.ordinal())
                return false;
            String config = AppConfig.getPayMeterConfig();
            if (config == null || config.length() == 0) {
                return false;
            }

            int freeViewedCount = UserPrefs.getFreeStoryViewedCount();
            int lastInMonth = UserPrefs.getLastFreeStoryViewedInMonth();
            int monthOfYear = Calendar.getInstance().get(Calendar.MONTH);
            if (lastInMonth != monthOfYear) {
                freeViewedCount = 0;
                UserPrefs.setFreeStoryViewedCount(freeViewedCount);
                UserPrefs.setLastFreeStoryViewedInMonth(monthOfYear);
            }

            JSONObject object = new JSONObject(config);
            JSONArray jsonArray = object.getJSONArray("paymeter_config");
            int length = jsonArray.length();
            boolean showPopup = false;
            int totalCount = jsonArray.getJSONObject(length - 1).getInt("count");
            for (int i = 0; i < length; i++) {
                if (jsonArray.isNull(i)) continue;
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int count = jsonObject.getInt("count");
                // The stored count is the number of earlier views, so count - 1 means the current
                // view is the count-th one. The last entry also fires on every view beyond it. For
                // counts [3,5], stored counts 2, 4, 5, 6 and so on match; 0, 1 and 3 do not.
                if (freeViewedCount == count - 1 || ((i == length - 1) && (freeViewedCount >= count))) {
                    // When showPaymeterPopup is off, the matching entry still stops the loop, but
                    // nothing is launched and false is returned.
                    if (activity.getResources().getBoolean(R.bool.showPaymeterPopup)) {
                        String overlayUrl = jsonObject.optString("overlay_url");
                        Intent intent = new Intent(activity, PayMeterOverlay.class);
                        intent.putExtra("FreeViewedCount", count);
                        intent.putExtra("TotalFreeCount", totalCount);
                        intent.putExtra("OverlayUrl", overlayUrl);
                        if (isCustom) {
                            intent.putExtra("Message", jsonObject.optString("message1"));
                            intent.putExtra("Message1", jsonObject.optString("message2"));
                            intent.putExtra("Message2", jsonObject.optString("message3"));
                            intent.putExtra("Message3", jsonObject.optString("message4"));
                        }
                        else {
                            intent.putExtra("Message", jsonObject.optString("message"));
                        }
                        activity.startActivityForResult(intent, PAYMETER_REQUEST);
                        mParentActivity = activity;
                        showPopup = true;
                    }
                    break;
                }
            }

            // The counter is advanced for every metered view, whether or not an overlay was shown.
            UserPrefs.setFreeStoryViewedCount(freeViewedCount + 1);
            UserPrefs.setLastFreeStoryViewedInMonth(monthOfYear);
            return showPopup;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel || id == R.id.closeBtn) {
            finish();
        }
        else if (id == R.id.login) {
            // Login notifies the parent first, then closes through finish, which may also fire
            // OnAllFreeUsed.
            if (mParentActivity != null) {
                try {
                    ((OnPaymeterDialogClosedListener) mParentActivity).OnPaymeterDialogClosed(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // Shared state is cleared before any callback runs, and the parent is kept in a local
        // variable for the notification below.
        isShowing = false;
        Activity parentActivity = mParentActivity;
        mParentActivity = null;
        int freeViewedCount = UserPrefs.getFreeStoryViewedCount();
        // By the time the overlay closes, the counter has already been incremented past the
        // launching view. For counts [3,5], the overlay shown at stored count 4 finishes with a
        // count of 5, which equals the total, so OnAllFreeUsed fires. Overlays at 5 and later
        // finish at 6 or more and do not fire it.
        if (mTotalFreeCount == freeViewedCount) {
            if (parentActivity != null) {
                try {
                    ((OnPaymeterDialogClosedListener) parentActivity).OnAllFreeUsed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish, so the static flag is cleared and the callbacks run the same
        // way as for cancel.
        finish();
    }
}
