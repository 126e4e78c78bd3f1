/*
 * Plays one video full screen, with optional preroll ads, analytics and casting. The static
 * startActivity overloads check the network and pack title, URL, section and content item into
 * intent extras. onCreate and onNewIntent then call initializePlayer. For push-notification videos
 * they first run pushVideoLoginRequired on a worker thread to resolve the content item and pass
 * the subscription check. initializePlayer calls readIntentExtras to build mVideoInfo, binds the
 * reused WhizVideoPlayer to the layout views and hands playback to a fresh VideoAdsWrapper.
 * onPause bookmarks content time per asset key, playVideo resumes from it, and completion, login
 * failure or back all end in finish.
 */
package com.calvabex.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.google.android.material.snackbar.Snackbar;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.MediaViewerActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.ads.PrerollAdProperties;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.castutils.ChromeCastUtils;
import com.calvabex.database.ContentTable;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.presenter.DeviceVolumeListener;
import com.calvabex.presenter.LoginListener;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SharingHelper;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives callbacks from the player (state, errors, completion), the ads wrapper (ad start and
 * end), device volume changes, the pay meter dialog and the login flow, so most playback decisions
 * arrive here as listener calls.
 */
public class VideoPlayerActivity extends MFFragmentActivity
									implements View.OnClickListener, PayMeterDialogFragment.OnPaymeterDialogEventListener,
			WhizVideoPlayer.VideoPlayerStateListener, VideoAdsWrapper.AdEventListener,
			DeviceVolumeListener, LoginListener {
	/**
	 * Intent extra keys written by the private startActivity and read back in onCreate,
	 * readIntentExtras, pushVideoLoginRequired and finish; the push path also reads a "SectionId"
	 * long extra that is not among these keys.
	 */
	public static final String VIDEO_ORIGIN = "VIDEO_ORIGIN";
	public static final String VIDEO_TITLE = "VIDEO_TITLE";
	public static final String VIDEO_URL = "VIDEO_URL";
	public static final String SHARE_URL = "SHARE_URL";
	public static final String STORY_URL = "STORY_URL";
	public static final String VIDEO_CONTENT_ITEM = "VIDEO_CONTENT_ITEM";
	public static final String NEWS_SECTION = "NEWS_SECTION";

	/**
	 * Origin codes select which extras readIntentExtras trusts and which analytics it logs; the
	 * push origin also adds the subscription gate and the redirect to SectionFrontActivity in
	 * finish.
	 */
	public static final int VIDEO_ORIGIN_SECTION_FRONT 		= 0;
	public static final int VIDEO_ORIGIN_ALERT_TABLE 		= 1;
	public static final int VIDEO_ORIGIN_MEDIA_VIEWER 		= 2;
	public static final int VIDEO_ORIGIN_PUSH_NOTIFICATION 	= 3;
	public static final int VIDEO_ORIGIN_VIDEO_SECTION 		= 4;
	public static final int VIDEO_ORIGIN_NATIVE_WEATHER		= 5;

	/**
	 * Rebuilt by every initializePlayer call, which releases the previous wrapper first, so at
	 * most one wrapper drives the player.
	 */
	private VideoAdsWrapper mAdsWrapper;
	/**
	 * Created once, on the first initializePlayer call; later calls and new intents reuse it and
	 * only rebind its views and VideoInfo.
	 */
	private WhizVideoPlayer mVideoPlayer;
	int mVideoOrigin = 0;
	/**
	 * In-memory content-time bookmarks keyed by asset key, written in onPause and read in
	 * playVideo, so they last only while this activity instance lives.
	 */
	private final HashMap<String, Long> mBookmarks = new HashMap<>();
	private String mSharingUrl;
	private ContentTable.ContentItem mVideoContentItem = null;
	private VideoInfo mVideoInfo = null;
	private SeekBar mSeekBar;
	/**
	 * Kept in step by onAdStart and onAdEnd; onResume and onPause use it to treat an ad in
	 * progress differently from content.
	 */
	private boolean isAdPlaying = false;

	/**
	 * Utility function for launching this activity.
	 */
	public static void startActivity(final Context context, final String sectionUrl,
									 final MediaViewerActivity.Media media,
									 final SectionHandler.NewsSection section) {
		// Media-viewer launches use the caption as the title, and sectionUrl travels as the
		// STORY_URL extra.
		startActivity(context, VIDEO_ORIGIN_MEDIA_VIEWER, media.caption, media.url, media.share_url,
				sectionUrl, section, null);
	}

	public static void startActivity(final Context context, final int videoOriginAlertTable,
									 final ContentTable.ContentItem videoContent,
									 final SectionHandler.NewsSection section) {
		// Only the content item and section are sent; for the section-front and native-weather
		// origins readIntentExtras takes the title and URL from the item instead of the title and
		// URL extras.
		startActivity(context, videoOriginAlertTable, null, null, null,
				null, section, videoContent);
	}

	/**
	 * Utility function for launching this activity.
	 */
	public static void startActivity(final Context context, final int videoOrigin, final String videoTitle,
									 final String videoUrl, final String shareUrl) {
		// With no section, readIntentExtras falls back to PrerollAdProperties.getDefaultProperties
		// for the ad tag.
		startActivity(context, videoOrigin, videoTitle, videoUrl, shareUrl, null, null, null);
	}

	private static void startActivity(final Context context, final int videoOrigin, final String videoTitle,
									 final String videoUrl, final String shareUrl, final String storyUrl,
									 final SectionHandler.NewsSection section, final ContentTable.ContentItem videoContent) {
		// When offline the activity is never started; the caller only sees a long toast.
		if(!NetworkHelper.isNetworkConnected(context, false)) {
			Toast.makeText(context, "Cannot connect to internet. Please try again later...", Toast.LENGTH_LONG).show();
			return;
		}

		// Null values are put as well, so later getSerializableExtra and getStringExtra calls
		// simply return null for them.
		final Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(VIDEO_ORIGIN, videoOrigin);
		intent.putExtra(VIDEO_TITLE, videoTitle);
		intent.putExtra(VIDEO_URL, videoUrl);
		intent.putExtra(STORY_URL, storyUrl);
		intent.putExtra(SHARE_URL, shareUrl);
		intent.putExtra(NEWS_SECTION, section);
		intent.putExtra(VIDEO_CONTENT_ITEM, videoContent);

		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
		// not an Activity, such as a service or the application; CLEAR_TOP also clears anything
		// stacked above an existing instance.
		if(!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		context.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Announces with the STOP_PIP_MODE action, before the layout is built, that this
		// full-screen player is opening.
		sendBroadcast(new Intent("STOP_PIP_MODE"));
        EdgeToEdge.enable(this);
		setContentView(R.layout.player_activity);
        // After edge-to-edge drawing is enabled, the root gets margins for the status and
        // navigation bars so the controls are not drawn underneath them.
        Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.root));
		AnalyticsManager.initAnalytics(this);

		// Root clicks reach onClick, which only acts on the back and share ids, so a tap on the
		// root itself changes nothing there.
		findViewById(R.id.root).setOnClickListener(this);

		// At creation only non-phone devices already in landscape hide the system UI;
		// onConfigurationChanged handles later rotations.
		if(!MFApp.isPhone() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Utils.hideSystemUI(this);
		}

		final Intent intent = getIntent();
        // A missing origin extra counts as section front, the same default readIntentExtras and
        // onNewIntent use.
        mVideoOrigin = intent.getIntExtra(VIDEO_ORIGIN, VIDEO_ORIGIN_SECTION_FRONT);

		// Push videos must pass the subscription check before playing; their item may have to be
		// fetched, so the check runs off the main thread. Every other origin plays at once.
		if (mVideoOrigin == VIDEO_ORIGIN_PUSH_NOTIFICATION) {
            new Thread(() -> pushVideoLoginRequired(intent)).start();
		} else {
			initializePlayer();
		}

	}

    /**
     * Runs on a worker thread. The item comes from the extra; otherwise from the section with id
     * "SectionId" (0 or missing means none), then the first list section. Its cached list is
     * searched, or the network when the cache returns null. The first item whose URI equals the
     * STORY_URL extra wins; if none matches, the item stays null and is still passed to the
     * subscription check.
     */
    private void pushVideoLoginRequired(final Intent intent) {
        mVideoContentItem = (ContentTable.ContentItem) intent.getSerializableExtra(VIDEO_CONTENT_ITEM);
        long sectionId = intent.getLongExtra("SectionId", 0);
		String articleUrl = intent.getStringExtra(STORY_URL);

		SectionHandler.NewsSection section = null;

		if(mVideoContentItem == null) {
			ArrayList<ContentTable.ContentItem> itemList = null;
			if(sectionId > 0) {
				section = SectionHandler.getSection(sectionId);
			}

			if (section == null) {
				section = SectionHandler.getFirstListSection();
			}

			if (section != null) {
				itemList = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
			}

			if (itemList == null) {
				// Reached also when no section was found, in which case a null section is passed
				// to the network fetch.
				itemList = NetworkHelper.getSectionContents(MFApp.getContext(), section, false);
			}

			if(itemList != null) {
				for(int i = 0; i < itemList.size(); i++) {
					ContentTable.ContentItem contentItem = itemList.get(i);
					if(contentItem != null && contentItem.getUri().equals(articleUrl)) {
						mVideoContentItem = contentItem;
						break;
					}
				}
			}
		}

        // Status 2 plays at once on the main thread; any other status goes to validateSubscription
        // with this activity as LoginListener, so playback then starts from onLoginSuccess or the
        // screen closes in onLoginFailure, and the attached observer does nothing.
        int subscriptionStatus = Subscription.getStatus(this, mVideoContentItem);
        if (subscriptionStatus != 2) {
            SubscriptionManager.getInstance().validateSubscription(this, mVideoContentItem, this)
                    .addObserver((observable, object) -> {
                    });
        } else {
            // A player left closed meanwhile starts nothing.
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    initializePlayer();
                }
            });
        }
    }

	/**
	 * Called by each initializePlayer run and rebuilds mVideoInfo from the current intent, so a
	 * new intent or a login retry sees fresh values. The ad tag comes from the section's preroll
	 * URL or the defaults and becomes null when no properties are found.
	 */
	private void readIntentExtras() {
		final Intent intent = getIntent();
        mVideoOrigin = intent.getIntExtra(VIDEO_ORIGIN, VIDEO_ORIGIN_SECTION_FRONT);
		final SectionHandler.NewsSection section = (SectionHandler.NewsSection)intent.getSerializableExtra(NEWS_SECTION);
		PrerollAdProperties prerollAdProperties;
		if (section == null)
			prerollAdProperties = PrerollAdProperties.getDefaultProperties();
		else
			prerollAdProperties = PrerollAdProperties.forSection(section.mPrerollAdUrl);

		String adTagUrl = prerollAdProperties == null ? null : prerollAdProperties.getVideoAdCode();

		String title = null;
		String videoUrl = null;
        String thumbnailUrl = null;
        // These stay empty unless a section-front item supplies them, and an empty asset key is
        // what lets the ad tag reach mVideoInfo at the end.
        String daiAssetKey = "";
        String daiApiKey = "";

		String analyticsAction = "";
		String analyticsCategory = "";
		String screenName = "";
		String storyUrl = intent.getStringExtra(STORY_URL);

		if (mVideoOrigin == VIDEO_ORIGIN_SECTION_FRONT) {
			mVideoContentItem = (ContentTable.ContentItem) intent.getSerializableExtra(VIDEO_CONTENT_ITEM);
			if(mVideoContentItem != null) {
				title = Utils.stripHTMLTags(mVideoContentItem.getTitle());
				// stripHTMLTags may hand back null, so the title is forced to an empty string for
				// the TextView and analytics.
				title = (title == null) ? "" : title;
				videoUrl = mVideoContentItem.getUri();
				mSharingUrl = mVideoContentItem.getShareUrl();
				thumbnailUrl = mVideoContentItem.getIconPath();

			} else {
				// Without an item the title and URL are empty and the switch below logs nothing
				// for this origin.
				title = "";
				videoUrl = "";
			}
		} else if(mVideoOrigin == VIDEO_ORIGIN_NATIVE_WEATHER) {
            // Weather videos take title and URL from the item but never set mSharingUrl, so
            // sharing uses whatever that field already holds.
            ContentTable.ContentItem videoContent = (ContentTable.ContentItem) intent.getSerializableExtra(VIDEO_CONTENT_ITEM);
            title = videoContent.getTitle();
            videoUrl = videoContent.getUri();

		} else {
			title = intent.getStringExtra(VIDEO_TITLE);
			videoUrl = intent.getStringExtra(VIDEO_URL);
			mSharingUrl = intent.getStringExtra(SHARE_URL);

		}

		// Override the ad tag URLs with ads disabled option or provided ads disabled option
		try {
			Uri intentUri = Uri.parse(videoUrl);
			String noAdTag = intentUri.getQueryParameter("nopreroll");
			if(noAdTag != null && noAdTag.equals("1")) {
				adTagUrl = null;
			} else {
				String vast = intentUri.getQueryParameter("videoVastUrl");
				if(vast != null && vast.length() > 0) {
					adTagUrl = URLDecoder.decode(vast, "UTF-8");
					// query parameter appended at end is removed.
					videoUrl = videoUrl.substring(0, videoUrl.indexOf("?videoVastUrl="));
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		// The custom event is sent only when a BlueconicManager instance exists.
		if (BlueconicManager.getInstance() != null) {
			Blueconic.LogCustomEvent("video_view", videoUrl);
		}
		switch (mVideoOrigin) {
			// Section front logs its own detailed events here and leaves the generic strings
			// empty, since the generic logging after the switch skips this origin.
			case VIDEO_ORIGIN_SECTION_FRONT: {
				if (mVideoContentItem == null) {
					break;
				}
				final String videoSection = section == null ? "" : section.mLabel;
				daiAssetKey = mVideoContentItem.getDaiAssetKey();
				daiApiKey = mVideoContentItem.getDaiApikey();
				String videoGuid = mVideoContentItem.getAssetId();
				WhizGoogleAnalytics.logSectionVideoEvent(videoUrl, videoSection, storyUrl, title, videoGuid);
				AnalyticsManager.setUserSubscriberStatus(Subscription.getStatusForAnalytics(mVideoContentItem));
				AnalyticsManager.logPageView(this, title, videoUrl, videoSection, mVideoContentItem.getAuthor());
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPlayed")
						.add(FBAnalytics.Param.CONTENT_URL, videoUrl)
						.add(FBAnalytics.Param.VIDEO_TITLE, title)
						.add(FBAnalytics.Param.SECTION_NAME, videoSection)
						.add(FBAnalytics.Param.SOURCE_ARTICLE_URL, "DIRECT")
						.add("method", "SectionFront")
						.add(FBAnalytics.Param.VIDEO_TYPE, mVideoContentItem.getVideoGroup())
						.add(FBAnalytics.Param.VIDEO_GUID, videoGuid)
						.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM, this.getResources().getString(R.string.platform)).build());
				analyticsAction = "";
				analyticsCategory = "";
				screenName = "";

				break;
			}


			case VIDEO_ORIGIN_ALERT_TABLE:
				analyticsAction = "Alert Table Video Played";
				analyticsCategory = "Alert Table";
				screenName = "Alert Table Video Played";
				break;

			case VIDEO_ORIGIN_MEDIA_VIEWER:
				analyticsAction = "Article Video Played";
				try {
					// The category is the title text before the first colon, so "Weather: Storm
					// update" gives "Weather", a title without a colon gives the whole title, and
					// a null title falls to the catch and gives "".
					analyticsCategory = title.split(":")[0];
				} catch (Exception ignored) {
					ignored.printStackTrace();
					analyticsCategory = "";
				}
				screenName = analyticsCategory;

				break;

			// Push opens log the push-opened event, a deep-link launch and a video play, then pass
			// metadata to loadNielsenVideoData.
			case VIDEO_ORIGIN_PUSH_NOTIFICATION: {
				analyticsAction = "Push Video Played";
				analyticsCategory = "Push Video";
				screenName = "Push Video Played";

				PushMessageHandler.logPushOpenedEvent(this, intent);
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AppLaunchDeepLink")
						.add(FBAnalytics.Param.CONTENT_URL, videoUrl)
						.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM, this.getResources().getString(R.string.platform)).build());
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPlayed")
						.add(FBAnalytics.Param.CONTENT_URL, videoUrl)
						.add(FBAnalytics.Param.VIDEO_TITLE, title)
						.add(FBAnalytics.Param.SECTION_NAME, title)
						.add(FBAnalytics.Param.SOURCE_ARTICLE_URL, "DIRECT")
						.add("method", "Push")
						.add(FBAnalytics.Param.VIDEO_TYPE, "")
						.add(FBAnalytics.Param.VIDEO_GUID, "")
						.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM, this.getResources().getString(R.string.platform)).build());

				loadNielsenVideoData(title, videoUrl);

				break;
			}
			// Native-weather videos match no case, so their generic events below carry empty
			// action, category and screen name.
			case VIDEO_ORIGIN_VIDEO_SECTION:
				analyticsAction = "Section Video Played";
				analyticsCategory = "";
				screenName = title;
				break;

		}

		// Every origin but section front sends the generic interaction event and page view; all
		// origins then log the screen view.
		if (mVideoOrigin != VIDEO_ORIGIN_SECTION_FRONT) {
			WhizGoogleAnalytics.logEvent("Video Interactions", analyticsAction, videoUrl, analyticsCategory, storyUrl, null);
			AnalyticsManager.logPageView(this, title, videoUrl, analyticsCategory,"");
		}
		WhizGoogleAnalytics.logScreenView(videoUrl, screenName, null, null);

		// The ad tag goes on mVideoInfo only when there is no asset key, so keyed streams rely on
		// the keys given to requestAndPlayAds in playVideo.
		mVideoInfo = new VideoInfo(videoUrl, title);
        mVideoInfo.setThumbnailUrl(thumbnailUrl);
        mVideoInfo.setAssetKey(daiAssetKey);
        mVideoInfo.setApiKey(daiApiKey);
        if(mVideoContentItem != null) {
            mVideoInfo.setVideoGroup(mVideoContentItem.getVideoGroup());
        }

		if(TextUtils.isEmpty(daiAssetKey)) {
			mVideoInfo.setAdTagUrl(adTagUrl);
		}
	}

	/**
	 * Does nothing when NielsenLibraryInterface has no instance. Otherwise it builds content
	 * metadata with the URL as asset id, length 0 and full episode set, loads it, and keeps the
	 * same object in the static WhizVideoPlayer.lastVideoMetaData. JSON errors are only printed.
	 */
	public void loadNielsenVideoData(String title, String videoUrl) {
		if (NielsenLibraryInterface.getInstance() == null) {
			return;
		}

		try {
			JSONObject metaData = new JSONObject();
			metaData.put("channelName", title);
			metaData.put("mediaURL", videoUrl);

			JSONObject videoMetaData = new JSONObject();

			videoMetaData.put("type", "content");
			videoMetaData.put("assetid", videoUrl);
			videoMetaData.put("program", "StoryMedia");

			videoMetaData.put("title", title);
			videoMetaData.put("length", 0);
			videoMetaData.put("isfullepisode", true);

			NielsenLibraryInterface.getInstance().loadNielsenVideoData(videoMetaData);
			WhizVideoPlayer.lastVideoMetaData = videoMetaData;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.d("", "VideoPlayerActivity::onNewIntent()");

		// Release the player to start with a new piece of video, set up as onCreate does.
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer.releaseAdsLoader();
			// Clearing the resume position makes the next video start from the beginning rather
			// than where the previous one stopped.
			mVideoPlayer.clearResumePosition();
		}
		// setIntent must come first, because readIntentExtras and finish read getIntent rather
		// than the intent argument.
		setIntent(intent);
		mVideoOrigin = intent.getIntExtra(VIDEO_ORIGIN, VIDEO_ORIGIN_SECTION_FRONT);
		if (mVideoOrigin == VIDEO_ORIGIN_PUSH_NOTIFICATION) {
			new Thread(() -> pushVideoLoginRequired(intent)).start();
		} else {
			initializePlayer();
		}
	}

	@Override
	public void onResume() {
		// Resumes only after a stream was requested, and then only when no underlying player
		// exists yet or an ad was in progress; paused content stays paused for the user.
		super.onResume();

		if(mVideoPlayer != null && mVideoPlayer.isStreamRequested()) {
            // Resume the player if not paused
            if(!mVideoPlayer.hasPlayer() || isAdPlaying)
                mVideoPlayer.resumeVideo();
		}

		// Pairs with removeCastListener in onPause, so cast events are handled only while the
		// screen is in the foreground.
		if(mVideoPlayer != null)
			mVideoPlayer.prepareCastListener();

        // Registers for volume changes so onVolumeUpdate can unmute playback.
        setDeviceVolumeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 4 other than OK with data finishes the screen. The returned
		// "seekbar_progress" becomes the resume position, 100 also finishes, and other values only
		// refresh the play or pause button. This branch uses mVideoPlayer without a null check.
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					int progress = data.getIntExtra("seekbar_progress", 0);
					mVideoPlayer.setResumePosition(progress);
					if (progress == 100) {
						finish();
					} else {
						mVideoPlayer.updatePlayPauseButton();
					}
				} else
					finish();
			} else
				finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pause the player so it does not keep streaming the video.
		if(mVideoPlayer != null && mVideoPlayer.hasPlayer()) {
			mVideoPlayer.pause();
		}

		// Save the current content position against the asset key so playback can resume from it.
		if (mAdsWrapper != null) {
			// mVideoInfo exists whenever mAdsWrapper does, because initializePlayer builds the
			// info before the wrapper; the stored time is what playVideo reads back for the same
			// key.
			mBookmarks.put(mVideoInfo.getAssetKey(), mAdsWrapper.getContentTime());
		}
		
		if(mVideoPlayer != null)
			mVideoPlayer.removeCastListener();

		// With an ad in progress the player controls are hidden on pause, and onResume resumes the
		// ad.
		if(mVideoPlayer != null && isAdPlaying) {
			mVideoPlayer.getPlayerView().hideController();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Utils.showSystemUI(VideoPlayerActivity.this);
		} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Utils.hideSystemUI(VideoPlayerActivity.this);
		}
	}

	@Override
	public void finish() {
		// System UI is restored on every exit, since landscape playback may have hidden it.
		Utils.showSystemUI(VideoPlayerActivity.this);

		// for Push notification open and Open app into VideoPlayerActivity start SectionFrontActivity and let it handle the rest.
		if(mVideoOrigin == VIDEO_ORIGIN_PUSH_NOTIFICATION) {
			SectionHandler.NewsSection section = (SectionHandler.NewsSection) getIntent().getSerializableExtra(NEWS_SECTION);
			if(section == null) {
				String videoUrl = getIntent().getStringExtra(VIDEO_URL);
				if(videoUrl != null) {
					ContentTable.ContentItem videoContentItem = ContentTable.getInstance().findStoryContentByUrl(videoUrl);
					if(videoContentItem != null) {
						section = SectionHandler.getSection(videoContentItem.getSectionID());
					}
				}
			}

			if(section != null) {
				UserPrefs.setLastOpenSectionId(section.mSectionId);
			}

			Intent sectionFront = new Intent(this ,SectionFrontActivity.class);
			sectionFront.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(sectionFront);
		}

		super.finish();
	}

	@Override
	public void onDestroy() {
		// The player is released and destroyed before the ads wrapper, and the references are
		// cleared so late callbacks find null.
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer.destroy();
			mVideoPlayer = null;
			mSeekBar = null;
		}
		if (mAdsWrapper != null) {
			mAdsWrapper.release();
			mAdsWrapper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initializePlayer();
		} else {
			showToast(R.string.storage_permission_denied);
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if( mVideoPlayer != null) {
			// The player sees each key first; the activity's default handling runs only if the
			// player does not consume it.
			return mVideoPlayer.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
		} else
			return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(final View view) {
		final int viewId = view.getId();
		if (viewId == R.id.back) {
			// Going through the dispatcher lets any registered back callbacks run before the
			// default finish.
			getOnBackPressedDispatcher().onBackPressed();
		} else if (viewId == R.id.share) {
			// Shares the current title with mSharingUrl, which may be null for origins that never
			// set it.
			new SharingHelper(this)
				.setTitle(mVideoInfo.getVideoTitle())
				.setContentUrl(mSharingUrl)
				.setContentType("Video")
				.share();
		}
	}

	/** Helper methods */

	/**
	 * Initialize ExoPlayer.
	 */
	private void initializePlayer() {
		try {
			Blueconic.LogPageView(this, getClass().getSimpleName());

			readIntentExtras();

			final TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(mVideoInfo.getVideoTitle());

			if(mVideoPlayer == null) {
				mVideoPlayer = new WhizVideoPlayer(this, false);
				mVideoPlayer.setPlayerStateListener(this);
			}
			final PlayerView playerView = findViewById(R.id.player_view);
			// All player wiring has to be done before the wrapper is built and playVideo starts ad
			// requests through it.
			mVideoPlayer.setPlayerView(playerView);
			mVideoPlayer.setHeaderLayout(findViewById(R.id.titleLayout));
			mVideoPlayer.setProgressBar(findViewById(R.id.busyIcon));
			mVideoPlayer.setCCButton(findViewById(R.id.cc_button));
			mVideoPlayer.setMuteButton(findViewById(R.id.btnMute));
			mVideoPlayer.setVideoOrigin(mVideoOrigin);
			mVideoPlayer.setVideoInfo(mVideoInfo);

			if (mAdsWrapper != null) {
				mAdsWrapper.release();
			}
			mAdsWrapper = new VideoAdsWrapper(this, mVideoPlayer, findViewById(R.id.adUiContainer));
			// The plain content URL is given to the wrapper as its fallback.
			mAdsWrapper.setFallbackUrl(mVideoInfo.getVideoUrl());
			mAdsWrapper.setLogger(Utils::log);
			mAdsWrapper.setAdEventListener(this);

			// mSeekBar is assigned only when casting is configured, and the route button is shown
			// or hidden to match.
			if (ChromeCastUtils.isChromeCastConfigured(this)) {
				mSeekBar = findViewById(R.id.cast_seekbar);
				findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
				ChromeCastUtils.setUpChromecastButton(this, false);
			} else {
				findViewById(R.id.media_route_button).setVisibility(View.GONE);
			}

			// check if there is any bookmarked time stored for this video.
			playVideo();
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	/**
	 * Only section-front videos with a non-empty asset key resume. Pausing stores, for example,
	 * 42000 under key "abc"; re-entering with "abc" calls requestAndPlayAds("abc", apiKey, 42000).
	 * All others start at 0, and the asset key may be empty.
	 */
	private void playVideo() {
		long resumeTime = 0;
		// check if there is any bookmarked time stored for this video.
		try {
			if (mVideoOrigin == VIDEO_ORIGIN_SECTION_FRONT &&
					!TextUtils.isEmpty(mVideoInfo.getAssetKey()) &&
					mBookmarks.containsKey(mVideoInfo.getAssetKey()))
				resumeTime = mBookmarks.get(mVideoInfo.getAssetKey());
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		mAdsWrapper.requestAndPlayAds(mVideoInfo.getAssetKey(), mVideoInfo.getApiKey(), resumeTime);
	}

	private void showToast(final int resId) {
		showToast(getString(resId));
	}

	@Override
	public void showToast(final String text) {
		// Uses the application context with a long duration, so the toast does not depend on this
		// activity's window.
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	public boolean showLoginPage(boolean isShowPayMeter)
	{
		// Login type decides the flow. For "piano", an offline check shows its own message and
		// returns; otherwise browser login runs. "auth0" runs only when online. Anything else,
		// including an empty type, shows the login dialog. The result is always true.
		if(!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
			if (!NetworkHelper.isNetworkConnected(this, true)) {
				return true;
			}
			leaveCalled = true;
			((MFApp) getApplication()).doBrowserLogin(this, null, new BrowserLoginListener() {
				@Override
				public void onLoginSuccess() {
					Blueconic.onLoginSuccess(VideoPlayerActivity.this);
					FBAnalytics.setLoggedInProperty(true);
				}

				@Override
				public void onLoginFailure() {
				}
			});
		} else if(!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
			if(NetworkHelper.isNetworkConnected(this, true)) {
				leaveCalled = true;
				((MFApp) getApplication()).doAuth0Login(this, new DefaultAuth0LoginListener(), UserPrefs.isAuth0LoggedIn());
			}
		} else {
			new LoginDialogFragment().show(getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
		}

		return true;
	}

	@Override
	public void onPaymeterDismissed() {

	}

	/**
	 * Callbacks from VideoPlayerStateListener
	 * @param playbackState playback state returned from WhizVideoPlayer
	 */
	@Override
	public void onPlaybackStateChanged(int playbackState) {
		// Only a READY state outside an ad shows the position, duration and progress views; each
		// may be missing from the layout, hence the null checks, and nothing here hides them
		// again.
		if(playbackState == Player.STATE_READY) {
			if(mVideoPlayer != null && !mVideoPlayer.isPlayingAd()) {
				View positionView = mVideoPlayer.getPlayerView().findViewById(R.id.exo_position);
				if (positionView != null) {
					positionView.setVisibility(View.VISIBLE);
				}

				View duration = mVideoPlayer.getPlayerView().findViewById(R.id.exo_duration);
				if(duration != null) {
					duration.setVisibility(View.VISIBLE);
				}

				View progress = mVideoPlayer.getPlayerView().findViewById(R.id.exo_progress);
				if(progress != null) {
					progress.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onPlaybackError(String description) {
		// The no-connection text is the default. The generic video error appears only when
		// description is null and the device is online, so any non-null description still shows
		// the no-connection text.
		String errorMessage = getString(R.string.err_no_connection);
		if (description == null && MFApp.isOnline()) {
			errorMessage = getString(R.string.errVideoError);
		}
		final Snackbar snackbar = Snackbar.make(findViewById(R.id.root), errorMessage, Snackbar.LENGTH_LONG);
		snackbar.setTextColor(0xffff0000).show();
	}

	@Override
	public void onPlaybackComplete() {
		// Completion does not close at once; the overlay animation runs first and finishes the
		// activity when it ends.
		startFinishAnimation();
	}

	/**
	 * Adds a full-size solid overlay on the root and widens it from zero to full width over 400
	 * ms, anchored at the horizontal centre and bottom edge. Fill-before applies the zero-width
	 * start scale before the first frame. When the animation ends, finish runs.
	 */
	private void startFinishAnimation() {
		final FrameLayout rootLayoutView = (FrameLayout) findViewById(R.id.root);

		final View black = new View(this);
		black.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		black.setBackgroundColor(0xFF041D45);

		rootLayoutView.addView(black);
		final Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		scaleAnimation.setDuration(400);
		scaleAnimation.setFillEnabled(true);
		scaleAnimation.setFillBefore(true);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
				black.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Animation repeat is not used.
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				finish();
			}
		});

		black.setVisibility(View.VISIBLE);
		black.startAnimation(scaleAnimation);
	}

	@Override
	public void onLoginButtonClicked() {
		// in order to get the pay meter dialog to dismiss properly,
		// we need to delay the start of the login page.

		Thread thread = new Thread(){
			// The 500 ms wait runs on a worker thread, and showLoginPage then runs on the main thread.
			public void run(){
				try {
					sleep(500);
					runOnUiThread(() -> showLoginPage(false));
				}
				catch(InterruptedException e) { e.printStackTrace(); }
			}
		};
		// If the sleep is interrupted, the login page is never shown.
		thread.start();
	}

	@Override
	public void onVolumeUpdate() {
		if(mVideoPlayer != null) {
			// Any volume change unmutes the player.
			mVideoPlayer.muteAudio(false);
		}
	}

    @Override
    public void onAdStart() {
        isAdPlaying = true;
    }

    @Override
    public void onAdEnd() {
        isAdPlaying = false;
    }

	@Override
	public void onLoginSuccess() {
		initializePlayer();
	}

	@Override
	public void onLoginFailure() {
		// Failure closes the player; for push videos finish then also opens SectionFrontActivity.
		finish();
	}
}
