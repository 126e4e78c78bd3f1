package com.calvabex.utils;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks for a Play in-app review when the user comes back to the main screen from request 102.
 * Play decides whether the review card is really shown (it keeps its own quota), so asking each
 * time is safe; nothing is shown when Play is unavailable.
 */
public class InAppReviewManager {

    private InAppReviewManager() {
    }

    public static void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful() && !activity.isFinishing()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}
