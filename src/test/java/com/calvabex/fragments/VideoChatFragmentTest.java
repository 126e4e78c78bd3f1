/*
 * Every test goes through openVideoChat, which writes a feed with a consent screen, a News list
 * section and a "Live chat" section of id 40 carrying a stream, chat addresses and an ad tag. It
 * starts the app, accepts consent and opens the chat from the Sections menu. The step each test
 * passes runs while the feed is still served, and the server stops in finally. The tests reach the
 * open chat through VideoChatFragment.getInstance() and check the player's media item, the chat
 * page address, the menu tab and the chat-name sheet.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;
import com.calvabex.start.JsonFeed;
import com.calvabex.utils.UserPrefs;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

/** A video chat section plays its stream with its pre-roll tag once consent is given, its chat page beside it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VideoChatFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoChatPlaysItsStreamAndLoadsItsChat() throws Exception {
        // No step is passed, so the checks below run after the server has stopped.
        openVideoChat(front -> { });
        VideoChatFragment videoChat = VideoChatFragment.getInstance();
        assertTrue(videoChat.requireView().isShown());
        // The player view is expected to be this layout's first child.
        ViewGroup playerLayout = videoChat.requireView().findViewById(R.id.playerLayout);
        // no Cast device is found, so the player plays here
        Player player = ((PlayerView) playerLayout.getChildAt(0)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        // localConfiguration holds the item's address and its ads configuration.
        MediaItem.LocalConfiguration played = player.getCurrentMediaItem().localConfiguration;
        assertEquals("http://127.0.0.1:8080/v/chat.mp4", played.uri.toString());
        // The ad tag must be the google_code address given in the section's video_ads.
        assertEquals("http://127.0.0.1:8080/vast.xml", played.adsConfiguration.adTagUri.toString());

        WebView chatPage = videoChat.requireView().findViewById(R.id.chatPage);
        String shown = shadowOf(chatPage).getLastLoadedUrl();
        // Only the ends are checked: the id value between them is left open, while pubId must be 1
        // and categoryId 40, the id given to the chat section.
        assertTrue(shown, shown.startsWith("http://127.0.0.1:8080/chat/show?id=") && shown.endsWith("&pubId=1&categoryId=40"));
    }

    @Test
    public void theSectionsTabOpensTheMenuAgainFromTheVideoChat() throws Exception {
        openVideoChat(front -> {
            // Taps on the main screen while the chat is open and the server is still up.
            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            // the menu lists the sections again
            assertTrue(Host.visibleTexts(front).toString(), Host.visibleTexts(front).contains("News"));
        });
    }

    @Test
    public void aNewChatterPicksTheirNameWhenTheyFirstTapTheMessageField() throws Exception {
        openVideoChat(front -> {
            EditText message = VideoChatFragment.getInstance().requireView().findViewById(R.id.etMessage);
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, make a tap dispatched straight to
            // the message field.
            message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            message.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            Host.run(300);
            // The name sheet must exist after that first tap; on failure the assertion message
            // lists the visible texts.
            DialogFragment sheet = (DialogFragment) ((FragmentActivity) front).getSupportFragmentManager()
                    .findFragmentByTag("CreateChatUserBottomSheetDialog");
            assertNotNull(Host.visibleTexts(front).toString(), sheet);
            ((EditText) sheet.getDialog().findViewById(R.id.etUserName)).setText("Alice");
            // Submitting with "Alice" typed in must store it as the chat user name.
            sheet.getDialog().findViewById(R.id.btnSubmit).performClick();
            Host.run(300);
            assertEquals("Alice", UserPrefs.getChatUserName());
        });
    }

    /** Starts the app, gives consent and opens the "Live chat" section from the Sections menu; {@code then} takes the
     * main screen while the feed is served. */
    private void openVideoChat(Consumer<Activity> then) throws Exception {
        // category() leaves video_chat as an empty string; the first replace puts in an object
        // with the display and send addresses the chat page is built from.
        String chat = JsonFeed.category(40, "videochat", "Live chat", "http://127.0.0.1:8080/v/chat.mp4")
                .replace("\"video_chat\":\"\"", "\"video_chat\":{\"message_display_uri\":\"http://127.0.0.1:8080/chat/show\","
                        + "\"message_send_uri\":\"http://127.0.0.1:8080/chat/send\"}")
                .replace("}", ",\"video_ads\":{\"google_code\":\"http://127.0.0.1:8080/vast.xml\"}}");
        // The config holds only the consent screen; the menu has News, id 10, and the chat, id 40.
        JsonFeed.write(folder.getRoot().toPath(), "{\"user_consent_screen\":{\"user_consent_text\":\"We use cookies\","
                + "\"dialog_title\":\"Your privacy\",\"ok_button_text\":\"I agree\",\"cancel_button_text\":\"No thanks\"}}",
                new String[]{JsonFeed.category(10, "list", "News", ""), chat},
                10, new String[]{JsonFeed.item(1, "story", "Council meets", "http://127.0.0.1:8080/s/1", "[]")});
        FeedServer server = JsonFeed.serve(folder.getRoot().toPath());
        try {
            Activity front = Host.startApp(screen -> { });
            Host.run(1000);
            // The consent sheet is looked up by its tag and must exist; on failure the visible
            // texts form the assertion message.
            DialogFragment sheet = (DialogFragment) ((FragmentActivity) front).getSupportFragmentManager()
                    .findFragmentByTag("UserConsentBottomSheetDialogFragment");
            assertNotNull(Host.visibleTexts(front).toString(), sheet);
            // Consent is accepted before the menu is opened.
            sheet.getDialog().findViewById(R.id.btnAccept).performClick();
            Host.run(300);
            JobSteps.tap(front.getWindow().getDecorView(), "Sections");
            JobSteps.tap(front.getWindow().getDecorView(), "Live chat");
            Host.run(1000);
            // The step runs inside try, so the server still answers while it runs.
            then.accept(front);
        } finally {
            server.stop();
        }
    }
}
