package com.calvabex.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Google Play in-app billing helper. Play billing can't be had here, so setup
 * answers "billing unavailable", subscriptions are not supported, and every purchase flow ends
 * unpaid, each through the caller's own listener. Nothing here marks a user as subscribed.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final String TAG = "IabHelper";
    private boolean debugLogging;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed) return;
        if (debugLogging) Log.d(TAG, "startSetup: billing unavailable");
        listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    public boolean subscriptionsSupported() {
        return false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (disposed) return;
        if (debugLogging) Log.d(TAG, "launchPurchaseFlow(" + sku + "): billing unavailable");
        listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."), new Purchase(sku));
    }

    /**
     * No purchase flow is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The receipt of the user's purchase; null, since nothing is ever bought.
     */
    public String getPurchaseReceipt() {
        return null;
    }

    public void dispose() {
        disposed = true;
    }
}
