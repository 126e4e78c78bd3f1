/*
 * Asks Google Play whether a flexible update is offered, starts its download flow, and once a
 * download is finished shows a snackbar whose action installs it. checkForUpdate records the time
 * only when an update is actually offered, so a check that finds nothing doesn't block the next
 * one. An activity that implements InstallStateUpdatedListener is registered with the manager and
 * unregistered when that same activity is destroyed. checkIfAppUpdateIsPending covers downloads
 * that finished while no listener was registered.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Flexible in-app updates from Google Play. An offered update is proposed at most once a day; the
 * activity, as InstallStateUpdatedListener, hears when the download is done and then offers the
 * restart.
 */
public class AppUpdateHelper {

    private static final int REQUEST_CODE_UPDATE = 103;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
     */
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    public void checkForUpdate(Activity activity) {
        long now = System.currentTimeMillis();
        // For example, if the time was recorded at T, a call at T plus 23 hours returns here
        // without contacting Play, while a call at T plus 25 hours goes on.
        if (now - UserPrefs.getAppUpdateCheckedDate() < CHECK_INTERVAL) {
            return;
        }
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Stores the time taken before the asynchronous query, not the time the answer
                // arrived.
                UserPrefs.setAppUpdateCheckedDate(now);
                if (activity instanceof InstallStateUpdatedListener) {
                    manager.registerListener((InstallStateUpdatedListener) activity);
                    // Without this, the manager would keep a reference to the activity and call it
                    // after it is destroyed.
                    unregisterOnDestroy(activity, manager, (InstallStateUpdatedListener) activity);
                }
                // A failure to start the flow is only logged. The time stays recorded, so the next
                // attempt waits a day.
                try {
                    manager.startUpdateFlowForResult(info, activity,
                            AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE), REQUEST_CODE_UPDATE);
                } catch (Exception e) {
                    Log.w("AppUpdateHelper", e);
                }
            }
        });
    }

    /**
     * An update downloaded while the app was away is offered again on return.
     */
    public void checkIfAppUpdateIsPending(Activity activity, View parent) {
        AppUpdateManagerFactory.create(activity).getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate(activity, parent);
            }
        });
    }

    public void popupSnackbarForCompleteUpdate(Activity activity, View parent) {
        Snackbar snackbar = Snackbar.make(parent, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        // completeUpdate asks Play to install the downloaded update, which restarts the app.
        snackbar.setAction("RESTART", v -> AppUpdateManagerFactory.create(activity).completeUpdate());
        snackbar.setActionTextColor(MFApp.getAppColor());
        snackbar.show();
    }

    private static void unregisterOnDestroy(Activity activity, AppUpdateManager manager,
                                            InstallStateUpdatedListener listener) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                // Other activities' destroy events are ignored. The callback removes itself after
                // the first match, so it runs only once.
                if (a == activity) {
                    manager.unregisterListener(listener);
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
