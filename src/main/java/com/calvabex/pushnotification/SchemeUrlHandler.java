package com.calvabex.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.utils.Utils;

/**
 * Opens the action of an alert-table item or of the weather header. A "scheme://" action is an
 * in-app link routed like a notification, e.g. scheme://open?pushType=5&sectionId=10 or
 * scheme://open?pushType=1&sectionId=10&storyUrl=http://…; any other action is a web link.
 */
public class SchemeUrlHandler {

    public static void handleSchemeUrlClick(Context context, AlertTableItem item) {
        String action = item == null ? null : item.getAction();
        if (context == null || TextUtils.isEmpty(action)) {
            return;
        }
        if (!action.startsWith("scheme://")) {
            Utils.launchUrl(context, action, item.getAlertTitle(), "Alert Table");
            return;
        }
        Uri uri = Uri.parse(action);
        PushData data = new PushData();
        data.title = item.getAlertTitle();
        data.storyUrl = uri.getQueryParameter("storyUrl");
        try {
            data.pushType = Integer.parseInt(uri.getQueryParameter("pushType"));
        } catch (NumberFormatException e) {
            data.pushType = 0;
        }
        try {
            data.sectionId = Long.parseLong(uri.getQueryParameter("sectionId"));
        } catch (NumberFormatException e) {
            data.sectionId = 0;
        }
        Intent intent = new Intent(context, PushNotificationHandlerActivity.class);
        intent.putExtra("PUSH-DATA", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
