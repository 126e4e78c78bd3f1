package com.calvabex.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.audio.MediaBrowserHelper;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ProductsTable;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
import com.calvabex.fragments.AudioSectionFrontFragment;
import com.calvabex.fragments.LocationPermissionDialogFragment;
import com.calvabex.fragments.MyHomeEditPageFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.PrivacySettingsFragment;
import com.calvabex.fragments.SectionSelectorFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.fragments.WebkitFragment;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.SectionContentModel;
import com.calvabex.presenter.Auth0LoginListener;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.AppUpdateHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.TabBarData;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener,
		SectionHandler.OnSectionChangeListener, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, View.OnScrollChangeListener, SettingsPageFragment.OnSettingsMenuClosedListener,
		TimelineSettingsFragment.OnTimelineSettingsChangedListener, InstallStateUpdatedListener,
			AudioDownloadsFragment.DownloadFragmentClosedListener, OnContentDisplayedListener, FullPageStateChangeListener, VideoPlayerStripFragment.VideoPlayerCloseListener
			, ZeamLocationDialogListener{
	private AudioSectionFrontFragment audioSectionFrontFragment;
	private BottomNavigationView bottomNavigationView;
	private int lastSavedIndex;
	private FragmentContainerView sfListFragmentContainer, playerFragmentContainer;
	public VideoPlayerStripFragment videoPlayerStripFragment;
	private View header;
	private AppUpdateHelper mAppUpdater;
	private MediaBrowserHelper mMediaBrowserHelper;
	private MediaControllerCompat mMediaController;
	@Override
	public boolean checkFineLocationPermissions(boolean b) {
		boolean locationPermission = false;
		if (ActivityCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationPermission = true;
		} else {
			// The flag only selects the request code. Both coarse and fine location are requested
			// either way.
			int requestCode = b ? 112 : 0;
			showLocationPermissionDialog(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION}, requestCode, true);
		}
		// The result reflects the permission state at call time, not the outcome of the request
		// just started.
		return locationPermission;
	}

	@Override
	public boolean checkBGLocationPermissionsV29(boolean b) {
		boolean locationPermission = false;
		if (ActivityCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationPermission = true;
		} else {
			// Background location is a separate runtime permission only from API 29. Below that,
			// nothing is requested and false is returned unless the check reported granted.
			if (Build.VERSION.SDK_INT >= 29) {
				showLocationPermissionDialog(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
						113, b);
			}
		}
		return locationPermission;
	}

	@Override
	protected void showLocationPermissionDialog(String[] permission, int requestCode, boolean showDialog) {

		boolean rationale = true;


		// With showDialog false, permissions are requested directly on every API level, with no
		// custom dialog and no denial counter.
		if (Build.VERSION.SDK_INT >= 29) {
			if (!showDialog) {
				ActivityCompat.requestPermissions(this, permission, requestCode);
				return;
			} else {
				// shouldShowRequestPermissionRationale() is only consulted once the custom dialog
				// has been shown before. When it then returns false, the positive button opens the
				// app's settings screen instead of requesting again.
				if (UserPrefs.isLocationPermissionDialogShown()) {
					rationale = shouldShowRequestPermissionRationale(permission[0]);
				}
			}
		} else {
			if (!showDialog) {
				ActivityCompat.requestPermissions(this, permission, requestCode);
				return;
			}
		}

		// The custom dialog appears only while the denial counter is below 2. After two negative
		// clicks, only the snackbar offering the settings screen is shown.
		if (UserPrefs.getLPDeniedCounter() < 2) {

			LocationPermissionDialogFragment locationPermissionDialogFragment = new LocationPermissionDialogFragment();
			boolean finalRationale = rationale;
			locationPermissionDialogFragment.setLocationPermissionDialogEventListener(new LocationPermissionDialogFragment.LocationPermissionEventListener() {
				@Override
				public void onPositiveButtonClicked() {
					if (finalRationale) {
						ActivityCompat.requestPermissions(SectionFrontActivity.this, permission, requestCode);
					} else {
						// show app setting screen
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				}

				@Override
				public void onNegativeButtonClicked() {
					// Declining triggers an update check and raises the denial counter by one.
					mAppUpdater.checkForUpdate(SectionFrontActivity.this);
					UserPrefs.setLPDeniedCounter(UserPrefs.getLPDeniedCounter() + 1);
				}
			});
			// Not cancelable, so the dialog closes only through one of its buttons. The counter
			// therefore changes only on a negative click.
			locationPermissionDialogFragment.setCancelable(false);
			locationPermissionDialogFragment.show(getSupportFragmentManager(), locationPermissionDialogFragment.getClass().getName());
		} else {
			String snackBarMsg = getResources().getString(R.string.snack_bar_msg_loc);
			final Snackbar snackbar = Snackbar.make(findViewById(R.id.section_front_container),
					snackBarMsg, Snackbar.LENGTH_LONG);
			snackbar.setAction(R.string.open_location_settings, new OpenSettingListener());
			View snackbarView = snackbar.getView();
			TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
			snackbarText.setMaxLines(4);
			snackbar.show();
		}
	}

	public static class OpenSettingListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", v.getContext().getPackageName(), null);
			intent.setData(uri);
			v.getContext().startActivity(intent);
		}
	}

	public void showHeader(boolean wasFullScreen)
	{
		// The header is not restored while the video strip is full screen. On tablets it is also
		// not restored while the audio bottom sheet is expanded.
		if (videoPlayerStripFragment != null && videoPlayerStripFragment.isFullScreen())
			return;

		AudioPlayerBottomSheetFragment audioPlayerBottomSheetFragment = (AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
		if (!MFApp.isPhone() && audioPlayerBottomSheetFragment != null && audioPlayerBottomSheetFragment.isExpanded())
			return;

		if (!MFApp.isPhone() && !isSettingsPageOpen() && !(audioPlayerBottomSheetFragment != null && audioPlayerBottomSheetFragment.isExpanded()))
			header.setZ(1);

		// The visibility change is posted, so it runs on a later pass of the main loop rather than
		// immediately.
		header.post(new Runnable() {
			@Override
			public void run() {
				if(header.getVisibility() !=View.VISIBLE)
					header.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onTimelineSettingsChanged(boolean accountChanged)
	{
		if (SectionContentModel.getInstance().getSection() != null)
			SectionHandler.reloadCurrentSection(true);
	}

	@Override
	public void onStateUpdate(InstallState state) {
		// Other install states are ignored. Only a finished download prompts the snackbar to
		// complete the update.
		if (state.installStatus() == InstallStatus.DOWNLOADED) {
			new AppUpdateHelper().popupSnackbarForCompleteUpdate(SectionFrontActivity.this, findViewById(R.id.section_front_container));
		}
	}

	@Override
	public void onSettingsMenuClosed()
	{
		showFloatingSubmitButton();
	}

	@Override
	public void onDownloadFragmentClosed()
	{
		ArrayList<ContentTable.ContentItem> items = SectionContentModel.getInstance().getContentList();
		// The download list is refreshed only when the first content item has type 3. An adapter
		// refresh failure is logged and ignored.
		if (items != null && items.get(0).getType() == 3)
		{
			if (audioSectionFrontFragment != null && audioSectionFrontFragment.getRecyclerView().getAdapter() != null) {
				try {
					audioSectionFrontFragment.getRecyclerView().getAdapter().notifyDataSetChanged();
				} catch (Exception e) {
					Log.w(getClass().getName(), e);
				}
			}
		}

	}

	public void showDNSFragment() {
		PrivacySettingsFragment dnsFragment = new PrivacySettingsFragment();
		dnsFragment.setDnsClosedListener(() -> {
			header.setVisibility(View.VISIBLE);
		});
		// The privacy fragment is added over the list container, and the header stays hidden until
		// its close listener makes it visible again.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right, 0, R.anim.slide_middle_to_left).add(R.id.sfListFragmentContainer, dnsFragment, "PRIVACY_SETTINGS_FRAGMENT").commit();
		header.setVisibility(View.GONE);
	}

	public void sendPlaybackRequest(Object parcelledObj, boolean startPlaying) {
		Log.d("TEST", "SectionFrontActivity::sendPlaybackRequest()");
		SubscriptionManager login = SubscriptionManager.getInstance();
		// The observer is registered before validateSubscription() is called below. It receives a
		// Boolean, and only true leads to analytics and playback.
		login.addObserver((observable, o) -> {
			Log.d("TEST", "SectionFrontActivity::sendPlaybackRequest().validateSubscription()-" + o);
			if ((Boolean) o) {
				FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder();
				builder.setEventName("AudioPlayed");
				// A Station empties the audio library first, so the queue holds just that station.
				// A ContentItem is appended to whatever the library already holds.
				if (parcelledObj instanceof Station) {
					Station station = (Station) parcelledObj;
					builder.add(FBAnalytics.Param.CONTENT_URL, station.getStreamUrlAndroid())
							.add(FBAnalytics.Param.SECTION_NAME, station.getHandleId())
							.add(FBAnalytics.Param.VIDEO_TITLE, station.getDisplayName())
							.add(FBAnalytics.Param.SOURCE_ARTICLE_URL, station.getStreamUrlAndroid())
							.add("method", "SectionFront")
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM,getResources().getString(R.string.platform));
					updateAudioLibrary(station, startPlaying);
					sendPlaybackRequest(station.getStreamUrlAndroid(), startPlaying);
				}else if (parcelledObj instanceof ContentTable.ContentItem) {
					ContentTable.ContentItem item = (ContentTable.ContentItem) parcelledObj;
					SectionHandler.NewsSection sectionAudio = SectionHandler.getSection(item.getSectionID());
					// If the item's section is not found, the event is still logged, but only with
					// its name and no parameters.
					if (sectionAudio != null) {
						builder.add(FBAnalytics.Param.CONTENT_URL, item.getUri())
								.add(FBAnalytics.Param.SECTION_NAME, sectionAudio.mLabel)
								.add(FBAnalytics.Param.VIDEO_TITLE, item.getTitle())
								.add("method", "SectionFront");
					}
					updateAudioLibrary(item);
					sendPlaybackRequest(item.getUri(), startPlaying);
				}
				FBAnalytics.logEvent(builder.build());
			} else {
				// Posted with runOnUiThread so the toast is shown on the main thread, whichever
				// thread notifies the observer.
				Runnable myRunnable = () -> Toast.makeText(SectionFrontActivity.this, "Login failed!",
						Toast.LENGTH_LONG).show();
				runOnUiThread(myRunnable);
				
			}
		});
		// Without a StationsModel instance, validation is never started, so the observer above is
		// not called for this request.
		if (parcelledObj instanceof Station) {
			StationsModel model = StationsModel.getInstance();
			if (model != null) {
				login.validateSubscription(SectionFrontActivity.this, model.getSection());
			}
		} else if (parcelledObj instanceof ContentTable.ContentItem) {
			ContentTable.ContentItem item = (ContentTable.ContentItem) parcelledObj;
			login.validateSubscription(SectionFrontActivity.this, item);
		}
	}

	private void sendPlaybackRequest(String uri, boolean startPlaying) {
		sendPlaybackRequest(uri, startPlaying, true);
	}

	/**
	 * When createAudioPlayerUI() returns true, playback is put off by 800 ms and the retry runs
	 * this same check again. So it keeps deferring for as long as that call returns true. The
	 * rebind flag is not read here.
	 */
	private void sendPlaybackRequest(String uri, boolean startPlaying, boolean rebind) {
		if (createAudioPlayerUI()) {
			sfListFragmentContainer.postDelayed(() -> sendPlaybackRequest(uri, startPlaying), 800);
			return;
		}
		AudioPlayerBottomSheetFragment fragment = ((AudioPlayerBottomSheetFragment) getSupportFragmentManager()
				.findFragmentById(R.id.common_audio_player_fragment_container));
		if (fragment != null) {
			fragment.playAudio(uri, startPlaying);
		}
	}

	private void updateAudioLibrary(ContentTable.ContentItem item) {
		SectionHandler.NewsSection sectionAudio = SectionHandler.getSection(item.getSectionID());
		if (sectionAudio != null) {
			AudioLibrary.getInstance().addAudioItem(sectionAudio, item);
			addAudioLibraryItemsToPlayQueue();
		}
	}

	private void updateAudioLibrary(Station station, boolean startPlaying) {
		AudioLibrary.getInstance().clear();
		AudioLibrary.getInstance().addAudioItem(station, startPlaying);
		addAudioLibraryItemsToPlayQueue();
	}

	/**
	 * The controller's queue is rebuilt from the whole AudioLibrary. Without a browser helper or
	 * controller, only prepareMediaBrowser(null) runs and no items are queued here.
	 */
	public void addAudioLibraryItemsToPlayQueue() {
		if (mMediaBrowserHelper != null && mMediaController != null) {
			// A failure to remove queue items is logged and ignored, so the re-adding still runs.
			try {
				mMediaController.removeQueueItem(null);
			} catch (Exception e) {
				Log.w(getClass().getName(), e);
			}
			for (MediaBrowserCompat.MediaItem mItem : AudioLibrary.getInstance().getMediaItems()) {
				mMediaController.addQueueItem(mItem.getDescription());
			}
		} else {
			prepareMediaBrowser(null);
		}
	}

	public void resetHomeScreen() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
		if (f != null) {
			boolean homeTabFragmentExists = checkHomeEditFragmentVisible(f);
			// The reset runs unless a MyHomeFragment is shown plainly. It runs for another
			// fragment type, a hidden home container, a visible list container, or an open edit
			// page. It then hides the mini player and pauses any video strip.
			if (!(f instanceof MyHomeFragment) || findViewById(R.id.sfHomePageFragmentContainer).getVisibility() == View.GONE || findViewById(R.id.sfListFragmentContainer).getVisibility() == View.VISIBLE || homeTabFragmentExists) {
				if (f instanceof WebkitFragment && findViewById(R.id.sfListFragmentContainer).getVisibility() != View.VISIBLE) {
					hideHeaderForWebkit();
				}
				setMiniPlayerVisibility(View.GONE, 0);

				if (videoPlayerStripFragment != null) videoPlayerStripFragment.pauseVideo();
			}
		}

	}

	private boolean checkHomeEditFragmentVisible(Fragment f) {
		MyHomeEditPageFragment fEdit = (MyHomeEditPageFragment) f.getChildFragmentManager().findFragmentByTag(MyHomeEditPageFragment.class.getName());
		return fEdit != null && fEdit.isVisible();
	}

	/**
	 * Returns without adding a button when the remote flag is off or no section of type 5 exists.
	 * The hide, show and expand methods then find no R.id.btnSubmit view and do nothing.
	 */
	private void createFloatingSubmitButton() {
		if (!RemoteConfig.useCustomISay())
			return;

		SectionHandler.NewsSection section = SectionHandler.findSectionByType(5);
		if (section == null)
			return;

		int color = AppConfig.getAppColorScheme();
		boolean isDarkMode = UIUtils.isColorDark(color);
		ConstraintLayout cl = findViewById(R.id.section_front_container);

		ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) LayoutInflater.from(this)
				.inflate(R.layout.floating_submit_button, cl, false);

		fab.setBackgroundTintList(ColorStateList.valueOf(color));

		float[] hsl = new float[3];
		ColorUtils.colorToHSL(color, hsl);
		// Lightness is moved 0.3 toward the middle for the ripple, e.g. 0.2 becomes 0.5, 0.8
		// becomes 0.5, and exactly 0.5 becomes 0.8. The result always stays between 0 and 1.
		if (hsl[2] < 0.5) hsl[2] += 0.3f;
		else if (hsl[2] > 0.5) hsl[2] -= 0.3f;
		else hsl[2] += 0.3f;
		fab.setRippleColor(ColorStateList.valueOf(ColorUtils.HSLToColor(hsl)));

		fab.setText(section.mLabel);
		fab.setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
		fab.setIconTint(ColorStateList.valueOf(isDarkMode ? Color.WHITE : Color.BLACK));

		fab.setOnClickListener(v -> {
			SectionSelectorFragment.loadSection(section, this);
		});
		cl.addView(fab);
	}

	private void hideFloatingSubmitButton() {
		ConstraintLayout cl = findViewById(R.id.section_front_container);
		ExtendedFloatingActionButton fab = cl.findViewById(R.id.btnSubmit);
		if (fab != null) {
			fab.hide();
		}
	}

	private void showFloatingSubmitButton() {
		ConstraintLayout cl = findViewById(R.id.section_front_container);
		ExtendedFloatingActionButton fab = cl.findViewById(R.id.btnSubmit);
		if (fab != null) {
			fab.show();
		}
	}

	private void expandFloatingSubmitButton(boolean expand) {
		ConstraintLayout cl = findViewById(R.id.section_front_container);
		ExtendedFloatingActionButton fab = cl.findViewById(R.id.btnSubmit);
		if (fab != null) {
			if (expand) {
				if (!fab.isExtended())
					fab.extend();
			} else {
				if (fab.isExtended())
					fab.shrink();
			}
		}
	}

	/*
	 * Validate Auth0 credentials.
	 */
	private void validateAuth0User() {
		// Offline, no validation happens and the stored Auth0 login state is left as is.
		if (!MFApp.isOnline())
			return;

		if (UserPrefs.isAuth0LoggedIn()) {
			((MFApp)getApplicationContext()).validateAuth0Credentials(SectionFrontActivity.this, new Auth0LoginListener() {

				@Override
				public void onLoginFailure() {
					//Reset all data of user and set boolean false
					UserPrefs.setAuth0LoggedInStatus(false);
					UserPrefs.setAuth0AccessToken("");
					UserPrefs.setAuth0UserEmailID("");
					UserPrefs.setAuth0UserName("");
					UserPrefs.setAuth0UserID("");

					UserPrefs.setExpiryDate("");
					UserPrefs.setProductCode("");
					new ProductsTable().deleteAll();

				}
				
			}, false);
		}
	}

	/**
	 * Auto-starts the live radio player when no mini audio player is shown yet.
	 */
	@Override
	public void onSectionContentDisplayed(boolean b) {
		// The live radio player is started only when no miniAudioPlayer view exists yet.
		if (findViewById(R.id.miniAudioPlayer) == null)
			autoStartLiveRadioPlayer();
	}

	@Override
	public void onVideoPlayerClosed() {
		if (playerFragmentContainer != null) {
			playerFragmentContainer.setVisibility(View.GONE);
		}
	}

	public void hideTabBar(int voice) {
		bottomNavigationView.setVisibility(voice);
	}

	public void setLastSavedIndex(int index) {
		lastSavedIndex = index;
	}

	public void openEPaper(SectionHandler.NewsSection section) {
		Handler handler = new Handler(getMainLooper());
		// Runs after 1000 ms and is skipped if the activity is finishing or destroyed by then. The
		// logged-in analytics state is set even when section is null.
		handler.postDelayed(() -> {
			if (!isFinishing() && !isDestroyed()) {
				Blueconic.onLoginSuccess(SectionFrontActivity.this);
				FBAnalytics.setLoggedInProperty(true);
				if (section != null) {
					int currentNavIndex = getTabIndex(SectionFrontActivity.this, section);
					SectionHandler.NewsSection sectionEpaper = SectionHandler.getSection(section.mSectionId);
					SectionSelectorFragment.loadSection(sectionEpaper, SectionFrontActivity.this);
					hideTabBar(View.VISIBLE);
					markTabAsSelected(currentNavIndex);
				}
			}
		}, 1000);
	}

	/**
	 * The context must be a SectionFrontActivity. Only a positive section id can match a tab, and
	 * the first match wins. Otherwise the current menu tab index from Utils is returned.
	 */
	public static int getTabIndex(Context context, SectionHandler.NewsSection section) {
		long sec_id = section.mSectionId;
		List<TabBarData> tabBarDataList = ((SectionFrontActivity) context).getTabBarDataList();
		int currentNavIndex = Utils.getMenuTabIndex(context);

		for (int i = 0; i < tabBarDataList.size(); i++) {
			if (sec_id > 0 && sec_id == tabBarDataList.get(i).getSection_id()) {
				currentNavIndex = i;
				break;
			}
		}
		return currentNavIndex;
	}

	public void hideHeaderForWebkit() {
		if(header != null)
			header.setVisibility(View.GONE);
	}
}
