/*
 * Sends user properties, screen views and custom events to Firebase Analytics, mostly through the
 * application context from MFApp. Callers build an Event with EventBuilder, adding values under
 * keys from the Param table or under raw string keys. They then pass it to logEvent, which can
 * drop it under a CCPA check before handing its name and Bundle to Firebase. Param maps readable
 * names onto Firebase parameter keys, so several names share one key. String values are cut to
 * their last 100 characters before they are stored.
 */
package com.calvabex.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.CCPAHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

public class FBAnalytics {
    //User Properties
    public static void setUserProperty (String name, String value) {
        // Sets any user property name and value with no consent check, unlike logEvent(Event).
        FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty(name, value);
    }

    public static void setPushEnabledProperty(boolean enabled) {
        // Booleans are reported as the strings Y or N, since Firebase user properties take string
        // values.
        String strEnabled = enabled ? "Y" : "N";

        FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty("PushEnabled", strEnabled);
    }

    // Y - LoggedIn
    // E - Expired Subscriber
    // N - not LoggedIn
    public static void setLoggedInProperty (boolean loggedIn) {
        String strEnabled = loggedIn ? "Y" : "N";

        // A logged-in user gets E instead of Y when the stored expiry, read as seconds since the
        // epoch, is earlier than the current time in seconds. For example, an expiry of 1500 with
        // the clock at 2000000 ms (2000 s) gives E. The expiry must be a numeric string, since
        // Long.parseLong throws on other text, while an empty or null expiry skips the check.
        // Logged-out users always get N.
        if (loggedIn && !TextUtils.isEmpty(UserPrefs.getExpiryDate()) &&
                Long.parseLong(UserPrefs.getExpiryDate()) < (System.currentTimeMillis() / 1000L)) {
            // Expired subscription
            strEnabled = "E";
            FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty("LoggedIn", strEnabled);

            // Both branches write the sent value to Logcat under the tag Test; only the order of
            // logging and setting differs.
            Log.w("Test", "Data To GA4 - User Property: LoggedIn: " + strEnabled);
        } else {
            Log.w("Test", "Data To GA4 - User Property: LoggedIn: " + strEnabled);
            FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty("LoggedIn", strEnabled);
        }
    }

    public static void setSubscriberStatusProperty (int subscriberStatus) {
        // The int is sent as its decimal string, so 2 becomes "2".
        FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty("SubscriberStatus", subscriberStatus + "");
    }

    public static void setVideoAutoPlayProperty (String status) {
        FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty("VideoAutoPlayEnabled", status);
    }

    public static void setPublication (String publication) {
        FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty("Publication", publication);
    }

    public static void setBrand (String brand) {
        FirebaseAnalytics.getInstance(MFApp.getContext()).setUserProperty("Brand", brand);
    }

