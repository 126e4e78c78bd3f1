/*
 * Shows the about page as a dialog with no title bar and a transparent window background. The
 * window is sized from dimension resources on resume and after each configuration change. The
 * about text comes from AppConfig. If a boolean resource marks it as HTML it is used as is;
 * otherwise it is converted from plain text to linked HTML. The text is loaded into a WebView at
 * the user's font size. The close view dismisses the dialog and the logo opens a fixed vendor URL.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "ABOUT_DIALOG_FRAGMENT";
    private View mParentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mParentView must be set before setupAboutPage, which looks up every view through it.
        mParentView = inflater.inflate(R.layout.about, container, false);
        setupAboutPage();
        return mParentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added, so it is done here, before
        // the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        // Applied on every resume so the dialog window takes the resource size rather than its
        // default.
        int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        getDialog().getWindow().setLayout(width, height);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applied again because dimension resources can differ between configurations, such as
        // orientations.
        int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        getDialog().getWindow().setLayout(width, height);
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    private void setupAboutPage() {
        ImageView close = (ImageView) mParentView.findViewById(R.id.close);
        UIUtils.setAppColor(close);

        // Set listeners
        mParentView.findViewById(R.id.whizLogo).setOnClickListener(this);
        mParentView.findViewById(R.id.close).setOnClickListener(this);

        // Convert about text
        String aboutText;
        // A boolean resource decides whether the configured about text is already HTML.
        if (getResources().getBoolean(R.bool.aboutTextIsHtml)) {
            aboutText = AppConfig.getAboutText();
        } else {
            aboutText = AppConfig.getAboutText();
            // Doubling each break makes Html.toHtml split the text into paragraphs: "A\nB" becomes
            // "A\n\nB".
            aboutText = aboutText.replaceAll("\n", "\n\n");
            // U+2028 is the Unicode line separator, so it is treated like a newline.
            aboutText = aboutText.replaceAll("\u2028", "\n\n");
            SpannableString aboutSpan = new SpannableString(aboutText);
            // Linkify adds URL spans for the web addresses, email addresses and phone numbers it
            // finds, and Html.toHtml writes those spans as anchors.
            Linkify.addLinks(aboutSpan, Linkify.ALL);
            aboutText = Html.toHtml(aboutSpan);
            aboutText = "<HTML><BODY>" + "<P>" + aboutText + "</P>" + "</BODY></HTML>";
        }

        // Load text
        WebView webview = (WebView) mParentView.findViewById(R.id.aboutText);
        // A value above 1 is applied directly; 1 or less falls back to the screen check below.
        int textSize = UserPrefs.getFontSize();
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the display's density and its pixel width and height.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WebSettings webSettings = webview.getSettings();
        // For example, a saved size of 3 sets size 3. A size of 1 on a 600x1024 medium-density
        // screen sets 4. Any other case keeps the WebView default.
        if (textSize > 1) {
            UIUtils.setWebViewTextSize(webSettings, textSize);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                && dm.heightPixels == 1024
                && dm.widthPixels == 600) {
            // Larger text on 600x1024 medium-density screens
            UIUtils.setWebViewTextSize(webSettings, 4);
        }
        String publisherBaseUrl = AppConfig.getPublisherWebsite();
        // The base URL resolves relative links in the HTML; when the publisher website is empty,
        // the fixed vendor URL is used instead.
        webview.loadDataWithBaseURL((TextUtils.isEmpty(publisherBaseUrl) ? "https://www.appvendor.example" : publisherBaseUrl),
                aboutText, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.whizLogo) {
            Utils.launchUrl(getActivity(), "https://www.appvendor.example", "", "About");
        }
    }
}
