/*
 * Stores and reads app and user settings through Android SharedPreferences, each under a fixed
 * string key. Keys with no explicit file go to the PREF_ID file. Per-publication notification
 * topics go to PREF_ID_PUSH, and per-publication home section ids go to PUB_PREF_ID. Private typed
 * helpers fetch the file from MFApp.getContext() on every call, and the public getter/setter pairs
 * bind one key to one helper. Readers return null, 0, false or a caller default when a key is
 * absent, and the int, float and boolean readers fall back to the stored string when the stored
 * type differs. resetPubPrefs combines many setters to put publication-bound state back to its
 * starting values.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calvabex.fcm.FCMTopicManager;

import java.util.Set;

import org.json.JSONArray;

/**
 * Has only static members, and its constructor is private, so callers never create an instance;
 * every call goes through the class name.
 */
public class UserPrefs {

    /////////////////// -------------- PREFERENCE FILE NAMES: Start --------------///////////////////
    private static final String PREF_ID = "WHIZ_USER_PREFS";
    /**
     * File for notification topic lists, keyed by a publication id written as a decimal string;
     * deletePrefS and the setNotificationString/getNotificationString helpers are the only code
     * here that touch it.
     */
    private static final String PREF_ID_PUSH = "WHIZ_USER_PREFS_PUB_PUSH";
    /**
     * File for home section ids per publication; the key is the publication id as a decimal
     * string, written only by setMyHomeUserSectionIds.
     */
    private static final String PUB_PREF_ID = "WHIZ_USER_PREFS_PUB";
    ///////////////////// -------------- PREFERENCE FILE NAMES: End -------------////////////////////////

    private UserPrefs() {

    }

    //
    // Clear all preferences of given name
    //
    public static boolean clearAllPrefs(String prefName) {
        // Opens the file named by the argument, not PREF_ID, so any preference file can be
        // emptied. clear followed by commit writes synchronously and returns whether the write
        // succeeded; an already empty file still goes through commit.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.clear();
        return _editor.commit();
    }

    public static void resetPubPrefs() {
        // The order matters only at the end, where the paper name is saved around the file clear.
        // The calls before it each write or remove one key in PREF_ID or drop topic subscriptions.
        UserPrefs.setLastModified(0);
        UserPrefs.setCacheAvilable(false);
        UserPrefs.setLastOpenSectionId(0);
        UserPrefs.setTimelineLastUpdated(0);
        // A null value goes through setString's null branch and deletes MY_HOME_USER_SECTION_IDS.
        // The per-publication copy in PUB_PREF_ID is left as it is, because that mirror is only
        // written for non-null values.
        UserPrefs.setMyHomeUserSectionIds(null);
        UserPrefs.clearUserSections();
        UserPrefs.setOffline(false);
        // Stores an empty string rather than removing the key, so getLastSearchedDate returns ""
        // after a reset, not null.
        setLastSearchedDate("");
        setWhizPushEnabledFirstTime(0);
        // Subscriptions are dropped before the stored topic list is blanked on the next line.
        // After that, getNotificationTopicsUserPrefs sees "" and returns null.
        FCMTopicManager.unsubscribeAllTopics();
        setNotificationTopicsUserPrefs(null);
        // Read before WHIZ_APP_PREFS is cleared and written back afterwards. The name held before
        // the reset is therefore restored once the clear has finished.
        String paperName = AppConfig.getPaperName();
        clearAllPrefs("WHIZ_APP_PREFS");
        AppConfig.setPaperName(paperName);
    }

    public static void deletePref(String key) {
        // Works only on PREF_ID. The contains check skips creating an editor when the key is
        // absent. apply updates the in-memory map at once and writes to disk in the background, so
        // a read right after this already misses the key.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);

        if (_prefs.contains(key)) {
            SharedPreferences.Editor _editor = _prefs.edit();
            _editor.remove(key);
            _editor.apply();
        }
    }

    ///////////////////// -------------- Basic get & set start --------------////////////////////////


    /**
     * Basic methods to save and retrieve user preferences.
     */
    private static boolean setString(Context context, String k, String v) {
        // A null context falls back to the application context. The public two-argument overload
        // always passes null, so only the push-id setters below supply their own context.
        if (context == null) {
            context = MFApp.getContext();
        }
        SharedPreferences _prefs = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putString(k, v);
        return _editor.commit();
    }

    public static boolean setString(String k, String v) {
        // A null value deletes the key instead of storing it, and true is returned without
        // checking the outcome. Non-null values go through commit. Example: setUserName(null)
        // removes USER_NAME, so getUserName() then returns null.
        if (v == null) {
            deletePref(k);
            return true;
        } else {
            return setString(null, k, v);
        }
    }

