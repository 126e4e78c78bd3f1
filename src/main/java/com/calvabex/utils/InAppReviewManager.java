package com.calvabex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a store review when the user comes back to the main screen from request 102. Play's
 * in-app review library is not part of this build, so the app's store page is opened instead.
 */
public class InAppReviewManager {

    private InAppReviewManager() {
    }

    public static void requestReview(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app on this device.
        }
    }
}
