/*
 * Base activity that logs each lifecycle step, feeds page views and tracking to the analytics
 * helpers, and keeps a static count of started MFActivity screens. It also detects when the user
 * left without navigating in-app, such as with the Home button, and on return shows a foreground
 * ad and starts the live radio player. That detection relies on call order: startActivity,
 * startActivityForResult, onBackPressed and finish set leaveCalled before onStop runs. onStop
 * turns a missing leaveCalled into isHomeButtonPressed, and onResume acts on it once.
 */
package com.calvabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calvabex.ads.ForegroundAd;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;

public class MFActivity extends AppCompatActivity {

    /**
     * Shared by all instances: raised in onStart, lowered in onStop, so it counts MFActivity
     * screens currently started.
     */
    private static int mVisibleActivityCount;
    /**
     * Set only by onStop when no in-app navigation preceded it; cleared once onResume has acted on
     * it.
     */
    private boolean isHomeButtonPressed = false;
    /**
     * Static and shared, so a navigation call on one activity is what the next onStop sees; every
     * onStop resets it to false.
     */
    public static boolean leaveCalled;

    protected void setPortraitOnlyOnPhone() {
        if (MFApp.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.log(getClass().getSimpleName() + "::onCreate()");

        // Window features must be requested before a content view is set, which is why this runs
        // in onCreate.
        if (UIUtils.isKindleFire()) {
            //Remove title bar
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Remove notification bar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        Utils.log(getClass().getSimpleName() + "::onResume()");
        Analytics.logPageView((String) getTitle());

        ComScoreAnalytics.onActivityResume();

        // Example: Home pressed, onStop finds leaveCalled false and sets the flag; on return the
        // ad and player start once and the flag is cleared.
        if(isHomeButtonPressed){
            isHomeButtonPressed = false;
            ForegroundAd.getInstance(this).showForegroundAd(this,false);
            Utils.startLiveRadioPlayer(this);
        }

    }

    @Override
    protected void onStart() {

        super.onStart();
        Utils.log(getClass().getSimpleName() + "::onStart()");
        // Paired with the decrement in onStop.
        MFActivity.setVisible(this, true);
        Analytics.startTracking(this);
    }

    @Override
    public void startActivity(Intent intent) {
        isHomeButtonPressed = false;
        leaveCalled = true;
        super.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Read before being reset, so only this one stop consumes the navigation mark.
        if (!leaveCalled){
            isHomeButtonPressed = true;
        }
        leaveCalled = false;

        Utils.log(getClass().getSimpleName() + "::onStop()");
        MFActivity.setVisible(this, false);
        Analytics.stopTracking(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        Utils.log(getClass().getSimpleName() + "::onPause()");

        ComScoreAnalytics.onActivityPause();

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        isHomeButtonPressed = false;
        leaveCalled = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        isHomeButtonPressed = false;
        leaveCalled = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Utils.log(getClass().getSimpleName() + "::onDestroy()");
    }

    @Override
    public void finish() {
        isHomeButtonPressed = false;
        leaveCalled = true;
        super.finish();
    }


    /**
     * Only adjusts the shared counter; onStart and onStop keep increments and decrements paired.
     */
    public static void setVisible(final Activity activity, final boolean visible) {
        if (visible) {
            mVisibleActivityCount++;
        } else {
            mVisibleActivityCount--;
        }
    }

    public static int getVisibilityCount() {
        return mVisibleActivityCount;
    }

    public void showToast(String str) {

        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Usable from a background thread, since the toast is posted to the UI thread.
     */
    public void showToastOnUiThread(final String msg) {
        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