    protected static String getString(String k) {
        // Returns null when the key is absent, which is how callers tell "never set" apart from an
        // empty string.
        String rv = null;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            rv = _prefs.getString(k, null);

        }
        return rv;
    }

    public static boolean setStringSet(String k, Set<String> v) {
        // Writes the whole set under k in PREF_ID with commit; the result is whether the
        // synchronous write succeeded.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putStringSet(k, v);
        return _editor.commit();
    }

    protected static Set<String> getStringSet(String k) {
        // Null when the key is absent; otherwise the stored set.
        Set<String> rv = null;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            rv = _prefs.getStringSet(k, null);

        }
        return rv;
    }


    protected static boolean setBoolean(String k, boolean v) {
        // Synchronous write; the boolean result reports commit success and is dropped by the void
        // setters below.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putBoolean(k, v);
        return _editor.commit();
    }

    protected static boolean getBoolean(String k) {
        // Absent keys read as false.
        return getBoolean(k, false);
    }

    /**
     * Reads a boolean; a value stored as the string "1" counts as true.
     */
    protected static boolean getBoolean(String k, boolean def) {
        // def is returned only when the key is absent. Once the stored value turns out to be a
        // string, def is no longer used and only the exact string "1" gives true.
        boolean _v = def;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            try {
                _v = _prefs.getBoolean(k, _v);
            } catch (ClassCastException cce) {
                String v = getString(k);
                // Example: a stored "1" gives true, while "true", "0" or "yes" give false even
                // when def is true.
                return v != null && v.equals("1");

            }
        }
        return _v;
    }


    /**
     * Stores a real int, which getInt reads directly and getLong widens to long.
     */
    public static boolean setInt(String k, int v) {
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putInt(k, v);

        return _editor.commit();
    }

    /**
     * Reads an int; a value stored as a string is parsed.
     */
    protected static int getInt(String k) {
        // Absent keys give 0. A stored string that fails to parse also leaves 0, because the
        // NumberFormatException is caught and only printed.
        int rv = 0;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            try {
                rv = _prefs.getInt(k, 0);
            } catch (ClassCastException e) {
                String v = getString(k);

                try {
                    // Example: a stored "12" gives 12, while "12.5" or "abc" throw, are caught,
                    // and leave rv at 0.
                    rv = Integer.parseInt(v);

                } catch (NumberFormatException e1) {
                    e1.printStackTrace();

                }
            }
        }
        return rv;
    }


    /**
     * Synchronous float write; getFloat reads it back with a caller-chosen default.
     */
    public static boolean setFloat(String k, float v) {
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putFloat(k, v);

        return _editor.commit();
    }

    protected static float getFloat(String k, float def) {
        // Starts from the caller's default. That default survives when the key is absent or when a
        // stored string cannot be parsed.
        float rv = def;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            try {
                rv = _prefs.getFloat(k, rv);
            } catch (ClassCastException e) {
                String v = getString(k);

                try {
                    // Example: a stored "1.5" gives 1.5f, while "fast" leaves the default the
                    // caller passed.
                    rv = Float.parseFloat(v);

                } catch (NumberFormatException e1) {
                    e1.printStackTrace();

                }
            }
        }
        return rv;
    }


    /**
     * Stores a long, which getLong recognises by its runtime type.
     */
    protected static boolean setLong(String k, long v) {
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putLong(k, v);
        return _editor.commit();
    }

    /**
     * Reads a long; a value stored as an int is read as int.
     */
    protected static long getLong(String k) {
        // Absent keys give 0, so timestamps that were never set read as 0.
        long rv = 0;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            // getAll exposes the stored object, so its runtime type chooses the read. A Long goes
            // through getLong, and anything else is read as an int.
            if (_prefs.getAll().get(k) instanceof Long) {
                rv = _prefs.getLong(k, rv);
            } else {
                // Example: a value 5 saved with setInt comes back as 5L, because the int is
                // widened on return.
                rv = _prefs.getInt(k, 0);
            }
        }
        return rv;
    }

    /**
     * Checks presence only: a key holding false, 0 or "" still counts as saved.
     */
    protected static boolean isSaved(String k) {
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        return _prefs.contains(k);
    }

    /**
     * Same file and call as setStringSet. A set holds no duplicates and carries no ordering
     * contract, so a list passed through here comes back without either.
     */
    public static boolean setArray(String k, Set<String> v) {
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putStringSet(k, v);
        return _editor.commit();
    }

    protected static Set<String> getArray(String k) {
        // Null when absent; setDownloadList and getDownloadList use this pair for
        // ACTIVE_DOWNLOADS.
        Set<String> rv = null;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            rv = _prefs.getStringSet(k, null);

        }
        return rv;
    }

    ///////////////////// -------------- Basic get & set end --------------////////////////////////


    public static JSONArray getNotificationTopicsUserPrefs() {
        // Reads USER_TOPICS as a JSON array. Absent, empty or unparsable text gives null, and a
        // parse error is printed rather than thrown.
        String storedNT = UserPrefs.getString("USER_TOPICS");
        JSONArray config = null;
        try {
            if (!TextUtils.isEmpty(storedNT)) {
                config = new JSONArray(storedNT);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return config;
    }

    public static void setNotificationTopicsUserPrefs(JSONArray notificationTopicsUserPreferences) {
        // A null list is saved as "" instead of removing the key; the getter treats "" the same as
        // absent and returns null.
        if (notificationTopicsUserPreferences == null) {
            UserPrefs.setString("USER_TOPICS", "");
        } else {
            UserPrefs.setString("USER_TOPICS", notificationTopicsUserPreferences.toString());
        }
    }


    /**
     * System preferences
     *
     */
    //
    // Timestamp of Config update
    //
    public static long getConfigLastUpdated() {
        // 0 when never set, because getLong defaults to 0.
        return getLong("CONFIG_LAST_UPDATED");
    }

    public static boolean setConfigLastUpdated(long v) {
        return setLong("CONFIG_LAST_UPDATED", v);
    }

    //
    // Timestamp of Weather update
    //
    public static long getWeatherLastUpdated() {
        return getLong("WEATHER_LAST_UPDATED");
    }

    public static boolean setWeatherLastUpdated(long v) {
        return setLong("WEATHER_LAST_UPDATED", v);
    }

    //
    // Last modified time of offline content
    //
    public static long getLastModified() {
        // resetPubPrefs writes 0 here, so after a reset this key exists and reads 0.
        return getLong("LAST_MODIFIED");
    }

    public static boolean setLastModified(long v) {
        return setLong("LAST_MODIFIED", v);
    }

    public static int getLastModifiedVersion() {
        // Separate int key; it is stored and read independently of the LAST_MODIFIED timestamp.
        return getInt("LAST_MODIFIED_VERSION");
    }

    public static boolean setLastModifiedVersion(int v) {
        return setInt("LAST_MODIFIED_VERSION", v);
    }

    //
    // Cache availability status
    //
    public static boolean isCacheAvilable() {
        // False until setCacheAvilable(true) is called; resetPubPrefs sets it back to false.
        return getBoolean("IS_CACHE_AVAILABLE");
    }

    public static void setCacheAvilable(boolean v) {
        setBoolean("IS_CACHE_AVAILABLE", v);
    }


    //
    // Content patch applied
    //
    public static boolean isPatchApplied() {
        // False when never set.
        return getBoolean("PATCH_APPLIED");
    }

    public static void setPatchApplied(boolean v) {
        setBoolean("PATCH_APPLIED", v);
    }


    public static String getUserName() {
        // Null when never set or after setUserName(null), since setString deletes on null.
        return getString("USER_NAME");
    }

    public static void setUserName(String v) {
        setString("USER_NAME", v);
    }

    public static String getUserPhone() {
        return getString("USER_PHONE");
    }

    public static void setUserPhone(String v) {
        setString("USER_PHONE", v);
    }

    public static String getUserEmail() {
        return getString("USER_EMAIL");
    }

    public static void setUserEmail(String v) {
        setString("USER_EMAIL", v);
    }

    public static int getStoryViewCount() {
        // Plain counters starting at 0 when unset; the callers do the incrementing and write the
        // new total back.
        return getInt("STORY_VIEW_COUNT");
    }

    public static void setStoryViewCount(int v) {
        setInt("STORY_VIEW_COUNT", v);
    }

    public static int getVideoViewCount() {
        return getInt("VIDEO_PLAY_COUNT");
    }

    public static void setVideoViewCount(int v) {
        setInt("VIDEO_PLAY_COUNT", v);
    }

    public static int getFreeStoryViewedCount() {
        // Starts at 0; each write replaces the stored count rather than adding to it.
        return getInt("FREE_STORY_VIEW_COUNT");
    }

    public static void setFreeStoryViewedCount(int v) {
        setInt("FREE_STORY_VIEW_COUNT", v);
    }

    public static int getLastFreeStoryViewedInMonth() {
        // Stored as a plain int; 0 when never written.
        return getInt("LAST_FREE_STORY_VIEWED_IN_MONTH");
    }

    public static void setLastFreeStoryViewedInMonth(int v) {
        setInt("LAST_FREE_STORY_VIEWED_IN_MONTH", v);
    }

    public static boolean isLoggedIn() {
        // False when never set.
        return getBoolean("LOGGED_IN");
    }

    public static void setLoggedIn(boolean v) {
        setBoolean("LOGGED_IN", v);
    }

    public static boolean isRestoreSubscription() {
        return getBoolean("RESTORE_SUB");
    }

    public static void setRestoreSubscription(boolean v) {
        setBoolean("RESTORE_SUB", v);
    }

    public static boolean isSubscribedToFreeContent() {
        return getBoolean("SUBSCRIBED_TO_FREE_CONTENT");
    }

    public static void setSubscribedToFreeContent(boolean v) {
        setBoolean("SUBSCRIBED_TO_FREE_CONTENT", v);
    }

    public static String getLinkedGoogleAccount() {
        return getString("LINKED_GOOGLE_ACCOUNT");
    }

    public static void setLinkedGoogleAccount(String v) {
        setString("LINKED_GOOGLE_ACCOUNT", v);
    }

    public static String getLoginName() {
        return getString("LOGIN_NAME");
    }

    public static void setLoginName(String v) {
        setString("LOGIN_NAME", v);
    }

    public static String getPassword() {
        return getString("PASSWORD");
    }

    public static void setPassword(String v) {
        setString("PASSWORD", v);
    }

    /**
     * Returns the raw stored string, or null when the key is absent; no parsing is done here.
     */
    public static String getGigyaAccountInfoJson() {
        return getString("GIGYA_ACCOUNT_INFO");
    }

    public static int getFontSize() {
        // 0 when never set, so callers see 0 rather than a size of their own.
        return getInt("FONT_SIZE");
    }

    public static void setFontSize(int v) {
        setInt("FONT_SIZE", v);
    }

    public static float getAudioPlaybackSpeed(float defaultSpeed) {
        // The caller's default is returned when nothing is stored or a stored string does not
        // parse.
        return getFloat("AUDIO_PLAYBACK_SPEED", defaultSpeed);
    }

    public static void setAudioPlaybackSpeed(float v) {
        setFloat("AUDIO_PLAYBACK_SPEED", v);
    }


    /**
     * Null when never set; setLastSearchText(null) deletes the key.
     */
    public static String getLastSearchText() {
        return getString("SEARCHTEXT");
    }

    public static void setLastSearchText(String v) {
        setString("SEARCHTEXT", v);
    }

    public static long getLastOpenSectionId() {
        // The key name differs from the method name; resetPubPrefs writes 0 through the matching
        // setter.
        return getLong("LAST_OPEN_CATEGORY_ID");
    }

    public static void setLastOpenSectionId(long v) {
        setLong("LAST_OPEN_CATEGORY_ID", v);
    }

    public static int getUserPrefsForPushNotifications() {
        // Plain int, 0 when unset; the meaning of the stored number is left to the callers.
        return getInt("PUSH_PREFS_VALUE");
    }

    public static void setUserPrefsForPushNotifications(int v) {
        setInt("PUSH_PREFS_VALUE", v);
    }

    public static String getUserID() {
        return getString("USER_ID");
    }

    public static void setUserID(String v) {
        setString("USER_ID", v);
    }

    public static int getWhizPushEnabled() {
        // 0 when unset. resetPubPrefs resets only the WHIZ_PUSH_ENABLED_FIRST value, not this one.
        return getInt("WHIZ_PUSH_ENABLED");
    }

    public static void setWhizPushEnabled(int v) {
        setInt("WHIZ_PUSH_ENABLED", v);
    }

    public static int getWhizPushEnabledFirstTime() {
        return getInt("WHIZ_PUSH_ENABLED_FIRST");
    }

    public static void setWhizPushEnabledFirstTime(int v) {
        setInt("WHIZ_PUSH_ENABLED_FIRST", v);
    }

    public static boolean isLocationPermissionDialogShown() {
        return getBoolean("LOCATION_PERMISSION_DIALOG_SHOWN");
    }


    /**
     * Takes no argument and writes only true, so this flag cannot be turned back to false through
     * this setter.
     */
    public static void setLocationPermissionDialogShown() {
        setBoolean("LOCATION_PERMISSION_DIALOG_SHOWN", true);
    }


    public static boolean isDomainVerificationDialogShown() {
        return getBoolean("DOMAIN_VERIFICATION_DIALOG_SHOWN");
    }

    /**
     * Same one-way pattern as the location dialog flag: this setter only ever writes true.
     */
    public static void setDomainVerificationDialogShown() {
        setBoolean("DOMAIN_VERIFICATION_DIALOG_SHOWN", true);
    }


    public static boolean isCCPADeviceInCA() {
        // The key is mixed case, "DeviceInCA", and must be spelled exactly so for the setter and
        // getter to meet.
        return getBoolean("DeviceInCA");
    }

    public static void setIsCCPADeviceInCA(boolean yes) {
        setBoolean("DeviceInCA", yes);

    }

    public static boolean isCCPAAccpeted() {
        // False when never set.
        return getBoolean("CCPA_ACCEPTED");
    }

    public static void setIsCCPAAccepted(boolean yes) {
        setBoolean("CCPA_ACCEPTED", yes);

    }

    public static int getWhizPushId() {
        return getInt("WHIZ_PUSH_ID");
    }

    public static void setWhizPushId(int v) {
        setInt("WHIZ_PUSH_ID", v);
    }

    public static int getWhizPushSoundEnabled() {
        return getInt("WHIZ_PUSH_SOUND_ENABLED");
    }

    public static void setWhizPushSoundEnabled(int v) {
        setInt("WHIZ_PUSH_SOUND_ENABLED", v);
    }

    public static int getWhizPushVibrationEnabled() {
        return getInt("WHIZ_PUSH_VIBRATION_ENABLED");
    }

    public static void setWhizPushVibrationEnabled(int v) {
        setInt("WHIZ_PUSH_VIBRATION_ENABLED", v);
    }

    public static String getPushToken() {
        // Null when never set or when setPushToken(null) removed it.
        return getString("PUSH_TOKEN");
    }

    public static void setPushToken(String tokeStr) {
        setString("PUSH_TOKEN", tokeStr);
    }


    /**
     * Get channel ID
     */
    public static String getUAChannelID() {
        // Null when never set.
        return getString("UA_CHANNEL_ID");
    }

    public static void setUAChannelID(String tokeStr) {
        setString("UA_CHANNEL_ID", tokeStr);
    }

    public static String getOneSignalPushUserId() {
        // Null when never set.
        return getString("ONESIGNAL_USER_ID");
    }

    public static void setOneSignalPushUserId(Context context, String tokeStr) {
        // Takes the caller's context through the three-argument setString, which uses it when
        // non-null. The null-deletes branch of setString(k, v) is bypassed, so a null token goes
        // straight to putString.
        setString(context, "ONESIGNAL_USER_ID", tokeStr);
    }


    public static String getOtherPushToken() {
        // Null when never set.
        return getString("OTHER_PUSH_TOKEN");
    }

    public static void setOtherPushToken(Context context, String tokeStr) {
        // Same path as the setter above: the caller's context is used when non-null, and null
        // values are not routed through deletePref.
        setString(context, "OTHER_PUSH_TOKEN", tokeStr);
    }


    public static String getEnabledNotificationTags() {
        // Stored as one string; any splitting into tags is left to the callers.
        return getString("ENABLED_NOTIFICATION_TAGS");
    }

    public static void setEnabledNotificationTags(String tokeStr) {
        setString("ENABLED_NOTIFICATION_TAGS", tokeStr);
    }


    //Check First Launch using UserPrefs
    public static boolean isFirstLaunch() {
        // Reads false when never set, so a fresh install reports false until something stores
        // true.
        return getBoolean("FIRST_LAUNCH");
    }

    public static void setIsFirstLaunch(boolean yes) {
        setBoolean("FIRST_LAUNCH", yes);
    }

    public static void setSetupPagePosition(int position) {
        // The key "SetupPagePosition" is mixed case; getSetupPagePosition reads 0 until a position
        // is stored.
        setInt("SetupPagePosition", position);
    }

    public static int getSetupPagePosition() {
        return getInt("SetupPagePosition");
    }

    public static boolean isOffline() {
        // resetPubPrefs sets this back to false.
        return getBoolean("OFFLINE");
    }

    public static void setOffline(boolean v) {
        setBoolean("OFFLINE", v);
    }

    public static String getUserSections() {
        return getString("USER_SECTIONS");
    }

    public static void setUserSections(String v) {
        // The timeline flag is raised even when v is null and the sections key is deleted. The
        // flag records that a change happened, not that sections exist.
        setString("USER_SECTIONS", v);
        setBoolean("TIMELINE_SECTION_SELECTION_UPDATED", true);
    }

    public static void clearUserSections() {
        // Removes both keys, so afterwards getUserSections returns null and
        // hasTimelineSectionSelectionUpdated returns false.
        deletePref("USER_SECTIONS");
        deletePref("TIMELINE_SECTION_SELECTION_UPDATED");
    }

    public static boolean hasTimelineSectionSelectionUpdated() {
        // False when never set or after clearUserSections.
        return getBoolean("TIMELINE_SECTION_SELECTION_UPDATED");
    }

    //
    // Timestamp of Timeline update
    //
    public static long getTimelineLastUpdated() {
        // 0 when never set; resetPubPrefs writes 0 here.
        return getLong("TIMELINE_LAST_UPDATED");
    }

    public static void setTimelineLastUpdated(long v) {
        setLong("TIMELINE_LAST_UPDATED", v);
    }

    public static void setMyHomeUserSectionIds(String v) {
        // The main-file copy is always written, or deleted when v is null. The per-publication
        // mirror below is added only when RemoteConfig reports a GroupId above 0 and v is
        // non-null.
        setString("MY_HOME_USER_SECTION_IDS", v);
        if (RemoteConfig.getLong("GroupId") > 0) {
            if (v != null) {
                // Example: with current publication id 7 and v "1,2", PUB_PREF_ID gets key "7"
                // with value "1,2". The "" + int concatenation produces that decimal key.
                setString(null, PUB_PREF_ID, "" + getCurrentPubId(), v);
            }
        }

    }

    private static boolean setString(Context context, String prefName, String k, String v) {
        // Writes into the file named by prefName rather than PREF_ID. The caller gets the commit
        // result.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putString(k, v);
        return _editor.commit();
    }

    public static String getMyHomeUserSectionIdsPub(String key) {
        // key is expected to be a publication id string, as written by setMyHomeUserSectionIds; it
        // returns null when that publication has no entry.
        String rv = null;
        Context c = MFApp.getContext();
        SharedPreferences mhSectionPrefs = c.getSharedPreferences(PUB_PREF_ID, Context.MODE_PRIVATE);

        if (mhSectionPrefs.contains(key)) {
            rv = mhSectionPrefs.getString(key, null);
        }

        return rv;
    }

    public static String getMyHomeUserSectionIds() {
        // Reads the main-file copy only; the per-publication copy comes from
        // getMyHomeUserSectionIdsPub.
        return getString("MY_HOME_USER_SECTION_IDS");
    }

    public static void clearMyHomeUserSectionIds() {
        // Deletes only the main-file copy; entries in PUB_PREF_ID stay.
        deletePref("MY_HOME_USER_SECTION_IDS");
    }

    public static void setDefaultSectionIds(String v) {
        // Null deletes the key through setString.
        setString("DEFAULT_SECTION_IDS", v);
    }

    public static String getDefaultSectionIds() {
        return getString("DEFAULT_SECTION_IDS");
    }

    public static void clearDefaultSectionIds() {
        deletePref("DEFAULT_SECTION_IDS");
    }

    public static void setAllSectionIds(String v) {
        // The key "All_SECTION_IDS" has a mixed-case prefix; clearAllSectionsIds uses the same
        // spelling.
        setString("All_SECTION_IDS", v);
    };

    public static String getAllSectionIds() {
        return getString("All_SECTION_IDS");
    }


    /////SSO - Security///////
    public static long getUpdateInterval() {
        // 0 when never set; the unit is whatever the caller stored.
        return getLong("UPDATE_INTERVAL");
    }

    public static void setUpdateInterval(long v) {
        setLong("UPDATE_INTERVAL", v);
    }

    public static String getAccessToken() {
        // Unlike the other string getters, an absent token becomes "", so callers can compare or
        // concatenate without a null check.
        String rv = getString("ACCESS_TOKEN");
        if (null == rv) {
            return "";
        }
        return rv;
    }

    public static void setAccessToken(String v) {
        setString("ACCESS_TOKEN", v);
    }

    public static void setAccessTokenExpiry(String v) {
        // Kept as a string; no date parsing happens here.
        setString("ACCESS_TOKEN_EXPIRY", v);
    }

    public static String getAccessTokenExpiry() {
        return getString("ACCESS_TOKEN_EXPIRY");
    }

    public static String getRefreshToken() {
        // Null when never set, unlike getAccessToken, which maps absent to "".
        return getString("REFRESH_TOKEN");
    }

    public static void setRefreshToken(String v) {
        setString("REFRESH_TOKEN", v);
    }

    public static String getUser() {
        // Null when never set.
        return getString("USER");
    }

    public static void setUser(String v) {
        setString("USER", v);
    }


    public static void setPianoUid(String v) {
        // Null deletes the key through setString.
        setString("PIANO_UID", v);
    }

    public static String getPianoUid() {
        return getString("PIANO_UID");
    }


    public static boolean getAuthorisation() {
        // False when never set.
        return getBoolean("AUTHORISATION");
    }

    public static void setAuthorisation(boolean v) {
        setBoolean("AUTHORISATION", v);
    }

    public static String getExpiryDate() {
        // The expiry is stored and returned as an unparsed string.
        return getString("EXPIRYDATE");
    }

    public static void setExpiryDate(String v) {
        setString("EXPIRYDATE", v);
    }

    public static String getProductCode() {
        // Null when never set.
        return getString("PRODUCTCODE");
    }

    public static void setProductCode(String v) {
        setString("PRODUCTCODE", v);
    }

    public static void setAuth0UserID(String v) {
        // Null deletes the key through setString.
        setString("AUTH0USERID", v);
    }

    public static String getAuth0UserID() {
        return getString("AUTH0USERID");
    }

    public static void setAuth0UserEmailID(String v) {
        // Null deletes the key through setString.
        setString("AUTH0USEREMAILID", v);
    }

    public static String getAuth0UserEmailID() {
        return getString("AUTH0USEREMAILID");
    }

    public static void setAuth0UserName(String v) {
        // Null deletes the key through setString.
        setString("AUTH0USERNAME", v);
    }

    public static String getAuth0UserName() {
        return getString("AUTH0USERNAME");
    }


    public static void setAuth0AccessToken(String v) {
        // The matching getter below is named getAuthAccessToken but reads the same key.
        setString("AUTH0ACCESSTOKEN", v);
    }

    public static String getAuthAccessToken() {
        return getString("AUTH0ACCESSTOKEN");
    }

    public static void setAuth0LoggedInStatus(Boolean v) {
        // The Boolean is unboxed when passed to setBoolean, so v must be non-null.
        setBoolean("AUTH0LOGGED", v);
    }

    public static boolean isAuth0LoggedIn() {
        // False when never set.
        return getBoolean("AUTH0LOGGED");
    }

    public static String getLastSearchedDate() {
        // resetPubPrefs stores "" here, so after a reset this returns "" rather than null.
        return getString("LAST_SEARCHED");
    }

    public static void setLastSearchedDate(String v) {
        setString("LAST_SEARCHED", v);
    }


    public static boolean isAutoPlayEnabled() {
        // False when never set.
        return getBoolean("VDO_AUTO_PLAY");
    }

    public static void setAutoPlayEnabled(boolean v) {
        setBoolean("VDO_AUTO_PLAY", v);
    }

    //Audio auto play local launch sound
    public static boolean isAppLaunchSoundEnabled() {
        // The explicit false gives the same result as the one-argument getBoolean.
        return getBoolean("AppLaunchSoundEnabled", false);
    }

    public static void setAppLaunchSoundLLEnabled(boolean v) {
        // Writes the same "AppLaunchSoundEnabled" key that isAppLaunchSoundEnabled reads.
        setBoolean("AppLaunchSoundEnabled", v);

    }


    //            %%%%%%%%%%%    radio autoplay  local launch     %%%%%%%%%%%%%
    public static boolean isLiveAudioAutoPlayEnabled() {
        // False when never set or after clearRadioAutoPlayValues.
        return getBoolean("ADO_AUTO_PLAY");
    }

    public static void setLiveAudioAutoPlayEnabled(boolean v) {
        setBoolean("ADO_AUTO_PLAY", v);
    }

    public static boolean isLiveAudioAutoPlayDailogShown() {
        // False when never set or after clearRadioAutoPlayValues.
        return getBoolean("ADO_AUTO_PLAY_DIALOG_SHOWN");
    }

    public static void setLiveAudioAutoPlayDailogShown(boolean v) {
        setBoolean("ADO_AUTO_PLAY_DIALOG_SHOWN", v);
    }

    public static void clearRadioAutoPlayValues() {
        // Removes both radio autoplay keys, so both getters fall back to false afterwards.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.remove("ADO_AUTO_PLAY").apply();
        _editor.remove("ADO_AUTO_PLAY_DIALOG_SHOWN").apply();
    }
//            %%%%%%%%%%%    radio autoplay      %%%%%%%%%%%%%


    public static boolean isAutoPlayHintShown() {
        // False when never set.
        return getBoolean("VDO_AUTO_PLAY_HINT");
    }

    public static void setAutoPlayHintShown(boolean v) {
        setBoolean("VDO_AUTO_PLAY_HINT", v);
    }

    //            %%%%%%%%%%%    downloads        %%%%%%%%%%%%%

    public static void setDownloadList(Set<String> downloadList) {
        // Stored as a set, so repeated entries collapse to one and no order is kept.
        setArray("ACTIVE_DOWNLOADS", downloadList);
    }

    public static Set<String> getDownloadList() {
        // Null when no download list was ever stored.
        return getArray("ACTIVE_DOWNLOADS");
    }
    //        %%%%%%%%%%%    end        %%%%%%%%%%%%%

    public static int getCurrentPubId() {
        // 0 when unset. setMyHomeUserSectionIds uses this value as its PUB_PREF_ID key.
        return getInt("PUBLICATION_ID");
    }

    public static void setCurrentPubId(int v) {
        setInt("PUBLICATION_ID", v);
    }

    ///////////////////////////////////////////////////////

    //            %%%%%%%%%%%    Chat      %%%%%%%%%%%%%
    public static void setChatUserName(String v) {
        // Null deletes the key through setString.
        setString("CHAT_USER_NAME", v);
    }

    public static String getChatUserName() {
        // Null when never set.
        return getString("CHAT_USER_NAME");
    }
//            %%%%%%%%%%%    Chat        %%%%%%%%%%%%%

    //            %%%%%%%%%%%    User consent      %%%%%%%%%%%%%
    public static void setIsUserConsentAccepted(boolean setIsUserConsentAccepted) {
        // Stored as a primitive boolean under USER_CONSENT_ACCEPTED.
        setBoolean("USER_CONSENT_ACCEPTED", setIsUserConsentAccepted);
    }

    public static Boolean isUserConsentAccepted() {
        // The primitive result is boxed, so this Boolean is never null; an unset key gives false.
        return getBoolean("USER_CONSENT_ACCEPTED");
    }
//            %%%%%%%%%%%    User consent       %%%%%%%%%%%%%


    //Date the app update notice was last checked
    public static void setAppUpdateCheckedDate(long appUpdateCheckedDate) {
        // Stored with setLong; 0 is returned until a time is saved.
        setLong("APP_UPDATE_NOTICE_DATE", appUpdateCheckedDate);
    }

    public static long getAppUpdateCheckedDate() {
        // 0 when never set.
        return getLong("APP_UPDATE_NOTICE_DATE");
    }


    //----------- Ad timing -------------//

    public static Long getAppStartAdTime() {
        // Boxes the primitive from getLong, so the result is 0, not null, when unset.
        return getLong("app_start_ad_time");
    }

    public static void setAppStartAdTime(Long timer) {
        // timer is unboxed for setLong, so it must be non-null.
        setLong("app_start_ad_time", timer);
    }

    public static Long getBgFgAdTime() {
        // Boxes the primitive from getLong, so the result is 0 when unset.
        return getLong("bgfg_ad_time");
    }

    public static void setBgFgAdTime(Long timer) {
        // timer is unboxed for setLong, so it must be non-null.
        setLong("bgfg_ad_time", timer);
    }


    public static int getAppStartCount() {
        // 0 when never set.
        return getInt("APP_START_COUNT");
    }

    public static void setAppStartCount(int count) {
        setInt("APP_START_COUNT", count);
    }

    public static long getDaysTimeStamp() {
        // Reads the APP_START_DURATION key despite the method name; 0 when unset.
        return getLong("APP_START_DURATION");
    }

    public static void setDaysTimeStamp(long currentTime) {
        setLong("APP_START_DURATION", currentTime);
    }

    public static String getAlarmLabel() {
        // Null when never set or after clearAlarmSharedPreferences.
        return getString("ALARM_LABEL");
    }

    public static void setAlarmLabel(String data) {
        setString("ALARM_LABEL", data);

    }

    public static String getAlarmLabelForShowOnLabel() {
        // Separate from ALARM_LABEL; clearAlarmSharedPreferences keeps this key.
        return getString("SHOW_ALARM_LABEL");
    }

    public static void setAlarmLabelForShowOnLabel(String data) {
        setString("SHOW_ALARM_LABEL", data);

    }


    public static String getAlarmTime() {
        // Stored as a string; no time parsing happens here.
        return getString("ALARM_TIME");
    }

    public static void setAlarmTime(String data) {
        setString("ALARM_TIME", data);

    }

    public static String getAlarmID() {
        return getString("ALARM_ID");
    }

    public static void setAlarmID(String data) {
        setString("ALARM_ID", data);

    }

    public static String getSelectedDays() {
        // The selected days are kept as one string in whatever format the caller writes.
        return getString("SELECTED_DAYS");
    }

    public static void setSelectedDays(String data) {
        setString("SELECTED_DAYS", data);
    }


    public static String getSnoozeTime() {
        // Null when never set.
        return getString("SNOOZE_TIME");
    }

    public static void setSnoozeTime(String data) {
        setString("SNOOZE_TIME", data);

    }
    public static int getAlarmSet() {
        // Uses getAlarmInt, so an unset value reads as 8 rather than the 0 that getInt would give.
        return getAlarmInt("ALARM_SET");
    }

    protected static int getAlarmInt(String k) {
        // Starts at 8, which is returned when the key is absent. Unlike getInt, there is no
        // fallback that parses a stored string.
        int rv = 8;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            rv = _prefs.getInt(k, rv);
        }
        return rv;
    }

    public static void setAlarmSet(int v) {
        setAlarmInt("ALARM_SET", v);
    }

    /**
     * Same write as setInt; it exists as the partner of getAlarmInt.
     */
    public static boolean setAlarmInt(String k, int v) {
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putInt(k, v);
        return _editor.commit();
    }

    public static Boolean getSnoozeToggle() {
        // Boxed from the primitive, so it is false rather than null when unset.
        return getBoolean("SNOOZE_TOGGLE");
    }

    public static void setSnoozeToggle(boolean data) {
        setBoolean("SNOOZE_TOGGLE", data);
    }


    public static String getAlarmValue() {
        // Null when never set.
        return getString("ALARM_VALUE");
    }

    public static void setAlarmValue(String data) {
        setString("ALARM_VALUE", data);

    }

    public static void clearAlarmSharedPreferences()
    {
        // Removes the alarm keys, so getAlarmSet returns 8 and the string getters return null
        // afterwards. SHOW_ALARM_LABEL is not among them.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.remove("ALARM_LABEL").apply();
        _editor.remove("SNOOZE_TOGGLE").apply();
        _editor.remove("ALARM_SET").apply();
        _editor.remove("SNOOZE_TIME").apply();
        _editor.remove("SELECTED_DAYS").apply();
        _editor.remove("ALARM_ID").apply();
        _editor.remove("ALARM_TIME").apply();
        _editor.remove("ALARM_VALUE").apply();

    }

    public static String getWeatherLocationsForViewModel() {
        // Null when never set.
        return getString("WEATHER_LOCATIONS_VIEW_MODEL");
    }

    public static void setWeatherLocationsForViewModel(String data) {
        setString("WEATHER_LOCATIONS_VIEW_MODEL", data);
    }
    public static String getDefaultWeatherLocation()
    {
        // Null when never set.
        return getString("DEFAULT_WEATHER_LOCATION");
    }
    public static void setDefaultWeatherLocation(String data)
    {
        setString("DEFAULT_WEATHER_LOCATION", data);

    }
    public static String getRecentSearchList()
    {
        // The list is held as one string; encoding and splitting are left to the callers.
        return getString("RECENT_SEARCH_LIST");
    }
    public static void setRecentSearchList(String data)
    {
        setString("RECENT_SEARCH_LIST", data);

    }
    ///////////////////pub push prefs

    public static void deletePrefS(String key) {
        // Same as deletePref but on PREF_ID_PUSH, where the per-publication topic strings live.
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID_PUSH, Context.MODE_PRIVATE);

        if (_prefs.contains(key)) {
            SharedPreferences.Editor _editor = _prefs.edit();
            _editor.remove(key);
            _editor.apply();
        }
    }

    public static void setLastFragment(String data) {

        // Null deletes the key through setString.
        setString("LAST_FRAGMENT", data);
    }

    public static String getLastFragment() {

        // Null when never set.
        return getString("LAST_FRAGMENT");


    }

    public static void setSelectedPaperID(String key, int id) {
        // The caller picks the key, and the id is stored as decimal text. Example: id 12 is saved
        // as "12", getPaperID returns "12", and getInt on the same key would parse it back to 12
        // through its string fallback.
        setString(key, String.valueOf(id));
    }

    public static String getPaperID(String key) {
        // Null when the key is absent.
        return getString(key);
    }


    public static void saveSelectedPaperName(String name) {

        // Null deletes the key through setString.
        setString("SAVE_PAPER_NAME", name);
    }
    public static String getSelectedPapername()
    {
        return getString("SAVE_PAPER_NAME");
    }

    public static JSONArray getNotificationTopics() {
        // The key is the publication id from Utils.getCurrentPubId() written as a decimal string,
        // so each publication keeps its own topic list. Absent, empty or malformed text gives
        // null.
        String storedNT = UserPrefs.getNotificationString(String.valueOf(Utils.getCurrentPubId()));
        JSONArray config = null;
        try {
            if (!TextUtils.isEmpty(storedNT)) {
                config = new JSONArray(storedNT);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return config;
    }

    public static void setNotificationTopics(JSONArray notificationTopicsUserPreferences) {
        // null is saved as "" so the key remains; getNotificationTopics reads "" as no topics and
        // returns null.
        if (notificationTopicsUserPreferences == null) {
            UserPrefs.setNotificationString(String.valueOf(Utils.getCurrentPubId()),"");
        } else {
            UserPrefs.setNotificationString(String.valueOf(Utils.getCurrentPubId()), notificationTopicsUserPreferences.toString());
        }
    }


    private static boolean setNotificationString(Context context, String k, String v) {
        // A null context falls back to the application context; the write targets PREF_ID_PUSH
        // with commit.
        if (context == null) {
            context = MFApp.getContext();
        }
        SharedPreferences _prefs = context.getSharedPreferences(PREF_ID_PUSH, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putString(k, v);
        return _editor.commit();
    }

    public static boolean setNotificationString(String k, String v) {
        // A null value removes the key from PREF_ID_PUSH and reports true without checking the
        // removal.
        if (v == null) {
            deletePrefS(k);
            return true;
        } else {
            return setNotificationString(null, k, v);
        }
    }

    protected static String getNotificationString(String k) {
        // Null when the key is absent from PREF_ID_PUSH.
        String rv = null;
        Context c = MFApp.getContext();
        SharedPreferences _prefs = c.getSharedPreferences(PREF_ID_PUSH, Context.MODE_PRIVATE);
        if (_prefs.contains(k)) {
            rv = _prefs.getString(k, null);

        }
        return rv;
    }



    ///////////////////pub push prefs

    /***********************************************************
     * Scroll Position
     *
     *//////////////////////////////////////////
    public static void setScrollPosition(int position) {
        // 0 is read back until a position is saved.
        setInt("SCROLL_POSITION", position);
    }

    public static int getScrollPosition() {
        return getInt("SCROLL_POSITION");
    }
    public static void setLPDeniedCounter(int  counter)
    {
        // The counter value is supplied by the caller; this method only stores it.
        setInt("LOCATION_PERMISSION_COUNTER",counter);
    }
    public static int getLPDeniedCounter()
    {
        // 0 when never set.
        return getInt("LOCATION_PERMISSION_COUNTER");
    }

    public static void clearAllSectionsIds() {
        // Removes the key written by setAllSectionIds, so getAllSectionIds returns null
        // afterwards.
        deletePref("All_SECTION_IDS");
    }
}
