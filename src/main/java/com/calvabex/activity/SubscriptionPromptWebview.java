/*
 * Shows a subscription offer as HTML in a WebView and turns taps on its links into billing
 * actions. onCreate reads the caller class from the intent, then setupUI loads the offer markup
 * and restore message from the in-app config, edits the markup for restore or buy mode and loads
 * it, and initIAB starts billing helper setup in the background. Link URLs ending in cancel,
 * restore, buy1m or buy12m are intercepted. The buy cases start a purchase whose result comes back
 * through onActivityResult, which hands it to the helper and from there to
 * mPurchaseFinishedListener. onDestroy disposes the helper and sets it to null so that later
 * callbacks stop.
 */
package com.calvabex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.iap.IABConfig;
import com.calvabex.iap.IabHelper;
import com.calvabex.iap.IabResult;
import com.calvabex.iap.Purchase;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import org.json.JSONObject;

public class SubscriptionPromptWebview extends MFActivity {

    private WebView mWebView;
    /**
     * Offer page markup, rewritten in place by disableBuyButtons, so after setup it holds the
     * edited version rather than the config text.
     */
    private String mSubscriptionHtml;
    /**
     * Text deleted from the markup whenever the screen is not in restore mode; replaceAll treats
     * it as a regular expression.
     */
    private String mSubscriptionRestoreMsg;

    /**
     * Filled by initIAB from IABConfig; stays null if the IABConfig constructor throws, since the
     * catch swallows it.
     */
    private String monthlySubscription;
    private String yearlySubscription;

    /**
     * Read once in setupUI; when true only the restore link responds, when false only the two buy
     * links do.
     */
    private boolean isRestoreSubscription;

