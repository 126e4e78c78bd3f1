/*
 * Runs the main news list screen. It loads a section's items from cache or network and shows them
 * as a story list, a podcast list, a timeline or a gallery grid. When the section calls for it, it
 * switches to a home-page grid, a live radio panel or a video chat fragment. SectionHandler
 * reports a new section through onSectionChanged, which updates the header on the UI thread and
 * starts downloadSectionContent on a worker thread; that thread calls loadCachedContent and then
 * updateSection, which posts back to the UI thread to choose an adapter. The current section and
 * its items live in the static mSection and mContentList, so adapters and other screens read the
 * same state. onResume must run initActivity first, because setupUI binds the list, header and
 * refresh layout that every later step dereferences.
 */
package com.calvabex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvabex.ads.AdUtils;
import com.calvabex.ads.ForegroundAd;
import com.calvabex.alertbar.AlertBar;
import com.calvabex.alerttable.AlertTable;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.Parsely;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.audioplayer.AudioPlayer;
import com.calvabex.audioplayer.AudioService;
import com.calvabex.audioplayer.LiveAudioPlayer;
import com.calvabex.castutils.ChromeCastUtils;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.Database;
import com.calvabex.database.SectionTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.iap.IABConfig;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.loginmanager.Subscription.Status;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.onAdContainerReadyListener;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.timeline.SectionFilter;
import com.calvabex.timeline.TimeLine;
import com.calvabex.timeline.TimelineAdapter;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppUpdateHelper;
import com.calvabex.utils.SybeMexHelper;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.ConfigPrefs.AppPrefs;
import com.calvabex.utils.ConfigPrefs.UserPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.SectionHandler.SectionType;
import com.calvabex.utils.SharingHelper;
import com.calvabex.utils.Utils;
import com.calvabex.utils.Weather;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.calvabex.utils.SectionHandler.SectionType.TIMELINE;
import static com.calvabex.utils.SectionHandler.SectionType.VIDEO_CHAT;
import static com.calvabex.utils.Utils.stripHTMLTags;

/**
 * Every listener interface routes into this one activity object. SectionHandler, the
 * pull-to-refresh layout, the list scroll, the timeline filter, the pay meter, the audio player,
 * the ad loader, the video chat fragment and the Play in-app update flow each call back here, so
 * all of them act on the same static mSection and mContentList.
 */
@SuppressWarnings("deprecation")
public class SectionFront extends MFFragmentActivity implements View.OnClickListener, SectionHandler.OnSectionChangeListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, SectionFilter.TimelineSettingsChangeListener, PayMeterOverlay.OnPaymeterDialogClosedListener, AudioPlayer.AudioPlayerListener, onAdContainerReadyListener, VideoChatFragment.VideoChatEventListener, InstallStateUpdatedListener {

    /**
     * Broadcast action for finished audio downloads. The receiver listens only between onResume
     * and onPause, and onResume sends the same literal action itself to replay a completion that
     * happened while the activity was away.
     */
    public static final String NOTIFY_DOWNLOAD_COMPLETE = "DOWNLOAD_COMPLETE";
    /**
     * Items of the section now on screen, or null after an empty update. It is static, so it
     * outlives this instance. updateSection replaces it wholesale on the UI thread and showStory
     * hands the same Vector to StoryView. Callers index it with the list position stored in a
     * cell's tag.
     */
    public static Vector<ContentItem> mContentList;
    /**
     * Section now shown. onSectionChanged assigns it before any UI work or download starts. Worker
     * threads capture it and compare against it, dropping results that arrive after the user has
     * moved to another section.
     */
    public static NewsSection mSection;
    /**
     * Request code whose result rebuilds the list with the podcast adapter when the first item is
     * audio.
     */
    public static final int REFRESH_LIST = 501;
    /**
     * When true at onResume, a completion broadcast with showToast true is sent and the flag is
     * cleared. The receiver also clears it after handling an audio list.
     */
    public static boolean refreshAudioDownloadStatus;
    /**
     * Matches the request code 1 that showStory passes to startActivityForResult, so
     * onActivityResult can play the slide-back animation when a story closes.
     */
    private final int SHOW_ARTICLE = 1;
    /**
     * First visible list position from the previous onScroll call. Comparing it with the new one
     * tells whether the user scrolled down or up.
     */
    int prevFirstVisibleItem = 0;
    /**
     * Number of showToolTip calls made while the home page is enabled; the tooltip stops appearing
     * after the second.
     */
    private int toolTipCount = 0;
    /**
     * Bound lazily by getRefreshLayout. setupUI clears it so the next call finds the view again
     * and reattaches this activity as its listener.
     */
    private PullToRefresh mRefreshLayout = null;
    private ListView mListView = null;
    private TextView listHeader = null;
    /**
     * Static and created at the end of initActivity. A null value makes isInitNeeded run
     * initialisation again on resume.
     */
    private static SectionFilter mSectionFilter;
    private View header = null;
    /**
     * Listeners pushed by fragments. onBackPressed asks only the top one, and only while the
     * fragment back stack is non-empty.
     */
    private Stack<OnBackPressedListener> onBackPressedListeners = new Stack<>();
    TimelineAdapter timelineAdapter = null;
    SectionFrontAdapter sectionFrontAdapter = null;
    AudioSectionAdapter audioSectionAdapter = null;
    /**
     * True when the launching intent came from a push notification. While it is set, the next
     * onSectionChanged keeps the current audio playing instead of stopping it. The UI runnable
     * there clears it again for non video chat sections.
     */
    public boolean isFromAudioNotification = false;
    private AppUpdateHelper mAppUpdater = null;

