/*
 * Caches the advertising ID and limit-ad-tracking flag from Google Play services. Each getter
 * starts a background lookup and returns the cached field at once, so early calls return the
 * defaults, an empty ID and false. The fields are volatile so that values written by lookup
 * threads are seen by callers.
 */
package com.calvabex.ads;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.calvabex.utils.MFApp;

public class AdvtIdHelper {
    private static volatile String adId = "";
    private static volatile boolean isLimitAdTrackingEnabled = false;

    /**
     * Every call starts its own thread; a null ID from the service keeps the previous value, and a
     * failed lookup is only logged.
     */
    public static String getAdId() {
        Thread advertisingIdThread = new Thread("AdvtIdHelper.getAdvertisingId") {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MFApp.getContext());
                    if (adInfo.getId() != null) {
                        adId = adInfo.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        advertisingIdThread.start();
        return adId;
    }

    /**
     * The limit-ad-tracking flag. Like getAdId, it returns the value cached before this call's
     * background lookup finishes.
     */
    public static boolean isLimitAdTrackingEnabled() {
        Thread limitAdTrackingThread = new Thread("AdvtIdHelper.isLimitAdTrackingEnabled") {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MFApp.getContext());
                    isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        limitAdTrackingThread.start();
        return isLimitAdTrackingEnabled;
    }
}
