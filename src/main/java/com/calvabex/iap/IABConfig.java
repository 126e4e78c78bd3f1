package com.calvabex.iap;

import android.content.Context;
import android.text.TextUtils;

import com.calvabex.mflib_common.R;

/**
 * The app's Google Play subscription products (monthly and yearly) and its licence key, from
 * the resources iap_product_id_1m, iap_product_id_1y and iap_license_key. In-app purchase is
 * offered only when both products are named.
 */
public class IABConfig {
    private final String productId1M;
    private final String productId1Y;
    private final String licenseKey;

    public IABConfig(Context context) {
        productId1M = context.getString(R.string.iap_product_id_1m);
        productId1Y = context.getString(R.string.iap_product_id_1y);
        licenseKey = context.getString(R.string.iap_license_key);
    }

    public static boolean useIAP(Context context) {
        IABConfig config = new IABConfig(context);
        return !TextUtils.isEmpty(config.productId1M) && !TextUtils.isEmpty(config.productId1Y);
    }

    public String getProductId1M() {
        return productId1M;
    }

    public String getProductId1Y() {
        return productId1Y;
    }

    public String getGoogleLicenseKey() {
        return licenseKey;
    }
}
