package com.calvabex.model;

import android.text.TextUtils;

import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;

import java.util.ArrayList;

/**
 * The alert table shown on top of My Home and the weather section (AppConfig.getAlertTableUrl).
 * The alerts are downloaded once and kept until a refresh is forced.
 */
public class AlertTableModel {

    private static AlertTableModel alertTableModel;
    private ArrayList<AlertTableItem> alerts;
    private boolean refreshNeeded = true;

    private AlertTableModel() {
    }

    /**
     * Null when the app has no alert table.
     */
    public static synchronized AlertTableModel getInstance() {
        if (TextUtils.isEmpty(AppConfig.getAlertTableUrl())) {
            return null;
        }
        if (alertTableModel == null) {
            alertTableModel = new AlertTableModel();
        }
        return alertTableModel;
    }

    /**
     * The next getAlerts(false) downloads the alerts again.
     */
    public synchronized void forceRefresh() {
        refreshNeeded = true;
    }

    /**
     * cachedOnly: answer with the alerts held, without a download. Otherwise the alerts are
     * downloaded when a refresh is due; this blocks, so it is called off the main thread.
     */
    public synchronized ArrayList<AlertTableItem> getAlerts(boolean cachedOnly) {
        if (!cachedOnly && refreshNeeded) {
            alerts = NetworkHelper.getAlertsTableFeed(MFApp.getContext());
            refreshNeeded = false;
        }
        return alerts;
    }
}
