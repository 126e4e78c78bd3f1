/*
 * Hosts a WebView that is set up as soon as the view is inflated, with a progress view shown from
 * each page's start to its finish. The chrome client and leaveFullScreen share mCustomView and
 * mCustomViewCallback. Entering lays the page's full-screen view over the WebView inside the root
 * FrameLayout and tells the host activity. Leaving removes that view, tells the page and tells the
 * host. The host is expected to call isFullScreen or goBack on back presses, and the WebView is
 * paused, resumed and destroyed along with the fragment and its view.
 */
package com.calvabex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.utils.Utils;

/**
 * The in-tab browser of the main screen (e-edition and web sections that open in the tab bar):
 * the page of the "WebKitUrl" argument in a WebView in the home container. A video that the page
 * plays full screen covers the page; back first leaves that full-screen view.
 */
public class WebkitFragment extends Fragment {

    /**
     * Holds the WebView, and also receives the full-screen view on top of it.
     */
    private FrameLayout mRootView;
    private WebView mWebView;
    /**
     * Non-null exactly while a full-screen view is shown; isFullScreen and goBack read this.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.webkit_fragment, container, false);
        mWebView = mRootView.findViewById(R.id.webkit);
        // Set up before loading, so the first page already gets the clients and settings.
        setupWebView();
        Bundle args = getArguments();
        // Without arguments or a URL the WebView stays blank.
        String url = args == null ? null : args.getString("WebKitUrl");
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mRootView;
    }

    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works without the on-screen zoom buttons.
        settings.setDisplayZoomControls(false);
        // A wide viewport with overview mode lays pages out at their declared width and zooms out
        // to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setUserAgentString(settings.getUserAgentString() + " Whiz-App");

        // Stays visible if a page never reports that it has finished.
        final View progress = mRootView.findViewById(android.R.id.progress);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone numbers and mail addresses go to their apps; pages stay in the tab
                try {
                    if (url.startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        return true;
                    }
                    if (url.startsWith("mailto:")) {
                        startActivity(Utils.createEmailIntent(url));
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to start the dialer or mail app still consumes the link, so the
                    // WebView does not try to load the tel: or mailto: URL itself.
                    return true;
                }
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second request while one is shown is refused at once by reporting it hidden,
                // so only one view is ever overlaid.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomViewCallback = callback;
                // Added last to the FrameLayout, the view draws above the WebView.
                mRootView.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (getActivity() instanceof FullPageStateChangeListener) {
                    ((FullPageStateChangeListener) getActivity()).enterFullScreen(view);
                }
            }

            @Override
            public void onHideCustomView() {
                leaveFullScreen();
            }
        });
    }

    /**
     * The view is removed and the field cleared before the callbacks, so isFullScreen is already
     * false when the page and the host react. Without a shown view the method does nothing, so
     * repeated calls have no effect.
     */
    private void leaveFullScreen() {
        if (mCustomView == null) {
            return;
        }
        mRootView.removeView(mCustomView);
        mCustomView = null;
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
        if (getActivity() instanceof FullPageStateChangeListener) {
            ((FullPageStateChangeListener) getActivity()).exitFullScreen();
        }
    }

    /** True while a video of the page is shown full screen. */
    public boolean isFullScreen() {
        return mCustomView != null;
    }

    /** Leaves the full-screen video, or else goes back one page in the browser. */
    public void goBack() {
        if (mCustomView != null) {
            leaveFullScreen();
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sound and video of the page while another tab is shown
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Leaving full screen first tells the host and removes the overlay before the WebView is
        // destroyed. The field is then nulled, so later goBack, onPause and onResume calls skip
        // it.
        leaveFullScreen();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