    // Screen View
    public static void logScreenView(Activity activity, String screenName) {
        Bundle params = new Bundle();
        // The screen class is the activity's class name relative to the app package, and the
        // Firebase instance is taken from the activity rather than the application context.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    // Event
    public static void logEvent(String event) {
        // Logs a bare event name with no parameters and without the CCPA check that the Event
        // overload applies.
        FirebaseAnalytics.getInstance(MFApp.getContext()).logEvent(event, null);
    }

    public static void logEvent(Event event) {
        // An empty name is only reported to Logcat; the event still goes on to the consent check
        // and Firebase.
        if (TextUtils.isEmpty(event.eventName)) {
            Log.e("FBAnalytics", "ERR: Empty event name in logEvent()");
        }

        //check for CCPA compliance
        if(AppConfig.isAnalyticsDisabled()) {
            if (CCPAHelper.getSettings() != null && CCPAHelper.getSettings().rdpValue == 1) {
                return;
            }
        }

        // params may be null for an Event made with the single-argument constructor.
        FirebaseAnalytics.getInstance(MFApp.getContext())
                .logEvent(event.eventName, event.params);
    }

    //////////////////
    // Parameter names

    public static class Param extends FirebaseAnalytics.Param {
        /**
         * The Firebase key this constant writes under. EventBuilder reads it directly, which a
         * private field allows because both classes are nested in FBAnalytics.
         */
        private final String paramName;
        /**
         * Private, so the only instances are the constants declared below.
         */
        private Param(String paramName) {
            this.paramName = paramName;
        }

        /**
         * ITEM_ID, ITEM_NAME, ITEM_CATEGORY and the other bare names are inherited constants of
         * FirebaseAnalytics.Param. Names that share a key, such as ARTICLE_TITLE and VIDEO_TITLE,
         * overwrite each other if both are added to one builder, since a Bundle keeps one value
         * per key.
         */
        public static final Param CONTENT_URL                   = new Param(ITEM_ID);
        public static final Param SOURCE_ARTICLE_URL            = new Param("source");
        public static final Param ARTICLE_COMMENTS_URL          = new Param("source");
        public static final Param ARTICLE_NAV_URL               = new Param("source");
        public static final Param SECTION_NAME                  = new Param(ITEM_CATEGORY);
        public static final Param ARTICLE_TITLE                 = new Param(ITEM_NAME);
        public static final Param PHOTO_GALLERY_TITLE           = new Param(ITEM_NAME);
        public static final Param SETTINGS_ITEM                 = new Param(ITEM_NAME);
        public static final Param OFFLINE_DOWNLOAD_OPTION       = new Param(ITEM_NAME);
        public static final Param AD_TYPE                       = new Param(ITEM_NAME);
        public static final Param AD_PROVIDER                   = new Param("source");
        public static final Param IAP_PRODUCT_CODE              = new Param(ITEM_ID);
        public static final Param PUSH_TOPIC_NAME               = new Param(ITEM_NAME);
        /**
         * RESULT writes under Firebase's success key but stores whatever string or long the caller
         * adds.
         */
        public static final Param RESULT                        = new Param(SUCCESS);
        public static final Param CHOICE                        = new Param(ITEM_NAME);
        public static final Param VIDEO_TITLE                   = new Param(ITEM_NAME);
        public static final Param VIDEO_COMPLETION              = new Param(LEVEL);
        public static final Param CCPA_ITEM                     = new Param(ITEM_NAME);
        public static final Param GEOFENCE_LOCATION_PERMISSION_TYPE = new Param(ITEM_NAME);
        public static final Param ALARM_TYPE                    = new Param(ITEM_NAME);
        public static final Param PiP_ACTION                    = new Param(ITEM_NAME);
        public static final Param PiP_METHOD                    = new Param("method");
        public static final Param SELECTED_LOCATION             = new Param("location");
        public static final Param PLATFORM                      = new Param(ITEM_BRAND);
        public static final Param VIDEO_TYPE                    = new Param(CONTENT_TYPE);
        public static final Param VIDEO_GUID                    = new Param("whiz_guid");
        public static final Param WHIZ_SEARCH_TERM              = new Param(SEARCH_TERM);

        /**
         * Shares the key "method" with PiP_METHOD, and WEATHER_LOCATION_NAME below shares
         * ITEM_NAME with many others.
         */
        public static final Param Weather_Location_Update_Method = new Param("method");
        public static final Param WEATHER_LOCATION_NAME         = new Param(ITEM_NAME);
    }

    /**
     * Accumulates an event name and a Bundle of parameters. Each add call returns the builder, so
     * calls can be chained before build().
     */
    public static class EventBuilder {
        private String eventName;
        private final Bundle params;
        /**
         * Values longer than this keep only their trailing characters.
         */
        private static final int MAX_STRLEN = 100;

        /**
         * Without a name, setEventName must be called before build; otherwise logEvent receives a
         * null name, which it only logs as an error.
         */
        public EventBuilder() {
            params = new Bundle();
        }

        public EventBuilder(String eventName) {
            this.eventName = eventName;
            this.params = new Bundle();
        }

        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public EventBuilder add(Param paramName, String value) {
            // Null and empty values are stored as N/A, so the key is always present. A
            // 130-character value keeps substring(30), which is its last 100 characters, so the
            // start of long values such as URLs is the part lost.
            if (!TextUtils.isEmpty(value)) {
                // Values are limited to MAX_STRLEN characters
                if(value.length() > MAX_STRLEN) {
                    value = value.substring(value.length() - MAX_STRLEN);//get last 100 symbols
                }

                params.putString(paramName.paramName, value);
            } else{
                //put some placeholder for empty value
                params.putString(paramName.paramName, "N/A");
            }
            return this;
        }

        public EventBuilder add(String paramName, String value) {
            // Unlike the Param overload, an empty or null value adds nothing here, so the key is
            // absent from the event.
            if (!TextUtils.isEmpty(value)) {
                // Values are limited to MAX_STRLEN characters
                if(value.length() > MAX_STRLEN) {
                    value = value.substring(value.length() - MAX_STRLEN);//get last 100 symbols
                }

                params.putString(paramName, value);
            }
            return this;
        }

        public EventBuilder add(Param paramName, long value) {
            // Long values are stored as given, with no length limit or placeholder.
            params.putLong(paramName.paramName, value);
            return this;
        }

        public Event build() {
            // Passes the builder's own Bundle rather than a copy, so any add calls made after
            // build also change the parameters of the returned Event.
            return new Event(eventName, this.params);
        }
    }

    /**
     * Holds the event-name constants plus the name and parameter Bundle that logEvent sends. Its
     * constructors are private, so instances come only from code inside FBAnalytics, such as
     * EventBuilder.build().
     */
    public static class Event {
        public static final String APP_LAUNCH_DEEP_LINK         = "AppLaunchDeepLink";
        public static final String APP_LAUNCH_PUSH              = "AppLaunchPush";
        public static final String APP_LAUNCH_USER              = "AppLaunchUser";
        public static final String MY_HOME                      = "MyHome";

        public static final String ARTICLE_VIEWED               = "ArticleViewed";
        public static final String ARTICLE_COMMENTS_VIEWED      = "ArticleCommentsViewed";
        public static final String PHOTO_MEDIA_VIEWED           = "PhotoMediaViewed";
        public static final String AUDIO_PLAYED                 = "AudioPlayed";
        public static final String VIDEO_PLAYED                 = "VideoPlayed";
        public static final String CHROMECAST                   = "Chromecast";
        public static final String OFFLINE_DOWNLOAD             = "OfflineDownload";
        public static final String ARTICLE_SAVED                = "ArticleSaved";
        public static final String ARTICLE_UNSAVED              = "ArticleUnsaved";
        public static final String ARTICLE_LINK_TAPPED          = "ArticleLinkTapped";
        public static final String ARTICLE_LIST_TAPPED          = "ArticleListTapped";
        public static final String AD_TAPPED                    = "AdTapped";
        public static final String TAB_VIEWED                   = "TabViewed";
        public static final String STATION_ACTION               = "StationAction";
        public static final String MY_HOME_SECTION_ADDED        = "MyHomeSectionAdded";
        public static final String ALERT_BAR_ITEM_TAPPED        = "AlertBarItemTapped";
        public static final String SETTINGS                     = "Settings";
        public static final String SEARCH_CONTENT               = "SearchContent";
        public static final String CONTENT_SHARED               = "ContentShared";
        public static final String NOTIFICATION_TOPIC_OPT_OUT   = "NotificationTopicOptOut";
        public static final String NOTIFICATION_TOPIC_OPT_IN    = "NotificationTopicOptIn";
        public static final String NOTIFICATION_RECEIVED        = "NotificationReceived";
        public static final String ARTICLE_FONT_SIZE_CHANGED    = "ArticleFontSizeChanged";
        public static final String ARTICLE_LOGIN_BUTTON_CLICKED = "ArticleLoginButtonClicked";
        public static final String SECTION_VIEWED               = "SectionViewed";
        public static final String IAP_BUY                      = "IAP_Buy";
        public static final String IAP_SUBSCRIBE                = "IAP_Subscribe";
        public static final String IAP_RESTORE                  = "IAP_Restore";
        public static final String IAP_PURCHASE                 = "IAP_Purchase";
        public static final String AUDIO_ACTION                 = "AudioAction";
        public static final String CCPA                         = "CCPA";
        public static final String VIDEO_AUTO_PLAY_OPT_IN       = "VideoAutoPlayOptIn";
        public static final String GEOFENCE_LOCATION_ACCESS     = "LocationAccess";
        public static final String GEOFENCE_NOTIFICATION_OPENED = "GeofenceNotificationOpened";
        public static final String GEOFENCE_NOTIFICATION_RECEIVED = "GeofenceNotificationReceived";
        public static final String ALARM                        = "Alarm";
        public static final String LAUNCHER_WEATHER_WIDGET      = "AndroidLauncherWeatherWidget";
        public static final String WEATHER_WIDGET_TAPPED        = "WeatherWidgetTapped";
        public static final String Video_PiP                    = "VideoPiP";

        public static final String Weather_Location_Clicked = "WeatherLocationClicked";
        public static final String Weather_Location_Updated = "WeatherLocationUpdated";
        public static final String Manage_Weather_Alerts_Clicked = "ManageWeatherAlertsClicked";


        private final String eventName;
        private Bundle params;

        /**
         * Leaves params null, so logEvent then passes null parameters, as logEvent(String) does.
         */
        private Event(String eventName) {
            this.eventName = eventName;
        }

        private Event(String eventName, Bundle bundle) {
            this.eventName = eventName;
            this.params = bundle;
        }
    }

    /**
     * Renders each key and value as " key => value;" inside "Bundle{ ... }". For example, a single
     * key source holding abc gives "Bundle{ source => abc; }". A null bundle returns null, and
     * keys appear in the order of the Bundle's key set.
     */
    private static String bundle2string(Bundle bundle) {
        if(bundle == null) {
            return null;
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }";
        return string;
    }
}
