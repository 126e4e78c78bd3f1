/*
 * Shows a web page inside the app in a WebView with its own header, back, forward, refresh and
 * close buttons and a progress meter, and doubles as a login screen when the IsPianoLogin extra is
 * set. onCreate reads the intent extras and hands the URL to setupWebView, which configures the
 * view, installs the clients and starts the load; the clients then keep the buttons and progress
 * meter in step with the page. In login mode the page is given a callback address; when it
 * navigates there, the tokens in that address are stored, authorise posts the refresh token to the
 * authorisation URL on a worker thread, and parseJson turns the reply into stored preferences and
 * a result code before the activity finishes.
 */
package com.calvabex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ProductsTable;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebkitActivity extends MFActivity implements View.OnClickListener {

    private TextView mTitleView;
    private WebView mWebView;
    /**
     * Page address from the intent, or null when the extra is missing or empty; it is also the
     * value logged with the analytics event on every resume.
     */
    private String mUrl;
    private String mTitle;
    /**
     * When set, finish opens the section front before this activity closes.
     */
    private boolean fromDeepLink = false;

    /**
     * Login mode: picks the fixed user agent, adds the callback address to the start URL and
     * enables the token callback handling in shouldOverrideUrlLoading.
     */
    private boolean isPianoLogin = false;
    /**
     * Result codes passed to setResult for the caller: 1 when the authorisation round trip reports
     * success, 0 when it does not or the callback lacks its tokens.
     */
    public static int RESULT_CODE_SUCCESS = 1;
    public static int RESULT_CODE_FAILURE = 0;

    /**
     * Loads the page given by the "WebKitUrl" extra in a WebView and shows the "Title" extra
     * as header. The url may be "__CREDITS__", in which case the credits page is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPortraitOnlyOnPhone();
        setContentView(R.layout.webkit);
        Intent intent = getIntent();
        // Must be read before setupWebView runs, since that method reads isPianoLogin to choose
        // the user agent and the start URL.
        isPianoLogin = intent.getBooleanExtra("IsPianoLogin", false);

        fromDeepLink = intent.getBooleanExtra("fromDeepLink", false);

        mUrl = intent.getStringExtra("WebKitUrl");

        // An empty address is treated like a missing one, so setupWebView shows the inline error
        // page instead of loading "".
        if (mUrl == null || mUrl.length() == 0) {
            mUrl = null;
        }
        mTitle = intent.getStringExtra("Title");
        mTitleView = findViewById(android.R.id.title);
        // A title that is null, empty or the literal text "null" leaves the header blank; any
        // other title is stripped of HTML tags before display.
        if (mTitle != null && mTitle.length() > 0 && !mTitle.equalsIgnoreCase("null")) {
            mTitle = Utils.stripHTMLTags(mTitle);
            mTitleView.setText(mTitle);
        } else {
            mTitle = "";
            mTitleView.setText("");
        }
        UIUtils.setAppColor((ProgressBar) findViewById(android.R.id.progress));
        UIUtils.setAppColor((ImageButton) findViewById(R.id.refresh));
        UIUtils.setAppColor((ImageView) findViewById(android.R.id.closeButton));
        setupWebView(mUrl);
    }

    /**
     * Tints the back and forward buttons by what the WebView can do now: the app colour when a
     * step is possible, a fixed grey otherwise. It is called as each page starts and finishes,
     * because the history changes at those points.
     */
    private void updateNavButtons() {
        ImageButton back = findViewById(R.id.prev);
        if (mWebView.canGoBack()) {
            back.setColorFilter(MFApp.getAppColor());
        } else {
            back.setColorFilter(0xcc777777, PorterDuff.Mode.SRC_ATOP);
        }

        ImageButton fwd = findViewById(R.id.next);
        if (mWebView.canGoForward()) {
            fwd.setColorFilter(MFApp.getAppColor());
        } else {
            fwd.setColorFilter(0xcc777777, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setupWebView(String url) {
        mWebView = (WebView) findViewById(R.id.webkit);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                          Message resultMsg) {
                // Popup requests get a fresh WebView handed back through the transport message;
                // returning true tells WebView that the new window was supplied.
                WebView newWebView = new WebView(view.getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Hide the progress meter and show refresh once the page is fully loaded
                if (progress == 100) {
                    findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                    findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                } else {
                    findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                    findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
                }
            }
        });

        WebSettings webkitSettings = mWebView.getSettings();

        // new settings for WebView for Android L+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources instead of
            // blocking them all.
            webkitSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Form data typed on these pages, such as login fields, is not remembered by the WebView.
        webkitSettings.setSaveFormData(false);
        webkitSettings.setJavaScriptEnabled(true);
        webkitSettings.setSupportZoom(true);
        webkitSettings.setBuiltInZoomControls(true);
        webkitSettings.setLoadWithOverviewMode(true);
        webkitSettings.setUseWideViewPort(true);
        // Login mode sends a fixed user agent string; every other page keeps the device's default
        // agent with " Example-App" appended.
        if (isPianoLogin) {
            webkitSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 5.0; en-us; Droid Build/ESD20) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        } else {
            webkitSettings.setUserAgentString(webkitSettings.getUserAgentString() + " Example-App");
        }

        webkitSettings.setDomStorageEnabled(true);

        mWebView.setFocusable(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                updateNavButtons();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateNavButtons();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Only a toast is shown; the page area keeps whatever the WebView rendered for the
                // failure.
                showToast("Error: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone links open the dialler instead of loading in the page; returning true
                // stops the WebView from trying the tel: address, and the reload redraws the
                // current page.
                if (url.startsWith("tel:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(i);
                        view.reload();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                // Mail links go to an email intent; a failure to start it is ignored, and true is
                // still returned so the WebView never loads the mailto: address.
                if (url.startsWith("mailto:")) {
                    try {
                        Intent mail = Utils.createEmailIntent(url);
                        startActivity(mail);
                    } catch (Exception ex) {

                    }
                    return true;
                }

                // Login callback carries the tokens as query parameters
                if (isPianoLogin
                        && Uri.parse(url).toString().startsWith("app://login.callback.example")) {
                    String accessToken = Uri.parse(url)
                            .getQueryParameter("access_token");
                    String refreshToken = Uri.parse(url)
                            .getQueryParameter("refresh_token");
                    String user = Uri.parse(url).getQueryParameter("user");

                    // Both tokens must be present; the user value may be null and is stored as it
                    // is. Success stores the tokens, marks the user logged in for analytics and
                    // starts the background authorisation.
                    if (accessToken != null && refreshToken != null) {
                        UserPrefs.setAccessToken(accessToken);
                        UserPrefs.setRefreshToken(refreshToken);
                        UserPrefs.setUser(user);
                        FBAnalytics.setLoggedInProperty(true);
                        authorise();
                        return true;
                    } else {
                        setResult(RESULT_CODE_FAILURE);
                        // Returning false lets the WebView load the callback address itself, while
                        // the failure result waits for the activity to close.
                        return false;
                    }
                } else {
                    // Every other link is loaded by hand into this same view and true is returned
                    // so the original navigation is dropped; the back button is tinted active
                    // because the new page leaves a step behind it.
                    mWebView.loadUrl(url);
                    ((ImageButton) findViewById(R.id.prev)).setColorFilter(MFApp.getAppColor());
                    return true;
                }
            }
        });
        if (url != null) {
            // The credits marker loads the bundled credits page from the app's raw resources,
            // zoomed to 200 percent.
            if (url.equals("__CREDITS__")) {
                getString(R.string.credits_details);
                mWebView.loadUrl("file:///android_res/raw/credits.html");
                mWebView.setInitialScale(200);
            } else if (isPianoLogin) {
                String mUrl = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("callback_url", "app://login.callback.example")
                        .build().toString();
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.loadUrl(url);
            }
        } else {
            // Without an address an inline HTML error page is shown instead of a network load.
            mWebView
                    .loadData(
                            "<html><body><h1>Oops! Something went wrong!</h1><p>There was some error while loading the requested page.<br/><br/>Please try again after some time...<br/><br/><b><i>OR</i></b><br/><br/>"
                                    + "Go to <b><i>Settings</i></b> page and write to us.</p1></body></html>",
                            "text/html", "utf-8");
        }

        mWebView.clearHistory();
    }

    @Override
    protected void onPause() {
        // Media playing in the page is paused before the activity goes to the background.
        Utils.pauseWebviewMediaPlayback(mWebView);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // The view is resumed only if it exists; the analytics event below is logged on every
            // resume, with mUrl possibly null.
            mWebView.onResume();
        }
        Analytics.logEvent("Webkit", mUrl, null /* map */);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        try {
            if (mWebView.canGoBack()) {
                WebBackForwardList list = mWebView.copyBackForwardList();
                // The current history index decides: above 1 the view steps back one page; at 0 or
                // 1 the page is blanked and the activity closes. For example index 2 goes back to
                // index 1, while index 1 leaves the activity.
                int index = list.getCurrentIndex();
                if (index > 1)
                    mWebView.goBack();
                else {
                    mWebView.loadUrl("about:blank");
                    super.onBackPressed();
                }
            } else {
                mWebView.loadUrl("about:blank");
                super.onBackPressed();
            }
        } catch (Exception ex) {
            // Any failure while reading the history falls back to blanking the page and closing.
            ex.printStackTrace();
            mWebView.loadUrl("about:blank");
            super.onBackPressed();
        }

        // The slide-out animation is applied after every path through this method.
        overridePendingTransition(R.anim.slide_left_middle, R.anim.slide_middle_to_right);
    }

    @Override
    public void finish() {
        // A page opened from a deep link opens the section front on close; this covers each path
        // that calls finish, including the close button and the end of authorise.
        if (fromDeepLink) {
            UIUtils.launchSectionFront(this);
        }

        super.finish();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == android.R.id.closeButton) {
            // The page is blanked before finishing so it stops what it is running.
            mWebView.loadUrl("about:blank");
            finish();
            overridePendingTransition(R.anim.slide_left_middle, R.anim.slide_middle_to_right);
        } else if (id == R.id.prev) {
            if (mWebView.canGoBack())
                mWebView.goBack();
        } else if (id == R.id.next) {
            if (mWebView.canGoForward())
                mWebView.goForward();
        } else if (id == R.id.refresh) {
            // Failures of reload are ignored.
            try {
                mWebView.reload();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Runs the token exchange on a new thread because it does network I/O; progress updates go
     * back to the UI through showProgress, which posts to the WebView.
     */
    private void authorise() {
        new Thread() {

            @Override
            public void run() {
                try {
                    showProgress(true);
                    String refreshToken = UserPrefs.getRefreshToken();

                    // POSTs the JSON body {"refresh_token": ...} to the configured authorisation
                    // URL and expects a JSON reply.
                    URL authoriseUrl = new URL(AppConfig.getAuthorizationUrl());
                    HttpURLConnection urlConnection = (HttpURLConnection) authoriseUrl
                            .openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("refresh_token", refreshToken);

                    DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

                    dos.writeBytes(jsonParam.toString());
                    dos.flush();
                    dos.close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Reads the whole reply line by line, appending "\n" after each, and parses
                    // the result once the connection is closed.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    urlConnection.disconnect();
                    // parseJson decides the result code; the activity then finishes, which returns
                    // that code to the caller.
                    if (parseJson(sb.toString())) {
                        WebkitActivity.this.setResult(RESULT_CODE_SUCCESS);
                    } else {
                        WebkitActivity.this.setResult(RESULT_CODE_FAILURE);
                    }
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    showProgress(false);
                }
            }

        }.start();
    }

    /**
     * Returns true only when the reply has result 1 and every field below is present; success
     * stores the new tokens, the authorisation flag, the expiry and product code and passes the
     * response array to ProductsTable. Any other outcome, including a missing field or unparsable
     * text, sets the authorisation flag to false.
     */
    private boolean parseJson(String jsonResponse) {

        try {
            JSONObject response = new JSONObject(jsonResponse);

            // All of these fields are read before success is checked, so a reply without tokens or
            // without a first response entry throws and ends up as not authorised.
            boolean success = response.getInt("result") == 1;
            String accessToken = response.getString("access_token");
            String refreshToken = response.getString("refresh_token");
            JSONArray json = response.getJSONArray("response");
            JSONObject res = json.getJSONObject(0);
            if (success) {
                Long expiryDate = res.getLong("expire_date");
                String productCode = res.getString("product_code");

                UserPrefs.setAccessToken(accessToken);
                UserPrefs.setRefreshToken(refreshToken);
                UserPrefs.setAuthorisation(true);
                // The expiry is stored as text, e.g. 1700000000 becomes "1700000000".
                UserPrefs.setExpiryDate(expiryDate + "");
                UserPrefs.setProductCode(productCode);
                ProductsTable productsTable = new ProductsTable();
                productsTable.addProducts(json);
                return true;
            } else {
                UserPrefs.setAuthorisation(false);
            }
        } catch (Exception ex) {
            UserPrefs.setAuthorisation(false);
        }
        return false;
    }

    /**
     * Switches between the progress meter and the refresh button; the change is posted to the
     * WebView with a 100 ms delay, so it runs on the UI thread even when called from the authorise
     * thread.
     */
    private void showProgress(final boolean show) {
        mWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (show) {
                    findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                    findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                    findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                }
            }
        }, 100);
    }

}
