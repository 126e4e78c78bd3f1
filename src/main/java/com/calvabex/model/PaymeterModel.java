package com.calvabex.model;

import android.text.TextUtils;

import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * The free-view meter for paid content. The publication's pay-meter config, the object
 * {"paymeter_config":[{"count":3,...},{"count":5,...}]} of the app config, lists the views at
 * which the meter is shown; the last count is the number of free views a month. The count of views used this month
 * is kept in UserPrefs and starts again at 0 in a new month.
 */
public class PaymeterModel {

    private static PaymeterModel paymeterModel;

    private PaymeterModel() {
    }

    public static PaymeterModel getInstance() {
        if (paymeterModel == null) {
            paymeterModel = new PaymeterModel();
        }
        return paymeterModel;
    }

    /**
     * True when a pay-meter config with at least one count is stored.
     */
    public boolean canUsePaymeter() {
        return getCounts().length > 0;
    }

    /**
     * True while fewer views than the monthly allowance have been used.
     */
    public boolean canUseFreeContent() {
        int[] counts = getCounts();
        return counts.length > 0 && getUsedCount() < counts[counts.length - 1];
    }

    /**
     * True when the allowance is used up, or when this view is one of the configured counts. In
     * the second case the view is counted here, since callers let the content open after the
     * dialog and count only the views that show no dialog.
     */
    public boolean shallShowPaymeter() {
        int[] counts = getCounts();
        if (counts.length == 0) {
            return false;
        }
        if (!canUseFreeContent()) {
            return true;
        }
        int used = getUsedCount();
        for (int count : counts) {
            if (used == count - 1) {
                incrementFreeContentUsedCount();
                return true;
            }
        }
        return false;
    }

    public void incrementFreeContentUsedCount() {
        UserPrefs.setFreeStoryViewedCount(getUsedCount() + 1);
    }

    private int getUsedCount() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        if (UserPrefs.getLastFreeStoryViewedInMonth() != month) {
            UserPrefs.setFreeStoryViewedCount(0);
            UserPrefs.setLastFreeStoryViewedInMonth(month);
        }
        return UserPrefs.getFreeStoryViewedCount();
    }

    private int[] getCounts() {
        try {
            String config = AppConfig.getPayMeterConfig();
            if (!TextUtils.isEmpty(config)) {
                JSONArray entries = new JSONObject(config).getJSONArray("paymeter_config");
                int[] counts = new int[entries.length()];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = entries.getJSONObject(i).getInt("count");
                }
                return counts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[0];
    }
}
