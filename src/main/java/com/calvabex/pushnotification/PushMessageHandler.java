package com.calvabex.pushnotification;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvabex.network.NetworkHelper;

/**
 * Reports that a notification was opened: the activity that a push opens calls the provider's
 * open URL that the push carried ("PushAnalyticsUrl", or analyticsUrl_Opened of "PUSH-DATA").
 */
public class PushMessageHandler {

    /**
     * Each intent reports at most once: the URL extra is removed once it is taken, since several
     * activities may be handed the same intent.
     */
    public static void logPushOpenedEvent(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("PushAnalyticsUrl");
        intent.removeExtra("PushAnalyticsUrl");
        if (TextUtils.isEmpty(url) && intent.getSerializableExtra("PUSH-DATA") instanceof PushData) {
            PushData data = (PushData) intent.getSerializableExtra("PUSH-DATA");
            url = data.analyticsUrl_Opened;
            data.analyticsUrl_Opened = null;
            intent.putExtra("PUSH-DATA", data);
        }
        if (!TextUtils.isEmpty(url)) {
            final String openedUrl = url;
            new Thread(() -> NetworkHelper.getDataAsString(openedUrl), "logPushOpenedEvent").start();
        }
    }
}
