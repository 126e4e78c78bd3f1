/*
 * Startup screen that shows the splash image and an optional launch sound, starts analytics and
 * push-token registration, and works out where the app should open. doWorkOnExecutor reads the
 * launching intent (a push payload, an audio-player notification or an ACTION_VIEW deep link) on a
 * worker thread and stores the result in shared fields: mStoryUrlFromPush, mSectionIdFromPush,
 * pushType and notificationStoryItem. Back on the main thread it logs launch analytics and picks a
 * path. A single-story push opens the story viewer. An audio notification opens the section front.
 * Otherwise downloadAppConfig fetches sections, or the cache is used, and finishSplash then routes
 * to the section front, setup or checkForDeepLinking, or shows a retry sheet whose onRetry runs
 * the intent processing again. When no publication is chosen yet, a picker is started for request
 * 104 and onActivityResult restarts the download.
 */
package com.calvabex.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.fragments.ErrorBottomSheetDialog;
import com.calvabex.mflib_common.R;
import com.calvabex.model.Paper;
import com.calvabex.network.NetworkHelper;
import com.calvabex.network.PubListDownloader;
import com.calvabex.pushnotification.PushData;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.setuppage.SetupActivity;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This activity is the starting point of the app.
 * It will
 * 1) Download the list of sections from the server or read them from the cache depending on the user's online status
 * 2) If the sections are downloaded or found in the cache, the user is taken to the SectionFrontActivity
 * (or to the Setup activity if setup has not been completed), otherwise a retry option is shown.
 * 3) if the user has not selected the publication, the Paper selector activity is shown.
 * It also opens the content of push notifications and deep links.
 */
public class SplashScreenActivity extends MFFragmentActivity implements ErrorBottomSheetDialog.OnRetryQuitListener {
    /**
     * Routing code taken from intent extras and later from content lookups. checkForDeepLinking
     * treats 1 as "classify the story first", 3 as open a story, 5 as open the section front, 8 as
     * the video player and 9 as the web view. It is written on the executor and on background
     * threads and read in finishSplash's thread.
     */
    private int pushType;
    /**
     * Set from the "AudioPlayer" extra. When true, getStoryUrlFromIntent ignores the story-URL
     * extras and finishSplash reopens the section front with the audio flag.
     */
    private boolean isFromAudioPlayerNotification = false;
    /**
     * When this is empty and mSectionIdFromPush is not positive, finishSplash treats the start as
     * a plain launch.
     */
    private String mStoryUrlFromPush = null;
    private String pushStoryTitle = null;
    /**
     * Zero or negative means no section was requested.
     */
    private long mSectionIdFromPush = 0L;
    /**
     * Stops the layout listener from restarting the animation on every layout pass.
     * stopSplashImageAnimation clears it so restartSplashImageAnimation can run again.
     */
    private boolean isAnimationStarted = false;
    /**
     * True only when a ready content item exists for a whizStoryXmlUrl push. In that case routing
     * skips the section download entirely.
     */
    private boolean isSingleStoryPush = false;
    private boolean isPushNotification = false;
    private MediaPlayer mediaPlayer;
    /**
     * Item passed to StoryViewActivity as "StoryFromPush". It either comes with the intent or is
     * fetched in doWorkOnExecutor.
     */
    private ContentTable.ContentItem notificationStoryItem = null;

