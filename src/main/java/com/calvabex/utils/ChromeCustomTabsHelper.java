package com.calvabex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a warmed-up Custom Tabs session for an activity, so links open fast in the browser's tab
 * (RemoteConfig "UseCustomTabs"). URLs likely to be opened next are told to the browser ahead.
 */
public class ChromeCustomTabsHelper {

    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;
    private final List<String> futureUrls = new ArrayList<>();

    public ChromeCustomTabsHelper(Activity activity) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0);
                session = client.newSession(null);
                commit();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                session = null;
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            connection = null;
        }
    }

    /**
     * Opens the url in the warmed-up tab. False when custom tabs are off or no session is ready, so
     * the caller opens it another way.
     */
    public boolean launchUrl(Activity activity, String url, String action, String contentId) {
        if (session == null || !RemoteConfig.getBoolean("UseCustomTabs")) {
            return false;
        }
        int color = AppConfig.getAppColorScheme() == 0 ? Color.BLACK : AppConfig.getAppColorScheme();
        new CustomTabsIntent.Builder(session)
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(color).build())
                .build()
                .launchUrl(activity, Uri.parse(url));
        return true;
    }

    public void addFutureUrl(String url) {
        futureUrls.add(url);
    }

    public void addFutureUrls(List<String> urls) {
        futureUrls.addAll(urls);
    }

    /**
     * Tells the browser the collected URLs, the first as most likely.
     */
    public void commit() {
        if (session == null || futureUrls.isEmpty()) {
            return;
        }
        List<Bundle> others = new ArrayList<>();
        for (String url : futureUrls.subList(1, futureUrls.size())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomTabsService.KEY_URL, Uri.parse(url));
            others.add(bundle);
        }
        session.mayLaunchUrl(Uri.parse(futureUrls.get(0)), null, others);
        futureUrls.clear();
    }

    public void disconnect(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            session = null;
        }
    }
}
