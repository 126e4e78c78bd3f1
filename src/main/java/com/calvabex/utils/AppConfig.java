package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The publication's app configuration: the "config" object of the sections response
 * ({@code publication/{pubId}}), handed over by JsonParser.parseSections. Each value is kept as
 * text in the "WHIZ_APP_PREFS" file under the key it has in the config object (objects and arrays
 * as their JSON text), so the last config stays available offline and after a restart, and
 * UserPrefs.resetPubPrefs clears it all by clearing that file. Each getter names its key.
 * A key that is absent or JSON null reads as null (text), 0 (numbers, colours) or false (flags).
 */
public class AppConfig {

    private static final String PREF_ID = "WHIZ_APP_PREFS";

    private static final String PAPER_NAME = "paper_name";

    private static SharedPreferences prefs;

    private AppConfig() {
    }

    /**
     * Called by MFApp.onCreate before anything reads the config.
     */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored config by the given one. The paper name chosen in the app stays when the
     * new config does not name the paper.
     */
    public static void readFromJson(Context context, JSONObject config) {
        if (prefs == null) {
            init(context);
        }
        String paperName = getPaperName();
        SharedPreferences.Editor editor = prefs.edit().clear();
        if (paperName != null) {
            editor.putString(PAPER_NAME, paperName);
        }
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!config.isNull(key)) {
                editor.putString(key, String.valueOf(config.opt(key)));
            }
        }
        editor.commit();
    }

    private static String get(String key) {
        return prefs.getString(key, null);
    }

    private static int getInt(String key) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean getBoolean(String key) {
        String value = get(key);
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    /////////////////// publication

    public static String getPaperName() {
        return get(PAPER_NAME);
    }

    public static void setPaperName(String paperName) {
        prefs.edit().putString(PAPER_NAME, paperName).commit();
    }

    /**
     * "app_color_scheme" as a colour such as "#1a5b94"; 0 when none (or an unreadable one) is set.
     */
    public static int getAppColorScheme() {
        String value = get("app_color_scheme");
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static String getPubWsmName() {
        return get("pub_wsm_name");
    }

    public static String getTimeZone() {
        return get("time_zone");
    }

    public static String getPublisherWebsite() {
        return get("publisher_website");
    }

    public static String getAboutText() {
        return get("about_text");
    }

    public static String getCopyright() {
        return get("copyright");
    }

    public static String getFeedbackEmail() {
        return get("feedback_email");
    }

    public static String getPrivacyPolicyUrl() {
        return get("privacy_policy_url");
    }

    public static String getTermsConditionsUrl() {
        return get("terms_conditions_url");
    }

    public static String getFaqUrl() {
        return get("faq_url");
    }

    /////////////////// login

    /**
     * "whiz", "piano" or "auth0"; empty, not null, when the config names none, as the story reader compares it at once.
     */
    public static String getLoginType() {
        return get("login_type") == null ? "" : get("login_type");
    }

    public static String getLoginUrl() {
        return get("login_url");
    }

    public static String getAuthenticationUrl() {
        return get("authentication_url");
    }

    public static String getAuthorizationUrl() {
        return get("authorization_url");
    }

    public static String getLoginHelpUrl() {
        return get("login_help_url");
    }

    public static String getForgotPasswordUrl() {
        return get("forgot_password_url");
    }

    public static String getLoginStubCode() {
        return get("login_stub_code");
    }

    public static String getAuthStubCode() {
        return get("auth_stub_code");
    }

    /////////////////// privacy

    public static boolean isCCPAEnabled() {
        return getBoolean("ccpa_enabled");
    }

    public static String getCcpaDetectorUrl() {
        return get("ccpa_detector_url");
    }

    public static String getCcpaDataUrl() {
        return get("ccpa_data_url");
    }

    public static String getCcpaEmail() {
        return get("ccpa_email");
    }

    public static boolean isManagePrivacyEnabled() {
        return getBoolean("manage_privacy_enabled");
    }

    public static boolean isPushDisabled() {
        return getBoolean("push_disabled");
    }

    public static boolean isCrashlyticsDisabled() {
        return getBoolean("crashlytics_disabled");
    }

    public static boolean isAnalyticsDisabled() {
        return getBoolean("analytics_disabled");
    }

    public static boolean isBlueConicDisabled() {
        return getBoolean("blueconic_disabled");
    }

    /**
     * JSON text {"user_consent_text": ...}.
     */
    public static String getUserConsentScreen() {
        return get("user_consent_screen");
    }

    /////////////////// content and features

    /**
     * Whether RSS sections are fetched and parsed by the app itself.
     */
    public static boolean useInAppParsing() {
        return getBoolean("use_in_app_parsing");
    }

    public static String getSearchUrl() {
        return get("search_url");
    }

    /**
     * The free-view meter: a JSON object {"paymeter_config": [{"count": views, "message": …}, …]}.
     */
    public static String getPayMeterConfig() {
        return get("paymeter_config");
    }

    /**
     * The subscription offer: a JSON object with the offer page ("android_html") and the text
     * that page shows only while a purchase can be restored ("android_html_restore_msg").
     */
    public static String getInAppConfig() {
        return get("in_app_config");
    }

    public static String getSearchProductCode() {
        return get("search_product_code");
    }

    public static String getWeatherUrl() {
        return get("weather_url");
    }

    public static String getZipCode() {
        return get("zip_code");
    }

    public static String getGeofenceUrl() {
        return get("geofence_url");
    }

    public static String getLiveVideoUrl() {
        return get("live_video_url");
    }

    public static String getAlertTableUrl() {
        return get("alert_table_url");
    }

    public static String getAndroidAutoUrl() {
        return get("android_auto_url");
    }

    /**
     * JSON text {"tabs": [...]}.
     */
    public static String get_Tab_Bar_UI_Data() {
        return get("tab_bar_ui_data");
    }

    /**
     * JSON text {"height": N}; null when no ticker is configured.
     */
    public static String getTicker() {
        return get("ticker");
    }

    /**
     * JSON text {"tags": [...]} listing the push topics.
     */
    public static String getPushNotificationConfig() {
        return get("push_notification_config");
    }

    public static String getMyHomeConfig() {
        return get("my_home_config");
    }

    /**
     * JSON text of the timeline's category object.
     */
    public static String getTimeline() {
        return get("timeline");
    }

    /////////////////// ads

    public static String getBannerAds() {
        return get("banner_ads");
    }

    public static String getBannerAdCode() {
        return get("banner_ad_code");
    }

    public static String getDfpBannerAd() {
        return get("dfp_banner_ad");
    }

    public static String getDfpFullPagePortraitAd() {
        return get("dfp_fullpage_ad_portrait");
    }

    public static String getDfpFullPageAdLandscape() {
        return get("dfp_fullpage_ad_landscape");
    }

    public static String getDfpForegroundAd() {
        return get("dfp_foreground_ad");
    }

    public static String getInterstitialAds() {
        return get("interstitial_ads");
    }

    public static String getNativeAds() {
        return get("native_ads");
    }

    public static String getVideoAdUrl() {
        return get("video_ad_url");
    }

    /**
     * Minutes the app must have been away before the app-start ad shows again.
     */
    public static int getForegroundTimeLimit() {
        return getInt("foreground_time_limit");
    }

    /**
     * Stories or photos between two full-page ads; 0 turns them off.
     */
    public static int getPhotosPerAd() {
        return getInt("photos_per_ad");
    }
}
