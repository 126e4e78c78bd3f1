/*
 * Shows the about page as a full fragment rather than a dialog, and adds the publisher name from
 * AppConfig. The about text is prepared and loaded the same way: configured HTML as is, or plain
 * text turned into linked HTML in a WebView at the user's font size. A static field holds the most
 * recently constructed instance. removeFragment uses it to pop the back stack while that instance
 * is visible. The close view goes through the activity's back handling.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

public class AboutFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ABOUT_PAGE_FRAGMENT";
    private View mParentView = null;
    private static AboutFragment mAboutFragment = null;

    public AboutFragment() {
        // Each construction overwrites the static field, so it always points at the newest
        // instance until another is created.
        mAboutFragment = this;
    }

    public static void removeFragment(FragmentManager fm) {
        if (mAboutFragment != null && mAboutFragment.isVisible()) {
            // Pops the top back-stack entry at once; nothing happens when no instance exists or it
            // is not visible.
            fm.popBackStackImmediate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.about, container, false);
        setupAboutPage();
        return mParentView;
    }

    @SuppressWarnings("deprecation")
    private void setupAboutPage() {
        TextView close = (TextView) mParentView.findViewById(R.id.close);
        UIUtils.setAppColor(close);
        String papername = AppConfig.getPaperName();
        TextView publisherName = (TextView) mParentView.findViewById(R.id.pubName);
        // A null or empty paper name shows as empty text.
        publisherName.setText((TextUtils.isEmpty(papername)) ? "" : papername);

        // Set listeners
        mParentView.findViewById(R.id.whizLogo).setOnClickListener(this);
        mParentView.findViewById(R.id.close).setOnClickListener(this);

        // Convert about text
        String aboutText;
        if (getResources().getBoolean(R.bool.aboutTextIsHtml)) {
            aboutText = AppConfig.getAboutText();
        } else {
            aboutText = AppConfig.getAboutText();
            // Doubling breaks makes Html.toHtml emit paragraph splits; "A\nB" becomes "A\n\nB".
            // U+2028 line separators are handled the same way below.
            aboutText = aboutText.replaceAll("\n", "\n\n");
            aboutText = aboutText.replaceAll("\u2028", "\n\n");
            SpannableString aboutSpan = new SpannableString(aboutText);
            Linkify.addLinks(aboutSpan, Linkify.ALL);
            aboutText = Html.toHtml(aboutSpan);
            aboutText = "<HTML><BODY>" + "<P>" + aboutText + "</P>" + "</BODY></HTML>";
        }

        // Load text
        WebView webview = (WebView) mParentView.findViewById(R.id.aboutText);
        int textSize = UserPrefs.getFontSize();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WebSettings webSettings = webview.getSettings();
        // A saved size above 1 wins. Otherwise size 4 is forced only on a 600x1024 medium-density
        // display, and the WebView default stays in every other case.
        if (textSize > 1) {
            UIUtils.setWebViewTextSize(webSettings, textSize);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                && dm.heightPixels == 1024
                && dm.widthPixels == 600) {
            // Larger text on 600x1024 medium-density screens
            UIUtils.setWebViewTextSize(webSettings, 4);
        }

        String publisherBaseUrl = AppConfig.getPublisherWebsite();
        // An empty publisher website falls back to the fixed vendor URL as the base for relative
        // links.
        webview.loadDataWithBaseURL((TextUtils.isEmpty(publisherBaseUrl) ? "https://www.appvendor.example" : publisherBaseUrl),
                aboutText, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Closing goes through the activity's back press, so this fragment leaves by the
            // activity's back-stack handling.
            getActivity().onBackPressed();
        } else if (id == R.id.whizLogo) {
            Utils.launchUrl(getActivity(), "https://www.appvendor.example", "", "About");
        }
    }
}