    /**
     * Fills pushType, mSectionIdFromPush, mStoryUrlFromPush and pushStoryTitle from the extras. A
     * non-null storyUrl argument is a deep-link URL and forces pushType 3; otherwise
     * "WhizStoryUrl" is read. "StoryURL" is used only when that is empty and no section id is
     * present. It is expanded through Utils.getExpandedBitlyURL and kept raw if the expansion is
     * empty. Example: only StoryURL "s" is present and its expansion is empty, so
     * mStoryUrlFromPush becomes "s" and pushStoryTitle is left unchanged.
     */
    private void getStoryUrlFromIntent(Intent intent, String storyUrl) {
        mStoryUrlFromPush = null;
        // Read before the deep-link override so that a deep link replaces any PushType in the
        // extras. A missing extra gives 0.
        pushType = intent.getIntExtra("PushType", 0);
        mSectionIdFromPush = intent.getLongExtra("SectionId", 0L);
        if (!isFromAudioPlayerNotification) {
            if (storyUrl == null) {
                storyUrl = intent.getStringExtra("WhizStoryUrl");
            } else {
                // android deep link
                pushType = 3;
            }
        }

        // pushStoryTitle is read only on the else path, so a StoryURL push sets no title here.
        if (TextUtils.isEmpty(storyUrl) && mSectionIdFromPush <= 0) {
            storyUrl = intent.getStringExtra("StoryURL");
            if (!TextUtils.isEmpty(storyUrl)) {
                mStoryUrlFromPush = Utils.getExpandedBitlyURL(this, storyUrl);
                if (TextUtils.isEmpty(mStoryUrlFromPush)) {
                    mStoryUrlFromPush = storyUrl;
                }
            }
        } else {
            mStoryUrlFromPush = storyUrl;
            pushStoryTitle = intent.getStringExtra("PushTitle");
        }
    }

    /**
     * The androidx splash screen must be installed before super.onCreate. After that come the
     * layout and insets, the launch sound, the animation, remote config, asynchronous intent
     * processing, push token, analytics and launch counters. The calls after doWorkOnExecutor do
     * not wait for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SplashScreenActivity", "onCreate");
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setPortraitOnlyOnPhone();
        setContentView(R.layout.splash);

        Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.relativeLayout), -1);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // A setting of 0 turns the launch sound off completely. On every launch except the first,
        // the stored preference is overwritten with whether the setting equals 1.
        if (getResources().getInteger(R.integer.app_launch_sound_setting) != 0) {
            if(!UserPrefs.isFirstLaunch()) {
                UserPrefs.setAppLaunchSoundLLEnabled(getResources().getInteger(R.integer.app_launch_sound_setting) == 1);
            }
        }
        // Sound plays only when all four hold: the setting is non-zero, the ringer is in normal
        // mode (not silent or vibrate), the preference is enabled, and MFApp.isIsPiP() is false.
        if (getResources().getInteger(R.integer.app_launch_sound_setting) != 0 && ringerMode == AudioManager.RINGER_MODE_NORMAL && UserPrefs.isAppLaunchSoundEnabled() && !MFApp.isIsPiP()) {
            playAudioOnSplashScreen();
        }

        startSplashImageAnimation();
        UIUtils.setAppColor((ProgressBar) findViewById(android.R.id.progress));
        setPaperName();

        RemoteConfig.init();
        UserPrefs.setLastOpenSectionId(0L);

        // Runs asynchronously. Routing happens later from that task, while the analytics setup and
        // counters below run straight away.
        doWorkOnExecutor(getIntent());
        saveFCMPushToken();
        AnalyticsManager.initAnalytics(this);
        AnalyticsManager.setUserSubscriberStatus(UserPrefs.isLoggedIn() || UserPrefs.getAuthorisation() || UserPrefs.isAuth0LoggedIn() ? 1 : 0);
        // Incremented on every onCreate of this activity.
        int appStartCount = UserPrefs.getAppStartCount() + 1;
        UserPrefs.setAppStartCount(appStartCount);
        // Zero means unset, so the first-use timestamp is written once and kept afterwards.
        if (UserPrefs.getDaysTimeStamp() == 0) {
            UserPrefs.setDaysTimeStamp(System.currentTimeMillis());
        }

        FBAnalytics.setLoggedInProperty(!TextUtils.isEmpty(UserPrefs.getUser()));
    }

    /**
     * The player is created on its own thread so preparing the raw resource does not hold up
     * onCreate. It releases itself when playback completes. Any exception is only logged, which
     * leaves the launch silent.
     */
    private void playAudioOnSplashScreen() {
        Thread t = new Thread(() -> {
            try {
                mediaPlayer = MediaPlayer.create(this,
                        Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/raw/app_launch_sound"));
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        });
        t.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The animation starts on the first layout change of the content view, after the image has
     * been laid out; the flag turns later layout changes into no-ops. With a 2000 ms duration,
     * infinite repeat and REVERSE mode, the image runs forward for 2 s, back for 2 s, and so on
     * until cleared.
     */
    private void startSplashImageAnimation() {
        if (RemoteConfig.showAnimatedSplash()) {
            ImageView pubImage = (ImageView) findViewById(R.id.pub_image);
            View view = findViewById(android.R.id.content);
            view.addOnLayoutChangeListener((view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (isAnimationStarted) {
                    return;
                }

                Log.d("SplashScreenActivity", left + ", " + top + ", , " + right + ", " + bottom);

                Animation splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_animation);
                splashAnimation.setDuration(2000);
                splashAnimation.setRepeatCount(Animation.INFINITE);
                splashAnimation.setRepeatMode(Animation.REVERSE);
                splashAnimation.setFillEnabled(false);
                splashAnimation.setInterpolator(new LinearInterpolator());

                pubImage.startAnimation(splashAnimation);
                isAnimationStarted = true;
            });
        }
    }

    /**
     * The name is shown only when the remote "GroupId" is above 0, the view exists and AppConfig
     * has a non-empty paper name. Otherwise the view keeps its layout visibility.
     */
    private void setPaperName() {
        long pubId = RemoteConfig.getLong("GroupId");
        if(pubId > 0L) {
            TextView tvLocationName = findViewById(R.id.tvPaperName);
            if(tvLocationName != null) {
                String paperNAame = AppConfig.getPaperName();
                if(!TextUtils.isEmpty(paperNAame)) {
                    tvLocationName.setVisibility(View.VISIBLE);
                    tvLocationName.setText(paperNAame);
                }
            }
        }
    }

    /**
     * Both requests are asynchronous and act only on success. The token is stored in UserPrefs and
     * also becomes the Crashlytics user id. The installation id is only logged.
     */
    private void saveFCMPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            Log.d("MF", "FirebaseMessaging.getInstance().getToken() - " + token);
            UserPrefs.setPushToken(token);
            FirebaseCrashlytics.getInstance().setUserId(token);
        });

