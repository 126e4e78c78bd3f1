/*
 * Walks a screen's view tree depth first and joins, one per line, what each WebView was last
 * given, as recorded by Robolectric's shadow.
 */
package com.calvabex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

/** What the story pages of a screen show: the HTML or URL each shown WebView was given. */
public final class StoryPages {

    private StoryPages() {
    }

    public static String shown(Activity activity) {
        StringBuilder pages = new StringBuilder();
        collect(activity.getWindow().getDecorView(), pages);
        return pages.toString();
    }

    private static void collect(View view, StringBuilder pages) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
            // HTML passed to loadDataWithBaseURL wins over a loaded URL. A WebView given neither
            // adds nothing, and views that are neither WebViews nor groups are skipped.
            String page = data != null ? data.data : web.getLastLoadedUrl();
            if (page != null) {
                pages.append(page).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pages);
            }
        }
    }
}
