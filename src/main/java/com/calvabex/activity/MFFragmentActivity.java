/*
 * Supplies shared base behavior for the app's activities: lifecycle logging and analytics
 * tracking, Custom Tabs web launching, alarm bottom-sheet broadcasts, back-press routing, toasts,
 * no-connection snackbars, location permission requests and volume-key forwarding. Two static
 * flags, leaveCalled and isHomeButtonPressed, are shared by every instance. startActivity,
 * startActivityForResult, finish and back presses mark an in-app leave, and onStop treats any stop
 * without one as leaving the app, so the next onResume shows a foreground ad. A static counter,
 * raised in onStart and lowered in onStop through setVisible, counts started activities, and
 * analytics tracking stops when it falls to zero. Back presses pass through a dispatcher callback
 * to onCustomBackPressed, which collapses the audio player or, for SectionFrontActivity, walks the
 * tab navigation in handleBackPressForTabBar.
 */
package com.calvabex.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvabex.ads.ForegroundAd;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.fragments.AlarmBottomDialog;
import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.WebkitFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.model.LiveTVSection;
import com.calvabex.presenter.DeviceVolumeListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AlarmReceiver;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.ChromeCustomTabsHelper;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.List;

/**
 * Base activity used for the whole app
 */
public class MFFragmentActivity extends FragmentActivity implements MFApp.NetworkStatusListener {
    /**
     * Shared by all instances; setVisible(true) in onStart raises it and setVisible(false) in
     * onStop lowers it, so it counts activities between onStart and onStop, plus any other
     * setVisible calls.
     */
    private static int mVisibleActivityCount = 0;
	/**
	 * Read in onStop after this activity's own decrement; e.g. A started gives 1, B started gives
	 * 2, A stopped gives 1, so tracking continues.
	 */
	public static int getVisibilityCount() {
	    Log.d( "MF", "getVisibilityCount() = " + mVisibleActivityCount );
		return mVisibleActivityCount;
	}

    /**
     * When true, onResume skips foreground ad setup, page-view logging and home-button handling.
     */
    protected boolean isSettingsPageOpen = false;

    /**
     * Null until initChromeTabs runs; the Custom Tabs methods below do nothing or return false
     * while it is null.
     */
    private ChromeCustomTabsHelper customTabsHelper = null;
    private BroadcastReceiver bottomSheetReceiver = null;
    /**
     * Lets onPause unregister only after onResume has registered, since unregistering a receiver
     * that is not registered throws.
     */
    private boolean bottomSheetReceiverRegistered = false;
    /**
     * Set through setDeviceVolumeListener; when non-null it receives volume key presses in
     * onKeyDown.
     */
    private DeviceVolumeListener deviceVolumeListener;

    protected void initChromeTabs(){
        customTabsHelper = new ChromeCustomTabsHelper(this);
    }

