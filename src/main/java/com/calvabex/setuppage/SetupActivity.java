/*
 * Runs a first-launch setup flow of up to three pages. They appear one at a time in a frame above
 * a row of dot indicators: a push notification page, then a manage notifications, location or
 * privacy page, then a privacy page. The page position saved in UserPrefs lets a relaunch resume
 * where setup stopped, and a position of 3 makes onCreate forward straight to
 * SectionFrontActivity. The continue button drives the flow: processFragments checks the
 * permission the current page needs and requestPermission asks for it. The permission answer or
 * the custom dialog then calls switchFragment, which advances currentFragmentIndex and loads the
 * next page through loadFragment.
 */
package com.calvabex.setuppage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.fragments.ManageNotificationFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.SybeMexLibraryInterface;

/**
 * Extends MFFragmentActivity, overriding its setPortraitOnlyOnPhone and using its inherited
 * checkFineLocationPermissions and checkBGLocationPermissionsV29 for the location steps.
 */
public class SetupActivity extends MFFragmentActivity {
    /**
     * Tags the POST_NOTIFICATIONS request so onRequestPermissionsResult can apply the push choice
     * and advance.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Number of setup pages and of indicator dots, set in onCreate to 1, 2 or 3 and compared with
     * currentFragmentIndex to decide whether continue finishes setup.
     */
    private int numberOfDots;
    private GridView gridViewAppIcon;
    private LinearLayout mDotLayout;
    /**
     * Index of the page on screen (0 notifications, 1 the middle page, 2 privacy), restored from
     * UserPrefs in onCreate and moved forward by switchFragment or the skip steps in loadFragment.
     */
    private int currentFragmentIndex = 0;
    /**
     * Saved marker of the last fragment; when it equals section_selector_fragment the flow opens
     * at page 1.
     */
    String lastFragment;
    private TextView setupTxt;
    /**
     * Tags the coarse and fine location request made on page 1 when no geofence URL is set; its
     * answer advances the flow whether granted or not.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 3;
    /**
     * Builds the screen, restores the saved page and chooses which page to open or whether to skip
     * setup. Example: with GroupId 0, no push topics, no geofence URL and not the weather app,
     * numberOfDots stays 2, so page 0 is notifications and page 1 shows privacy. Continue on index
     * 1 (2 - 1) then completes setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setPortraitOnlyOnPhone();
        // Default of two pages; the checks below may raise it to three or drop it to one.
        numberOfDots = 2;
        setContentView(R.layout.activity_setup);
        // Must follow setContentView, since it looks up the root view of the inflated layout.
        applySystemBarPadding();
        gridViewAppIcon = findViewById(R.id.gridViewAppIcon);
        mDotLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        TextView appName = (TextView) findViewById(R.id.appNameTextView);
        setupTxt = findViewById(R.id.setupTxt);
        View gridViewCover = findViewById(R.id.gridViewCover);
        gridViewCover.setBackgroundColor(AppConfig.getAppColorScheme());
        appName.setText(AppConfig.getPaperName());
        // Resumes at the page last recorded by setupIndicator.
        currentFragmentIndex = UserPrefs.getSetupPagePosition();
        updateOnGridView();
        // A group id or any push topic makes page 1 the manage notifications page, so a third page
        // is needed for privacy.
        if(RemoteConfig.getLong("GroupId") > 0 || (FCMTopicManager.getPushTopicList() != null && !FCMTopicManager.getPushTopicList().isEmpty())) {
            numberOfDots = 3;
        }
        lastFragment = UserPrefs.getLastFragment();
        // Coming back from the section selector reopens page 1, where processFragments completes
        // setup when a group id is set.
        if(lastFragment != null && lastFragment.equals("section_selector_fragment")){
            loadFragment(1);
        } else if(UserPrefs.getSetupPagePosition() != 3){
            if(!UserPrefs.isCCPAAccpeted()) {
                // When push has already been set up once with sound on, only the privacy page is
                // shown: the dots are hidden, and with numberOfDots at 1 continue completes setup
                // when currentFragmentIndex is 0.
                if (UserPrefs.getWhizPushEnabledFirstTime() == 1 && UserPrefs.getWhizPushSoundEnabled() == 1) {
                    mDotLayout.setVisibility(View.GONE);
                    numberOfDots = 1;
                    loadFragment(2);
                } else {
                    // A geofence URL or the weather app puts a location page at index 1, which
                    // pushes privacy to index 2.
                    if(!TextUtils.isEmpty(AppConfig.getGeofenceUrl()) || Utils.isWeatherApp()) numberOfDots = 3;
                    loadFragment(currentFragmentIndex);
                }
            } else {
                // Privacy terms already accepted counts as finished setup; the section front opens
                // with NEW_TASK and CLEAR_TOP and this activity finishes, so back cannot return
                // here.
                Intent intent = new Intent(this, SectionFrontActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            // Setup already completed on an earlier launch, so the same forward to the section
            // front applies.
            Intent intent = new Intent(this, SectionFrontActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        Button continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setBackgroundTintList(ColorStateList.valueOf(AppConfig.getAppColorScheme()));
        // Continue finishes setup on the last page (index numberOfDots - 1) and otherwise runs the
        // permission step for the current page, which may advance at once or wait for a permission
        // answer.
        continueButton.setOnClickListener(v -> {
            if(currentFragmentIndex == numberOfDots-1 ) {
                completeSetup();
            } else {
                processFragments();
            }
        });
        //For device back button
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            // Both paths finish the activity, so back never steps to an earlier setup page: with
            // more than one page on the back stack it pops one and closes, otherwise it also sends
            // the task to the background.
            @Override
            public void handleOnBackPressed() {
                // On device back button pressed
                FragmentManager fm = getSupportFragmentManager();
                if(fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                    finish();
                }else {
                    moveTaskToBack(true);
                    finish();
                }
            }
        };
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Runs the continue step for any page that is not the last one.
     */
    private void processFragments() {
        // On page 1, a group id of zero or less means page 1 was the manage notifications, location
        // or privacy screen, so it advances when there are topics or location is already held, and
        // asks for location otherwise. With a group id, the paper id is stored
        // first. Setup finishes at once when coming from the section selector.
        if(currentFragmentIndex == 1){
           if(RemoteConfig.getLong("GroupId") <= 0){
               if ((FCMTopicManager.getPushTopicList() != null && !FCMTopicManager.getPushTopicList().isEmpty()) || checkPermission()) {
                   switchFragment();
               } else {
                   requestPermission();
               }
           } else {
               // savePaperID writes only when the selected paper has no id yet, so repeated
               // continue taps keep the first stored value.
               savePaperID();
               if (lastFragment != null && lastFragment.equals("section_selector_fragment")) {
                   completeSetup();
               } else {
                   if(FCMTopicManager.getPushTopicList() != null && !FCMTopicManager.getPushTopicList().isEmpty()){
                       switchFragment();
                   } else {
                       if (checkPermission()) {
                           switchFragment();
                       } else {
                           requestPermission();
                       }
                   }
               }
           }
        } else {
            // Page 0 and any other index advance when the page's permission is already held and
            // ask for it otherwise.
            if (checkPermission()) {
                switchFragment();
            } else {
                requestPermission();
            }
        }

    }
    /**
     * Marks setup finished with position 3, which onCreate checks to skip setup, and records push
     * as set up once. When privacy management is on, reaching the end counts as accepting the
     * privacy terms and is logged to both analytics services. The last fragment marker is cleared
     * so the section selector path is not taken on the next launch.
     */
    private void completeSetup(){
        UserPrefs.setSetupPagePosition(3);
        UserPrefs.setWhizPushEnabledFirstTime(1);
        if(AppConfig.isManagePrivacyEnabled()){
            UserPrefs.setIsCCPAAccepted(true);
            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                    .add(FBAnalytics.Param.CCPA_ITEM, "Overlay Accept")
                    .build());
            WhizGoogleAnalytics.logEvent("CCPA","Selection", "Overlay Accept");
        }
        Intent intent = new Intent(this, SectionFrontActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        UserPrefs.setLastFragment(null);
    }
    @Override
    protected void setPortraitOnlyOnPhone() {
        // Only phones are locked to portrait; a failure to set the orientation is printed and the
        // activity keeps its current orientation.
        if(MFApp.isPhone()) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the dot row from scratch: numberOfDots bullets in platinum gray, with the one at
     * index in silver gray. An index at or past numberOfDots highlights no dot. It also saves
     * index as the setup page position that onCreate restores on the next launch.
     */
    public void setupIndicator(int index)
    {
        TextView[] mDots = new TextView[numberOfDots];
        mDotLayout.removeAllViews();
        for(int i = 0; i < mDots.length; i++)
        {
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226", Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            mDots[i].setTextSize(35);
            mDots[i].setPadding(10,0,10,0);
            mDots[i].setTextColor(getResources().getColor(R.color.platinum_gray,getApplicationContext().getTheme()));

            mDotLayout.addView(mDots[i]);
        }
        if(mDots.length > index)
            mDots[index].setTextColor(getResources().getColor(R.color.silver_gray,getApplicationContext().getTheme()));
        UserPrefs.setSetupPagePosition(index);
    }

    /**
     * Shows the in-app push prompt used below Android 13, which has no system notification
     * permission to ask for. The prompt sits at the bottom over a transparent window, raised by
     * the setup_page_bottom_margin dimension. It cannot be dismissed by back or outside taps, so
     * one of its two buttons must be used, and both advance to the next page.
     */
    private void showNotificationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.custom_notification_layout, null);
        builder.setView(customView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.y = getResources().getDimensionPixelSize(R.dimen.setup_page_bottom_margin);
        dialog.getWindow().setAttributes(params);

        TextView allowNotificationButton = customView.findViewById(R.id.allowNotificationBtn);
        TextView cancelNotificationButton = customView.findViewById(R.id.cancelNotificationBtn);
        TextView customNotificationTxt = customView.findViewById(R.id.customNotificationTxt);
        String txt = "Allow <b>" + getResources().getString(R.string.launcher_app_label) + "</b> to send you notifications?";
        customNotificationTxt.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        // Allow turns push, sound and vibration on and refreshes the topics; a push system other
        // than fcm is also told through a broadcast.
        allowNotificationButton.setOnClickListener(v -> {
            if(!getString(R.string.pushSystem).equals("fcm")) {
                Utils.sendPushEnabledBroadcast(true); //For other push systems respect  user choice
            }
            FCMTopicManager.initTopics(); //Update Topics
            WhizFCMInterface.setPushEnabled(getApplicationContext(), true);
            WhizFCMInterface.setSoundEnabled(getApplicationContext(), true);
            WhizFCMInterface.setVibrationEnabled(getApplicationContext(), true);
            switchFragment();
            dialog.dismiss();
        });

        // Cancel turns push off, calls FCMTopicManager.enablePush(false) and still stores sound
        // and vibration as on.
        cancelNotificationButton.setOnClickListener(v -> {
            WhizFCMInterface.setPushEnabled(getApplicationContext(), false);
            FCMTopicManager.enablePush(false);
            WhizFCMInterface.setSoundEnabled(getApplicationContext(), true);
            WhizFCMInterface.setVibrationEnabled(getApplicationContext(), true);
            switchFragment();
            dialog.dismiss();
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reads the stored push state, where 1 means on.
     */
    public boolean isPushEnabled(){
        return UserPrefs.getWhizPushEnabled() == 1;
    }

    /**
     * Tells whether the current page's permission is already held. Page 0 uses the
     * POST_NOTIFICATIONS grant on Android 13 and above and the stored push flag below it, pages 1
     * and 2 use fine location, and any other index reports false.
     */
    private boolean checkPermission() {
        switch (currentFragmentIndex) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
                } else {
                    return isPushEnabled();
                }
            case 1:
            case 2:
                return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
            default: return false;
        }
    }

    /**
     * Asks for the current page's permission. Page 0 does nothing unless a push system name is
     * configured. With push not yet configured it asks the system on Android 13 and above or shows
     * the in-app dialog below it. With push configured but not yet set up the first time, it turns
     * push on directly without changing page. Any exception is printed and the page stays.
     */
    private void requestPermission() {
        switch (currentFragmentIndex) {
            case 0:
                try {
                    if (getString(R.string.pushSystem).length() > 0) {
                        int isPushConfigured = UserPrefs.getWhizPushEnabled();
                        int isPushEnabledFirstTime = UserPrefs.getWhizPushEnabledFirstTime();
                        if (isPushConfigured == getResources().getInteger(R.integer.pushNotConfigured)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                    String[] permissionList = {
                                            Manifest.permission.POST_NOTIFICATIONS
                                    };
                                    requestPermissions(permissionList, NOTIFICATION_PERMISSION_REQUEST_CODE);
                                }
                            } else {
                                showNotificationPermissionDialog();
                            }
                        } else if (isPushEnabledFirstTime == 0) {
                            FCMTopicManager.initTopics(); //Update Topics
                            WhizFCMInterface.setPushEnabled(this, true);
                            WhizFCMInterface.setSoundEnabled(getApplicationContext(), true);
                            WhizFCMInterface.setVibrationEnabled(getApplicationContext(), true);
                            Log.w("Push Test", "push got configured.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // The geofence step may ask for location itself or, once the location dialog has
                // been shown, skip ahead without asking.
                initGeofenceIfNeeded();
                // Without a geofence URL (and outside the weather app) nothing above asks for the
                // location that page 1 needs; its answer moves the setup on.
                if (TextUtils.isEmpty(AppConfig.getGeofenceUrl()) && !Utils.isWeatherApp()) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Starts geofencing when a geofence URL is set and location access allows it, building the
     * address as URL + current pub id + "/". Before the location dialog has been shown,
     * checkFineLocationPermissions(true) decides. Afterwards, background location is needed, or
     * fine location before Android 10. Without a URL and outside the weather app, geofencing is
     * started with an empty address.
     */
    private void initGeofenceIfNeeded(){
        String geofenceUrl = AppConfig.getGeofenceUrl();
        if (!TextUtils.isEmpty(geofenceUrl) || Utils.isWeatherApp()) {
            if (!UserPrefs.isLocationPermissionDialogShown()) {
                if(checkFineLocationPermissions(true)) {
                    if (!TextUtils.isEmpty(geofenceUrl))
                        ((MFApp) getApplicationContext()).initGeofence(geofenceUrl + Utils.getCurrentPubId() + "/");
                }
            } else {
                // Android 10 added a separate background location permission; before it, fine
                // location covered background use.
                boolean hasPermission = ActivityCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && ActivityCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                if (hasPermission && !TextUtils.isEmpty(geofenceUrl))
                    ((MFApp) getApplicationContext()).initGeofence(geofenceUrl + Utils.getCurrentPubId() + "/");
                // No request is made here, so setup moves on without the permission.
                if (!hasPermission)
                    switchFragment();
            }
        } else {
            ((MFApp) getApplicationContext()).initGeofence("");
        }
    }

    /**
     * Handles each permission answer that moves setup on. Code 3 advances whatever was answered,
     * and code 1 applies the notification answer, granted or not, then advances. Code 112 starts
     * geofencing and logs WHILE USING when granted, or records the dialog as shown and logs
     * DENIED, then advances. Code 113 logs ALWAYS or DENIED and, when granted, reruns the geofence
     * step, with no switchFragment call of its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE){
            switchFragment();
        }

        if(requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE){
            // An empty grantResults, as when the request is interrupted, counts as a denial; sound
            // and vibration are still stored as on.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(!getString(R.string.pushSystem).equals("fcm")) {
                    Utils.sendPushEnabledBroadcast(true); //For other push systems respect  user choice
                }
                FCMTopicManager.initTopics(); //Update Topics
                WhizFCMInterface.setPushEnabled(this, true);
                WhizFCMInterface.setSoundEnabled(this, true);
                WhizFCMInterface.setVibrationEnabled(this, true);
                switchFragment();
            } else {
                WhizFCMInterface.setPushEnabled(MFApp.getContext(), false);
                FCMTopicManager.enablePush(false);
                WhizFCMInterface.setSoundEnabled(MFApp.getContext(), true);
                WhizFCMInterface.setVibrationEnabled(MFApp.getContext(), true);
                switchFragment();
            }
        } else if (requestCode == 112){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On Android 10 and above, geofencing and the WHILE USING event depend on
                // checkBGLocationPermissionsV29(false) returning true.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    if(checkBGLocationPermissionsV29(false)) {
                        String geofenceUrl = AppConfig.getGeofenceUrl();
                        if (!TextUtils.isEmpty(geofenceUrl))
                            ((MFApp) getApplicationContext()).initGeofence(geofenceUrl + Utils.getCurrentPubId() + "/");
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                                .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "WHILE USING")
                                .build());
                    }
                } else {
                    String geofenceUrl = AppConfig.getGeofenceUrl();
                    if (!TextUtils.isEmpty(geofenceUrl))
                        ((MFApp) getApplicationContext()).initGeofence(geofenceUrl + Utils.getCurrentPubId() + "/");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                            .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "WHILE USING")
                            .build());
                }
                // The weather library also receives the granted answer; a denial is not forwarded
                // to it.
                if(Utils.isWeatherApp() && SybeMexLibraryInterface.getInstance() != null) {
                    SybeMexLibraryInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else {
                UserPrefs.setLocationPermissionDialogShown();
                Log.d("MF", "Fine location permission denied!");
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                        .add(FBAnalytics
                                .Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "DENIED")
                        .build());
                // The weather app counts each fine location denial.
                if(Utils.isWeatherApp())
                    UserPrefs.setLPDeniedCounter(UserPrefs.getLPDeniedCounter() + 1);
            }
            // Advances whether location was granted or denied.
            switchFragment();
        } else if(requestCode == 113) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initGeofenceIfNeeded();
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                        .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "ALWAYS")
                        .build());
            } else {
                Log.d("MF", "Background location permission denied!");
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
                        .add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "DENIED")
                        .build());
            }
        }
    }

    /**
     * Moves one page forward; an index past 2 matches no case in loadFragment, so nothing new is
     * shown.
     */
    private void switchFragment(){
        currentFragmentIndex = currentFragmentIndex + 1;
        loadFragment(currentFragmentIndex);
    }
    /**
     * Shows the page for index, or skips it when its permission is already held by bumping
     * currentFragmentIndex and loading the next page. Page 0 with notifications granted moves on
     * to page 1. Page 1 as a location page, with a geofence URL and fine location granted, moves
     * on to page 2.
     */
    private void loadFragment(int index){
        switch(index) {
            case 0:
                // The dot uses currentFragmentIndex, not index; the two match when reached through
                // switchFragment or the skip calls.
                setupIndicator(currentFragmentIndex);
                if(checkPermission()){
                    loadFragment(++currentFragmentIndex);
                } else {
                    setupTxt.setText("NOTIFICATIONS");
                    showFragment(new PushPermissionFragment());
                }
                break;
            case 1:
                // With a group id or push topics, page 1 is topic management and no location page
                // is offered.
                if(RemoteConfig.getLong("GroupId") > 0 || (FCMTopicManager.getPushTopicList() != null && !FCMTopicManager.getPushTopicList().isEmpty())) {
                    setupIndicator(currentFragmentIndex);
                    setupTxt.setText("MANAGE NOTIFICATIONS");
                    showFragment(new ManageNotificationFragment());
                    break;
                }
                setupIndicator(currentFragmentIndex);
                //Location
                boolean hasLocPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // With a URL and fine location already held, the location page is skipped. With no
                // URL outside the weather app, page 1 is privacy. The weather app without a URL
                // always gets the location page.
                if(!TextUtils.isEmpty(AppConfig.getGeofenceUrl()) && hasLocPermission){
                    loadFragment(++currentFragmentIndex);
                } else if(TextUtils.isEmpty(AppConfig.getGeofenceUrl()) && !Utils.isWeatherApp()){
                    setupTxt.setText("PRIVACY");
                    showFragment(new PrivacyPolicyFragment());
                } else {
                    setupTxt.setText("LOCATION");
                    showFragment(new LocationFragment());
                }
                break;
            case 2:
                setupIndicator(currentFragmentIndex);
                setupTxt.setText("PRIVACY");
                showFragment(new PrivacyPolicyFragment());
        }
    }

    /**
     * Replaces the frame content with slide animations and pushes each page onto the back stack,
     * so the back handler's entry count grows by one per page shown.
     */
    void showFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_to_middle,R.anim.slide_middle_to_left);
        transaction.replace(R.id.frameLayout, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    /**
     * Fills the background grid with as many icons as fit the screen, using
     * setup_page_grid_item_width as the cell size in both directions. Example: a 1080 by 2160
     * pixel display with a 270 pixel item gives 4 columns and 8 rows, so 32 items.
     */
    private void updateOnGridView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int numColumns = displayMetrics.widthPixels / getResources().getDimensionPixelSize(R.dimen.setup_page_grid_item_width);
        int itemCount = (displayMetrics.heightPixels / getResources().getDimensionPixelSize(R.dimen.setup_page_grid_item_width)) * numColumns;
        gridViewAppIcon.setNumColumns(numColumns);

        gridViewAppIcon.setAdapter(new ImageGridAdapter(this, itemCount));

        // Consuming ACTION_MOVE keeps the grid from scrolling while other touch events pass
        // through.
        gridViewAppIcon.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
    }

    /**
     * Pads the root view by the system bar insets on the left, right and bottom only, leaving top
     * at 0 so content draws under the status bar in edge-to-edge mode. The insets are consumed so
     * child views do not apply them again.
     */
    private void applySystemBarPadding() {
        // Force light status bar icons for Android 11 (API 30) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // Clear the light status bar appearance flag (8 is APPEARANCE_LIGHT_STATUS_BARS)
                controller.setSystemBarsAppearance(0, 8);
            }
        }

        View rootView = findViewById(R.id.setupActivityRootView);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    systemBars.left,
                    0,
                    systemBars.right,
                    systemBars.bottom
            );
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Keyed by the selected paper name; an id already stored for it is never overwritten.
     */
    private void savePaperID(){
        if (UserPrefs.getPaperID(UserPrefs.getSelectedPapername()) == null){ // paper id doesn't exist
            UserPrefs.setSelectedPaperID(UserPrefs.getSelectedPapername(), Utils.getCurrentPubId()); // set current paper id(remote config id)
        }
    }
}
