/*
 * Feeds push_notification_config JSON through AppConfig.readFromJson and checks the topic list
 * FCMTopicManager builds from it. A topic first takes the value of its tag's default, and after
 * saveUserPushTopicPrefs it follows the saved choice. When the config changes, the list follows
 * the new config's tags and order. A tag seen for the first time takes its default, a kept tag
 * keeps its saved choice, and a dropped tag disappears.
 */
package com.calvabex.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.calvabex.utils.AppConfig;
import com.calvabex.start.HostApp;
import com.calvabex.utils.MFApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Runs with MFApp as the host starts it (UserPrefs and RemoteConfig read through it). Push is not
 * switched on, so saving only stores the choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FCMTopicManagerTest {

    /**
     * The default "1" marks News selected and "0" leaves Sports off, as the first test asserts.
     */
    private static final String TAGS = "{\"tags\": [{\"tag\": \"news\", \"name\": \"News\", \"default\": \"1\"},"
            + " {\"tag\": \"sports\", \"name\": \"Sports\", \"default\": \"0\"}]}";

    /**
     * Replaces the app config with one that holds only the given push config.
     */
    private void serveConfig(String pushConfig) throws Exception {
        AppConfig.readFromJson(MFApp.getContext(), new JSONObject().put("push_notification_config", new JSONObject(pushConfig)));
    }

    @Test
    public void topicsStartAsTheConfigSaysAndThenFollowTheSavedChoice() throws Exception {
        serveConfig(TAGS);
        List<FCMTopicManager.Topic> topics = FCMTopicManager.getPushTopicList();
        assertEquals("News", topics.get(0).displayName);
        assertTrue(topics.get(0).userSelected);
        assertFalse(topics.get(1).userSelected);

        // Flips both choices so the saved state differs from the defaults, proving the next list
        // comes from the saved choices.
        topics.get(0).userSelected = false;
        topics.get(1).userSelected = true;
        FCMTopicManager.saveUserPushTopicPrefs(topics);

        List<FCMTopicManager.Topic> saved = FCMTopicManager.getPushTopicList();
        // The second call returns new Topic objects, so the flipped values below come from what
        // was saved and not from the same list being changed.
        assertNotSame(topics.get(0), saved.get(0));
        assertFalse(saved.get(0).userSelected);
        assertTrue(saved.get(1).userSelected);
    }

    @Test
    public void aTopicAddedToTheConfigLaterGetsItsDefaultAndARemovedOneIsGone() throws Exception {
        serveConfig(TAGS);
        List<FCMTopicManager.Topic> topics = FCMTopicManager.getPushTopicList();
        topics.get(0).userSelected = false;
        FCMTopicManager.saveUserPushTopicPrefs(topics);

        // The new config puts weather first, keeps news and drops sports.
        serveConfig("{\"tags\": [{\"tag\": \"weather\", \"name\": \"Weather\", \"default\": \"1\"},"
                + " {\"tag\": \"news\", \"name\": \"News\", \"default\": \"1\"}]}");
        List<FCMTopicManager.Topic> now = FCMTopicManager.getPushTopicList();
        assertEquals(2, now.size());
        assertEquals("weather", now.get(0).tag);
        // Weather has no saved choice, so it takes its default "1"; news keeps the saved false
        // even though its default is also "1".
        assertTrue(now.get(0).userSelected);
        assertFalse(now.get(1).userSelected);
    }

    @Test
    public void noTopicsWithoutAPushConfig() throws Exception {
        // A config with no push_notification_config key yields an empty list.
        AppConfig.readFromJson(MFApp.getContext(), new JSONObject());
        assertTrue(FCMTopicManager.getPushTopicList().isEmpty());
    }
}