    /**
     * Returning true consumes the back press, so the fragment back stack is not popped.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /**
     * Handles DOWNLOAD_COMPLETE. For a list whose first item is audio, it rebuilds the list when
     * the podcast player is visible and clears refreshAudioDownloadStatus, then shows a completion
     * or cancellation toast. Exceptions are caught and printed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (NOTIFY_DOWNLOAD_COMPLETE.equals(action)) {
                    if (mContentList != null && mContentList.size() != 0) {
                        if (mContentList.get(0).getType().equals("audio")) {
                            boolean showPlayer = findViewById(R.id.podcastPlayer).getVisibility() == View.VISIBLE;
                            // The list is rebuilt only while the podcast player is showing, since
                            // only then does updateListView(true) create a fresh audio adapter
                            // over the items.
                            if (showPlayer)
                                updateListView(true);
                            refreshAudioDownloadStatus = false;
                        }
                    }

                    Bundle bundle = intent.getExtras();
                    // showToast true selects the completion message; false or a missing key
                    // selects the cancellation message.
                    boolean showToast = bundle.getBoolean("showToast", false);
                    if (showToast)
                        Toast.makeText(SectionFront.this, R.string.download_complete_text, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SectionFront.this, R.string.download_cancel_text, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Decides whether the first item can fill the feature row: the section must enable feature
     * stories and the item must have an image. The icon path is tried first. When it is null,
     * empty or the text "null", the first media entry supplies the image: its thumbnail for video
     * or audio, its media URL otherwise. For example, a first entry {type:"video",
     * thumbnail:"t.jpg"} yields t.jpg and so true. Any exception, such as a null mSection or an
     * empty list, gives false.
     */
    public static boolean isFeatureStoryAvailable() {
        try {
            if (!mSection.mUseFeatureStory || mContentList == null)
                return false;

            ContentItem content = mContentList.get(0);
            String thumbNailUrl = content.getIconPath();
            if (thumbNailUrl == null || thumbNailUrl.length() == 0 || thumbNailUrl.equalsIgnoreCase("null")) {
                String mediaUrl = content.getMediaList();
                try {
                    // A malformed media list is caught here, and the empty icon path then fails
                    // the final check.
                    JSONArray mediaListArray = new JSONArray(mediaUrl);
                    if (mediaListArray.length() > 0 && !mediaListArray.isNull(0)) {
                        JSONObject media = mediaListArray.getJSONObject(0);
                        String mediaType = media.optString("type");
                        if (mediaType.equalsIgnoreCase("video") || mediaType.equalsIgnoreCase("audio")) {
                            thumbNailUrl = media.optString("thumbnail");
                        } else {
                            thumbNailUrl = media.optString("media");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return (thumbNailUrl != null && thumbNailUrl.length() > 0 && !thumbNailUrl.equalsIgnoreCase("null"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the number of entries in the item's media list JSON array, null entries included, so
     * [a, null, b] counts 3. A null, empty or unparsable list gives 0.
     */
    public static int getPhotoCount(ContentItem content) {
        try {
            String mediaList = content.getMediaList();
            if (mediaList != null && mediaList.length() > 0) {
                JSONArray mediaListArray = new JSONArray(mediaList);
                int length = mediaListArray.length();
                return length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Does nothing when there is no about text. Phones push a full AboutFragment onto the back
     * stack in the main container, so back returns to the list; other devices show a dialog
     * instead.
     */
    public void showAboutFragment() {
        if (!Utils.isAboutTextAvailable(SectionFront.this)) {
            return;
        }
        FBAnalytics.logEvent( new FBAnalytics.EventBuilder("Settings").add(FBAnalytics.Param.SETTINGS_ITEM, "About App").build());
        WhizGoogleAnalytics.logEvent("Settings", "Selection", "About App");
        if(MFApp.isPhone()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("ABOUT_PAGE_FRAGMENT");
            AboutFragment mFragment = new AboutFragment();
            fragmentTransaction.replace(R.id.section_front_container, mFragment);
            fragmentTransaction.commit();
        } else {
            AboutDialogFragment aboutFragment = new AboutDialogFragment();
            aboutFragment.show(getSupportFragmentManager(), "ABOUT_DIALOG_FRAGMENT");
        }
    }
    /**
     * Returns true only when the consent sheet is actually shown, which tells onCreate to hold
     * back the push prompt until the user answers. It returns false when consent is already given,
     * when no consent configuration is stored, when the user_consent_html field is empty, or when
     * the JSON cannot be parsed.
     */
    private boolean showUserConsentDialog() {
        UserPrefs userPrefs = new UserPrefs(this);
        if (!userPrefs.isUserConsentAccepted()) {
            AppPrefs appPrefs = new AppPrefs(SectionFront.this);
            String userConsentScreenDetailsString = appPrefs.getUserConsentScreenDetails();
            if (!TextUtils.isEmpty(userConsentScreenDetailsString)) {
                try {
                    JSONObject userConsentJson = new JSONObject(userConsentScreenDetailsString);
                    String userConsentHtml = userConsentJson.optString("user_consent_html");
                    if (!TextUtils.isEmpty(userConsentHtml)) {
                        UserConsentBottomSheetDialog userConsentBottomSheetDialog = new UserConsentBottomSheetDialog();
                        // Accepting moves on to the push prompt and resumes playback in a video
                        // chat section. Declining finishes the activity.
                        userConsentBottomSheetDialog.setUserConsentDialogEventListener(userAccepted -> {
                            if (userAccepted) {
                                showPushConfirmationDialog();
                                if(mSection != null && mSection.mSectionType == VIDEO_CHAT && VideoChatFragment.getInstance()!=null){
                                    VideoChatFragment.getInstance().playVideo();
                                }
                            } else {
                                finish();
                            }
                        });
                        // Not cancelable, so the sheet closes only through the accept or decline
                        // callback.
                        userConsentBottomSheetDialog.setCancelable(false);
                        userConsentBottomSheetDialog.show(getSupportFragmentManager(), UserConsentBottomSheetDialog.class.getSimpleName());
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * The content view is set before any findViewById. The consent or push prompt runs before
     * tracking and section setup. No section data is loaded here; onResume does that through
     * initActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("", "SectionFront::onCreate()");

        mAppUpdater = new AppUpdateHelper();
        // Starts the in-app update check once per creation. onResume later only asks whether a
        // downloaded update is waiting.
        mAppUpdater.checkForUpdate(this);

        ForegroundAd.getInstance(this).initForegroundAd(this);
        setPortraitOnlyOnPhone();
        setContentView(R.layout.section_front);
        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.fade_out);
        // The push prompt is deferred to the consent callback whenever the consent sheet appears.
        if(!showUserConsentDialog()) {
            showPushConfirmationDialog();
        }
        Parsely.startTracking(getApplicationContext());
        MFApp.onCreateDefaultActivity();

        // The cast button is set up only when casting is configured, and hidden otherwise.
        // onResume repeats the same check.
        if (ChromeCastUtils.isChromeCastConfigured(this)) {
            ChromeCastUtils.setUpChromecastButton(this, true);
        } else {
            findViewById(R.id.media_route_button).setVisibility(View.GONE);
        }

        SybeMexHelper.beginStartup(this);
        Utils.startLiveRadioPlayer(this);
    }

    /**
     * Only logs. The new intent is not passed to setIntent, so getIntent in initActivity keeps
     * returning the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("", "SectionFront::onNewIntent()");
    }

    /**
     * Does nothing when the app does not use push. If push has never been configured, a Yes/No
     * dialog sets push, sound and vibration and then tries the app-start ad. If push is configured
     * but the first-time flag is still 0, push is enabled silently and topics are initialised.
     * Otherwise nothing happens.
     */
    private void showPushConfirmationDialog() {
        try {
            if (Utils.shallUsePush(this)) {
                UserPrefs userPrefs = new UserPrefs(SectionFront.this);
                int whizPushEnabled = userPrefs.getWhizPushEnabled();
                int whizPushEnabledFirstTime = userPrefs.getWhizPushEnabledFirstTime();

                if (whizPushEnabled == getResources().getInteger(R.integer.pushNotConfigured)) {
                    Runnable onYesClicked = new Runnable() {
                        @Override
                        public void run() {
                            if (!Utils.shallUseWhizFCM(MFApp.getMFAppContext())) {
                                Utils.sendPushEnabledBroadcast(true);
                            }
                            FCMTopicManager.initTopics();
                            WhizFCMInterface.setPushEnabled(SectionFront.this, true);
                            WhizFCMInterface.setSoundEnabled(getApplicationContext(), true);
                            WhizFCMInterface.setVibrationEnabled(getApplicationContext(), true);
                            // While the list is still refreshing, the ad is left to the end of
                            // downloadSectionContent, which calls showAppStartAd after hiding the
                            // indicator.
                            if (!getRefreshLayout().isRefreshing())
                                showAppStartAd();
                        }
                    };
                    Runnable onNoClicked = new Runnable() {
                        @Override
                        public void run() {
                            WhizFCMInterface.setPushEnabled(SectionFront.this, false);
                            FCMTopicManager.enablePush(false);
                            // Sound and vibration are switched on even when push is declined.
                            WhizFCMInterface.setSoundEnabled(getApplicationContext(), true);
                            WhizFCMInterface.setVibrationEnabled(getApplicationContext(), true);
                            if (!getRefreshLayout().isRefreshing())
                                showAppStartAd();
                        }
                    };
                    Utils.showDialog(SectionFront.this, getString(R.string.push_dialog_title), Utils.getAppName(SectionFront.this) + " " + getString(R.string.push_dialog_text), "Yes", "No", onYesClicked, onNoClicked);
                    // The flag is set as soon as the prompt is shown, before the user answers. So
                    // the else-if branch below, which enables push silently while the flag is 0,
                    // cannot run on a later launch.
                    userPrefs.setWhizPushEnabledFirstTime(1);
                } else if (whizPushEnabledFirstTime == 0) {
                    FCMTopicManager.initTopics();
                    WhizFCMInterface.setPushEnabled(SectionFront.this, true);
                    WhizFCMInterface.setSoundEnabled(getApplicationContext(), true);
                    WhizFCMInterface.setVibrationEnabled(getApplicationContext(), true);
                    Log.w("Push Test", "push got configured.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a tablet showing video chat, rotation toggles the chat's full-screen mode. For other
     * sections the list is rebuilt so the column count follows the new orientation: 2 in portrait
     * and 3 in landscape on tablets. Timeline, gallery and video content keep their adapter. The
     * super call comes after these views are updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("", "SectionFront::onConfigurationChanged()");

        if (!MFApp.isPhone() && mSection != null && mSection.mSectionType == VIDEO_CHAT) {
            VideoChatFragment videoChatFragment = VideoChatFragment.getInstance();
            if(videoChatFragment != null)
                videoChatFragment.toggleFullScreen();
        } else if(mSection != null && mSection.mSectionType != VIDEO_CHAT && mContentList != null) {
            try {
                if (mSection.mSectionType != TIMELINE) {
                    String type = mContentList.get(0).getType();
                    if (!type.equals("gallery") && !type.equals("video"))
                        updateListView(type.equals("audio"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True until setupUI has bound the list, a section is current and the filter exists. If any of
     * them is null, initActivity must run again.
     */
    private boolean isInitNeeded() {
        return (mListView == null || mSection == null || mSectionFilter == null);
    }

    /**
     * On a first run, or after a failed one, sections are initialised, the alert bar and table are
     * created, and initActivity builds the UI and loads a section. Later resumes instead reload
     * the current section when its stored update time is stale. Both paths then refresh weather,
     * alerts and the cast button, register the download receiver and check for a pending app
     * update.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isInitNeeded()) {
            try {
                // On failure the method returns before initActivity and before registering the
                // receiver, so mListView stays null and the next resume tries again.
                if (SectionHandler.initSections(SectionFront.this, null) == false) {
                    showToast("Something went wrong. Cannot load news. Please try again later");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Something went wrong. Cannot load news. Please try again later");
                return;
            }

            AlertBar.createAlerBars(this, R.id.breakingNewsLayout, R.id.liveTVLayout);
            AlertTable.getInstance(this, R.id.alertTableListLayout);
            initActivity();
        } else {
            boolean reloadSection = false;
            SettingsPage menu = SettingsPage.getInstance();

            // No reload happens while the settings page is open over the list.
            if (menu == null || !menu.isVisible()) {
                if (mSection != null) {
                    try {
                        boolean isTimeline = mSection.mSectionType == SectionHandler.SectionType.TIMELINE;
                        long lastUpdatedTime = 0;
                        // Timeline freshness is kept in user prefs; every other section's is kept
                        // in the section table under its id.
                        if (isTimeline) {
                            lastUpdatedTime = new UserPrefs(SectionFront.this).getTimelineLastUpdated();
                        } else {
                            lastUpdatedTime = new SectionTable().getLastUpdated(mSection.mSectionId);
                        }

                        if (Utils.isUpdateNeeded(lastUpdatedTime)) {
                            reloadSection = true;
                        } else {
                            getResources().getInteger(R.integer.adFrequency);
                        }

                        if (reloadSection) {
                            // Asks SectionHandler to reload the current section, passing true as
                            // onRefresh does.
                            SectionHandler.reloadCurrentSection(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Weather.setWeather(this, R.id.weatherLayout, false);

        AlertBar.update();
        AlertTable.update();
        if (ChromeCastUtils.isChromeCastConfigured(this)) {
            ChromeCastUtils.setUpChromecastButton(this, true);
        } else {
            findViewById(R.id.media_route_button).setVisibility(View.GONE);
        }
        MFApp.onResumeDefaultActivity();
        IntentFilter intent = new IntentFilter(NOTIFY_DOWNLOAD_COMPLETE);
        // Registered on every resume and unregistered on every pause, so broadcasts sent while
        // paused are not received. The refreshAudioDownloadStatus replay below covers that gap.
        registerReceiver(receiver, intent);
        if (refreshAudioDownloadStatus) {
            Intent i = new Intent();
            i.putExtra("showToast", true);
            i.setAction("DOWNLOAD_COMPLETE");
            // Sent through the app context to the receiver registered just above, with showToast
            // true, so the completion toast and list refresh happen now.
            MFApp.getMFAppContext().sendBroadcast(i);
            refreshAudioDownloadStatus = false;
        }

        if(mAppUpdater == null) {
            mAppUpdater = new AppUpdateHelper();
        }
        // Created again if missing, then checks for a downloaded update still waiting to be
        // installed, anchored to the main container.
        mAppUpdater.checkIfAppUpdateIsPending(this , findViewById(R.id.section_front_container));
    }

    /**
     * Pauses alert updates and GPS listening and unregisters the receiver. unregisterReceiver
     * throws when the receiver is not registered, as after an onResume that returned early, so the
     * call is wrapped in a try.
     */
    @Override
    public void onPause() {
        Log.d("", "SectionFront::onPause()");
        AlertBar.pause();
        AlertTable.pause();
        MFApp.onPauseDefaultActivity();
        SybeMexHelper.removeGPSListener(this);
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("", "SectionFront::onDestroy()");
        Parsely.stopTracking(this);
        // Default-activity teardown runs, and the WSI reload-with-old-values flag is reset before
        // the base class destroys the activity.
        MFApp.onDestroyDefaultActivity();
        MFApp.loadWSIWithOldValues = false;
        super.onDestroy();
    }


    /**
     * Tears down the alert bar and table when the activity is being finished, before the base
     * class finishes it.
     */
    @Override
    public void finish() {
        Log.d("", "SectionFront::finish()");
        AlertBar.destroy();
        AlertTable.destroy();
        super.finish();
    }

    /**
     * Stores the current section id in user prefs, or 0 when there is none, rather than in the
     * Bundle. initActivity reads it back and restores that section once.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("", "SectionFront::onSaveInstanceState()");
        try {
            if (mSection != null) {
                UserPrefs userPrefs = new UserPrefs(SectionFront.this);
                userPrefs.setLastOpenSectionId(mSection.mSectionId);
            } else {
                UserPrefs userPrefs = new UserPrefs(SectionFront.this);
                userPrefs.setLastOpenSectionId(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("", "SectionFront::onRestoreInstanceState()");
    }

    /**
     * Restores a section saved by onSaveInstanceState, builds the UI and registers as the
     * section-change listener. It then picks the first section to show: the one named by a push
     * intent, otherwise the home page, the restored section or the default section. The section
     * filter is created last, and isInitNeeded checks for it.
     */
    private void initActivity() {
        Log.d("", "SectionFront::initActivity()");

        int sectionID = 0;
        try {
            UserPrefs userPrefs = new UserPrefs(SectionFront.this);
            sectionID = userPrefs.getLastOpenSectionId();
            // The saved id is consumed: it is reset to 0 at once so it restores only one time, and
            // sections are initialised again before it is used.
            if (sectionID > 0) {
                userPrefs.setLastOpenSectionId(0);
                if (!SectionHandler.initSections(SectionFront.this, null)) {
                    showToast("Something went wrong. Cannot load news. Please try again later");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setupUI();
            SectionHandler.setOnSectionChangeListener(this);
            Intent i = getIntent();
            boolean fromPush = i.getBooleanExtra("PushNotification", false);
            int newSectionID = i.getIntExtra("SectionId", 0);
            // Any push launch sets this flag, even one without a section id, so the first section
            // change keeps audio playing.
            isFromAudioNotification = fromPush;

            if (fromPush && newSectionID > 0) {
                // The extras are removed so that a later initActivity reading the same intent does
                // not repeat the push navigation.
                mSection = null;
                i.removeExtra("PushNotification");
                i.removeExtra("SectionId");
                NewsSection section = SectionHandler.getSection(newSectionID);

                // For this section type, the normal home, restored or default section is loaded
                // first; loadSection below then still opens the pushed section.
                if (section != null && section.mSectionType == SectionHandler.SectionType.ISAY) {
                    if (SectionHandler.showHomePage()) {
                        showHomePage();
                    } else {
                        if (sectionID > 0) {
                            SectionHandler.setCurrentSection(sectionID);
                        } else {
                            SectionHandler.loadDefaultSection(false);
                            NewsSection defaultSection = SectionHandler.getDefaultSection();
                            FBAnalytics.logEvent( new FBAnalytics.EventBuilder("SectionViewed").add(FBAnalytics.Param.SECTION_NAME, defaultSection.mLabel).add("method", "Open").build());
                        }
                    }
                }
                SectionSelectorFragment.loadSection(section, SectionFront.this);
            } else {
                if (SectionHandler.showHomePage()) {
                    showHomePage();
                } else {
                    if (sectionID > 0) {
                        SectionHandler.setCurrentSection(sectionID);
                    } else {
                        // With no saved section, the default section is logged as viewed and then
                        // loaded.
                        NewsSection section = SectionHandler.getDefaultSection();
                        FBAnalytics.logEvent( new FBAnalytics.EventBuilder("SectionViewed").add(FBAnalytics.Param.SECTION_NAME, section.mLabel).add("method", "Open").build());
                        SectionHandler.loadDefaultSection(false);
                    }
                }
            }
            mSectionFilter = new SectionFilter(SectionFront.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Swaps the list area for the home-page grid. The list, empty view, radio and podcast players
     * and timeline settings are hidden, the title becomes the home-page title, and a fresh
     * HomePageAdapter is set with the configured column count. The header is shown again in case
     * scrolling had hidden it.
     */
    private void showHomePage() {
        findViewById(R.id.swipe_container).setVisibility(View.GONE);
        findViewById(android.R.id.empty).setVisibility(View.GONE);
        findViewById(R.id.liveAudioPlayer).setVisibility(View.GONE);
        // This also stops any podcast playback and resets the selected audio index to 0.
        showAudioPlayer(false);
        ((TextView) findViewById(R.id.sectionName)).setText(SectionHandler.getHomePageTitle());
        findViewById(R.id.lastUpdated).setVisibility(View.GONE);
        RecyclerView grid = (RecyclerView) findViewById(R.id.homePageRecyclerView);
        grid.setVisibility(View.VISIBLE);
        final int noOfColumns = getResources().getInteger(R.integer.home_page_grid_columns);
        grid.setLayoutManager(new GridLayoutManager(SectionFront.this, noOfColumns));
        grid.setAdapter(new HomePageAdapter(SectionFront.this));
        try {
            findViewById(R.id.timeline_settings_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (header != null)
                header.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the video chat fragment; the header is hidden while the chat is full screen and
     * shown again by exitFullScreen.
     */
    @Override
    public void enterFullScreen() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void exitFullScreen() {
        header.setVisibility(View.VISIBLE);
    }

    /**
     * Back is handled by the first that applies: the video chat fragment on phones; the top
     * OnBackPressedListener or a back-stack pop when fragments are stacked; closing an open
     * section filter; returning from a section to the home page; and finally leaving the activity
     * after clearing the saved section id. Any exception falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        Log.d("", "SectionFront::onBackPressed()");
        // The live audio checkbox is resynced with stored prefs before anything else.
        updateAutoplayCheckBox();

        try {
            if (MFApp.isPhone() && mSection != null && mSection.mSectionType == VIDEO_CHAT) {
                VideoChatFragment videoChatFragment = VideoChatFragment.getInstance();
                if (videoChatFragment != null && videoChatFragment.onBackPressed()) {
                    return;
                }
            }
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                boolean isHandled = false;
                if (!onBackPressedListeners.isEmpty()) {
                    isHandled = onBackPressedListeners.peek().onBackPressed();
                }
                if (!isHandled) {
                    getSupportFragmentManager().popBackStackImmediate();
                    // count 1 means the entry just popped was the last, so the dimming frame
                    // behind the settings panel is hidden.
                    if (count == 1 && findViewById(R.id.bg_frame).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.bg_frame).setVisibility(View.GONE);
                    }
                }
            } else if (findViewById(R.id.section_filter).getVisibility() == View.VISIBLE) {
                mSectionFilter.show(false);
            } else if (SectionHandler.showHomePage() && findViewById(R.id.homePageRecyclerView).getVisibility() != View.VISIBLE) {
                showHomePage();
            } else {
                UserPrefs userPrefs = new UserPrefs(SectionFront.this);
                userPrefs.setLastOpenSectionId(0);
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    private void showSectionFilter() {
        if (mSectionFilter == null)
            mSectionFilter = new SectionFilter(this);
        mSectionFilter.show(true);
    }

    /**
     * Dispatches on request code. Code 1 plays the story return animation. Code 7 with OK wipes
     * stored content and pub prefs and restarts the app, but only when a pub id had been stored.
     * REFRESH_LIST rebuilds an audio list. Code 99 records the in-app update outcome. Any other
     * code goes to the base class.
     */
    @Override
    protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
        Log.d("", "SectionFront::onActivityResult()");
        switch (arg0) {
            case SHOW_ARTICLE:
                overridePendingTransition(R.anim.slide_left_middle, R.anim.slide_middle_to_right);
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    UserPrefs userPrefs = new UserPrefs(SectionFront.this);
                    int oldPubId = userPrefs.getCurrentPubId();
                    // -1 means no pub id was stored, so nothing is wiped.
                    if (oldPubId != -1) {
                        ContentTable contentTable = new ContentTable();
                        contentTable.deleteAllContent();
                        contentTable.deleteAllSavedContent();
                        ConfigPrefs.resetPubPrefs(SectionFront.this);
                        Utils.restartApp(getBaseContext());
                    }
                }
                break;
            case REFRESH_LIST:
                // The first item's type stands for the whole list.
                if (mContentList != null && mContentList.get(0).getType().equals("audio"))
                    updateListView(true);
                break;
            case 99:
                if (resultCode == RESULT_OK) {
                    Utils.log( "App updated successfully");
                    UserPrefs userPrefs = new UserPrefs(this);
                    // Success and failure reset the checked date to 0, while a cancel stores the
                    // current time.
                    userPrefs.setAppUpdateCheckedDate(0);
                } else if (resultCode == RESULT_CANCELED) {
                    Utils.log( "App update cancelled by user");
                    UserPrefs userPrefs = new UserPrefs(SectionFront.this);
                    userPrefs.setAppUpdateCheckedDate(new Date().getTime());
                } else if (resultCode == RESULT_FIRST_USER) {
                    Utils.log( "App update failed");
                    UserPrefs userPrefs = new UserPrefs(this);
                    userPrefs.setAppUpdateCheckedDate(0);
                }
                break;
            default:
                super.onActivityResult(arg0, resultCode, arg2);
                break;
        }
    }

    @Override
    public void onLowMemory() {
        Log.w("", "onLowMemory()");
        super.onLowMemory();
    }

    /**
     * Binds the swipe container on first use, sets this activity as its refresh listener, and
     * applies its colors, optional background image and, on tablets, the large spinner. Every
     * other method in this class reaches the layout through here rather than through the field.
     */
    private PullToRefresh getRefreshLayout() {
        if (mRefreshLayout == null) {
            mRefreshLayout = (PullToRefresh) findViewById(R.id.swipe_container);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setColorSchemeResources(android.R.color.white, android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            mRefreshLayout.setProgressBackgroundColorSchemeColor(MFApp.getAppColor());
            if (getResources().getBoolean(R.bool.use_section_front_background_image)) {
                mRefreshLayout.setBackgroundResource(R.drawable.section_front_background);
            }

            if (!MFApp.isPhone()) {
                mRefreshLayout.setSize(PullToRefresh.LARGE);
            }
        }
        return mRefreshLayout;
    }

    /**
     * Configures the screen chrome on each initActivity: backgrounds, header click listeners, the
     * listen-live button, tinting, the refresh layout, the list with its scroll listener, header
     * view and empty-view tag, and the timeline adapter. Everything sits in one try, so a failure
     * part-way leaves the later views unconfigured.
     */
    @SuppressWarnings("deprecation")
    private void setupUI() {
        try {
            boolean useBackground = getResources().getBoolean(R.bool.use_section_front_background_image);
            if (useBackground) {
                findViewById(R.id.section_front_container).setBackgroundResource(R.drawable.section_front_background);
                RecyclerView listView = findViewById(R.id.homePageRecyclerView);
                listView.setBackgroundColor(Color.TRANSPARENT); //to ignore the white background
                // With no home-page title and no shadowed cells, the grid loses its top and left
                // margins so it sits flush against the background image.
                if (!getResources().getBoolean(R.bool.showHomePageTitle) && !RemoteConfig.getBoolean("HomePageCellWithShadow")) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                    listView.setLayoutParams(layoutParams);
                }
            } else
                findViewById(R.id.section_front_container).setBackgroundColor(Color.WHITE);

            ImageView logo = (ImageView) findViewById(R.id.appIcon);
            boolean roundAppIcon = getResources().getBoolean(R.bool.roundAppIcon);
            if (roundAppIcon) {
                logo.setBackground(null);
            }

            findViewById(R.id.weatherLayout).setOnClickListener(this);
            findViewById(R.id.appIcon).setOnClickListener(this);
            // The listen-live button appears only when a radio section exists and the resource
            // flag allows it.
            if (SectionHandler.hasRadioSection() && getResources().getBoolean(R.bool.showListenLiveButton))
                findViewById(R.id.radioSection).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.radioSection).setVisibility(View.GONE);
            findViewById(R.id.sectionName).setOnClickListener(this);
            UIUtils.setAppColor((ImageView) findViewById(R.id.refresh));
            UIUtils.setAppColor((ImageView) findViewById(R.id.selectTimelineSections));

            // Cleared first so getRefreshLayout binds to the swipe container again and reattaches
            // the listener.
            mRefreshLayout = null;
            getRefreshLayout();
            header = findViewById(R.id.header);
            mListView = (ListView) findViewById(android.R.id.list);
            // Item clicks are not taken through the list's item listener; cells route them to
            // onClick with their position in the view tag.
            mListView.setOnItemClickListener(null);
            if (!useBackground)
                mListView.setBackgroundColor(Color.WHITE);
            mListView.setOnScrollListener(this);

            // Phones use 1 column; tablets use 3 in landscape and 2 in portrait.
            int numColumns = 0;
            if (MFApp.isPhone())
                numColumns = 1;
            else {
                boolean isLandscape = UIUtils.isLandscape();
                numColumns = isLandscape ? 3 : 2;
            }
            timelineAdapter = new TimelineAdapter(this, numColumns);

            View emptyView = findViewById(android.R.id.empty);
            // The empty view is kept as the list's tag, and setEmptyListView and
            // setNoTimelineSectionsView read it back from there.
            mListView.setTag(emptyView);

            listHeader = (TextView) View.inflate(this, R.layout.list_header_layout, null);
            listHeader.setHeight((int) getResources().getDimension(R.dimen.headerHeight));
            // The header row is added only once, so a repeated setupUI does not stack duplicates.
            if (mListView.getHeaderViewsCount() == 0)
                mListView.addHeaderView(listHeader);


            View v = findViewById(R.id.sectionSelector_button);
            if (v != null) {
                // Without the border flag, the menu button loses its padding.
                if (!getResources().getBoolean(R.bool.showMenuIconBorder))
                    v.setPadding(0, 0, 0, 0);
                v.setClickable(true);
                v.setOnClickListener(this);
                v.setBackground(UIUtils.getSelectorDrawable(SectionFront.this));
            }

            ImageView timeline = (ImageView) findViewById(R.id.timeline_settings);
            UIUtils.setAppColor(timeline);
            // The timeline settings icon gets a 2-pixel outline in the app color. This needs its
            // background to be a GradientDrawable; otherwise the cast throws into the outer catch
            // and the progress bar below is not tinted.
            GradientDrawable drawable = (GradientDrawable) timeline.getBackground();
            drawable.setStroke(2, MFApp.getAppColor());

            UIUtils.setAppColor((ProgressBar) findViewById(android.R.id.progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while content is loading. A view other than share whose tag is a non-negative Integer is a content
     * cell and opens that item. A missing or non-Integer tag leaves index at -1, and the view id
     * decides instead.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0 == null)
            return;
        if (findViewById(android.R.id.progress).getVisibility() == View.VISIBLE || getRefreshLayout().isRefreshing())
            return;

        int index = -1;

        try {
            index = (Integer) arg0.getTag();
        } catch (Exception e) {
        }

        // The share icon is excluded because it carries a position tag too, but it must reach the
        // share branch below instead of opening the item.
        if (index >= 0 && arg0.getId() != R.id.share) {
            launchContent(arg0, index);
        } else {
            int id = arg0.getId();
            if (id == R.id.appIcon) {
                if (SectionHandler.showHomePage()) {
                    showHomePage();
                } else {
                    // On a timeline section the logo tap does nothing. Elsewhere it logs the tap
                    // to each analytics service and loads the default section.
                    if (mSection != null && mSection.mSectionType != SectionHandler.SectionType.TIMELINE) {
                        FBAnalytics.logEvent( new FBAnalytics.EventBuilder("SectionViewed").add(FBAnalytics.Param.SECTION_NAME, mSection.mLabel).add("method", "Logo").build());
                        Analytics.logEvent("Section Navigation", "Logo Tap", null);
                        WhizGoogleAnalytics.logEvent("Section Navigation", "Logo Tap", "");
                        ComScoreAnalytics.onLogEvent("Section Navigation", "Logo Tap");
                        SectionHandler.loadDefaultSection(false);
                    }
                }
            } else if (id == R.id.refresh) {
                // The refresh button is swapped for the spinner before onRefresh, and onClick
                // ignores further taps while the spinner is visible.
                findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
                onRefresh();
            } else if (id == R.id.sectionName) {
                // Section title taps are ignored while the live radio panel is visible.
                if (findViewById(R.id.liveAudioPlayer).getVisibility() == View.VISIBLE)
                    return;

                if (findViewById(R.id.homePageRecyclerView).getVisibility() == View.VISIBLE)
                    showHomePage();
                else {
                    if (mListView == null || mContentList == null || mContentList.size() <= 0)
                        return;

                    // For list and timeline sections the current items are drawn again. Passing -1
                    // makes updateSectionTimestamp look up the stored update time again.
                    if (mSection.mSectionType == SectionType.LIST || mSection.mSectionType == SectionType.TIMELINE) {
                        updateSection(mContentList, -1);
                    }
                }
            } else if (id == R.id.sectionSelector_button) {
                showSettingsFragment(false);
            } else if (id == R.id.radioSection) {
                SectionHandler.loadRadioSection();
            } else if (id == R.id.weatherLayout) {
                try {
                    FBAnalytics.logEvent("WeatherWidgetTapped");
                    Analytics.logEvent("Weather", "Selection", null);
                    WhizGoogleAnalytics.logScreenView("Weather", "Weather", null, null);
                    ComScoreAnalytics.onLogEvent("Weather", "Weather");
                    Weather.onWeatherClicked(SectionFront.this);
                    overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.closeNewsAlertBar) {
                AlertBar.closeNewsAlertBar();
            } else if (id == R.id.closeTVAlertBar) {
                AlertBar.closeTVAlertBar();
            } else if (id == R.id.closeAlertTable) {
                AlertTable.closeAlertTable();
            } else if (id == R.id.timeline_settings || id == R.id.selectTimelineSections) {
                showSectionFilter();
            } else if (id == R.id.share) {
                try {
                    // The tag holds the item's position in mContentList.
                    int pos = (Integer) arg0.getTag();
                    if (pos >= 0) {
                        ContentItem content = mContentList.get(pos);
                        // Video and audio keep their names as the type label; photo and every
                        // other type are shared as Photo.
                        String type = "Photo";
                        if (!content.getType().equalsIgnoreCase("photo")) {
                            if (content.getType().equalsIgnoreCase("video")) {
                                type = "Video";
                            } else if (content.getType().equalsIgnoreCase("audio")) {
                                type = "Audio";
                            }
                        }

                        SharingHelper sharer = new SharingHelper(this);
                        sharer.setTitle(content.getTitle())
                                .setContentUrl(content.getShareUrl())
                                .setSectionName(mSection.mLabel)
                                .setContentType(type)
                                .share();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other tapped view closes the section filter.
                try {
                    mSectionFilter.show(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs the menu tap, then slides a SettingsPage into its container on the back stack under
     * SETTINGS_PAGE_FRAGMENT, the name closeMenu pops by. showPanel reaches the page as the
     * openSettings argument. The container is brought to the front and the dimming frame shown;
     * onBackPressed and closeMenu hide the frame again.
     */
    public void showSettingsFragment(boolean showPanel) {
        Analytics.logEvent("Section Navigation", "Menu", null);
        WhizGoogleAnalytics.logEvent("Section Navigation", "Menu", "");
        ComScoreAnalytics.onLogEvent("Section Navigation", "Menu");

        Bundle bundle = new Bundle();
        bundle.putBoolean("openSettings", showPanel);

        SettingsPage settingsPage = new SettingsPage();
        settingsPage.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().addToBackStack("SETTINGS_PAGE_FRAGMENT")
                .setCustomAnimations(R.anim.slide_in_left, R.anim.do_not_slide, R.anim.do_not_slide, R.anim.slide_out_left).replace(R.id.settingsFragment, settingsPage).commit();
        findViewById(R.id.settingsFragment).bringToFront();
        findViewById(R.id.bg_frame).setVisibility(View.VISIBLE);
    }

    /**
     * Shows "Updated: " followed by the section's last update time, or hides the label. A
     * timestamp of -1 means look it up: the label is hidden when there is no content, and the time
     * comes from user prefs for a timeline (hidden when 0) or from the section table otherwise.
     * Any other value is used as given.
     */
    private void updateSectionTimestamp(long timestamp) {
        String text = "";
        TextView tv = (TextView) findViewById(R.id.lastUpdated);
        if (mSection == null)
            tv.setVisibility(View.GONE);
        else {
            Date d = null;
            try {
                if (timestamp == -1) {
                    if (mContentList == null || mContentList.size() == 0) {
                        tv.setVisibility(View.GONE);
                        return;
                    }

                    if (mSection.mSectionType == SectionHandler.SectionType.TIMELINE) {
                        timestamp = new UserPrefs(SectionFront.this).getTimelineLastUpdated();
                        if (timestamp > 0) {
                            d = new Date(timestamp);
                        }
                    } else {
                        SectionTable sectionTable = new SectionTable();
                        d = new Date(sectionTable.getLastUpdated(mSection.mSectionId));
                    }
                } else {
                    d = new Date(timestamp);
                }

                if (d != null) {
                    int use24HourFormat;
                    try {
                        // Reads the system 12/24-hour setting. A value of 24 selects "MM/dd/yy
                        // H:mm"; any other value, or a missing setting, selects the 12-hour
                        // "MM/dd/yy h:mm a".
                        use24HourFormat = Settings.System.getInt(getContentResolver(), Settings.System.TIME_12_24);
                    } catch (Settings.SettingNotFoundException e) {
                        Log.w("MF", "updateSectionTimestamp(): could not get system default time format");
                        use24HourFormat = 0;
                    }
                    String dateTimeFormat = (use24HourFormat == 24) ? "MM/dd/yy H:mm" : "MM/dd/yy h:mm a";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
                    String dateText = sdf.format(d);

                    text = "Updated: " + dateText;
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(text);
                } else
                    tv.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When enabled, rows get a transparent gap of timelineListDividerGap between them. The podcast
     * layout turns the divider off.
     */
    private void enableListDivider(boolean enable) {
        if (enable) {
            mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            mListView.setDividerHeight((int) getResources().getDimension(R.dimen.timelineListDividerGap));
        } else {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
        }
    }

    /**
     * Tablets get 3 columns in landscape and 2 in portrait; phones get 1. With the player, an
     * audio adapter is built anew on each call. Without it, the SectionFrontAdapter is created
     * once and reused, and its static feature-row flag and column count are refreshed before
     * notifyDataSetChanged.
     */
    private void updateListView(boolean showPlayer) {
        boolean isPhone = MFApp.isPhone();
        int columns = 0;

        if (isPhone)
            columns = 1;
        else {
            boolean isLandscape = UIUtils.isLandscape();
            columns = isLandscape ? 3 : 2;
        }

        if (showPlayer) {
            AudioPlayer.initPodcastPlayer(this);
            AudioPlayer.setSelectedStory(AudioPlayer.getSelectedAudioIndex());
            audioSectionAdapter = new AudioSectionAdapter(this, columns);
            mListView.setAdapter(audioSectionAdapter);
        } else {
            if (sectionFrontAdapter == null) {
                sectionFrontAdapter = new SectionFrontAdapter(this, columns);
            }
            mListView.setAdapter(sectionFrontAdapter);
            try {
                // The feature row is used only when the section enables it and the first item has
                // a non-empty icon path.
                if (mSection.mUseFeatureStory)
                    SectionFrontAdapter.useFeatureRow = !TextUtils.isEmpty(mContentList.get(0).getIconPath());
                else
                    SectionFrontAdapter.useFeatureRow = false;
                SectionFrontAdapter.numColumns = columns;
            } catch (Exception e) {
                e.printStackTrace();
            }

            sectionFrontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Timeline items come from many sections, so each item's own section is looked up; in other
     * sections the current one applies. The story view and the video preroll URL both depend on
     * this choice.
     */
    private NewsSection getSection(int position) {
        NewsSection section;
        if (mSection.mSectionType == SectionType.TIMELINE) {
            ContentItem content = mContentList.get(position);
            int sectionId = content.getSectionID();
            section = SectionHandler.getSection(sectionId);
        } else
            section = mSection;

        return section;
    }

    /**
     * Returns true only for subscribed status, and a disabled pay meter counts as subscribed.
     * Otherwise the pay meter overlay is tried; when it does not appear, a locked-content dialog
     * offers in-app purchase or login. Callers return early on false.
     */
    private boolean isSubscribed(int position) {
        Status status = Status.SL_SUBSCRIBED;
        if (!PayMeterOverlay.isPayMeterEnabled(SectionFront.this))
            status = Status.SL_SUBSCRIBED; // If PayMeter is disabled, then the user is subscribed.
        else {
            status = Subscription.getStatus(SectionFront.this, mContentList.get(position)); // Check the subscription status.
        }

        if (status != Status.SL_SUBSCRIBED) {
            if (!PayMeterOverlay.showOverlayIfRequired(SectionFront.this, mContentList.get(position))) {
                // No overlay was shown: offer subscription or login instead.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AppPrefs appPrefs = new AppPrefs(SectionFront.this);
                        if (IABConfig.useIAP(SectionFront.this)) {
                            Intent intent = new Intent(SectionFront.this, SubscriptionPromptWebview.class);
                            intent.putExtra("CallerActivity", StoryView.class);
                            startActivity(intent);
                        } else {
                            String loginType = appPrefs.getLoginType();
                            // A login type equal, ignoring case, to the literal checked here opens
                            // the external login page and sets leaveCalled; any other type shows
                            // the login dialog.
                            if (!TextUtils.isEmpty(loginType) && appPrefs.getLoginType().equalsIgnoreCase("piano")) {
                                leaveCalled = true;
                                Utils.openLoginPage(SectionFront.this, appPrefs.getAuthenticationUrl(), 0);
                            } else {
                                LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                                loginDialogFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
                            }
                        }
                    }
                };
                Utils.showDialog(SectionFront.this, R.string.locked_content, R.string.locked_content_msg, R.string.login, android.R.string.cancel, runnable, null);
            }
        }

        if (status == Status.SL_SUBSCRIBED) {
            return true;
        }

        return false;
    }

    /**
     * When the pay meter closes asking for login, a new thread waits 500 ms and then calls
     * showLoginPage(false).
     */
    @Override
    public void OnPaymeterDialogClosed(boolean showLogin) {
        if (showLogin) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                        showLoginPage(false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
    }

    @Override
    public void OnAllFreeUsed() {

    }

    /**
     * With in-app purchase enabled and no interstitial ad requested, the subscription prompt
     * opens. Otherwise the login page or login dialog opens, chosen by the stored login type as in
     * isSubscribed. The method returns true in every case.
     */
    public boolean showLoginPage(boolean showInterstitialAd) {
        boolean useIAP = IABConfig.useIAP(SectionFront.this);
        AppPrefs appPrefs = new AppPrefs(SectionFront.this);
        if (showInterstitialAd == false && useIAP) {
            Intent intent = new Intent(SectionFront.this, SubscriptionPromptWebview.class);
            intent.putExtra("CallerActivity", StoryView.class);
            startActivity(intent);
        } else {
            String loginType = appPrefs.getLoginType();
            if (!TextUtils.isEmpty(loginType) && appPrefs.getLoginType().equalsIgnoreCase("piano")) {
                leaveCalled = true;
                Utils.openLoginPage(SectionFront.this, appPrefs.getAuthenticationUrl(), 0);
            } else {
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                loginDialogFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
            }
        }

        return true;
    }

    /**
     * The player opens only after the subscription check passes, with the position and the preroll
     * ad URL of the item's own section.
     */
    private void playVideo(int position) {
        if (!isSubscribed(position))
            return;
        VideoPlayerActivity.startActivity(this, 0, "", "", "", getSection(position).mPrerollAdUrl, position);
    }

    /**
     * After the subscription check, turns the item's media JSON into photo items carrying the
     * media URL, thumbnail, caption and the gallery's share URL, skipping null entries. For
     * example, [p1, null, p2] opens the viewer with two photos. An empty or missing media list
     * fetches the gallery from the server instead.
     */
    private void showGallery(int position) {
        try {
            if (!isSubscribed(position))
                return;

            String mediaList = mContentList.get(position).getMediaList();
            Vector<ContentItem> photos = null;
            int length = 0;
            JSONArray photoArray = null;
            if (mediaList != null && mediaList.length() > 0) {
                photoArray = new JSONArray(mediaList);
                length = photoArray.length();
            }
            if (length > 0) {
                photos = new Vector<ContentItem>(length);
                for (int i = 0; i < length; i++) {
                    if (!photoArray.isNull(i)) {
                        ContentItem photo = new ContentItem();
                        JSONObject jPhoto = photoArray.getJSONObject(i);
                        photo.setUrl(jPhoto.optString("media"));
                        photo.setIconPath(jPhoto.optString("thumbnail"));
                        photo.setDescription(jPhoto.optString("caption"));
                        photo.setShareUrl(mContentList.get(position).getShareUrl());
                        photos.add(photo);
                    }
                }
                launchPhotoViewer(mContentList.get(position).getTitle(), photos);
            } else {
                getPhotosFromServer(mContentList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The photo list goes to PhotoViewer through its static field, which is set before the
     * activity starts. An empty list shows a toast instead.
     */
    public void launchPhotoViewer(String albumTitle, Vector<ContentItem> photoList) {
        try {
            if (photoList.size() != 0) {
                PhotoViewer.mPhotoList = photoList;
                Intent intent = new Intent(SectionFront.this, PhotoViewer.class);
                intent.putExtra("AlbumTitle", albumTitle);
                startActivity(intent);
            } else {
                showToast("Sorry! No images in selected album. Please check again later!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the refresh spinner, then on a worker thread fetches the gallery from the network.
     * When that yields nothing it falls back to the local content table, then opens the viewer or
     * shows a toast. The spinner is hidden in the finally block, whatever the outcome.
     */
    private void getPhotosFromServer(final ContentItem gallery) {
        getRefreshLayout().show();
        Thread t = new Thread("getGalleryContents") {
            @Override
            public void run() {
                try {
                    Vector<ContentItem> photoList = NetworkHelper.getGalleryContents(SectionFront.this, gallery.getSectionID(), gallery.getContentId());
                    if (photoList == null || photoList.size() == 0) {
                        ContentTable contentTable = new ContentTable();
                        photoList = contentTable.getGalleryContent(Database.getDB(), gallery.getContentId(), SectionFront.this);
                    }

                    if (photoList != null && photoList.size() > 0) {
                        launchPhotoViewer(gallery.getTitle(), photoList);
                    } else {
                        showToastOnUiThread("Sorry! No images in selected album. Please check again later!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    getRefreshLayout().hide();
                }
            }
        };

        t.start();
    }

    /**
     * Passes the list and the item's own section to StoryView through static setters and marks
     * timeline launches. It starts StoryView for result with code 1, so the SHOW_ARTICLE case
     * plays the return animation.
     */
    private void showStory(int position) {
        NewsSection section = getSection(position);
        StoryView.setContentList(mContentList);
        StoryView.setSection(section);
        Intent intent = new Intent(SectionFront.this, StoryView.class);
        intent.putExtra("ContentIdPosition", position);
        if (mSection.mSectionType == SectionHandler.SectionType.TIMELINE) {
            intent.putExtra("timeline", true);
        }
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
    }

    /**
     * Dispatches on the item type. Video and audio need a connection: with the podcast player
     * visible only an AudioPlayed event is logged here, otherwise the video player opens.
     * Galleries open the photo flow, and every other type opens the story view.
     */
    private void launchContent(View view, int position) {
        try {
            String type = mContentList.get(position).getType();

            switch (type) {
                case "video":
                case "audio":
                    if (NetworkHelper.isNetworkConnected(SectionFront.this, false)) {
                        boolean showPlayer = (findViewById(R.id.podcastPlayer).getVisibility() == View.VISIBLE);
                        if(showPlayer) {
                            FBAnalytics.logEvent( new FBAnalytics.EventBuilder("AudioPlayed").add(FBAnalytics.Param.CONTENT_URL, mContentList.get(position).getUri()).add(FBAnalytics.Param.SECTION_NAME, mSection.mLabel).add(FBAnalytics.Param.SOURCE_ARTICLE_URL, "DIRECT").add("method", "SectionFront").build());
                        }else{
                            playVideo(position);
                        }
                    } else {
                        showToast("Device seems to be offline! Please connect to internet.");
                    }
                    break;
                case "gallery":
                    showGallery(position);
                    break;
                default:
                    showStory(position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when a SettingsPage instance exists, pops the back stack up to and including the
     * settings entry and hides the dimming frame.
     */
    public void closeMenu() {
        SettingsPage fragment = SettingsPage.getInstance();
        if (fragment != null) {
            getSupportFragmentManager().popBackStack("SETTINGS_PAGE_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            findViewById(R.id.bg_frame).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list with the live radio panel, hiding the list, grid, empty view, timestamp,
     * podcast player and timeline settings. When auto-play on start is enabled, the checkbox shows
     * and writes the stored preference; otherwise its row is hidden. The panel then loads a banner
     * ad that arrives in onAdContainerReady, starts the live player and syncs its button state.
     */
    private void showRadioPlayer() {
        findViewById(R.id.lastUpdated).setVisibility(View.GONE);
        findViewById(R.id.swipe_container).setVisibility(View.GONE);
        findViewById(R.id.homePageRecyclerView).setVisibility(View.GONE);
        findViewById(android.R.id.empty).setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.enableAutoPlayRadioOnAppStart)) {
            CheckBox chkAutoPlay = (CheckBox) findViewById(R.id.chkAutoPlayAudio);
            UserPrefs userPrefs = new UserPrefs(SectionFront.this);
            chkAutoPlay.setChecked(userPrefs.isLiveAudioAutoPlayEnabled());
            chkAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UserPrefs userPrefs = new UserPrefs(SectionFront.this);
                    userPrefs.setLiveAudioAutoPlayEnabled(isChecked);
                }
            });
        } else {
            findViewById(R.id.autoPlaySettings).setVisibility(View.GONE);
        }
        showAudioPlayer(false);
        findViewById(R.id.timeline_settings_layout).setVisibility(View.GONE);
        findViewById(R.id.liveAudioPlayer).setVisibility(View.VISIBLE);
        AdUtils.initBannerAdWaterFall(this, mSection, this, false);
        LiveAudioPlayer.initLiveAudioPlayer(this, mSection);
        AudioService.updateButtonState(SectionFront.this, false);
    }

    /**
     * Hides the list-related views on the UI thread, then puts a new VideoChatFragment for the
     * current section into the list container in place of its content.
     */
    public void loadVideoChatSection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.timeline_settings_layout).setVisibility(View.GONE);
                findViewById(R.id.swipe_container).setVisibility(View.GONE);
                findViewById(R.id.homePageRecyclerView).setVisibility(View.GONE);
                findViewById(android.R.id.empty).setVisibility(View.GONE);
                findViewById(R.id.liveAudioPlayer).setVisibility(View.GONE);
                findViewById(R.id.bg_frame).setVisibility(View.GONE);
                findViewById(R.id.podcastPlayer).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.sectionName)).setText(mSection != null ? mSection.mLabel : "");
            }
        });
        VideoChatFragment videoChatFragment = VideoChatFragment.newInstance(mSection);
        getSupportFragmentManager().beginTransaction().replace(R.id.list_container, videoChatFragment).commit();

    }

    /**
     * Staying on the same video chat section while its fragment exists is ignored, and leaving
     * video chat removes the fragment. After logging and the weather update, mSection is switched.
     * Video chat sections load their fragment; live audio shows the radio panel; other sections
     * show the list, with a spinner when online, and start downloadSectionContent. Audio stops
     * unless the change came from the options menu or a push launch.
     */
    @Override
    public void onSectionChanged(final NewsSection section, final boolean fromOptionsMenu) {
        if (mSection != null && mSection.mSectionType == VIDEO_CHAT) {
            if(mSection.mSectionId != section.mSectionId || VideoChatFragment.getInstance() == null) {
                VideoChatFragment.removeFragment();
            }else{
               return;
            }
        }
        Utils.log("onSectionChanged()");
        WhizGoogleAnalytics.logScreenView(section.mLabel, section.mLabel, null, null);
        FirebaseCrashlytics.getInstance().setCustomKey("SECTION_NAME", section.mLabel);
        ComScoreAnalytics.onLogEvent(section.mLabel, section.mLabel);
        Weather.setWeather(this, R.id.weatherLayout, false);
        // Assigned before the UI runnable and the download thread start, so both read the new
        // section.
        mSection = section;
        if (section.mSectionType == VIDEO_CHAT) {
            if(!fromOptionsMenu && !isFromAudioNotification)   {
                AudioPlayer.setSelectedAudioIndex(0);
                AudioPlayer.stopPlaying();
            }
            loadVideoChatSection();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fromOptionsMenu && !isFromAudioNotification) {
                    AudioPlayer.setSelectedAudioIndex(0);
                    AudioPlayer.stopPlaying();
                }
                isFromAudioNotification = false;
                if (mSection.mSectionType == SectionType.LIVEAUDIO) {
                    showRadioPlayer();
                } else {
                    findViewById(R.id.swipe_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.homePageRecyclerView).setVisibility(View.GONE);
                    findViewById(R.id.liveAudioPlayer).setVisibility(View.GONE);
                    if (NetworkHelper.isNetworkConnected(SectionFront.this, false)) {
                        // Over a visible list the pull spinner shows; over the empty view the
                        // header spinner replaces the refresh button instead.
                        if (mListView.getVisibility() == View.VISIBLE)
                            getRefreshLayout().show();
                        else {
                            findViewById(R.id.refresh).setVisibility(View.GONE);
                            findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                        }
                    }

                    findViewById(R.id.timeline_settings_layout).setVisibility(mSection.mSectionType != TIMELINE ? View.GONE : View.VISIBLE);
                }

                ((TextView) findViewById(R.id.sectionName)).setText(mSection != null ? mSection.mLabel : "");
                // Each existing adapter runs initAdapterSettings again for the new section.
                refreshAdapters();
            }
        });

        // Live audio has no list to download.
        if (section.mSectionType != SectionType.LIVEAUDIO) {
            downloadSectionContent(fromOptionsMenu);
        }
    }

    /**
     * Runs on the download thread. It reads the timeline cache or the section's stored items and
     * returns their update time, or -1 when a non-timeline section has nothing cached. The cache
     * is shown when it has a time or the device is offline, and only if the section has not
     * changed in the meantime. Offline with nothing cached gives updateSection(empty, -1), which
     * shows the empty view.
     */
    private long loadCachedContent() {
        Vector<ContentItem> cachedContent = null;
        long lastUpdated = -1;
        final NewsSection section = mSection;

        if (section.mSectionType == SectionHandler.SectionType.TIMELINE) {
            cachedContent = TimeLine.getTimelineContentFromCache(this);
            lastUpdated = new UserPrefs(SectionFront.this).getTimelineLastUpdated();
        } else {
            ContentTable contentTable = new ContentTable();
            cachedContent = contentTable.getAllContentList(section.mSectionId, false);
            if (cachedContent != null && cachedContent.size() > 0) {
                SectionTable sectionTable = new SectionTable();
                lastUpdated = sectionTable.getLastUpdated(section.mSectionId);
            }
        }

        if ((lastUpdated > 0 || !NetworkHelper.isNetworkConnected(SectionFront.this, false)) && section == mSection)
            updateSection(cachedContent, lastUpdated);
        return lastUpdated;
    }

    /**
     * On a worker thread, shows cached content first. If the call is not forced and the cache is
     * younger than the update interval, it hides the spinner, tries the app-start ad after 3
     * seconds and stops. Otherwise, when online, it downloads the timeline or section and applies
     * the result only if the section is unchanged and either nothing was cached or the download is
     * non-empty. The spinner is then hidden and the ad tried.
     */
    private void downloadSectionContent(final boolean force) {
        final NewsSection section = mSection;
        Thread t = new Thread() {
            @Override
            public void run() {
                long cacheLastUpdated = loadCachedContent();
                // force comes from fromOptionsMenu in onSectionChanged, so a menu selection skips
                // this freshness shortcut.
                if (!force && cacheLastUpdated > 0) {
                    if (!Utils.isUpdateNeeded(cacheLastUpdated)) {
                        final TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getRefreshLayout().hide();
                                        showAppStartAd();
                                    }
                                });
                            }
                        };
                        new Timer().schedule(timerTask, 3000);
                        return;
                    }
                }

                if (NetworkHelper.isNetworkConnected(SectionFront.this, false)) {
                    long lastUpdated = -1;
                    Vector<ContentItem> list = null;

                    if (section.mSectionType == SectionHandler.SectionType.TIMELINE) {
                        list = TimeLine.getTimelineContent(SectionFront.this, force);
                    } else {
                        list = NetworkHelper.getSectionContents(SectionFront.this, section, false);
                    }

                    // For example, with a cache present (cacheLastUpdated > 0) and an empty
                    // download, the cached items stay on screen. With no cache, even an empty
                    // result is applied, so the empty view appears.
                    if (section == mSection && (cacheLastUpdated <= 0 || (list != null && list.size() > 0))) {
                        // The download time becomes the update time shown under the title.
                        lastUpdated = new Date().getTime();
                        updateSection(list, lastUpdated);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRefreshLayout().hide();
                        showAppStartAd();
                    }
                });
            }
        };
        t.start();
    }

    /**
     * With show true, the list sits below the podcast player, the divider and list header are
     * removed, and the player is initialised. With false, the divider and header return, the list
     * sits below the alert bar, and playback stops with the selected index reset to 0.
     */
    private void showAudioPlayer(boolean show) {
        View listLayout = findViewById(R.id.list_container);
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) listLayout.getLayoutParams();
        if (show) {
            enableListDivider(false);

            listHeader.setVisibility(View.GONE);
            mListView.removeHeaderView(listHeader);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.podcastPlayer);
            findViewById(R.id.podcastPlayer).setVisibility(View.VISIBLE);
            AudioPlayer.initPodcastPlayer(this);
        } else {
            enableListDivider(true);

            listHeader.setVisibility(View.VISIBLE);
            if (mListView.getHeaderViewsCount() == 0)
                mListView.addHeaderView(listHeader);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.alertBarLayout);
            AudioPlayer.stopPlaying();
            AudioPlayer.setSelectedAudioIndex(0);
            findViewById(R.id.podcastPlayer).setVisibility(View.GONE);
        }
        listLayout.setLayoutParams(layoutParams);
    }


    /**
     * Posts to the UI thread. Empty or null content clears mContentList and shows either the
     * no-timeline-sections view or the no-content view. Otherwise the new list becomes current,
     * its titles and descriptions lose HTML tags in place, and the podcast layout is used only
     * when every item is audio. Timelines use the timeline adapter, a first item of gallery or
     * video type uses the gallery grid, and anything else goes to updateListView.
     */
    public void updateSection(final Vector<ContentItem> contentList, final long lastUpdated) {
        Utils.log("SectionFront.updateSection()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contentList == null || contentList.size() == 0) {
                    mContentList = null;
                    // For a timeline with no chosen sections, the spinner and the ad are handled
                    // here, since the user must pick sections before anything can load.
                    if (mSection.mSectionType == SectionHandler.SectionType.TIMELINE && !TimeLine.canLoadTimeline(SectionFront.this)) {
                        getRefreshLayout().hide();
                        showAppStartAd();
                        setNoTimelineSectionsView();
                    } else {
                        setEmptyListView(true);
                    }
                    return;
                }

                setEmptyListView(false);
                mContentList = contentList;
                boolean loadAudio = true;
                boolean isLiveAudio = true;

                for (ContentItem content : mContentList) {
                    // loadAudio stays true only if every item's type is audio, ignoring case; a
                    // single item of another type switches to the plain list layout.
                    if (loadAudio && !content.getType().equalsIgnoreCase("audio"))
                        loadAudio = false;

                    if (isLiveAudio && !content.getType().equalsIgnoreCase("liveaudio"))
                        isLiveAudio = false;

                    // Tags are stripped in the shared items themselves, so StoryView sees the
                    // cleaned text too, and a later updateSection with the same items strips them
                    // again.
                    content.setTitle(stripHTMLTags(content.getTitle()));
                    content.setDescription(stripHTMLTags(content.getDescription()));
                }

                showAudioPlayer(loadAudio);

                updateSectionTimestamp(lastUpdated);
                try {
                    if (mSection.mSectionType == SectionType.TIMELINE)
                        loadTimelineContents();
                    else {
                        String type = contentList.get(0).getType();
                        if (type.equals("gallery") || type.equals("video"))
                            loadGalleryContent(type.equals("video"));
                        else
                            updateListView(loadAudio);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Toggles between the list and the empty view kept in the list's tag. The empty state shows
     * the no-content message with a refresh button; it hides the spinner, the timeline picker and
     * the timestamp, and hides the podcast player if it was showing.
     */
    private void setEmptyListView(boolean emptyList) {
        View emptyView = (View) mListView.getTag();
        if (emptyList) {
            mListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView msg = (TextView) emptyView.findViewById(android.R.id.message);
            msg.setText(R.string.noContent);
            emptyView.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            emptyView.findViewById(android.R.id.progress).setVisibility(View.GONE);
            emptyView.findViewById(R.id.selectTimelineSections).setVisibility(View.GONE);
            findViewById(R.id.lastUpdated).setVisibility(View.GONE);
            if (findViewById(R.id.podcastPlayer).getVisibility() == View.VISIBLE) {
                AudioPlayer.setVisibility(View.GONE);
            }
        } else {
            mListView.setVisibility(ListView.VISIBLE);
            emptyView.findViewById(android.R.id.progress).setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Built like the empty view, but with the no-timeline-sections message and the section picker
     * button in place of refresh; it also clears mContentList.
     */
    private void setNoTimelineSectionsView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContentList = null;
                mListView.setVisibility(View.GONE);
                View emptyView = (View) mListView.getTag();
                emptyView.setVisibility(View.VISIBLE);
                TextView msg = (TextView) emptyView.findViewById(android.R.id.message);
                msg.setText(R.string.noTimelineSections);
                emptyView.findViewById(R.id.refresh).setVisibility(View.GONE);
                emptyView.findViewById(android.R.id.progress).setVisibility(View.GONE);
                emptyView.findViewById(R.id.selectTimelineSections).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Pull-to-refresh and the refresh button both end here. The current section reloads with force
     * true, and the alert bar and table are recreated and updated.
     */
    @Override
    public void onRefresh() {
        if (mSection != null)
            SectionHandler.reloadCurrentSection(true);
        AlertBar.createAlerBars(this, R.id.breakingNewsLayout, R.id.liveTVLayout);
        AlertBar.update();
        AlertTable.getInstance(this, R.id.alertTableListLayout);
        AlertTable.update();
    }

    /**
     * Pull-to-refresh is allowed only while the first item is at the top. Unless the podcast
     * player is showing, the header slides away when the first visible position grows and slides
     * back when it shrinks: going from 3 to 5 hides it, and from 5 to 4 shows it. An equal
     * position changes nothing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0)
            getRefreshLayout().setEnabled(true);
        else
            getRefreshLayout().setEnabled(false);

        if (findViewById(R.id.podcastPlayer).getVisibility() == View.VISIBLE)
            return;

        boolean animate = false;
        int visibility = 0;
        Animation animation = null;
        if (prevFirstVisibleItem < firstVisibleItem) {
            if (header.getVisibility() != View.GONE) {
                animate = true;
                visibility = View.GONE;
                animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_hide);
            }
        } else if (prevFirstVisibleItem > firstVisibleItem) {
            if (header.getVisibility() != View.VISIBLE) {
                animate = true;
                visibility = View.VISIBLE;
                animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_show);
            }
        }
        if (animate) {
            header.startAnimation(animation);
            header.setVisibility(visibility);
        }

        prevFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Switches the list to the shared timeline adapter and tells it the data changed.
     */
    private void loadTimelineContents() {
        int numColumns = 0;
        if (!MFApp.isPhone()) {
            boolean isLandscape = UIUtils.isLandscape();
            numColumns = isLandscape ? 3 : 2;
        }

        mListView.setAdapter(timelineAdapter);
        timelineAdapter.notifyDataSetChanged();
    }


    /**
     * When the filter closes with changes, the timeline reloads if at least one section is
     * selected; otherwise the no-sections view appears.
     */
    @Override
    public void onTimelineSettingsChanged(boolean changed) {
        if (changed) {
            if (TimeLine.canLoadTimeline(SectionFront.this)) { // User has selected at least one section.
                findViewById(R.id.selectTimelineSections).setVisibility(View.GONE);
                SectionHandler.reloadCurrentSection(true);
            } else {
                setNoTimelineSectionsView();
            }
        }
    }

    /**
     * Logs a screen view, adds photo-gallery events when the content is not video, and shows the
     * items through the timeline adapter.
     */
    private void loadGalleryContent(boolean isVideo) {
        String name = stripHTMLTags(mSection.mLabel);
        WhizGoogleAnalytics.logScreenView(name, name, null, null);
        if (!isVideo) {
            Analytics.logEvent("Photo Interactions", "Selection", name);
            WhizGoogleAnalytics.logEvent("Photo Interactions", "Gallery Opened", name, name, null, null);
        }

        int numColumns = 0;
        if (!MFApp.isPhone()) {
            boolean isLandscape = UIUtils.isLandscape();
            numColumns = isLandscape ? 3 : 2;
        }

        mListView.setAdapter(timelineAdapter);
        timelineAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the foreground ad at most once per interval. The interval in minutes comes from
     * app_foreground_freq in the stored interstitial JSON, or from the stored foreground limit
     * when that field is absent or unparsable. The ad needs the app-start flag, a start time of 0
     * or elapsed time beyond the interval, and a push prompt already answered. Showing it records
     * the time and clears the flag.
     */
    public void showAppStartAd() {
        String ads = new AppPrefs(this).getInterstitialAds();
        int appForegroundAdFreq = 0;
        try {
            JSONObject jsonObject = new JSONObject(ads);
            String foregroundAdFreq = jsonObject.optString("app_foreground_freq");
            if (!TextUtils.isEmpty(foregroundAdFreq)) {
                appForegroundAdFreq = Integer.parseInt(foregroundAdFreq);
            } else {
                appForegroundAdFreq = new AppPrefs(this).getForegroundTimeLimit();
            }
        } catch (Exception e) {
            appForegroundAdFreq = new AppPrefs(this).getForegroundTimeLimit();
        }

        UserPrefs userPrefs = new UserPrefs(this);
        int isConfigued = userPrefs.getWhizPushEnabled();

        Long currentTime = Long.valueOf(0);
        Long appStartTime = new AppPrefs(this).getAppStartAdTime();
        // Converts minutes to milliseconds: a frequency of 30 gives 30 × 60 × 1000 = 1,800,000 ms.
        Long timeLimit = Long.valueOf(appForegroundAdFreq * 60 * 1000L);


        Long timeDiff = System.currentTimeMillis() - appStartTime;
        // Any push state other than not-configured counts as answered, so the ad waits until the
        // push prompt has had a reply.
        boolean isPushAccepted = (isConfigued != getResources().getInteger(R.integer.pushNotConfigured)) ? true : false;
        if (MFApp.getAppStartAdFlag()) {
            if (appStartTime == 0 || (timeDiff > timeLimit)) {
                if (isPushAccepted){
                    ForegroundAd.getInstance(this).showForegroundAd(this, true);
                    new AppPrefs(this).setAppStartAdTime(System.currentTimeMillis());
                    MFApp.setAppStartAdFlag(false);
                }
            }
        }

    }

    /**
     * Applies only to apps with a home page. The count rises before the check, so the tooltip
     * appears on the first two calls only. Each showing is hidden with a fade after 2 seconds,
     * from a timer thread that posts back to the UI thread.
     */
    public void showToolTip() {
        if (!SectionHandler.showHomePage())
            return;

        toolTipCount++;
        final View view = findViewById(R.id.toolTip_container);
        if (toolTipCount > 2)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                        Animation fadeout = AnimationUtils.loadAnimation(SectionFront.this, R.anim.fade_out_tooltip);
                        view.startAnimation(fadeout);
                    }
                });
            }
        };

        new Timer().schedule(timerTask, 2000);
    }

    /**
     * The audio player may report from another thread, so the button update is posted to the UI
     * thread.
     */
    @Override
    public void onPlaybackStatusChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudioPlayer.updateButtonState();
            }
        });
    }

    /**
     * Request 101 is answered here, with a toast when storage read is denied. Every other request
     * goes to SybeMexHelper and then to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        final int REQ_ID_READ_EXTERNAL_STORAGE = 101;
        if (requestCode == REQ_ID_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showToast(getString(R.string.read_storage_permission_denied));
            }
            return;
        } else {
            SybeMexHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Pushed listeners take priority over earlier ones until removed.
     */
    public void addOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListeners.add(listener);
    }

    /**
     * Pops the most recently added listener; an empty stack is left alone.
     */
    public void removeOnBackPressedListener() {
        if (!onBackPressedListeners.isEmpty())
            onBackPressedListeners.pop();
    }

    /**
     * Receives the banner from the radio panel's ad waterfall. The container is emptied first, so
     * only the latest ad is shown.
     */
    @Override
    public void onAdContainerReady(View view) {
        try {
            ((FrameLayout) findViewById(R.id.radioAdContainer)).removeAllViews();
            ((FrameLayout) findViewById(R.id.radioAdContainer)).addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the update has been downloaded, a snackbar on the main container offers to complete the
     * install.
     */
    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            AppUpdateHelper appUpdater = new AppUpdateHelper();
            appUpdater.popupSnackbarForCompleteUpdate(this, findViewById(R.id.section_front_container));
        }
    }

    /**
     * When the live radio panel is visible, the auto-play checkbox is set back to the stored
     * preference.
     */
    private void updateAutoplayCheckBox() {
        try {
            boolean showPanel = (findViewById(R.id.liveAudioPlayer).getVisibility() == View.VISIBLE) ? true : false;
            if (showPanel) {
                boolean isAutoPlayEnabled = new UserPrefs(this).isLiveAudioAutoPlayEnabled();
                ((CheckBox) findViewById(R.id.chkAutoPlayAudio)).setChecked(isAutoPlayEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each adapter that exists runs initAdapterSettings again with this activity; adapters not yet
     * created are skipped.
     */
    private void refreshAdapters() {
        if (timelineAdapter != null) {
            timelineAdapter.initAdapterSettings(this);
        }

        if (sectionFrontAdapter != null) {
            sectionFrontAdapter.initAdapterSettings(this);
        }

        if (audioSectionAdapter != null) {
            audioSectionAdapter.initAdapterSettings(this);
        }
    }

}
