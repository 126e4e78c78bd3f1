/*
 * Shows a swipeable reader over a list of stories, with one pager page per story and, on tablets
 * in landscape, a side list of the same stories. The launch helpers put the story list into the
 * shared ContentDataHolder and the section and start index into intent extras. onCreate reads
 * those (falling back to the timeline cache or the content database), and the first onResume
 * builds the UI through setupUI and setupViews. Every page change runs updateIndexText, which logs
 * the view, applies the pay meter, refreshes the header buttons and requests the article banner.
 * Login through the browser, Auth0 or a dialog reloads the story fragments on success, or defers
 * that reload to onResume when the activity is paused.
 */
package com.calvabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.calvabex.ads.AdUtils;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.Parsely;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.castutils.ChromeCastUtils;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.fragments.FontSettingsFragment;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.pager.GalleryDetailFragment;
import com.calvabex.pager.StoryDetailFragment;
import com.calvabex.pager.StoryMediaFragment;
import com.calvabex.pager.VideoDetailFragment;
import com.calvabex.presenter.AdReceivedListener;
import com.calvabex.presenter.Auth0LoginListener;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.timeline.TimeLineHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.ui.ViewPagerForImageZoom;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.ContentDataHolder;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.SharingHelper;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryViewActivity extends MFFragmentActivity
		implements
			View.OnClickListener,
			ViewPager.OnPageChangeListener,
			AdapterView.OnItemClickListener,
			LoginDialogFragment.LoginStatusListener,
			AdReceivedListener, FontSettingsFragment.OnFontSizeChangedListener {

	/**
	 * Holds one fragment per entry of mContentList, so a pager position is always an index into
	 * that list. Its tag is a one-shot flag: setupViews sets it to false, and updateIndexText
	 * clears it after it reads true.
	 */
	private ViewPagerForImageZoom mPager;
	/**
	 * Side list of the same stories; setupStoryList shows it only on a tablet in landscape.
	 */
	private ListView mStoriesList;
	private StoryPagerAdapter mAdapter;
	/**
	 * Top bar that showHeader slides in and out.
	 */
	private View mHeader;
	/**
	 * "n of m" overlay that showStoryIndexToast fades in and hideStoryIndexToast fades out.
	 */
	private TextView txtStoryIndex;
	/**
	 * Set in onPause and cleared in onResume. The login callbacks read it to choose between
	 * reloading now and deferring the reload.
	 */
	private boolean isPaused = false;
	/**
	 * Set by a login success that arrives while paused; onResume reloads the stories once and
	 * clears it.
	 */
	private boolean isStoryReloadNeeded = false;

	/**
	 * When this extra holds a non-empty URL, initActivity replaces the story list with the single
	 * pushed story and builds a synthetic section for it.
	 */
	public static final String KEY_PUSH_STORY_XML_URL = "whizStoryXmlUrl";
	/**
	 * Serialized ContentItem of the pushed story, read together with KEY_PUSH_STORY_XML_URL.
	 */
	public static final String KEY_PUSH_STORY_ITEM = "StoryFromPush";

	/**
	 * This and the public fields below are filled by readPrefValues during the first UI setup in
	 * onResume.
	 */
	public boolean isYouTubeAppInstalled = false;
	public String bannerAdScript;
	public String htmlCopyrightText;
	public String timeZone;
	public String loginUrl;
	public String loginHtml;
	public String subscribeHtml;
	public String advtId;

	/**
	 * Returns null until the asynchronous Firebase Installations lookup started in onCreate has
	 * succeeded.
	 */
	public String getFirebaseInstanceId() {
		return firebaseInstanceId;
	}

	/**
	 * Copies the configuration values into the public fields. loginUrl falls back to a
	 * login-type-specific URL only when the configured login URL is empty.
	 */
	public void readPrefValues(Context context) {
		isYouTubeAppInstalled = this.isYouTubeAppInstalled(context);
		bannerAdScript = AppConfig.getBannerAdCode();
		htmlCopyrightText = AppConfig.getCopyright();
		timeZone = AppConfig.getTimeZone();
		loginUrl = AppConfig.getLoginUrl();
		// For example, an empty login URL with login type "PIANO" (case ignored) takes the
		// authentication URL, and with "auth0" it takes the authorization URL. Any other type
		// leaves loginUrl as configured, which may be empty.
		if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
			loginUrl = AppConfig.getAuthenticationUrl();
		} else if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
            loginUrl = AppConfig.getAuthorizationUrl();
        }
		loginHtml = AppConfig.getLoginStubCode();
		subscribeHtml = AppConfig.getAuthStubCode();
		// The advertising id is read at call time, so it may differ between readPrefValues calls.
		advtId = AdvtIdHelper.getAdId();
	}

	/**
	 * Returns the activity's own list reference, so changes made by the caller affect the pager.
	 */
	public List<ContentTable.ContentItem> getContentList() {
		return mContentList;
	}

	/** Paid stories that the pay meter let through in this reader; StoryHtmlBuilder shows them in full. */
	private final Set<String> mFreeViews = Collections.synchronizedSet(new HashSet<>());

	/**
	 * True only for asset ids that updateIndexText recorded when the pay meter granted free
	 * content. The set is wrapped with synchronizedSet, so each add and contains is atomic.
	 */
	public boolean isFreeView(String assetId) {
		return mFreeViews.contains(assetId);
	}

	/**
	 * Detects a YouTube handler by asking the package manager which activities resolve a
	 * vnd.youtube view intent that carries a placeholder video id. Any default-category match
	 * counts, and any exception counts as not installed.
	 */
	private boolean isYouTubeAppInstalled ( Context context ) {

		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + "dummyVideoId"));
			final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return !activities.isEmpty();
		}
		catch (Exception e) {
			Log.w(getClass().getName(), e);
			return false;
		}
	}

	/**
	 * The list travels through the ContentDataHolder singleton instead of the intent, and onCreate
	 * reads it back. Starting through the fragment delivers the result to that fragment's
	 * onActivityResult.
	 */
	public static void launchActivityForResult(
			Fragment fragment,
			SectionHandler.NewsSection section,
			ArrayList<ContentTable.ContentItem> contentList,
			int contentIndex,
			int requestCode
	) {
		Intent intent = new Intent(fragment.getContext(), StoryViewActivity.class);
		intent.putExtra("SECTION", section);

		ContentDataHolder.getInstance().setContentList(contentList);

		intent.putExtra("ContentIdPosition", contentIndex);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passes a null list, so ContentDataHolder keeps whatever list it already holds; if that is
	 * null, onCreate loads the section's stories itself.
	 */
	public static void launchActivityForResult(
			Context context,
			NewsSection section,
			int contentIndex,
			int requestCode
	) {
		launchActivity(context, section, null, contentIndex, requestCode, false);
	}

	/**
	 * A request code of 0 makes the private launcher use startActivity, so no result is returned.
	 */
	public static void launchActivity(Context context,
									  NewsSection section,
									  ArrayList<ContentTable.ContentItem> contentList,
									  int contentIndex
	) {
		launchActivity(context, section, contentList, contentIndex, 0, false);
	}

	/**
	 * Sets the push marker, so back navigation returns to the section front instead of just
	 * finishing.
	 */
	public static void launchActivityForPushNotification(
			Context context,
			NewsSection section,
			ArrayList<ContentTable.ContentItem> contentList,
			int contentIndex
	) {
		launchActivity(context, section, contentList, contentIndex, 0, true);
	}

	/**
	 * Common launcher behind the public helpers; the extras it writes are the ones onCreate and
	 * onResume read.
	 */
	private static void launchActivity(
			Context context,
			NewsSection section,
			ArrayList<ContentTable.ContentItem> contentList,
			int contentIndex,
			int requestCode,
			boolean isFromPush
	) {
		Intent intent = new Intent(context, StoryViewActivity.class);
		intent.putExtra("SECTION", section);

		// A null list leaves the holder untouched instead of clearing it.
		if (contentList != null) {

			ContentDataHolder.getInstance().setContentList(contentList);
		}

		intent.putExtra("ContentIdPosition", contentIndex);

		if (isFromPush) {
			intent.putExtra("PushNotification", true);
			// CLEAR_TOP removes any activities above an existing instance of this reader, so a
			// push opens a fresh reader on top of the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else {
			// Every context except SectionFrontActivity gets NEW_TASK. Android needs this flag
			// when an activity is started from a non-activity context such as the application.
			if (!(context instanceof SectionFrontActivity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}

		// A positive request code casts the context to Activity, so callers that pass one must
		// pass an Activity.
		if(requestCode > 0) {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
		else {
			context.startActivity(intent);
		}
	}

	/** The result code when a story was saved or unsaved; it differs from Activity.RESULT_OK. */
	public static final int RESULT_SAVED_STATUS_CHANGED = 2;
	/**
	 * Set only after saveStory succeeds in changing the saved state. Both back paths turn it into
	 * RESULT_SAVED_STATUS_CHANGED.
	 */
	private boolean mIsSavedStatusChanged;

	/**
	 * Stories in pager order; null until onCreate or onResume loads them, and onResume treats null
	 * as "set up again".
	 */
	private ArrayList<ContentTable.ContentItem> mContentList = null;

	/**
	 * Section the reader was opened for. initActivity replaces it with a synthetic section for
	 * single-story pushes.
	 */
	private NewsSection mSFSection = null;

	private boolean isFromPushNotification = false;

	/**
	 * When true, getSection looks up each story's own section instead of returning mSFSection.
	 */
	private boolean mIsFromTimeline = false;

	/**
	 * When true, updateIndexText refreshes the pager adapter, skips the view logging, the pay
	 * meter and the article ad, then resets the flag.
	 */
	private boolean mNotifyDataSetChanged = false;

	private ListArrayAdapter mStoryAdapter = null;

	/**
	 * Container that onBannerAdReceived fills and setupBannerAd sizes.
	 */
	private FrameLayout adHolder = null;
	private RelativeLayout rootView;
	/**
	 * Fragment whose web content went full screen. onCustomBackPressed offers it the back press
	 * first while isFullScreen is true.
	 */
	private StoryDetailFragment activeStoryFragment;
	/**
	 * Set by the media fragments through setActiveVideoFragment. It is asked to consume back
	 * presses while a player view is in the root layout.
	 */
	private StoryMediaFragment activeVideoFragment;
	private boolean isFullScreen = false;
	private String firebaseInstanceId = null;

	/**
	 * Computed once in onCreate by canShowArticleAd. It gates both the banner sizing and every
	 * banner request.
	 */
	private boolean shouldDisplayArticleAd;

	/**
	 * Posted 4000 ms after each index overlay appears. showStoryIndexToast removes any pending
	 * copy first, so only the most recent schedule hides the overlay.
	 */
	private final Runnable hideStoryIndexToast = new Runnable() {
		@Override
		public void run() {

			Animation fadeOut = AnimationUtils.loadAnimation(StoryViewActivity.this, android.R.anim.fade_out);
			txtStoryIndex.startAnimation(fadeOut);
			txtStoryIndex.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Only state is prepared here. The pager is built in onResume, because mAdapter is still
		// null at that point.
		super.onCreate(savedInstanceState);

		EdgeToEdge.enable(this);

		// The theme is applied before setContentView, so the inflated layout picks up its
		// attributes.
		setTheme( R.style.MFTheme2 );

		setPortraitOnlyOnPhone();

		setContentView(R.layout.story_view);

		// Pads the root away from the status and navigation bars, which edge-to-edge mode draws
		// over.
		Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.root));

		AnalyticsManager.initAnalytics(this);

		UIUtils.setAppColor((ProgressBar)findViewById(android.R.id.progress));

		// Get Firebase instance id
		FirebaseInstallations.getInstance().getId().addOnSuccessListener( firebaseInstanceId -> {

            Log.d("MF", "StoryViewActivity - FirebaseInstallations.getInstance().getId() - " + firebaseInstanceId);

            this.firebaseInstanceId = firebaseInstanceId;
        } );

		adHolder = (FrameLayout)findViewById(R.id.dfp_banner_ad);

		// The cast button is shown only when Chromecast is configured; onResume repeats this
		// check.
		if (ChromeCastUtils.isChromeCastConfigured(this)) {

			findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
			ChromeCastUtils.setUpChromecastButton(this, true);
		}
		else {

			findViewById(R.id.media_route_button).setVisibility(View.GONE);
		}

		Intent intent = getIntent();

		// Push opens are logged here once, because onCreate runs once per instance.
		isFromPushNotification = intent.getBooleanExtra("PushNotification", false);
		if ( isFromPushNotification ) {

			Log.d("MF", "StoryViewActivity::onCreate() isFromPushNotification = true");
			PushMessageHandler.logPushOpenedEvent( this, intent );
		}

		// SECTION-ID takes precedence over the serialized SECTION extra. Sections are initialised
		// first, so the id lookup can succeed.
		if (intent.hasExtra("SECTION-ID")) {

			SectionHandler.initSections(this, null);

			long sectionId = intent.getLongExtra("SECTION-ID", 0);
			Log.d("MF", "StoryViewActivity::onCreate() SECTION-ID=" + sectionId);

			// An id of 0, or a missing extra, leaves mSFSection null, and setupUI then fails to
			// build the UI.
			if ( sectionId > 0 ) {

				mSFSection = SectionHandler.getSection(sectionId);

				if ( null == mSFSection ) {

					Log.e("MF", "StoryViewActivity::onCreate() mSFSection is null!");
				}
			}
		}
		else {

			mSFSection = (NewsSection) intent.getSerializableExtra("SECTION");
		}
		// Section type 11 is the timeline
		mIsFromTimeline = mSFSection != null && mSFSection.mSectionType == 11;

		// Preference order is the list handed over by the launcher, then the timeline cache for
		// section type 11, then the section's stories from the database. Any exception leaves the
		// list null.
		try {

			ArrayList<ContentItem> contentList = ContentDataHolder.getInstance().getContentList();

			if (contentList != null) {

				mContentList = contentList;
			}
			else if (mSFSection != null)
			{
				if (mSFSection.mSectionType == 11)
				{
					mContentList = TimeLineHelper.getTimelineContentFromCache();
				}
				else {

					mContentList = ContentTable.getInstance().getAllContentList(mSFSection.mSectionId, false);
				}
			}
		} catch (Exception e) {

			mContentList = null;
			Log.w(getClass().getName(), e );
		}

		// Must run before setupBannerAd, which reads the flag this sets.
		shouldDisplayArticleAd = canShowArticleAd();

		setupBannerAd();
	}

	/**
	 * Only replaces the stored intent. onResume rebuilds the reader only while one of its setup
	 * fields is still null, so an already built reader keeps its current stories.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		Log.d("", "StoryViewActivity::onNewIntent()");

		setIntent(intent);
	}

	/**
	 * Overlays the given view on the root layout for full screen playback. Phones unlock rotation,
	 * and a tablet already in landscape hides the system bars.
	 */
	public void enterFullScreen(View view, Fragment videoFragment) {

		try {

			rootView.addView(view);
			view.bringToFront();
		} catch (Exception e) {

			Log.w(getClass().getName(), e);
		}

		if (MFApp.isPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// Anything other than a Media3 PlayerView is treated as web full screen content, whose
		// fragment is remembered so it can handle back.
		if (!(view instanceof PlayerView)) {

			Log.d("MF", "StoryViewActivity.enterFullScreen() - FullScreenWebChromeClient");

			activeStoryFragment = (StoryDetailFragment) videoFragment;
		}

		if (!MFApp.isPhone()) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Utils.hideSystemUI(this);
			}
		}

		isFullScreen = true;
	}

	/**
	 * Reverses enterFullScreen. The status bar is shown through the insets controller on API 30
	 * and later, or by clearing FLAG_FULLSCREEN on older releases.
	 */
	public void exitFullScreen(View view) {

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

				WindowInsetsController insetsController = getWindow().getInsetsController();

				if ( null != insetsController ) {

					insetsController.show(WindowInsets.Type.statusBars());
				}
			}
			else {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (Exception e) {

			Log.w(getClass().getName(), e);
		}
		// Removing the view comes after restoring the status bar. That step has its own try block,
		// so a failure there still lets the overlay be removed.
		rootView.removeView(view);
		Utils.showSystemUI(this);

		// Phones return to portrait, matching the portrait-only lock applied in onCreate.
		if (MFApp.isPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		isFullScreen = false;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Handle portrait/landscape story list
		if (!MFApp.isPhone()) {

			setupStoryList();

			// Handle DFP banner ad
			try {

				// Drops the old ad view before the container is resized, so an ad of the wrong
				// size is not left showing.
				adHolder.removeAllViews();
			} catch ( Exception e ) {

				Log.w(getClass().getName(), e);
			}

			try {

				setupBannerAd();
				getArticleAd();
			} catch ( Exception e ) {

				Log.w(getClass().getName(), e);
			}
		}

		// In full screen, portrait brings the system bars back and landscape hides them.
		if (isFullScreen) {

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				Utils.showSystemUI(this);
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				Utils.hideSystemUI(this);
			}
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		AnalyticsManager.resumeLastPageView(this);
		isPaused = false;
		
		// Performs the reload deferred by a login that finished while this activity was in the
		// background.
		if (isStoryReloadNeeded) {
			reloadStories();
			isStoryReloadNeeded = false;
		}

		if (ChromeCastUtils.isChromeCastConfigured(this)) {

			findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
			ChromeCastUtils.setUpChromecastButton(this, true);
		}
		else {

			findViewById(R.id.media_route_button).setVisibility(View.GONE);
		}
		
		// Setup runs on the first resume after onCreate, and again on any later resume if
		// setupViews or setupUI bailed out before all five fields were set.
		if (mSFSection == null || mAdapter == null || mPager == null || mHeader == null || mContentList == null) {

			readPrefValues(this);
			initActivity();

			int contentIndex = 0;

			// A deep-link STORY-URL selects the page by matching URIs in the section's freshly
			// loaded stories. Otherwise ContentIdPosition from the launcher is used, defaulting to
			// 0.
			if ( getIntent().hasExtra("STORY-URL") ) {

				String fullUrl = getIntent().getStringExtra("STORY-URL");

				if ( !TextUtils.isEmpty(fullUrl) ) {

					NewsSection section = mSFSection;

					if ( section != null ) {

						if (section.mSectionType == 11) {

							mContentList = TimeLineHelper.getTimelineContentFromCache();
						} else {

							mContentList = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
						}

						// The first story whose URI equals the link wins. For example, a match at
						// index 3 opens page 3, and no match opens page 0.
						if (mContentList != null) {

							for (int i = 0; i < mContentList.size(); ++i) {

								if (fullUrl.equals(mContentList.get(i).getUri())) {

									contentIndex = i;
									break;
								}
							}
						}

						FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchDeepLink")
								.add(FBAnalytics.Param.CONTENT_URL, fullUrl)
								.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
								.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
								.build());
					}
				}
			}
			else {

				contentIndex = getIntent().getIntExtra("ContentIdPosition", 0);
			}
			
			setupUI(contentIndex);
		}
	}

	@Override
	protected void onPause() {
		// Login callbacks read this flag to defer their reload until onResume.
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the crash-report keys that updateIndexText set, so later reports are not tagged
		// with this story.
		FirebaseCrashlytics.getInstance().setCustomKey("STORY_URL", null);
		FirebaseCrashlytics.getInstance().setCustomKey("STORY_TITLE", null);

		// Empties the shared holder, so the next reader launched without a list loads its own
		// stories instead of reusing this one.
		ContentDataHolder.getInstance().setContentList(null);

		super.onDestroy();
	}

	/**
	 * Handles a single-story push. The URL extra switches the reader to a one-item list and a
	 * synthetic section built by createSingleStoryPushSection.
	 */
	private void initActivity() {

		Intent intent = getIntent();

		isFromPushNotification = intent.getBooleanExtra("PushNotification", false);

		// Need to create a new mSFSection when app is opened via push
		String url = intent.getStringExtra(KEY_PUSH_STORY_XML_URL);

		if (!TextUtils.isEmpty(url)) {

			ContentItem item = (ContentItem) intent.getSerializableExtra(KEY_PUSH_STORY_ITEM);
			// A missing KEY_PUSH_STORY_ITEM extra puts null in the list, which isContentListValid
			// later rejects with an error toast.
			mContentList = new ArrayList<>(1);
			mContentList.add(item);
			mSFSection = createSingleStoryPushSection(this, url);

			// Firebase Deep-link Log
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchDeepLink")
					.add(FBAnalytics.Param.CONTENT_URL, url)
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
					.build());
		}
	}

	/**
	 * Binds the header views and then builds the pager. If mSFSection is null, setting the label
	 * throws, the catch logs it, and the pager is left unset, so the next onResume tries again.
	 */
	private void setupUI(int contentIndex) {
		Utils.log("setupUI(" + false + ')');
		try {
			rootView = (RelativeLayout) findViewById(R.id.root);

            mHeader = findViewById(R.id.header);
			txtStoryIndex = (TextView)findViewById(R.id.storyIndex);

			TextView txtSectionName = (TextView) findViewById(R.id.sectionName);
			UIUtils.setAppColor(txtSectionName);
			txtSectionName.setText(mSFSection.mLabel);

			mStoriesList = (ListView)findViewById(R.id.storylist);

			if (mStoriesList != null) {

				mStoriesList.setOnItemClickListener(this);
			}

			setupStoryList();

			ImageView imgSave = (ImageView) findViewById(R.id.save);
			imgSave.setOnClickListener(this);
			UIUtils.setAppColor(imgSave);

			ImageView imgShare = (ImageView) findViewById(R.id.share);
			imgShare.setOnClickListener(this);
			UIUtils.setAppColor(imgShare);
			
			ImageView fontSettings = (ImageView)findViewById(R.id.fontSize);

			// The font-size button is looked up with a null check, and only a found button is
			// wired and tinted.
			if ( null != fontSettings ) {

				fontSettings.setOnClickListener(this);
				UIUtils.setAppColor(fontSettings);
			}

			UIUtils.setAppColor(findViewById(R.id.back));
			UIUtils.setAppColor(findViewById(R.id.busyIcon));
			UIUtils.setAppColor(findViewById(R.id.comments));

			// Setup views in the UI
			setupViews(contentIndex);
		} catch (Exception e) {
			Log.w(getClass().getName(), e);

		}
	}

	/**
	 *  Check whether mContentList is valid.
	 *
	 * @return true if valid content, else false
	 */
	private boolean isContentListValid() {

		if (mContentList == null || mContentList.isEmpty()) {

			return false;
		}

		// A single null entry rejects the whole list, because both adapters and updateIndexText
		// dereference each item.
		for ( ContentItem item :  mContentList ) {

			if (item == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Creates the list adapter before validating, then the pager adapter sized to the current
	 * list. The adapters are attached on the UI thread.
	 */
	private void setupViews(final int contentIndex) {
		Utils.log("setupViews(" + false + ')');

		mStoryAdapter = new ListArrayAdapter(StoryViewActivity.this);

		// Returning here leaves mAdapter null, so the next onResume runs the whole setup again.
		if ( !isContentListValid() ) {

			Toast.makeText(this, getString(R.string.errUnknown), Toast.LENGTH_LONG).show();
			return;
		}

		mAdapter = new StoryPagerAdapter(getSupportFragmentManager(), mContentList.size());
		mPager = (ViewPagerForImageZoom) findViewById(R.id.pager);
		// False means the first updateIndexText call treats the page as an ordinary view and logs
		// it.
		mPager.setTag(false);
		mPager.addOnPageChangeListener(this);

		runOnUiThread(() -> {
			try {
				mStoriesList.setAdapter(mStoryAdapter);
				mPager.setAdapter(mAdapter);

				// An index of -1 attaches the adapter without moving to a page.
				if (contentIndex != -1) {
					mPager.setCurrentItem(contentIndex);

					// Moving a fresh pager to page 0 leaves it where it already is, so no
					// onPageSelected fires. The first page is therefore reported directly; any
					// other index arrives through onPageSelected.
					if (contentIndex == 0)
						updateIndexText(false, contentIndex);
				}
			} catch (Exception e) {
				Log.w(getClass().getName(), e);
			}
		});
	}

	/**
	 * Rearranges the RelativeLayout rules of the pager, the index overlay and the ad container for
	 * the current orientation. Each branch removes the rules the other branch adds, because layout
	 * params keep their rules between calls.
	 */
	private void setupStoryList() {

		if (null == mPager) {

			mPager = (ViewPagerForImageZoom) findViewById(R.id.pager);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		RelativeLayout.LayoutParams indexLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.storyIndex).getLayoutParams();
		RelativeLayout.LayoutParams adContainerLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.adContainer).getLayoutParams();

		if (null == mStoriesList) {

			mStoriesList = (ListView)findViewById(R.id.storylist);
		}

		// Tablet in landscape: the list becomes visible, the pager sits to its start, the index
		// overlay sits bottom-aligned beside the list, and the ad container shrinks to the list's
		// width at the end edge.
		if (!MFApp.isPhone() && UIUtils.isLandscape()) {

			mStoriesList.setVisibility( View.VISIBLE );

			params.removeRule( RelativeLayout.ABOVE );
			params.addRule(RelativeLayout.START_OF, R.id.storylist);

			indexLayoutParams.removeRule( RelativeLayout.ABOVE );
			indexLayoutParams.removeRule( RelativeLayout.ALIGN_PARENT_END );
			indexLayoutParams.bottomMargin = Utils.scalePixels(this, 4);
			indexLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM );
			indexLayoutParams.addRule( RelativeLayout.START_OF, R.id.storylist );

			adContainerLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.storyListWidth);
			adContainerLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_END );
		} else {

			// Phones, and tablets in portrait: the list is hidden, the pager and the index overlay
			// sit above the ad container, and the ad spans the full width.
			mStoriesList.setVisibility( View.GONE );

			params.removeRule( RelativeLayout.START_OF );
			params.addRule( RelativeLayout.ABOVE, R.id.adContainer );

			indexLayoutParams.removeRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
			indexLayoutParams.removeRule( RelativeLayout.START_OF );
			indexLayoutParams.addRule( RelativeLayout.ABOVE, R.id.adContainer );
			indexLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_END );
			indexLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sideMargin);

			adContainerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			adContainerLayoutParams.removeRule( RelativeLayout.ALIGN_PARENT_END );
		}
	}

	/**
	 * Passes the new font size to each StoryDetailFragment the fragment manager currently holds;
	 * the other fragment types are skipped.
	 */
	private void notifyFragments(int fontSize){
		List<Fragment>  fragmentsToNotify = getSupportFragmentManager().getFragments();
		int fragCount = fragmentsToNotify.size();
		Log.d("notifyFragments", "Fragment Count: " + fragCount);
		for(int i = 0 ; i < fragCount; ++i){
			Fragment f = fragmentsToNotify.get(i);
			if(f instanceof StoryDetailFragment){
				StoryDetailFragment storyDetailFragment = (StoryDetailFragment) f;
				storyDetailFragment.UpdateFontSize(fontSize);
			}
		}
	}

	@Override
	public void onLoginStatusChanged(boolean isLoggedIn) {
		// Only a successful login reloads the stories, so that locked content can render; a logout
		// changes nothing here.
		if (isLoggedIn) {
			runOnUiThread(this::reloadStories);
		}
	}

	@Override
	public void onClick( View v ) {

		try {

			int viewId = v.getId();
			int contentIndex = mPager.getCurrentItem();

			// Back and the section label share one path. A player in the root layout first gives
			// the active video fragment the chance to consume the press.
			if ( viewId == R.id.back || viewId == R.id.sectionName ) {

				if (rootView.findViewById(R.id.my_player) != null) {

					if (activeVideoFragmentHandledBack()) {

						return;
					}
				}

				if (mIsSavedStatusChanged) {

					setResult(RESULT_SAVED_STATUS_CHANGED);
				}

				// A reader opened from a push returns to the section front instead of just
				// finishing.
				if (isFromPushNotification) {

					goBackToSectionFront();
				} else {

					finish();
				}
			} else if (viewId == R.id.save) {

				saveStory();
			} else if (viewId == R.id.comments) {

				try {

					ContentItem item = getStory();
					String commentUrl = item.getCommentsUrl();

					// Stories without a comments URL ignore the tap; updateIndexText also hides
					// the button for them.
					if (commentUrl == null || commentUrl.isEmpty()) {

						return;
					}

					int status = Subscription.getStatus(this, item);

					// Status 2 means the content may be viewed
					if (status != 2) {

						// A story that is not viewable still counts as viewable when the pay meter
						// is active and free content remains.
						if (PaymeterModel.getInstance().canUsePaymeter()) {

							if (PaymeterModel.getInstance().canUseFreeContent()) {

								status = 2;
							}
						}
					}

					// Content that is still locked shows a dialog whose login button opens the
					// login page, and the comments are not opened.
					if (status != 2) {

						Runnable callback = () -> showLoginPage(false);
						Utils.showDialog(this, R.string.locked_content, R.string.locked_content_msg, R.string.login, android.R.string.cancel, callback, null);
						return;
					}

					final NewsSection section = getSection(contentIndex);

					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleCommentsViewed")
							.add(FBAnalytics.Param.CONTENT_URL, item.getUri())
							.add(FBAnalytics.Param.ARTICLE_TITLE, item.getTitle())
							.add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
							.add(FBAnalytics.Param.ARTICLE_COMMENTS_URL, commentUrl)
							.add(FBAnalytics.Param.WHIZ_SEARCH_TERM, section.mSearchTerm)
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
							.build());

					Analytics.logEvent("Article Comments Viewed", "Selection", item.getUri());
					WhizGoogleAnalytics.logEvent("Article Interaction", "Comments", item.getUri(), section.mLabel, null, section.mSearchTerm);

					Utils.launchUrl(this, commentUrl, "Comments", section.mLabel);
				} catch ( Exception e ) {

					Log.w(getClass().getName(), e);
				}
			} else if (viewId == R.id.share) {

				shareContent();
			} else if (viewId == R.id.fontSize) {
				DialogFragment ifragment = new FontSettingsFragment();
				ifragment.show(getSupportFragmentManager(), "FONT_SETTINGS_DIALOG_FRAGMENT");
			}
		} catch ( Exception e ) {

			Log.w(getClass().getName(), e);
		}
	}

	/**
	 * Shares the current pager story, labelled with its section's name. A null story throws here,
	 * and onClick's outer catch logs it.
	 */
	private void shareContent() {

		ContentItem item = getStory();
		int pos = getCurrentStoryIndex();
		SectionHandler.NewsSection section = getSection(pos);

		new SharingHelper(this)
				.setTitle(item.getTitle())
				.setContentUrl(item.getUri())
				.setImageUrl(item.getIconPath())
				.setSectionName(section.mLabel)
				.setContentType("Article")
				.share();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful web login or purchase in WebkitActivity reloads the story fragments so they
		// reflect the new access.
		if ( resultCode == WebkitActivity.RESULT_CODE_SUCCESS ) {

			reloadStories();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void goBackToSectionFront() {

		Intent intent = new Intent(this, SectionFrontActivity.class);
		// REORDER_TO_FRONT brings an existing SectionFrontActivity forward instead of creating a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);

		finish();
	}

	/**
	 * For timeline readers, each story names its own section. For example, story 4 of the timeline
	 * resolves the section with that item's section id, while other readers return mSFSection for
	 * every index.
	 */
	public NewsSection getSection(int contentIndex) {

		if (mIsFromTimeline) {

			return SectionHandler.getSection(mContentList.get(contentIndex).getSectionID());
		}

		return mSFSection;
	}

	private void updateSharingButton() {

		final ContentItem	item = mContentList.get(mPager.getCurrentItem());
		final int		    type = item.getType();

		// Types 5, 3 and 2 are only shareable with a share url
		if ( type == 5 || type == 3 || type == 2 ) {

			// Galleries and videos hide the share button when they have no share URL; every other
			// story type always shows it.
			if (TextUtils.isEmpty(item.getShareUrl())) {

				findViewById(R.id.share).setVisibility( View.GONE );
			}
			else {

				findViewById(R.id.share).setVisibility( View.VISIBLE );
			}
		}
		else {

			findViewById(R.id.share).setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Index 0 in a list of 12 displays as 1 of 12. The running animation and any pending hide are
	 * cancelled first, so fast swipes keep the overlay up until 4000 ms after the last one.
	 */
	private void showStoryIndexToast(int contentIndex) {
		txtStoryIndex.clearAnimation();
		txtStoryIndex.removeCallbacks(hideStoryIndexToast);
		txtStoryIndex.setText(getString(R.string.articleIndex, (contentIndex + 1), mContentList.size()));

		final Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		txtStoryIndex.startAnimation(fadeIn);
		txtStoryIndex.setVisibility(View.VISIBLE);
		txtStoryIndex.postDelayed(hideStoryIndexToast, 4000);
	}

	/**
	 * Runs for each page shown. It logs the view and applies the pay meter, updates the index
	 * overlay, the side list, the save, font, comments and share buttons, then requests the banner
	 * and starts the interstitial waterfall.
	 */
	private void updateIndexText( boolean isFromSharedPrefs, int item )
	{
		Utils.log("updateIndexText(" + isFromSharedPrefs + ')');

		try {

			showHeader( View.VISIBLE );
			int contentIndex = item;
			if (mNotifyDataSetChanged) {

				mAdapter.notifyDataSetChanged();
			}
			NewsSection section = getSection(contentIndex);
			ContentItem contentItem = mContentList.get(contentIndex);

			boolean isSaved = false;

			// A true tag is consumed once and makes this pass skip the logging and pay-meter
			// block, like an explicit isFromSharedPrefs call.
			if (mPager.getTag() != null) {

				if ((Boolean) mPager.getTag()) {

					mPager.setTag(null);
					isFromSharedPrefs = true;
				}
			}

			// Logging and pay-meter accounting happen only for a genuine page view, not for
			// adapter refreshes or flagged repeats.
			if (!mNotifyDataSetChanged && !isFromSharedPrefs) {

				String storyLink = getStoryUrl();

				// These crash keys identify the current story and are cleared again in onDestroy.
				FirebaseCrashlytics.getInstance().setCustomKey("STORY_URL", storyLink);
				FirebaseCrashlytics.getInstance().setCustomKey("STORY_TITLE", contentItem.getTitle());

				AnalyticsManager.logPageView( this, contentItem.getTitle(), storyLink, section.mLabel, contentItem.getAuthor() );
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleViewed")
						.add(FBAnalytics.Param.CONTENT_URL, storyLink)
						.add(FBAnalytics.Param.ARTICLE_TITLE, contentItem.getTitle())
						.add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
						.add(FBAnalytics.Param.WHIZ_SEARCH_TERM, section.mSearchTerm)
						.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
						.build());
				WhizGoogleAnalytics.logScreenView(storyLink, section.mSearchTerm, null, null);
				Analytics.logEvent("Article Viewed", "Selection", storyLink);
				Parsely.trackPageView(this, storyLink);

				//Log Article Viewed to nielsen
				Utils.sendNielsenStaticData(contentItem.getAssetId(), section.mLabel, contentItem.getTitle());

				if (BlueconicManager.getInstance() != null) {

					Blueconic.LogCustomEvent("screen_view", storyLink);
				}

				// May show a full-page ad for the story's section before the pay meter is checked.
				AdUtils.showFullPageAdIfRequired(this, section);

				// Non-viewable story with the pay meter active: while free content remains, the
				// asset id joins mFreeViews, and the meter either shows its dialog or consumes one
				// free view. With no free content left, only the dialog may show.
				int status = Subscription.getStatus(this, contentItem);

				if (status != 2) {

					if (PaymeterModel.getInstance().canUsePaymeter()) {

						if ( PaymeterModel.getInstance().canUseFreeContent() ) {

							// Recorded before the count is incremented, so isFreeView already
							// answers true for this story.
							mFreeViews.add(contentItem.getAssetId());
							if (PaymeterModel.getInstance().shallShowPaymeter() ) {

								showPaymeter();
							}
							else {

								PaymeterModel.getInstance().incrementFreeContentUsedCount();
							}
						} else {

							if (PaymeterModel.getInstance().shallShowPaymeter()) {

								showPaymeter();
							}
						}
					}
				}
			}

			AnalyticsManager.setUserSubscriberStatus(Subscription.getStatusForAnalytics(contentItem));
			showStoryIndexToast(contentIndex);

			if (!MFApp.isPhone() && UIUtils.isLandscape()) {
				
				mStoriesList.setSelection(contentIndex);
				mStoriesList.setItemChecked(contentIndex, true);
				
				// The last visible position is reduced by one, so a row cut off at the bottom
				// counts as out of view. For example, with rows 2 to 8 visible, index 7 stays put
				// while indices 8 and 2 trigger a smooth scroll.
				final int firstVisibleItem = mStoriesList.getFirstVisiblePosition();
				final int lastVisibleItem = mStoriesList.getLastVisiblePosition() - 1;
				
				if ( firstVisibleItem >= contentIndex || lastVisibleItem < contentIndex )
				{
					mStoriesList.smoothScrollToPosition(contentIndex);
				}
			}

			// Type 0 is an article
			if (contentItem.getType() == 0) {

				// Only articles can be saved or resized; the saved state is looked up per asset id
				// and the story's section id.
				String assetId = contentItem.getAssetId();
				isSaved = ContentTable.getInstance().isSaved(assetId, contentItem.getSectionID());

				updateSaveButton(isSaved);

				findViewById(R.id.fontSize).setVisibility(View.VISIBLE);

				View commentView = findViewById(R.id.comments);
				String commentUrl = contentItem.getCommentsUrl();
				if (commentUrl == null || commentUrl.isEmpty()) {

					commentView.setVisibility(View.GONE);
				} else {

					commentView.setVisibility(View.VISIBLE);
				}
			} else {

				findViewById(R.id.comments).setVisibility(View.GONE);
				findViewById(R.id.save).setVisibility(View.GONE);
				findViewById(R.id.fontSize).setVisibility(View.GONE);
			}

			updateSharingButton();

			// A refresh pass only resets the flag, so an adapter refresh does not request a second
			// banner.
			if (mNotifyDataSetChanged) {

				mNotifyDataSetChanged = false;
			} else {

				getArticleAd();
			}

			// Runs on every pass, including refresh passes.
			AdUtils.startInterstitialAdWaterfall(this, section);
		} catch ( Exception e ) {

			Log.w(getClass().getName(), e);
		}
	}

	/**
	 * Shows the pay-meter dialog immediately through showNow. Its login button opens the login
	 * page after the 500 ms background delay; dismissing the dialog does nothing here.
	 */
	private void showPaymeter() {
		final PayMeterDialogFragment fragment = new PayMeterDialogFragment();
		fragment.setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
			@Override
			public void onLoginButtonClicked() {
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// The login page opens 500 ms later, on the main thread.
							sleep(500);
							runOnUiThread(() -> showLoginPage(false));
						} catch (InterruptedException e) {
							Log.w(getClass().getName(), e);
						}
					}
				};
				thread.start();
			}

			@Override
			public void onPaymeterDismissed() {

			}
		});
		fragment.showNow(getSupportFragmentManager(), PayMeterDialogFragment.TAG);
	}

	public void setInlineVideoPlayer () {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Updates the header for the new page, then calls onPageSelected(-1) on every
	 * StoryDetailFragment held, passing the same value whichever page was chosen.
	 */
	@Override
	public void onPageSelected(int contentIndex)
	{
		updateIndexText( false, contentIndex );

		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		for (Fragment fragment : fragments) {

			if (fragment instanceof StoryDetailFragment) {

				((StoryDetailFragment) fragment).onPageSelected(-1);
			}
		}
	}

	/**
	 * Forwards the page id and video state unchanged to each held StoryDetailFragment.
	 */
	public void reloadMediaFragments(int pageId, int videoState) {

		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		for (Fragment fragment : fragments) {

			if (fragment instanceof StoryDetailFragment) {

				((StoryDetailFragment) fragment).reloadMediaFragments(pageId, videoState);
			}
		}
	}

	/**
	 * Shared exit for back presses. It reports a saved-state change, ends the Nielsen measurement,
	 * and returns to the section front for push opens.
	 */
	public void finishOnBackPress() {

		if (mIsSavedStatusChanged) {

			setResult(RESULT_SAVED_STATUS_CHANGED);
		}

		// Stop and call off the Nielsen player
		if(NielsenLibraryInterface.getInstance() != null) {

            // The DAI flag is cleared before the Nielsen session is reset, stopped and ended.
            WhizVideoPlayer.isDAIPlaying = false;

            NielsenLibraryInterface.getInstance().resetDAIPosition();
			NielsenLibraryInterface.getInstance().stop();
			NielsenLibraryInterface.getInstance().end();
		}

		if (isFromPushNotification) {

			Log.d( "", "StoryViewActivity::onBackPressed()" );
			goBackToSectionFront();
		} else {

			finish();
		}
	}
	
	/** Asks the active video fragment; a true result means that fragment consumed the back press. */
	private boolean activeVideoFragmentHandledBack() {

		if (activeVideoFragment != null) {
			return activeVideoFragment.onBackPressed();
		}

		return false;
	}

	public void setActiveVideoFragment(StoryMediaFragment videoFragment) {

		this.activeVideoFragment = videoFragment;
	}

	@Override
	public boolean onCustomBackPressed() {

		// Back is offered first to a web full screen fragment, then to the active video fragment.
		// Either one consuming it returns false, and the activity stays open.
		if (isFullScreen && activeStoryFragment != null) {

			if (activeStoryFragment.onBackPressed()) {

				return false;
			}
		}

		if (rootView.findViewById(R.id.my_player) != null) {
			if (activeVideoFragmentHandledBack()) {

				return false;
			}
		}

		// Reached only when nothing consumed the press.
		finishOnBackPress();
		return super.onCustomBackPressed();
	}

	/**
	 * Makes the save button visible and switches between its saved and unsaved icons. Failures are
	 * logged.
	 */
	private void updateSaveButton( boolean isSaved ) {

		try {
			ImageView imgSave = (ImageView)findViewById(R.id.save);
			imgSave.setVisibility(View.VISIBLE);

			if ( isSaved ) {
				imgSave.setImageResource(R.drawable.saved);
			}
			else {
				imgSave.setImageResource(R.drawable.unsaved);
			}
		} catch (Exception e) {
			Log.w(getClass().getName(), e);
		}
	}
	
	/**
	 * Saving and unsaving both act on the current pager item. A successful change sets
	 * mIsSavedStatusChanged, so the caller receives RESULT_SAVED_STATUS_CHANGED on back.
	 */
	private void saveStory() {

		try {
			int pos = mPager.getCurrentItem();
			String assetId = mContentList.get(pos).getAssetId();
			NewsSection section = getSection(pos);
			// The saved state is checked against the story's own section id, and that id is used
			// again for removal.
			boolean isSaved = ContentTable.getInstance().isSaved(assetId, mContentList.get(pos).getSectionID());

			ContentTable contentTable = ContentTable.getInstance();

			if (isSaved) {
				if (contentTable.removeSavedStory(assetId, mContentList.get(pos).getSectionID())) {
					mIsSavedStatusChanged = true;
					showToast("Removed from saved stories");

					ContentItem item = getStory();
					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleUnsaved")
							.add(FBAnalytics.Param.CONTENT_URL, item.getUri())
							.add(FBAnalytics.Param.ARTICLE_TITLE, item.getTitle())
							.add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
							.add(FBAnalytics.Param.WHIZ_SEARCH_TERM, section.mSearchTerm)
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
							.build());
					Analytics.logEvent("Article UnSaved", "Selection", item.getUri());
					WhizGoogleAnalytics.logEvent("Article Interaction", "Unsave", item.getUri(), section.mLabel, null, section.mSearchTerm);

					// Section type 4 lists the saved stories
					if (mSFSection.mSectionType == 4) {

						mContentList.remove(pos);
						mAdapter = new StoryPagerAdapter(getSupportFragmentManager(), mContentList.size());
						mPager.setAdapter(mAdapter);

						if (!mContentList.isEmpty()) {
							// With 3 stories, unsaving index 0 keeps index 0 with a
							// right-to-middle slide, while unsaving index 2 moves to index 1 with
							// a left slide.
							if (pos < mContentList.size()) {
								Animation anim = AnimationUtils.loadAnimation(StoryViewActivity.this, R.anim.slide_right_to_middle);
								mPager.setAnimation(anim);
								mPager.setCurrentItem(pos, true);
							} else {
								Animation anim = AnimationUtils.loadAnimation(StoryViewActivity.this, R.anim.slide_left_middle);
								mPager.setAnimation(anim);
								mPager.setCurrentItem(pos - 1, true);
							}
							updateIndexText( false, mPager.getCurrentItem() );
						} else {
							// Removing the last saved story finishes the reader with an AllRemoved
							// extra, so the caller can react to the now empty list.
							Intent intent = new Intent();
							intent.putExtra("AllRemoved", true);
							setResult(RESULT_SAVED_STATUS_CHANGED, intent);
							finish();
							overridePendingTransition(0, R.anim.fade_out);
						}
					} else {
						updateSaveButton(false);
					}
				} else {
					showToast("Error removing current story");
				}
			} else {
				// Saving records the story under the section returned by getSection, not under the
				// item's own section id.
				if (contentTable.saveStory(assetId, section.mSectionId)) {
					isSaved = true;
					ContentItem item = getStory();
					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleSaved")
							.add(FBAnalytics.Param.CONTENT_URL, item.getUri())
							.add(FBAnalytics.Param.ARTICLE_TITLE, item.getTitle())
							.add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
							.add(FBAnalytics.Param.WHIZ_SEARCH_TERM, section.mSearchTerm)
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
							.build());
					Analytics.logEvent("Article Saved", "Selection", item.getUri());
					WhizGoogleAnalytics.logEvent("Article Interaction", "Save", item.getUri(), section.mLabel, null, section.mSearchTerm);

					if (BlueconicManager.getInstance() != null) {

						Blueconic.addProperty( this, "saved_articles_all", item.getUri() );
					}

					showToast("Saved current story");
				} else {

					showToast("Error saving current story");
				}

				updateSaveButton(isSaved);
			}

			// After any save or unsave attempt, the full saved list is resent to BlueConic.
			if (BlueconicManager.getInstance() != null) {

				sendSavedArticlesToBlueConic();
			}
		} catch (Exception e) {

			Log.w(getClass().getName(), e);
		}

	}

	/**
	 * Replaces the saved_articles property with the URIs of all saved stories. An empty or missing
	 * list sends the "<None>" placeholder instead.
	 */
	private void sendSavedArticlesToBlueConic() {

		ArrayList<ContentItem> contentList = ContentTable.getInstance().getSavedContentList();

		if ( null == contentList || contentList.isEmpty() ) {

			Blueconic.setProperty(this, "saved_articles", "<None>");
		} else {

			ArrayList<String> savedArticles = new ArrayList<String>();

			for (ContentItem item : contentList)
			{
				savedArticles.add( item.getUri() );
			}

			Blueconic.setProperties(this, "saved_articles", savedArticles);
		}
	}

    /**
     * Returns -1 until the pager view has been found.
     */
    public int getCurrentStoryIndex()
    {
        return mPager == null ? -1 : mPager.getCurrentItem();
    }
	
	/**
	 * Returns null when the list or pager is missing or the index is out of range; the exception
	 * is logged.
	 */
	public String getStoryUrl()
	{
		try {
			return mContentList.get( mPager.getCurrentItem() ).getUri();
		} catch ( Exception e ) {
			Log.w(getClass().getName(), e);
		}
		
		return null;
	}
	
	/**
	 * Returns null on the same failures as getStoryUrl, so callers must expect a null story.
	 */
	public ContentItem getStory()
	{
		try {
			return mContentList.get( mPager.getCurrentItem() );
		} catch ( Exception e ) {
			Log.w(getClass().getName(), e);
		}
		
		return null;
	}

	public void showHeader( int visibility )
	{
		// Leaves the header alone while a video player is in the root layout, and whenever it
		// already has the requested visibility.
		if (rootView.findViewById(R.id.my_player) != null) {
			return;
		}

		if (mHeader.getVisibility() == visibility) {

			return;
		}

		Animation animation;
		RelativeLayout.LayoutParams params = null;

		if (mStoriesList != null) {

			params = (RelativeLayout.LayoutParams) mStoriesList.getLayoutParams();
		}
		
		if (visibility == View.VISIBLE) {

			animation = AnimationUtils.loadAnimation(StoryViewActivity.this, R.anim.slide_down_show);

			if (null != params) {

				// A subject of 0 removes the ALIGN_PARENT_TOP rule, so the side list sits below
				// the visible header; hiding reverses both rules.
				params.addRule( RelativeLayout.ALIGN_PARENT_TOP, 0 );
				params.addRule( RelativeLayout.BELOW, R.id.header );
			}
		} else {

			animation = AnimationUtils.loadAnimation(StoryViewActivity.this, R.anim.slide_up_hide);

			if (null != params) {

				params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
				params.addRule( RelativeLayout.BELOW, 0 );
			}
		}

		if (null != params) {

			mStoriesList.setLayoutParams(params);
		}

		mHeader.startAnimation(animation);
		mHeader.setVisibility( visibility );
	}
	
	/**
	 * Piano opens the browser login and Auth0 its own flow; any other login type shows
	 * LoginDialogFragment with this activity as its listener. Every branch returns true, including
	 * the offline cases that start no login.
	 */
	public boolean showLoginPage(boolean hideCloseLink) {
		if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
			// Offline Piano and Auth0 logins stop here without starting a flow.
			if (!NetworkHelper.isNetworkConnected(this, true)) {

				return true;
			}
			
			leaveCalled = true;
			doBrowserLogin();
		} else if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
            if (!NetworkHelper.isNetworkConnected(this, true)) {
                return true;
            }

            doAuth0Login();
        } else {
			LoginDialogFragment iloginDialog = new LoginDialogFragment();
			iloginDialog.setLoginStatusListener(this);
			iloginDialog.show(getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
		}

		return true;
	}
	
	/**
	 * Asks each held StoryDetailFragment to reload, for example after a login changes what may be
	 * shown.
	 */
	public void reloadStories() {

		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		for ( Fragment fragment : fragments ) {

			if (fragment instanceof StoryDetailFragment) {

				((StoryDetailFragment) fragment).reload();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleListTapped")
				.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
				.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
				.build());

		// List rows and pager pages both come from mContentList, so a row position is the matching
		// page index.
		mPager.setCurrentItem(position);
	}

	@Override
	public void onFontSizeChanged(int fontSize) {
		notifyFragments(fontSize);
	}
	
	//********************************** PAGER ADAPTER (START) **************************************//
	private class StoryPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed page count; any change to the list size needs a new adapter, as saveStory does.
		 */
		final private int mSize;

		public StoryPagerAdapter(FragmentManager fm, int size) {
			// Only the visible page's fragment is resumed; the neighbouring pages are held at
			// STARTED.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Galleries get the item's section id. Videos read the push flag from the intent into
			// the static VideoDetailFragment.isPush, which each new video fragment overwrites.
			ContentItem mContentItemPage = mContentList.get(position);
			// Type 2 is a photo gallery, types 5 and 3 are videos
			if (mContentItemPage.getType() == 2) {

				return GalleryDetailFragment.newInstance(position, mContentItemPage.getSectionID());
			} else if (mContentItemPage.getType() == 5
					|| mContentItemPage.getType() == 3) {
				try {
					final boolean isPush = getIntent().getBooleanExtra("PushNotification", false);
					VideoDetailFragment fragment = VideoDetailFragment.newInstance(position);
					VideoDetailFragment.isPush = isPush;
					return fragment;
				} catch (Exception e) {
					Log.w(getClass().getName(), e);
					return VideoDetailFragment.newInstance(position);
				}
			} else {

				return StoryDetailFragment.newInstance(position);
			}
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping the
			// existing fragments.
			return POSITION_NONE;
		}
	}
	//********************************** PAGER ADAPTER (END) ****************************************//


	//********************************** LIST ADAPTER (START) ***************************************//

	private class ListArrayAdapter extends ArrayAdapter<ContentItem> {

		/**
		 * The -1 layout id is never used because getView inflates its own row. getCount reads
		 * mContentList, so nothing is ever added to the ArrayAdapter itself.
		 */
		public ListArrayAdapter(Context context) {
			super(context, -1);
		}

		@Override
		public int getCount() {
			return (mContentList != null) ? mContentList.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder = null;

				if (convertView != null)
					holder = (ViewHolder) convertView.getTag();

				if (convertView == null) {
					// Inflate the row layout
					convertView = View.inflate(StoryViewActivity.this, R.layout.quick_story_list_row, null);
					holder = new ViewHolder();
					holder.position = position;
					holder.title = (TextView)convertView.findViewById(R.id.title);
					holder.thumb = (ImageView)convertView.findViewById(R.id.thumbnail);
					holder.type = convertView.findViewById(R.id.type);
					convertView.setTag(holder);
				}

				ContentItem item = mContentList.get(position);

				if ( null != item && null != holder ) {

					holder.title.setText(Utils.stripHTMLTags(item.getTitle()));

					String thumbPath = item.getIconPath();

					if (!TextUtils.isEmpty(thumbPath)) {

						holder.thumb.setVisibility( View.VISIBLE );
						Glide.with(MFApp.getContext())
								.load(thumbPath)
								.into(holder.thumb);

						// The video badge appears only when the row has a thumbnail and every
						// media entry is video or audio.
						if (item.hasVideo() && hasAllVideos(item.getMediaList()))
							holder.type.setVisibility(View.VISIBLE);
						else
							holder.type.setVisibility(View.GONE);

					} else {

						holder.thumb.setVisibility( View.GONE );
					}
				}
			} catch (Exception e) {
				Log.w(getClass().getName(), e);
			}
			return (convertView == null) ? new View(StoryViewActivity.this) : convertView;
		}

		/**
		 * For example, [{"type":"video"},null,{"type":"audio"}] gives true, because null entries
		 * are skipped. An empty array, or any entry whose type is missing or different, gives
		 * false. Malformed JSON throws, and getView's catch stops binding that row.
		 */
		private boolean hasAllVideos (String mediaList) throws JSONException {
			JSONArray jsonArray = new JSONArray(mediaList);
			int size = jsonArray.length();
			if ( size == 0 ) {
				return false;
			} else {
				for (int i = 0 ; i < size ; i++) {
					if (!jsonArray.isNull(i)) {
						JSONObject keyValue = jsonArray.getJSONObject(i);
						String type = keyValue.optString("type");
						if (!(type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio"))) {
							return false;
						}
					}
				}
				return true;
			}
		}

		class ViewHolder {
			public TextView title;
			public ImageView thumb;
			public int position;
			public View type;
		}
	}
	//********************************** LIST ADAPTER (END) *****************************************//

	private void getArticleAd() {

		// Requests a banner for the current story's section on the UI thread, with this activity
		// receiving the result through onBannerAdReceived.
		if (shouldDisplayArticleAd) {

			final NewsSection section = getSection(getCurrentStoryIndex());
			runOnUiThread( () -> AdUtils.initBannerAdWaterFall(this, section, StoryViewActivity.this, true) );
		}
	}

	@SuppressWarnings("SuspiciousNameCombination")
	private void setupBannerAd() {

		if (shouldDisplayArticleAd) {

			int orientation = getResources().getConfiguration().orientation;
			boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

			final ViewGroup.LayoutParams layoutParams = adHolder.getLayoutParams();

			if (!MFApp.isPhone() && !isLandscape) {

				if (MFApp.is7InchTab()) {

					layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 468, this.getResources().getDisplayMetrics());
					layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
				} else {

					layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728, this.getResources().getDisplayMetrics());
					layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
				}
			} else {

				layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, this.getResources().getDisplayMetrics());
				layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
			}

			adHolder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The section's banner JSON is checked first, and its article_banner_show_ads value overrides
	 * the app setting. "0" disables the banner, while "2" enables it. A non-numeric value falls
	 * through to the app JSON, and with no value anywhere the field keeps its current value, false
	 * for a new activity.
	 */
	private boolean canShowArticleAd()
	{
		try {
			NewsSection section = mSFSection;

			if (section != null && !TextUtils.isEmpty(section.mBannerAdJson)) {
				JSONObject rootObj = new JSONObject(section.mBannerAdJson);
				String showAds = rootObj.optString("article_banner_show_ads");

				if (!TextUtils.isEmpty(showAds)) {
					try {
						shouldDisplayArticleAd = Integer.parseInt(showAds) > 0;
						// The section setting overrides the app setting
						return shouldDisplayArticleAd;
					} catch (NumberFormatException e) {
						Log.w(getClass().getName(), e);
					}
				}
			}

			String bannerAds = AppConfig.getBannerAds();

			if (!TextUtils.isEmpty(bannerAds)) {
				JSONObject rootObj = new JSONObject(bannerAds);

				String showAds = rootObj.optString("article_banner_show_ads");
				if (!TextUtils.isEmpty(showAds)) {

					try {
						shouldDisplayArticleAd = Integer.parseInt(showAds) > 0;
					} catch (NumberFormatException e) {
						Log.w(getClass().getName(), e);
					}
				}
			}
		} catch (Exception e) {

			Log.w(getClass().getName(), e);
		}

		return shouldDisplayArticleAd;
	}

	@Override
	public void onBannerAdReceived( View adView ) {

		try {

			// Replaces any previous ad, so the container holds one ad view at a time.
			adHolder.removeAllViews();
			adHolder.addView(adView);
			adHolder.setVisibility(View.VISIBLE);
		} catch (Exception e) {

			Log.w(getClass().getName(), e);
		}
	}

	/**
	 * Create Single Story Section
	 */
	public static NewsSection createSingleStoryPushSection(
			Context context,
			String mUrl) {

		// Sets the type, the push story id, the label, an empty product code, the story URL and
		// the app banner ad; every other field keeps the NewsSection default.
		NewsSection section = new NewsSection();

		section.mSectionType = 9;
		section.mSectionId = NewsSection.PUSH_STORY_SECTION_ID;
		String mLabel = context.getString(R.string.push_section_title);
		section.mLabel = mLabel;
		section.mProductCode = "";
		section.mUrl = mUrl;
		section.mDfpBannerAd = AppConfig.getDfpBannerAd();

		return section;
	}

	/**
	 * Disabling shows the progress bar and makes the window ignore touches while a login runs;
	 * enabling reverses both. Each call clears the application's browser login listener.
	 */
	private void enableActivity(final boolean shouldEnable) {
		((MFApp) getApplication()).browserLoginListener = null;
		runOnUiThread(() -> {
			if (shouldEnable) {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				findViewById(android.R.id.progress).setVisibility(View.GONE);
			} else {

				findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		});
	}

	/**
	 * Locks the UI during the Auth0 flow, which receives the current Auth0 login state. Success
	 * reloads the stories at once or defers the reload while paused, and either result unlocks the
	 * UI.
	 */
	public void doAuth0Login() {
		enableActivity(false);
		leaveCalled = true;
		((MFApp) getApplication()).doAuth0Login(StoryViewActivity.this, new Auth0LoginListener() {
			@Override
			public void onLoginSuccess() {
				if (!isPaused) {

					reloadStories();
				} else {

					isStoryReloadNeeded = true;
				}
				enableActivity(true);

			}

			@Override
			public void onLoginFailure() {
				enableActivity(true);

			}
		}, UserPrefs.isAuth0LoggedIn());
	}

	/**
	 * Runs the Piano browser login with the UI locked. Success reloads now or on resume and
	 * records the login in BlueConic and Firebase Analytics; failure only unlocks the UI.
	 */
	public void doBrowserLogin() {
		enableActivity(false);
		((MFApp) getApplication()).doBrowserLogin(StoryViewActivity.this, null, new BrowserLoginListener() {
			@Override
			public void onLoginSuccess() {
				if (!isPaused) {
					runOnUiThread(StoryViewActivity.this::reloadStories);
				} else {
					isStoryReloadNeeded = true;
				}
				enableActivity(true);
				Blueconic.onLoginSuccess(StoryViewActivity.this);
				FBAnalytics.setLoggedInProperty(true);
			}

			@Override
			public void onLoginFailure() {
				enableActivity(true);
			}
		});
	}

}
