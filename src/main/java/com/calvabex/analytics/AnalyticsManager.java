package com.calvabex.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the publisher's page-view tracking, whose own backend can't be reached here. Page views go to Firebase as screen views (FBAnalytics.logScreenView),
 * the subscriber status as the "SubscriberStatus" user property. The last page view is kept so
 * that it can be logged again when its screen comes back.
 */
public class AnalyticsManager {
    private static String section;
    private static String lastPageTitle;
    private static boolean paused;

    public static void initAnalytics(Activity activity) {
        paused = false;
    }

    /**
     * subscriberStatus: 0 = not subscribed, 1 = subscribed.
     */
    public static void setUserSubscriberStatus(int subscriberStatus) {
        FBAnalytics.setSubscriberStatusProperty(subscriberStatus);
    }

    public static void setSection(String sectionName) {
        section = sectionName;
    }

    public static void logPageView(Context context, String title, String url, String sectionName, String author) {
        section = sectionName;
        lastPageTitle = title;
        paused = false;
        if (context instanceof Activity && title != null) {
            FBAnalytics.logScreenView((Activity) context, title);
        }
    }

    /**
     * Logs the last page view again when its screen returns from a pause.
     */
    public static void resumeLastPageView(Activity activity) {
        if (paused && lastPageTitle != null) {
            logPageView(activity, lastPageTitle, null, section, null);
        }
    }

    public static void pauseTracking(Activity activity) {
        paused = true;
    }

    public static void stopTracking(Activity activity) {
        paused = true;
        lastPageTitle = null;
    }

    /**
     * Engaged time is not measured by Firebase screen views, so a touch changes nothing.
     */
    public static void onUserInteraction() {
    }
}