    /**
     * Null when the intent has no CallerActivity extra; in that case a completed restore leaves
     * this screen open instead of returning RESULT_OK.
     */
    private Class<?> mCallerActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_prompt_webview);

        mCallerActivity = (Class<?>) getIntent().getSerializableExtra("CallerActivity");

        setupUI();
        initIAB();
    }

    private void initIAB() {
        try {
            IABConfig config = new IABConfig(SubscriptionPromptWebview.this);

            monthlySubscription = config.getProductId1M();
            yearlySubscription = config.getProductId1Y();

            // Returning here leaves mHelper null, which makes both buy links and onActivityResult
            // do nothing.
            mHelper = Utils.getIabHelper(getApplicationContext());
            if (mHelper == null) return;

            // debug logging stays off
            mHelper.enableDebugLogging(false);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Utils.log("Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Utils.log("Setup finished.");

                    // On failure the user sees the result text and the subscription support check
                    // below is skipped.
                    if (!result.isSuccess()) {
                        Utils.showDialog(SubscriptionPromptWebview.this,
                                Utils.getAppName(SubscriptionPromptWebview.this),
                                "Problem setting up in-app billing: " + result,
                                null, "Ok", null, null);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }

                    Utils.log("Setup successful. Querying inventory.");

                    // This only informs the user; the buy links in the page stay active either
                    // way.
                    if (!mHelper.subscriptionsSupported()) {
                        // Show message since subscriptions not supported on all devices (yet)
                        Utils.showDialog(SubscriptionPromptWebview.this,
                                Utils.getAppName(SubscriptionPromptWebview.this),
                                "Subscriptions not supported on your device yet. Sorry!",
                                null, "Ok", null, null);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup is printed and swallowed, so the offer page stays usable
            // without billing.
            e.printStackTrace();
        }
    }

    private void setupUI() {
        try {
            View headerView = findViewById(R.id.header);
            ImageView bannerImage = (ImageView) findViewById(R.id.bannerImage);
            UIUtils.paintBanner(bannerImage, headerView);

            String inAppConfig = AppConfig.getInAppConfig();
            // getString throws if either key is missing, and the catch then skips setupWebview, so
            // the WebView never gets content.
            JSONObject jObj = new JSONObject(inAppConfig);
            mSubscriptionHtml = jObj.getString("android_html");
            mSubscriptionRestoreMsg = jObj.getString("android_html_restore_msg");

            isRestoreSubscription = UserPrefs.isRestoreSubscription();
            // In restore mode each btnEnabled class becomes btnDisabled and the restore message is
            // kept. In buy mode the classes are untouched and the restore message is deleted.
            if (isRestoreSubscription) {
                disableBuyButtons(true, true);
            } else {
                disableBuyButtons(false, false);
            }

            // mWebView is still null when disableBuyButtons runs above, so its reload is skipped
            // and the edited markup is first shown by the load at the end of setupWebview.
            setupWebview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupWebview() {
        mWebView = (WebView) findViewById(R.id.subscriptionHtml);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setFocusable(true);

        WebSettings settings = mWebView.getSettings();
        // JavaScript lets page scripts run; link navigation still passes through
        // shouldOverrideUrlLoading below.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Progress updates are received and ignored.
        final WebChromeClient mChromeCLient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        mWebView.setWebChromeClient(mChromeCLient);
        mWebView.setWebViewClient(new WebViewClient() {

            // Load error
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error description is shown as a toast and the page is left as it is.
                showToast("Error: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching uses only the URL suffix, tested in this order. For example "…/buy12m"
                // does not end with "buy1m", because its last five characters are "uy12m", so it
                // reaches the yearly branch.
                if (url.endsWith("cancel")) {
                    try {
                        finish();
                    } catch (Exception ex) {}
                } else if (url.endsWith("login")) {
                    // login links are ignored here
                } else if (url.endsWith("restore") && isRestoreSubscription) {
                    // Reached only in restore mode; in buy mode a restore link matches no branch
                    // and nothing happens.
                    restoreSubscription();
                } else if (url.endsWith("buy1m") && !isRestoreSubscription) {
                    // handle buy 1 month case
                    if (mHelper == null) return true;
                    Utils.log("Launching purchase flow for monthly subscription.");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("IAP_Buy")
                            .add(FBAnalytics.Param.IAP_PRODUCT_CODE, monthlySubscription)
                            .build());
                    Analytics.logEvent("Subscription Interaction", "Buy", monthlySubscription);
                    WhizGoogleAnalytics.logEvent("Subscription Interaction", "Buy", monthlySubscription);
                    ComScoreAnalytics.onLogEvent("Subscription Interaction", "Buy: " + monthlySubscription);
                    // The empty string is the developer payload. The outcome returns through
                    // onActivityResult with RC_REQUEST and is delivered to
                    // mPurchaseFinishedListener.
                    mHelper.launchPurchaseFlow(SubscriptionPromptWebview.this, monthlySubscription, "subs",
                            RC_REQUEST, mPurchaseFinishedListener, "");
                } else if (url.endsWith("buy12m") && !isRestoreSubscription) {
                    // handle buy 12 months case
                    if (mHelper == null) return true;
                    Utils.log("Launching purchase flow for annual subscription.");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("IAP_Buy")
                            .add(FBAnalytics.Param.IAP_PRODUCT_CODE, yearlySubscription)
                            .build());
                    Analytics.logEvent("Subscription Interaction", "Buy", yearlySubscription);
                    WhizGoogleAnalytics.logEvent("Subscription Interaction", "Buy", yearlySubscription);
                    ComScoreAnalytics.onLogEvent("Subscription Interaction", "Buy: " + yearlySubscription);
                    mHelper.launchPurchaseFlow(SubscriptionPromptWebview.this, yearlySubscription, "subs",
                            RC_REQUEST, mPurchaseFinishedListener, "");
                }
                // Returning true for every URL, matched or not, keeps the WebView on the loaded
                // offer page instead of navigating.
                return true;
            }
        });

        String websiteUrl = AppConfig.getPublisherWebsite();
        // The base URL lets relative links and resources in the markup resolve; the fixed address
        // is used when the config gives none.
        if (TextUtils.isEmpty(websiteUrl)) websiteUrl = "https://www.app-publisher.example";

        // The page comes from the config string, not from the network.
        mWebView.loadDataWithBaseURL(websiteUrl, mSubscriptionHtml, "text/html", "utf-8", null);
    }

    /**
     * disable swaps each exact class="btnEnabled" attribute for btnDisabled, and a false isRestore
     * deletes every match of the restore message. Both edits change only the stored string;
     * afterwards the WebView is asked to reload if it exists.
     */
    private void disableBuyButtons(boolean disable, boolean isRestore) {
        if (disable) {
            mSubscriptionHtml = mSubscriptionHtml.replaceAll("class=\"btnEnabled\"", "class=\"btnDisabled\"");
        }
        if (!isRestore) {
            mSubscriptionHtml = mSubscriptionHtml.replaceAll(mSubscriptionRestoreMsg, "");
        }
        if (mWebView != null) mWebView.reload();
    }

    private void restoreSubscription() {
        // The progress dialog stays up until onOk's UI-thread step dismisses it.
        final ProgressDialog progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progress.setMessage("Restoring your subscriptions on this device...");
        progress.setTitle("Restore");
        progress.show();
        // After a 2000 ms delay on the WebView's handler, shows the success dialog and passes onOk
        // as its last argument.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Runnable onOk = new Runnable() {
                    @Override
                    public void run() {
                        // Marks the user subscribed and clears the restore preference that setupUI
                        // reads when choosing restore or buy mode.
                        UserPrefs.setSubscribedToFreeContent(true);
                        UserPrefs.setRestoreSubscription(false);
                        FBAnalytics.logEvent("IAP_Restore");
                        Analytics.logEvent("Subscription Interaction", "Restore", "");
                        WhizGoogleAnalytics.logEvent("Subscription Interaction", "Restore", "");
                        ComScoreAnalytics.onLogEvent("Subscription Interaction", "Restore");
                        // Dismissing the dialog and finishing are posted to the UI thread, so they
                        // run there whichever thread runs onOk.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                // With no caller class the dialog is dismissed and the screen
                                // stays open.
                                if (mCallerActivity != null) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    }
                };
                Utils.showDialog(SubscriptionPromptWebview.this,
                        Utils.getAppName(SubscriptionPromptWebview.this),
                        "Subscription Restored Successfully",
                        null, "Ok", null, onOk);
            }
        }, 2000);
    }

    // The helper object
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // Callback for when a purchase is finished
    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Every step first checks mHelper, so a purchase that completes after onDestroy is
        // ignored.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Utils.log("Purchase finished: " + result);


            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Failures and cancellations are logged with RESULT 1 and return without changing the
            // UI or prefs.
            if (result.isFailure()) {
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("IAP_Buy")
                        .add(FBAnalytics.Param.IAP_PRODUCT_CODE, purchase.getSku())
                        .add(FBAnalytics.Param.RESULT, 1L)
                        .build());
                Analytics.logEvent("Subscription Interaction", "Purchase Action", "Failed/Cancelled (" + result + ")");
                WhizGoogleAnalytics.logEvent("Subscription Interaction", "Purchase Action", "Failed/Cancelled (" + result + ")");
                ComScoreAnalytics.onLogEvent("Subscription Interaction", "Purchase Action: Failed/Cancelled (" + result + ")");
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Utils.showDialog(SubscriptionPromptWebview.this,
                        Utils.getAppName(SubscriptionPromptWebview.this),
                        "Error purchasing. Authenticity verification failed.",
                        null, "Ok", null, null);
                return;
            }

            Utils.log("Purchase successful.");

            // Success is matched against the two configured product ids; any other SKU falls
            // through and the screen stays open.
            if (purchase.getSku().equals(monthlySubscription)) {
                Utils.log("Subscription purchased.");
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("IAP_Buy")
                        .add(FBAnalytics.Param.IAP_PRODUCT_CODE, purchase.getSku())
                        .add(FBAnalytics.Param.RESULT, 0L)
                        .build());
                Analytics.logEvent("Subscription Interaction", "Purchase Action", "Completed");
                WhizGoogleAnalytics.logEvent("Subscription Interaction", "Purchase Action", "Completed");
                ComScoreAnalytics.onLogEvent("Subscription Interaction", "Purchase Action: Completed");
                // give user access to premium content and update the UI
                disableBuyButtons(true, false);
                // Grants access before leaving the screen, so the caller or CreateAccount already
                // sees the subscribed state.
                UserPrefs.setSubscribedToFreeContent(true);
                // When the noLogin resource is true, RESULT_OK goes back to the caller; otherwise
                // CreateAccount is started. Both paths then finish this screen.
                if(getResources().getBoolean(R.bool.noLogin)) {
                setResult(RESULT_OK);
                }
                else {
                    Intent createAccountIntent = new Intent(SubscriptionPromptWebview.this, CreateAccount.class);
                    startActivity(createAccountIntent);
                }
                finish();
            } else if (purchase.getSku().equals(yearlySubscription)) {
                // bought the yearly subscription
                Utils.log("Subscription purchased.");
                // Same sequence as the monthly branch: log with RESULT 0, edit the markup, set the
                // pref, then return or open CreateAccount.
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("IAP_Buy")
                        .add(FBAnalytics.Param.IAP_PRODUCT_CODE, purchase.getSku())
                        .add(FBAnalytics.Param.RESULT, 0L)
                        .build());
                Analytics.logEvent("Subscription Interaction", "Purchase Action", "Completed");
                WhizGoogleAnalytics.logEvent("Subscription Interaction", "Purchase Action", "Completed");
                ComScoreAnalytics.onLogEvent("Subscription Interaction", "Purchase Action: Completed");
                // give user access to premium content and update the UI
                disableBuyButtons(true, false);
                UserPrefs.setSubscribedToFreeContent(true);
                if(getResources().getBoolean(R.bool.noLogin)) {
                    setResult(RESULT_OK);
                }
                else{
                Intent createAccountIntent = new Intent(SubscriptionPromptWebview.this, CreateAccount.class);
                startActivity(createAccountIntent);
                }
                finish();
            }
        }
    };

    // The developer payload is not checked; every purchase is accepted.
    private boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Utils.log("Destroying helper.");
        // Setting the field to null is what the null checks in the setup and purchase callbacks
        // test.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without a helper, the result is not passed to super either and is dropped.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Utils.log("onActivityResult handled by IABUtil.");
        }
    }
}
