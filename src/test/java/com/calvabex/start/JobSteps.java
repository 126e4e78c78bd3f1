package com.calvabex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.mflib_common.R;
import com.calvabex.pager.StoryDetailFragment;

import feedserver.FeedServer;

import java.nio.file.Path;
import java.util.concurrent.Callable;

/** A user's tap, and what the story reader shows, for the job tests. */
public final class JobSteps {

    private JobSteps() {
    }

    /** Taps the shown text {@code text} under {@code root} as a user would: the nearest clickable view or list row
     * holding it, scrolled on screen. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        if (!view.getGlobalVisibleRect(new Rect())) {
            // a user scrolls it into view first
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            Host.run(100);
        }
        if (!view.getGlobalVisibleRect(new Rect())) {
            throw new AssertionError(text + " is not on screen");
        }
        if (view.getParent() instanceof AdapterView) {
            // a list row: the list hands the tap to its item listener
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        Host.run(300);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Serves the feed folder, starts the app and taps each text on its main screen in turn, as a user would; returns
     * the main screen once the last tap has had {@code millis} ms. */
    public static Activity fromStart(Path feed, long millis, String... texts) throws Exception {
        FeedServer server = JsonFeed.serve(feed);
        try {
            Activity front = Host.startApp(screen -> { });
            for (String text : texts) {
                tap(front.getWindow().getDecorView(), text);
            }
            Host.run(millis);
            return front;
        } finally {
            server.stop();
        }
    }

    /** Serves samples/feed while {@code start} opens a screen, and returns the screen it goes on to, shown. */
    public static Activity opened(Callable<Activity> start, long millis) throws Exception {
        FeedServer server = JsonFeed.serve(Path.of("samples/feed"));
        try {
            Intent next = Host.nextStarted(start.call(), millis);
            if (next == null) {
                throw new AssertionError("the screen opened nothing");
            }
            Activity shown = Host.follow(next);
            Host.run(1000);
            return shown;
        } finally {
            server.stop();
        }
    }

    /** The HTML of the story page on screen. */
    public static String shownStory(FragmentActivity reader) {
        return shadowOf(shownStoryView(reader)).getLastLoadDataWithBaseURL().data;
    }

    /** The web view of the story page on screen (the reader's pager resumes only that one). */
    public static WebView shownStoryView(FragmentActivity reader) {
        for (Fragment page : reader.getSupportFragmentManager().getFragments()) {
            if (page instanceof StoryDetailFragment && page.isResumed()) {
                return page.requireView().findViewById(R.id.webView);
            }
        }
        throw new AssertionError("no story page on screen");
    }
}