        FirebaseInstallations.getInstance().getId().addOnSuccessListener(id -> Log.d("MF", "FirebaseInstallations.getInstance().getId() - " + id));
    }

    /**
     * Refreshes the ad-id helpers on every resume. The Nielsen opt-out is worked out on a separate
     * thread because AdvertisingIdClient.getAdvertisingIdInfo is a blocking call that must not run
     * on the main thread. On any exception the trace is printed and no opt-out is set.
     */
    @Override
    protected void onResume() {
        Log.i("SplashScreenActivity", "onResume");
        super.onResume();
        AdvtIdHelper.getAdId();
        AdvtIdHelper.isLimitAdTrackingEnabled();
        if (null != NielsenLibraryInterface.getInstance()) {
            new Thread(() -> {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MFApp.getContext());
                    boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    boolean optOutValue = "00000000-0000-0000-0000-000000000000".equals(adInfo.getId()) && isLimitAdTrackingEnabled;
                    NielsenLibraryInterface.getInstance().setUserOptOut(optOutValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Sleeps 500 ms on a new thread, then routes. On failure it posts showRetryOption to the UI
     * thread and returns without finishing, so the activity stays open for a retry. Otherwise the
     * order is: audio notification to the section front; a plain launch to the section front or
     * setup; anything else to checkForDeepLinking. finish() runs after routing even if routing
     * threw. Example: setup position 2 and no paper id for the selected name leads to
     * SetupActivity.
     */
    private void finishSplash(boolean downloadSucess) {
        new Thread(() -> {
            try {
                Thread.sleep(500);
                if (!downloadSucess) {
                    runOnUiThread(this::showRetryOption);
                    return;
                }
                if (isFromAudioPlayerNotification) {
                    Intent intent = new Intent(SplashScreenActivity.this, SectionFrontActivity.class);
                    intent.putExtra("SectionId", mSectionIdFromPush);
                    intent.putExtra("AudioPlayer", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    if (TextUtils.isEmpty(mStoryUrlFromPush) && mSectionIdFromPush <= 0) {
                        // A setup page position above 2 counts as setup completed. Below that, a
                        // stored paper id for the selected paper still skips setup.
                        if (UserPrefs.getSetupPagePosition() > 2) {
                            UIUtils.launchSectionFront(this);
                        } else {
                            if (UserPrefs.getPaperID(UserPrefs.getSelectedPapername()) != null) {
                                UIUtils.launchSectionFront(this);
                            } else {
                                Intent intent = new Intent(SplashScreenActivity.this, SetupActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    } else {
                        checkForDeepLinking(mStoryUrlFromPush, mSectionIdFromPush);
                    }
                }
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
            finish();
        }).start();
    }

    /**
     * Maps a story URL to a push type. An empty URL returns 1. It picks the pushed section or the
     * first list section, then looks for the URL in the local ContentTable. If it is not there, it
     * downloads that section and scans by URI. Item type 3 gives 6, type 5 gives 8 and any other
     * type gives 3. No match, including no section at all, gives 9. Example: the URL is absent
     * locally but found in the download with type 5, which gives 8.
     */
    private int readPushDetailsForContentPush(String storyUrl) {
        int pushType = 1;
        boolean found = false;

        if (!TextUtils.isEmpty(storyUrl)) {
            List<SectionHandler.NewsSection> sectionList = SectionHandler.getSectionList();
            ContentTable.ContentItem storyItem = null;
            // Sections may not be loaded yet. initSections with null is the same call this class
            // uses on its cached-data path.
            if (sectionList == null) {
                SectionHandler.initSections(MFApp.getContext(), null);
            }

            SectionHandler.NewsSection section = null;
            if (mSectionIdFromPush > 0) {
                section = SectionHandler.getSection(mSectionIdFromPush);
            }
            if (section == null) {
                section = SectionHandler.getFirstListSection();
            }

            ContentTable contentTable = ContentTable.getInstance();
            if (section != null) {
                storyItem = contentTable.findStoryContentByUrl(storyUrl);
                if (storyItem != null) {
                    found = true;
                } else {
                    // A network call; it runs on finishSplash's background thread.
                    ArrayList<ContentTable.ContentItem> storyList = NetworkHelper.getSectionContents(MFApp.getContext(), section, false);
                    if (storyList != null) {
                        for (int i = 0; i < storyList.size(); i++) {
                            storyItem = storyList.get(i);
                            if (storyItem.getUri().equals(storyUrl)) {
                                found = true;
                                if (storyItem.getType() == 3) {
                                    pushType = 6;
                                } else if (storyItem.getType() == 5) {
                                    pushType = 8;
                                } else {
                                    pushType = 3;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Repeats the type mapping so that a story found in ContentTable is classified as
            // well. For a match from the download loop the result matches the value already set
            // there.
            if (found) {
                if (storyItem.getUri().equals(storyUrl)) {
                    if (storyItem.getType() == 3) {
                        pushType = 6;
                    } else if (storyItem.getType() == 5) {
                        pushType = 8;
                    } else {
                        pushType = 3;
                    }
                }
            } else {
                // story not found, open the url in the web view
                pushType = 9;
            }
        }
        return pushType;
    }

    /**
     * Called from finishSplash's background thread and may download section contents. For type 3
     * it prefers the locally stored item and opens the story pager on that item's own section.
     * Otherwise it downloads the requested or first section and searches it. A match with type 5
     * opens the video player, any other match opens the story, and no match falls back to the web
     * view.
     */
    private void checkForDeepLinking(String storyUrl, long sectionId) {
        // Only unresolved content pushes are classified here. Deep links already arrive as 3, and
        // 9 can be set in doWorkOnExecutor.
        if (pushType == 1) {
            pushType = readPushDetailsForContentPush(storyUrl);
        }

        if (pushType == 5) {
            Intent intent = new Intent(SplashScreenActivity.this, SectionFrontActivity.class);
            intent.putExtra("SectionId", sectionId);
            intent.putExtra("PushNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (pushType == 9) {
            Log.d("", "checkForDeepLinking() - Article not found. Opening in webkit");
            AnalyticsManager.logPageView(this, pushStoryTitle, storyUrl, "Push Notification", "");
            Utils.launchUrlInWebkit(this, storyUrl, pushStoryTitle, "Push Notification", true);
        } else if (pushType == 8) {
            VideoPlayerActivity.startActivity(this, VideoPlayerActivity.VIDEO_ORIGIN_PUSH_NOTIFICATION, pushStoryTitle, storyUrl, null);
        } else if (pushType == 3) {
            boolean found = false;
            // Section id 0 means no section was requested, so the first list section is used when
            // one exists.
            if (sectionId == 0) {
                SectionHandler.NewsSection firstSection = SectionHandler.getFirstListSection();
                if (firstSection != null) {
                    sectionId = firstSection.mSectionId;
                }
            }
            SectionHandler.NewsSection section = SectionHandler.getSection(sectionId);

            ContentTable.ContentItem storyItem = ContentTable.getInstance().findStoryContentByUrl(storyUrl);
            if (storyItem != null) {
                // The section is replaced with the stored item's own section, so the pager lists
                // that item's neighbours rather than the requested section's.
                long contentSectionId = (int) storyItem.getSectionID();
                section = SectionHandler.getSection(contentSectionId);
                ArrayList<ContentTable.ContentItem> storyList = ContentTable.getInstance().getAllContentList(contentSectionId, false);
                int position = -1;
                for (int i = 0; i < storyList.size(); i++) {
                    if (storyUrl.equals(storyList.get(i).getUri())) {
                        position = i;
                        break;
                    }
                }

                // position stays -1 when the section list does not contain the item. The item is
                // then shown alone in a one-element list at index 0.
                if (position >= 0) {
                    StoryViewActivity.launchActivityForPushNotification(this, section, storyList, position);
                } else {
                    ArrayList<ContentTable.ContentItem> tempList = new ArrayList<>(1);
                    tempList.add(storyItem);
                    StoryViewActivity.launchActivityForPushNotification(this, section, tempList, 0);
                }
                found = true;
            }

            // Network fallback using the requested or first section resolved above.
            if (!found) {
                ArrayList<ContentTable.ContentItem> storyList = NetworkHelper.getSectionContents(this, section, false);
                if (storyList != null) {
                    for (int i = 0; i < storyList.size(); i++) {
                        ContentTable.ContentItem tempItem = storyList.get(i);
                        if (tempItem.getUri().equals(storyUrl)) {
                            found = true;
                            if (tempItem.getType() == 5) {
                                VideoPlayerActivity.startActivity(this, VideoPlayerActivity.VIDEO_ORIGIN_PUSH_NOTIFICATION, pushStoryTitle, storyUrl, null);
                            } else {
                                StoryViewActivity.launchActivityForPushNotification(this, section, storyList, i);
                            }
                            break;
                        }
                    }
                }
            }

            if (!found) {
                Log.d("", "checkForDeepLinking() - Article not found. Opening in webkit");
                AnalyticsManager.logPageView(this, pushStoryTitle, storyUrl, "Push Notification", "");
                Utils.launchUrlInWebkit(this, storyUrl, pushStoryTitle, "Push Notification", true);
            }
        }
    }

    /**
     * Runs on a named thread. A publication id of 0 means none is chosen. If the device is offline
     * the thread simply ends; if it is online, the publication list is downloaded and
     * PaperSelectorActivity is started for request 104, and onActivityResult continues from there.
     * Otherwise it fetches sections, turns the widget on or off depending on whether a weather URL
     * exists, starts CCPA detection or marks the device as outside California, and passes success
     * to finishSplash.
     */
    private void downloadAppConfig() {
        new Thread("downloadAppConfig") {
            @Override
            public void run() {
                try {
                    int pubId = Utils.getCurrentPubId();
                    if (pubId == 0) {
                        if (!NetworkHelper.isNetworkConnected(SplashScreenActivity.this, true)) {
                            return;
                        }
                        ArrayList<Paper> pubList = PubListDownloader.downloadPubList(SplashScreenActivity.this);
                        Intent intent = new Intent(SplashScreenActivity.this, PaperSelectorActivity.class);
                        intent.putParcelableArrayListExtra("publications", pubList);
                        startActivityForResult(intent, 104);
                    } else {
                        ArrayList<SectionTable.Section> sections = NetworkHelper.getSections(SplashScreenActivity.this, true);
                        Utils.enableAppWidget(SplashScreenActivity.this, !TextUtils.isEmpty(AppConfig.getWeatherUrl()));
                        
                        if (AppConfig.isCCPAEnabled() && !UserPrefs.isCCPAAccpeted() && !TextUtils.isEmpty(AppConfig.getCcpaDetectorUrl())) {
                        	// detect the device location for CCPA
                        	NetworkHelper.detectCcpaDeviceLocation(SplashScreenActivity.this);
                        } else {
                            // otherwise treat the device as not located in California
                            UserPrefs.setIsCCPADeviceInCA(false);
                        }

                        boolean sectionsFound = false;
                        if (sections != null && !sections.isEmpty()) {
                            sectionsFound = true;
                            SectionHandler.initSections(SplashScreenActivity.this, sections);
                            // First-section content and home-page sections are only prepared when
                            // no story URL is pending.
                            if (TextUtils.isEmpty(mStoryUrlFromPush)) {
                                SectionHandler.downloadFirstSectionContentIfNotTimeline(SplashScreenActivity.this);
                                SectionHandler.initHomePageSections(sections);
                            }
                        } else {
                            // An empty or null section download still counts as success when the
                            // cache is flagged available, so the app opens on cached data.
                            if (UserPrefs.isCacheAvilable()) {
                                sectionsFound = true;
                            }
                        }
                        finishSplash(sectionsFound);
                    }
                } catch (Exception e) {
                    Log.w(getClass().getName(), e);
                }
            }
        }.start();
    }

    /**
     * Handles the publication picker's result. With RESULT_OK and a publication id other than -1,
     * it shows the paper name, stores the id and runs downloadAppConfig again, which now takes the
     * non-zero path. Cancelling or an id of -1 closes the splash. Other request codes only go to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                int selectedPubId = UserPrefs.getCurrentPubId();
                if (selectedPubId != -1) {
                    this.setPaperName();
                    UserPrefs.setCurrentPubId(selectedPubId);
                    downloadAppConfig();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the same 500 ms delay as finishSplash. It then opens StoryViewActivity with the push
     * URL, the item and the push flag, or the section front when the item is null. finish() runs
     * afterwards even if the launch threw.
     */
    private void launchStoryViewForPush(ContentTable.ContentItem storyItem) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(500);
                if (storyItem == null) {
                    UIUtils.launchSectionFront(this);
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, StoryViewActivity.class);
                    intent.putExtra("whizStoryXmlUrl", mStoryUrlFromPush);
                    intent.putExtra("StoryFromPush", storyItem);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("PushNotification", true);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
            finish();
        });
        thread.start();
    }

    /**
     * Must run on the UI thread; finishSplash posts it with runOnUiThread. The sheet is shown only
     * while the fragment manager is neither destroyed nor state-saved, because committing a dialog
     * after state is saved throws. The animation stops in either case.
     */
    private void showRetryOption() {
        ErrorBottomSheetDialog errorDialog = new ErrorBottomSheetDialog(this);
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            errorDialog.show(fm, "ERROR_BOTTOM_SHEET_DIALOG");
        }
        stopSplashImageAnimation();
    }

    /**
     * Restarts the animation and runs the whole intent processing again with getIntent(). Fields
     * set by the earlier run keep their values unless this run overwrites them.
     */
    @Override
    public void onRetry() {
        restartSplashImageAnimation();
        doWorkOnExecutor(getIntent());
    }

    @Override
    public void onQuit() {
        finish();
    }

    /**
     * Clears the animation only if one was started, and resets the flag so
     * restartSplashImageAnimation can start it again.
     */
    private void stopSplashImageAnimation() {
        if (RemoteConfig.showAnimatedSplash()) {
            ImageView pubImage = (ImageView) findViewById(R.id.pub_image);
            if (isAnimationStarted) {
                pubImage.clearAnimation();
                isAnimationStarted = false;
            }
        }
    }

    /**
     * Same animation settings as startSplashImageAnimation, but it starts at once because layout
     * has already happened. It does nothing while an animation is running.
     */
    private void restartSplashImageAnimation() {
        if (RemoteConfig.showAnimatedSplash()) {
            ImageView pubImage = (ImageView) findViewById(R.id.pub_image);
            if (isAnimationStarted) {
                return;
            }

            Animation splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_animation);
            splashAnimation.setDuration(2000);
            splashAnimation.setRepeatCount(Animation.INFINITE);
            splashAnimation.setRepeatMode(Animation.REVERSE);
            splashAnimation.setFillEnabled(false);
            splashAnimation.setInterpolator(new LinearInterpolator());

            pubImage.startAnimation(splashAnimation);
            isAnimationStarted = true;
        }
    }

    /**
     * Submits one task to a new single-thread executor; shutdown right after lets that thread end
     * once the task is done. The task sorts the intent into three kinds: a whizStoryXmlUrl push,
     * an audio-player notification, or a plain launch or deep link. It may fetch content over the
     * network, then posts analytics and routing to the main looper.
     */
    private void doWorkOnExecutor(Intent intent) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {

            String storyUrl = null;
            String linkUrl = null;
            if (intent != null) {
                // Logged for every non-null intent, plain launches included.
                PushMessageHandler.logPushOpenedEvent(this, intent);
                storyUrl = intent.getStringExtra("whizStoryXmlUrl");

                boolean pushProcessed = false;
                if (!TextUtils.isEmpty(storyUrl)) {
                    mStoryUrlFromPush = storyUrl;
                    notificationStoryItem = (ContentTable.ContentItem) intent.getSerializableExtra("StoryFromPush");
                    if (notificationStoryItem == null) {
                        PushData pushData = (PushData) intent.getSerializableExtra("PUSH_DATA");
                        // A type-4 push with both a feed URL and a story URL builds a section from
                        // the feed and fetches the story. If the fetch fails, pushType 9 and the
                        // push's story URL are set. isSingleStoryPush then stays false, so the
                        // download path runs, finishSplash sees a non-empty URL, and
                        // checkForDeepLinking opens the web view.
                        if (pushData != null && pushData.getPushType() == 4) {
                            String feedUrl = pushData.getFeedUrl();
                            String pushStoryUrl = pushData.getStoryUrl();
                            if (!TextUtils.isEmpty(feedUrl) && !TextUtils.isEmpty(pushStoryUrl)) {
                                SectionHandler.NewsSection section = StoryViewActivity.createSingleStoryPushSection(SplashScreenActivity.this, feedUrl);
                                notificationStoryItem = NetworkHelper.getSingleStoryPushContent(this, section, pushStoryUrl);
                                if (notificationStoryItem == null) {
                                    // story could not be loaded, open it in the web view instead
                                    pushType = 9;
                                    mStoryUrlFromPush = pushStoryUrl;
                                    linkUrl = pushStoryUrl;
                                }
                                pushProcessed = true;
                            }
                        }

                        // Without a usable type-4 payload, the whizStoryXmlUrl itself is used to
                        // build the section for the fetch.
                        if (!pushProcessed) {
                            SectionHandler.NewsSection section = StoryViewActivity.createSingleStoryPushSection(SplashScreenActivity.this, storyUrl);
                            notificationStoryItem = NetworkHelper.getSingleStoryPushContent(this, section);
                        }
                    }

                    if (notificationStoryItem != null) {
                        isSingleStoryPush = true;
                    }
                    // Every whizStoryXmlUrl intent counts as a push, even when no item was loaded.
                    // In that case routing goes through downloadAppConfig and then
                    // checkForDeepLinking.
                    isPushNotification = true;
                } else {
                    isFromAudioPlayerNotification = intent.getBooleanExtra("AudioPlayer", false);
                    mSectionIdFromPush = intent.getLongExtra("SectionId", 0L);
                    if (!isFromAudioPlayerNotification) {
                        isPushNotification = intent.getBooleanExtra("PushNotification", false);
                        String action = intent.getAction();
                        // Only ACTION_VIEW with data is a deep link. linkUrl carries it into
                        // getStoryUrlFromIntent, which sets pushType 3 again. The NEW_TASK flag is
                        // also removed from the stored intent.
                        if (action != null && action.equals(Intent.ACTION_VIEW)) {
                            Uri appLinkData = intent.getData();
                            if (appLinkData != null) {
                                isPushNotification = true;
                                pushType = 3;
                                linkUrl = appLinkData.toString();
                                // consume the deep link so it is not handled again
                                intent.setAction(null);
                                intent.setData(null);
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_ACTIVITY_NEW_TASK));
                                setIntent(intent);
                            }
                        }
                    }
                }
            }

            // Runs only when the URL did not come from whizStoryXmlUrl. The remaining extras are
            // parsed here, and a non-null linkUrl marks a deep link.
            if (isPushNotification) {
                if (storyUrl == null && intent != null) {
                    getStoryUrlFromIntent(intent, linkUrl);
                }
            }

            // Main thread. A push logs a geofence event or a deep-link event; a plain launch logs
            // home-screen events; an audio-player launch logs neither.
            handler.post(() -> {
                if (isPushNotification) {
                    if (getIntent().getBooleanExtra("isFromGeofence", false)) {
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("GeofenceNotificationOpened")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
                    } else {
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchDeepLink")
                                .add(FBAnalytics.Param.CONTENT_URL, mStoryUrlFromPush)
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
                    }
                    Analytics.logEvent("Application Launch", "Deep Link", mStoryUrlFromPush);
                    WhizGoogleAnalytics.logEvent("Application Launch", "Deep Link", mStoryUrlFromPush);
                } else if (!isFromAudioPlayerNotification) {
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchUser")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());

                    Analytics.logEvent("Application Launch", "Home Screen", null);
                    WhizGoogleAnalytics.logEvent("Application Launch", "Home Screen", null);
                }

                // Routing order: single-story push; audio notification (sections loaded from the
                // cache path, counted as success); online, which downloads; offline with cache,
                // which shows a toast and proceeds; offline without cache, which shows retry.
                if (isSingleStoryPush) {
                    launchStoryViewForPush(notificationStoryItem);
                } else if (isFromAudioPlayerNotification) {
                    SectionHandler.initSections(SplashScreenActivity.this, null);
                    finishSplash(true);
                } else {
                    if (NetworkHelper.isNetworkConnected(this, false)) {
                        downloadAppConfig();
                    } else {
                        if (UserPrefs.isCacheAvilable()) {
                            showToast("Error fetching data from server. Loading app with cached data...");
                            SectionHandler.initSections(this, null);
                            finishSplash(true);
                        } else {
                            showRetryOption();
                        }
                    }
                }
            });
        });
        // Accepts no further tasks but still runs the one already submitted, so the worker thread
        // can end when it finishes.
        executor.shutdown();
    }
}
