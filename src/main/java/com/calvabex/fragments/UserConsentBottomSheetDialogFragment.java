/*
 * Shows a consent page in a bottom sheet stretched to nearly the window height, with its page,
 * title and button texts taken from a JSON config in AppConfig. onCreateView parses that config
 * and passes the HTML or URL to showConsentPage, which sets up the WebView so that every tapped
 * link is handled outside the sheet. Accept stores the consent in UserPrefs, reports true to the
 * listener and dismisses. Decline, and cancelling by back or an outside tap, report false and
 * store nothing. The caller sets the listener through setUserConsentDialogEventListener; without
 * it the outcome is not reported.
 */
package com.calvabex.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import org.json.JSONObject;

public class UserConsentBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Null until the caller sets it. Every callback checks it, so a missing listener only drops
     * the outcome.
     */
    private UserConsentDialogEventListener userConsentDialogEventListener;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_user_consent_fragment, container);

        // Fill the page, title and buttons from the user consent config stored in the app prefs
        try {
            // Missing or malformed JSON lands in the catch below. Because the page is loaded
            // first, a parse error leaves the WebView empty and the title and buttons with their
            // layout text and no click handling.
            String userConsentJsonString = AppConfig.getUserConsentScreen();
            JSONObject jObj = new JSONObject(userConsentJsonString);
            String userConsentHtml = jObj.optString("user_consent_html");
            // Decides whether the value is loaded as a URL or as inline HTML. When the key is
            // absent, the value is treated as HTML.
            boolean isAPageUrl = jObj.optBoolean("is_page_url", false);
            showConsentPage(userConsentHtml, isAPageUrl);

            TextView tvTitle = rootView.findViewById(R.id.tvTitle);
            UIUtils.setAppColor(tvTitle);
            // Passing null as the fallback, together with the isEmpty check, keeps the layout's
            // text when a key is missing or blank, for the title and both buttons alike.
            String dialogTitle = jObj.optString("dialog_title", null);
            if (!TextUtils.isEmpty(dialogTitle)) {
                tvTitle.setText(dialogTitle);
            }

            Button btnAccept = rootView.findViewById(R.id.btnAccept);
            UIUtils.setAppColor((TextView) btnAccept);
            btnAccept.setOnClickListener(this);
            String okButtonText = jObj.optString("ok_button_text", null);
            if (!TextUtils.isEmpty(okButtonText)) {
                btnAccept.setText(okButtonText);
            }

            Button btnDecline = rootView.findViewById(R.id.btnDecline);
            UIUtils.setAppColor((TextView) btnDecline);
            btnDecline.setOnClickListener(this);
            String cancelButtonText = jObj.optString("cancel_button_text", null);
            if (!TextUtils.isEmpty(cancelButtonText)) {
                btnDecline.setText(cancelButtonText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Inline HTML gets the publisher website as its base URL, so relative links and resources in
     * it resolve against that site.
     */
    private void showConsentPage(String userConsentHtmlOrUrl, boolean isPageUrl) {
        WebView webview = (WebView) rootView.findViewById(R.id.userConsentPage);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Returning true with a new WebView in the transport lets a page's request for a new
        // window complete. The child view is not added to any layout here.
        final WebChromeClient mChromeCLient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView childView = new WebView(view.getContext());  // Create the new webview
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
                resultMsg.sendToTarget();  // Send the message
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i("onConsoleMessage", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        };
        webview.setWebChromeClient(mChromeCLient);
        WebSettings settings = webview.getSettings();
        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        // The suffix marks requests as coming from the app while keeping the default agent text.
        settings.setUserAgentString(settings.getUserAgentString() + " Whiz-App");
        settings.setDomStorageEnabled(true);
        // Text is drawn at 125% of its normal size.
        settings.setTextZoom(125);
        webview.setFocusable(true);

        webview.setWebViewClient(new WebViewClient() {
            // Load error
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                Log.e("onReceivedHttpError", errorResponse.getReasonPhrase());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("onReceivedError", error.getErrorCode() + ": " + error.getDescription());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("onReceivedSslError", error.toString());
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // All three branches return true, so the WebView never follows a tapped link
                // itself and the sheet keeps showing the consent page.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        view.reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    try {
                        Intent intent = Utils.createEmailIntent(url);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    return true;
                } else {
                    // Any other scheme, including http and https, leaves the sheet through
                    // Utils.launchUrl with the host activity.
                    Utils.launchUrl(getActivity(), url, null, "User Consent");
                    return true;
                }
            }
        });

        String htmString = userConsentHtmlOrUrl;
        if (htmString != null) {
            if (isPageUrl) {
                webview.loadUrl(htmString);
            } else {
                // An empty publisher setting falls back to a fixed site, so the base URL is never
                // empty.
                String websiteUrl = AppConfig.getPublisherWebsite();
                if (TextUtils.isEmpty(websiteUrl)) websiteUrl = "https://www.app-publisher.example";
                webview.loadDataWithBaseURL(websiteUrl, htmString,
                        "text/html", "UTF-8", null);
            }
        } else {
            // Used only when no content string was passed in.
            String errorHtml = "<html><body>" +
                    "<h1>Oops! Something went wrong!</h1>" +
                    "<p>There was some error while loading the requested page.<br/><br/>" +
                    "Please try again after some time...<br/><br/>" +
                    "<b><i>OR</i></b><br/><br/>" +
                    "Go to <b><i>Settings</i></b> page and write to us.</p1></body></html>";
            webview.loadData(errorHtml, "text/html", "utf-8");
        }
        webview.clearHistory();
    }

    public void setUserConsentDialogEventListener(UserConsentDialogEventListener userConsentDialogEventListener) {
        this.userConsentDialogEventListener = userConsentDialogEventListener;
    }

    @Override
    public void onClick(View view) {
        // Only accept writes the preference, and it does so before notifying, so a listener that
        // reads UserPrefs already sees the new value.
        if (view.getId() == R.id.btnAccept) {
            UserPrefs.setIsUserConsentAccepted(true);
            if (userConsentDialogEventListener != null) userConsentDialogEventListener.onConsentAction(true);
            this.dismiss();
        } else if (view.getId() == R.id.btnDecline) {
            if (userConsentDialogEventListener != null) userConsentDialogEventListener.onConsentAction(false);
            this.dismiss();
        }
    }

    /**
     * Back or an outside tap counts as declining. The listener hears false before the dialog
     * finishes cancelling.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (userConsentDialogEventListener != null) userConsentDialogEventListener.onConsentAction(false);
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet's container view can be found only once the dialog is shown, so its height is
        // set in the show listener.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            setupFullHeight(d);
        });
        return dialog;
    }

    /**
     * Sets the sheet to the window height minus a dimension offset, expanded, with a peek equal to
     * that height so the collapsed state still shows the whole sheet. For example, a 2000 px
     * window and a 120 px offset give a 1880 px sheet.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight - getResources().getDimensionPixelSize(R.dimen.dialogHeightOffset);
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setFitToContents(true);
        behavior.setPeekHeight(layoutParams.height);
    }

    /**
     * The context must be an Activity for this cast. The height in pixels comes from the metrics
     * of its default display.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Called once per decision; only the accept button passes true.
     */
    public interface UserConsentDialogEventListener {
        void onConsentAction(boolean consentAccepted);
    }
}
