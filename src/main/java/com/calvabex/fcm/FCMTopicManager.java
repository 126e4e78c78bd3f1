package com.calvabex.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.UserPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Push topics and notification channels. The topics a publication offers are the "tags" of
 * AppConfig.getPushNotificationConfig(), each {"tag": FCM topic, "name": label, "default": 1 when
 * selected at first}. The user's choice is kept with UserPrefs (and per publication when the app
 * serves a group of papers), and the selected topics are subscribed through Firebase Messaging
 * while push is on.
 */
public class FCMTopicManager {

    private static final String TAG = "FCMTopicManager";
    private static final String DND_CHANNEL_ID = "dnd_channel";

    private FCMTopicManager() {
    }

    /**
     * One push topic as shown in the notification settings.
     */
    public static class Topic {
        public String tag;
        public String displayName;
        public boolean userSelected;

        public Topic(JSONObject json) {
            tag = json.optString("tag");
            displayName = json.optString("name", tag);
            String selected = json.optString("default");
            userSelected = "1".equals(selected) || "true".equalsIgnoreCase(selected);
        }

        public Topic(Topic topic) {
            tag = topic.tag;
            displayName = topic.displayName;
            userSelected = topic.userSelected;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("tag", tag).put("name", displayName).put("default", userSelected ? "1" : "0");
        }
    }

    /**
     * The publication's topics in config order, each selected as the user last saved it, or as the
     * config's default for a topic the user has not saved yet. Each call returns new objects; an
     * empty list when the config lists none.
     */
    public static List<Topic> getPushTopicList() {
        List<Topic> topics = new ArrayList<>();
        try {
            String config = AppConfig.getPushNotificationConfig();
            JSONArray tags = config == null ? null : new JSONObject(config).optJSONArray("tags");
            if (tags == null) {
                return topics;
            }
            JSONArray saved = getSavedTopics();
            for (int i = 0; i < tags.length(); i++) {
                Topic topic = new Topic(tags.getJSONObject(i));
                for (int j = 0; saved != null && j < saved.length(); j++) {
                    Topic savedTopic = new Topic(saved.getJSONObject(j));
                    if (savedTopic.tag.equals(topic.tag)) {
                        topic.userSelected = savedTopic.userSelected;
                        break;
                    }
                }
                topics.add(topic);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        return topics;
    }

    private static JSONArray getSavedTopics() {
        JSONArray saved = UserPrefs.getNotificationTopicsUserPrefs();
        if (saved == null && RemoteConfig.getLong("GroupId") > 0) {
            saved = UserPrefs.getNotificationTopics();
        }
        return saved;
    }

    /**
     * Stores the user's choice and, while push is on, subscribes the selected topics and
     * unsubscribes the others.
     */
    public static void saveUserPushTopicPrefs(List<Topic> topics) {
        if (topics != null && store(topics) && UserPrefs.getWhizPushEnabled() == 1) {
            applySubscriptions(topics);
        }
    }

    private static boolean store(List<Topic> topics) {
        JSONArray json = new JSONArray();
        try {
            for (Topic topic : topics) {
                json.put(topic.toJson());
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
            return false;
        }
        UserPrefs.setNotificationTopicsUserPrefs(json);
        if (RemoteConfig.getLong("GroupId") > 0) {
            UserPrefs.setNotificationTopics(json);
        }
        return true;
    }

    /**
     * Saves the current topic choice (the config's defaults on first use) and subscribes it; called
     * when the user turns push on.
     */
    public static void initTopics() {
        List<Topic> topics = getPushTopicList();
        store(topics);
        applySubscriptions(topics);
    }

    /**
     * On: subscribes the selected topics. Off: unsubscribes all of them.
     */
    public static void enablePush(boolean enable) {
        if (enable) {
            applySubscriptions(getPushTopicList());
        } else {
            unsubscribeAllTopics();
        }
    }

    public static void unsubscribeAllTopics() {
        for (Topic topic : getPushTopicList()) {
            unsubscribe(topic.tag);
        }
    }

    private static void applySubscriptions(List<Topic> topics) {
        for (Topic topic : topics) {
            if (topic.userSelected) {
                subscribe(topic.tag);
            } else {
                unsubscribe(topic.tag);
            }
        }
    }

    private static void subscribe(String tag) {
        if (!tag.isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic(tag)
                    .addOnCompleteListener(task -> Log.d(TAG, "subscribe " + tag + ": " + task.isSuccessful()));
        }
    }

    private static void unsubscribe(String tag) {
        if (!tag.isEmpty()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(tag)
                    .addOnCompleteListener(task -> Log.d(TAG, "unsubscribe " + tag + ": " + task.isSuccessful()));
        }
    }

    /////////////////// notification channels

    /**
     * The channel for ordinary pushes; its id is R.string.notificationChannelName.
     */
    public static void createDefaultChannel(Context context) {
        String id = context.getString(R.string.notificationChannelName);
        createChannel(context, new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH));
    }

    /**
     * With R.bool.customNotificationSound, pushes arrive on a channel that plays the app's own sound
     * (res/raw/app_launch_sound).
     */
    public static void createCustomSoundChannel(Context context) {
        if (!context.getResources().getBoolean(R.bool.customNotificationSound)) {
            return;
        }
        String id = context.getString(R.string.notifCustomSoundChannelId);
        NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.notificationChannelName),
                NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/app_launch_sound"),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        createChannel(context, channel);
    }

    /**
     * The channel for urgent alerts, which may sound while Do Not Disturb is on.
     */
    public static void createDNDChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(DND_CHANNEL_ID, "Urgent alerts",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setBypassDnd(true);
        createChannel(context, channel);
    }

    private static void createChannel(Context context, NotificationChannel channel) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }
}