    /**
     * Launches an internal web view (Custom Tabs). Needs to be initialized using <em>initChromeTabs</em>
     * @param url the url to load.
     * @param action the action param passed on to the Custom Tabs helper
     * @param contentId the content id param passed on to the Custom Tabs helper
     * @return false if deep links are enabled and the url belongs to the publisher's domain,
     * or Custom Tabs are not initialized; otherwise the result of launching the url.
     */
    public boolean launchWebContent(String url, String action, String contentId) {

        // With deep links enabled, a url whose host matches the publisher website host returns
        // false without opening Custom Tabs.
        boolean enableDeepLinks = getResources().getBoolean(R.bool.enableAppDeepLinks);
        if (enableDeepLinks) {
            String pubUrl = AppConfig.getPublisherWebsite();

            if (pubUrl != null && !pubUrl.isEmpty()) {
                try {
                    String pubDomain = Uri.parse(pubUrl).getHost();

                    if (!TextUtils.isEmpty(pubDomain)) {
                        String urlDomain = Uri.parse(url).getHost();

                        if (!TextUtils.isEmpty(urlDomain)) {
                            if (pubDomain.equals(urlDomain) || pubDomain.endsWith("." + urlDomain)) {
                                return false;
                            } else if (urlDomain.endsWith("." + pubDomain)) {
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parsing errors are only printed, and the url falls through to the Custom
                    // Tabs launch.
                    e.printStackTrace();
                }
            }
        }

        if (customTabsHelper != null) {
            return customTabsHelper.launchUrl(this, url, action, contentId);
        } else {
            return false;
        }
    }

    /**
     * Needs to be initialized using <em>initChromeTabs</em>
     * @param url a url to resolve
     */
    protected void addFutureUrl(String url){
        if (customTabsHelper != null) {
            // commit follows each single url; addFutureUrls below does not call it.
            customTabsHelper.addFutureUrl(url);
            customTabsHelper.commit();
        }
    }

    protected void addFutureUrls(List<String> urls){
        // Null or empty lists return early so the helper never receives them.
        if (urls == null || urls.isEmpty()) {
            return;
        }

        if (customTabsHelper != null) {
            customTabsHelper.addFutureUrls(urls);
        }
    }

    /**
     * Locks the orientation to portrait on phones.
     */
    protected void setPortraitOnlyOnPhone(){
        if (MFApp.isPhone()) {
            try {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                // Any exception is printed and the requested orientation stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up window styling, the alarm receiver and the back callback; requestWindowFeature only
     * takes effect before content is added, so it runs here when UIUtils.isKindleFire() is true.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log(getClass().getSimpleName() + "::onCreate()");
        Blueconic.init(this);
        if (UIUtils.isKindleFire()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		getWindow().setStatusBarColor(Color.BLACK);
		if (getResources().getBoolean(R.bool.enableAlarm)) {
            // Created only when alarms are enabled; onResume registers it and onPause unregisters
            // it, and each show_bottom_sheet broadcast shows a new AlarmBottomDialog tagged
            // bottomSheet.
            bottomSheetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AlarmBottomDialog modalBottomSheet = new AlarmBottomDialog();
                    modalBottomSheet.show(getSupportFragmentManager(), "bottomSheet");
                }
            };
        }
		// Routes every back press through onCustomBackPressed; a false result consumes the press.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean shouldOnBackPressed = onCustomBackPressed();

                if (shouldOnBackPressed) {
                    // Leaving a video player clears isDAIPlaying and resets the DAI position
                    // before the default handling runs.
                    if (MFFragmentActivity.this instanceof VideoPlayerActivity && NielsenLibraryInterface.getInstance() != null) {
                        WhizVideoPlayer.isDAIPlaying = false;
                        NielsenLibraryInterface.getInstance().resetDAIPosition();
                    }
                    // Removing the callback first lets the re-dispatched press reach the default
                    // handling instead of returning to this callback.
                    remove();
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }


    /**
     * @return false, if the current onBackPressed() should be blocked, true, if onBackPressed()
     *                         should be called.
     */
    public boolean onCustomBackPressed() {
        // Marks the back press as an in-app leave so the next onStop does not set the home-button
        // flag.
        isHomeButtonPressed = false;
        leaveCalled = true;
        Log.d("Foreground Ad", "Leave called true onBackPressed.");

        AudioPlayerBottomSheetFragment audioPlayerFragment = (AudioPlayerBottomSheetFragment)
                getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);

        // An expanded audio player only collapses, and the back press is consumed.
        if (audioPlayerFragment != null && audioPlayerFragment.isExpanded()) {
            audioPlayerFragment.collapse();
            return false;
        }

        // finish also sets leaveCalled; the tab navigation below still runs afterward.
        if (this instanceof SectionFrontActivity && ((SectionFrontActivity) this).shouldFinishAppOnBackPress()) {
            finish();
        }

        if (this instanceof SectionFrontActivity) {
            return handleBackPressForTabBar();
        } else {
            // Standard back press behavior.
            return true;
        }
    }

    protected void onDestroy() {
        // The helper is disconnected only when initChromeTabs created it.
        if (customTabsHelper != null) {
            customTabsHelper.disconnect(this);
        }
        super.onDestroy();
        Utils.log(getClass().getSimpleName() + "::onDestroy()");
    }

    protected void onPause() {
        super.onPause();
        Utils.log(getClass().getSimpleName() + "::onPause()");
        // Pauses analytics on every pause, whatever the alarm setting.
        AnalyticsManager.pauseTracking(this);
        if (getResources().getBoolean(R.bool.enableAlarm) && bottomSheetReceiver != null && bottomSheetReceiverRegistered) {
            // Unregisters on the application context, the same context onResume used to register.
            MFApp.getContext().unregisterReceiver(bottomSheetReceiver);
            bottomSheetReceiverRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        // Registration also needs the app to be foregrounded; otherwise the flag stays false and
        // onPause skips unregistering.
        if (getResources().getBoolean(R.bool.enableAlarm) && bottomSheetReceiver != null && MFApp.isAppForegrounded()) {
            // Resuming an activity stops alarm playback before the receiver starts listening.
            new AlarmReceiver().stopPlayback(this);
            IntentFilter filter = new IntentFilter("show_bottom_sheet");
            // From API 33 the export flag goes straight to registerReceiver; below that
            // ContextCompat takes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MFApp.getContext().registerReceiver(bottomSheetReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                ContextCompat.registerReceiver(MFApp.getContext(), bottomSheetReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            bottomSheetReceiverRegistered = true;
        }

        if (!isSettingsPageOpen) {
            ForegroundAd.getInstance(this).initForegroundAd(this);
            Utils.log(getClass().getSimpleName() + "::onResume()");

            Analytics.logPageView((String) getTitle());
            try{
                // Passes the shared home flag before it may be cleared below; exceptions from the
                // LiveTVSection singleton are printed and ignored.
                LiveTVSection.getInstance().setHomeButtonPressed(isHomeButtonPressed);
            }catch (Exception e){
                e.printStackTrace();
            }

            // A return from outside the app shows a foreground ad, except on the video player,
            // where the flag stays set for the next resumed activity.
            if (isHomeButtonPressed && !(this instanceof VideoPlayerActivity)) {
                isHomeButtonPressed = false;
                ForegroundAd.getInstance(this).showForegroundAd(this, false );
                FBAnalytics.setLoggedInProperty(!TextUtils.isEmpty(UserPrefs.getUser()));
            } else {
                Log.d("Foreground Ad", "Home is not pressed.");
            }
        }

        if (!(this instanceof VideoPlayerActivity)) {
            // Blueconic.LogPageView receives the class name for every activity except the video
            // player.
            Blueconic.LogPageView(this, getClass().getSimpleName());
        }

        // super.onResume runs last, after receiver registration and analytics.
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        Utils.log(getClass().getSimpleName() + "::onStart()");
        // Raises the shared visible count; onStop lowers it.
        setVisible(true);
        Analytics.startTracking(this);
        // Matched by the removal in onStop, so only started activities receive network callbacks.
        MFApp.addNetworkStatusListener(this);
        MFApp.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * Set by each in-app navigation call (startActivity, startActivityForResult, finish, back
     * press) and cleared at the end of each onStop; public and static, so all activities share it.
     */
    public static boolean leaveCalled = false;
    /**
     * True when the last stop came without leaveCalled, meaning the user left the app; read and
     * cleared in onResume.
     */
    private static boolean isHomeButtonPressed = false;

    protected void onStop() {
        super.onStop();

        // A stop with no preceding in-app navigation counts as a home press; the splash screen is
        // excluded.
        if (!leaveCalled && !(this instanceof SplashScreenActivity)) {
            isHomeButtonPressed = true;
            Log.d("Foreground Ad", "Home is pressed.");
        }
        // Cleared on each stop so the next stop is judged afresh.
        leaveCalled = false;
        Utils.log(getClass().getSimpleName() + "::onStop()");
        setVisible(false);
        Analytics.stopTracking(this);
        // Zero means no other of these activities is started, so the analytics manager stops
        // entirely.
        if (getVisibilityCount() == 0) {
            AnalyticsManager.stopTracking(this);
        }
        // Clears the foreground activity only if it is still this one, so a newer activity set in
        // its own onStart is not overwritten.
        if (MFApp.getInstance().isCurrentForegroundActivity(this)) {
            MFApp.getInstance().setCurrentForegroundActivity(null);
        }
        MFApp.removeNetworkStatusListener(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        isHomeButtonPressed = false;
        leaveCalled = true;
        Log.d("Foreground Ad", "Leave called true startActivityForResult.");
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Each true call adds one and each false call subtracts one with no bounds, so the count stays
     * balanced only when calls are paired.
     */
    public void setVisible(boolean visible) {
		super.setVisible(visible);
        if (visible) {
        	mVisibleActivityCount++;
        } else {
        	mVisibleActivityCount--;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        isHomeButtonPressed = false;
        leaveCalled = true;
        Log.d("Foreground Ad", "Leave called true startActivity.");
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        isHomeButtonPressed = false;
        leaveCalled = true;
        Log.d("Foreground Ad", "Leave called true finish.");
        super.finish();
    }

    /**
     * Handles the back navigation for SectionFrontActivity's tabs
     * @return false, if the back press should be blocked, true, if the default back press handling
     * should be performed.
     */
    private boolean handleBackPressForTabBar(){
        if (this instanceof SectionFrontActivity) {
            final SectionFrontActivity sfActivity = (SectionFrontActivity) this;

            // 1st: if the settings page is open in the list container, return to the More or Menu screen.
            Fragment settingsPageFragment = sfActivity.getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
            // Step 1 needs the settings fragment present and the list container visible, and it
            // always consumes the press.
            if (settingsPageFragment != null && sfActivity.findViewById(com.calvabex.mflib_common.R.id.sfListFragmentContainer).getVisibility() == View.VISIBLE) {
                int moreScreenIndex = Utils.getMenuTabIndex(sfActivity);
                // Opens the More screen only when it has entries, the menu tab is not the More tab
                // and the current tab is the More tab. Otherwise the menu opens.
                if (!Utils.getMoreScreenMenu(sfActivity).isEmpty() && moreScreenIndex != Constants.MORE_TAB
                        && sfActivity.getCurrentNavIndex() == Constants.MORE_TAB) {
                    sfActivity.openMoreFragment();
                } else {
                    sfActivity.openMenuFragment();
                }
                return false;
            }

            // The fragment in the home page container decides steps 2 to 4.
            Fragment currentFragment = sfActivity.getSupportFragmentManager().findFragmentById(com.calvabex.mflib_common.R.id.sfHomePageFragmentContainer);

            // 2nd: on the home screen, close the settings page and finish
            if (sfActivity.findViewById(com.calvabex.mflib_common.R.id.sfListFragmentContainer).getVisibility() == View.GONE
                    && currentFragment instanceof MyHomeFragment) {
                // Step 2 closes the settings page and finishes only when the list container is
                // gone and home is showing.
                SettingsPageFragment.closeSettingsPageFragment(sfActivity);
                finish();
            }
            // 3rd: go back in the browser
            else if (currentFragment instanceof WebkitFragment) {
                WebkitFragment webkitFragment = (WebkitFragment) currentFragment;
                if (webkitFragment.isFullScreen()) {
                    // A fullscreen webkit fragment navigates back inside itself first.
                    webkitFragment.goBack();
                } else {
                    // The menu reopens only on the menu tab when the last saved tab was not the
                    // first; otherwise home shows.
                    if (sfActivity.getCurrentNavIndex() == Utils.getMenuTabIndex(sfActivity)
                            && sfActivity.getLastSavedIndex() != Constants.FIRST_TAB) {
                        sfActivity.openMenuFragment();
                    } else {
                        sfActivity.showMyHomeFragment();
                    }
                    // The last saved index then becomes the menu tab index, whichever branch ran.
                    sfActivity.setLastSavedIndex(Utils.getMenuTabIndex(sfActivity));
                }
            }
            // 4th: any other fragment apart from the home page or the browser page / webView
            else {
                // An empty first tab reselects the first tab and rebuilds home.
                if (currentFragment == null && sfActivity.getCurrentNavIndex() == Constants.FIRST_TAB) {
                    sfActivity.markTabAsSelected(Constants.FIRST_TAB);
                    sfActivity.showMyHomeFragment();
                } else if (!Utils.getMoreScreenMenu(sfActivity).isEmpty() && sfActivity.findViewById(com.calvabex.mflib_common.R.id.sfListFragmentContainer).getVisibility() == View.VISIBLE
                        && sfActivity.getCurrentNavIndex() == Constants.MORE_TAB) {
                    sfActivity.openMoreFragment();
                } else {
                    sfActivity.markTabAsSelected(Constants.FIRST_TAB);
                    sfActivity.showMyHomeFragment();
                }

                // Both list views are hidden after any step-4 branch, leaving only the home page
                // container.
                sfActivity.findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
                sfActivity.findViewById(R.id.subsections_recycler_view).setVisibility(View.GONE);
            }

            // Always consumes the press for SectionFrontActivity; step 2's finish closes the
            // activity itself.
            return false;
        }
        // standard back press behavior
        else {
            return true;
        }
    }

    public static void removeFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        // Only a visible fragment is removed; commitNow applies it at once, and any exception,
        // such as one after state save, is printed and the fragment stays.
        if (fragment != null && fragment.isVisible()) {
            try {
                fm.beginTransaction().remove(fragment).commitNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Displays a long Toast with a given message on the UI thread.
     */
    public void showToast(final String msg){
        // Off the main thread the call reposts itself through runOnUiThread and then takes the
        // else branch.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showToast(msg));
        } else {
            Toast.makeText(MFFragmentActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void showToastOnUiThread(final String msg){
        // Always posts; on the main thread runOnUiThread runs the action at once.
        runOnUiThread(() -> Toast.makeText(MFFragmentActivity.this, msg, Toast.LENGTH_LONG).show());
    }

    /** Forwards user interaction to the analytics manager. */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AnalyticsManager.onUserInteraction();
    }


    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {
        // Shows the no-connection snackbar on the content view unless the app is in
        // picture-in-picture.
        if (findViewById(android.R.id.content) != null && !MFApp.isIsPiP())
            UIUtils.showSnackbarWithDismissAction(findViewById(android.R.id.content),
                    getString(R.string.err_no_connection));
    }

    public boolean checkFineLocationPermissions(boolean shouldCheckRationale) {

        if (ActivityCompat.checkSelfPermission(com.calvabex.utils.MFApp
                        .getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // The flag only picks the request code, 112 or 0; showLocationPermissionDialog always
            // receives true for its rationale check.
            int requestCode;
            if (shouldCheckRationale) {
                requestCode = 112;
            } else {
                requestCode = 0;
            }
            // Coarse comes first because showLocationPermissionDialog checks rationale against
            // permissionList[0].
            String[] permissionList = {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};

            showLocationPermissionDialog(permissionList, requestCode, true);
            return false;
        }
    }

    protected void showLocationPermissionDialog(String[] permissionList, int requestCode, boolean shouldCheckRationale) {
        boolean showDialog = false;
        // From Q with the rationale check, the first prompt requests, and later prompts request
        // only when a rationale should be shown, otherwise app settings open; without the check it
        // requests directly. Below Q every path requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (shouldCheckRationale) {
                if (UserPrefs.isLocationPermissionDialogShown()) {
                    showDialog =  shouldShowRequestPermissionRationale(permissionList[0]);
                } else {
                    showDialog = true;
                }
            } else {
                ActivityCompat.requestPermissions(MFFragmentActivity.this, permissionList, requestCode);
                return;
            }
        } else {
            if (!shouldCheckRationale) {
                ActivityCompat.requestPermissions(MFFragmentActivity.this, permissionList, requestCode);
                return;
            } else {
                showDialog = true;
            }
        }

        if (showDialog) {
            ActivityCompat.requestPermissions(MFFragmentActivity.this, permissionList, requestCode);
        } else {
            // Opening app details through the overridden startActivity also sets leaveCalled, so
            // the next stop is not counted as a home press.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    public boolean checkBGLocationPermissionsV29(boolean shouldCheckRationale) {

        if (ActivityCompat.checkSelfPermission(com.calvabex.utils.MFApp
                        .getContext(),
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Below Q nothing is requested and false is returned whenever the background grant is
            // missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] locationPermissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                // Request code 113 separates this result from the foreground codes 112 and 0.
                showLocationPermissionDialog(locationPermissions, 113, shouldCheckRationale);
            }
            return false;
        }
    }

    public void setDeviceVolumeListener(DeviceVolumeListener volumeListener) {
        this.deviceVolumeListener = volumeListener;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the listener when one is set, returning false without calling
        // super.onKeyDown; with no listener the case falls out of the switch to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (deviceVolumeListener != null) {
                    deviceVolumeListener.onVolumeUpdate();
                    return false;
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
