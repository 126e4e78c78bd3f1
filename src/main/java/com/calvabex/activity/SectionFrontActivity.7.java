package com.calvabex.activity;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.alertbar.AlertBar;
import com.calvabex.alerttable.AlertTable;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.SectionTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.fragments.AlarmBottomDialog;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.AudioPlayerBottomSheetFragment;
import com.calvabex.fragments.AudioSectionFrontFragment;
import com.calvabex.fragments.DiscoverStationsFragment;
import com.calvabex.fragments.HomePageFragment;
import com.calvabex.fragments.ISayFragment;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.fragments.MiniAudioPlayerFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TickerFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoChatFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.model.SectionContentModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SharingHelper;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Hosts the section front screens and the fragments stacked over them (home, My Home, video chat,
 * settings, audio player). Click, scroll, refresh, settings and player callbacks all arrive on
 * this activity.
 */
public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener,
		SectionHandler.OnSectionChangeListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		View.OnScrollChangeListener,
		SettingsPageFragment.OnSettingsMenuClosedListener,
		TimelineSettingsFragment.OnTimelineSettingsChangedListener,
		InstallStateUpdatedListener,
		AudioDownloadsFragment.DownloadFragmentClosedListener,OnContentDisplayedListener,FullPageStateChangeListener,
		VideoPlayerStripFragment.VideoPlayerCloseListener,ZeamLocationDialogListener {



	private SectionFrontFragment sectionFrontFragment;
	private AudioSectionFrontFragment audioSectionFrontFragment;
	private FragmentContainerView sfListFragmentContainer;
	public VideoPlayerStripFragment videoPlayerStripFragment;
	private HomePageFragment homePageFragment;
	private MyHomeFragment myHomeSectionFragment;
	private VideoChatFragment videoChatFragment;
	private View header;
	private MediaControllerCompat mMediaController;
	private FragmentContainerView playerFragmentContainer;
	private boolean isFullScreen;

	@Override
	public void onClick(final View view) {

		if (view == null) return;

		int itemId = -1; // no list position tagged on the view

		try {
			if (view.getTag() != null) {
				// A tag that is not an Integer throws here; the catch leaves itemId at -1 so the
				// view id decides.
				itemId = (Integer) view.getTag();
			}
		} catch (Exception e) {
			Log.w(getClass().getName(), e);
		}

		// A view carrying a non-negative Integer tag is treated as a content row whatever its id,
		// so id-based dispatch below only runs for untagged, negative or non-Integer tags.
		if (itemId >= 0) {
			handleClick(itemId);
			return;
		}

		final int clickedId = view.getId();
		final AudioPlayerBottomSheetFragment audioPlayerBottomSheetFragment =
				(AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
		final SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
		final ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();

		// Logo fallback order: menu tab if configured, else My Home, else the home page, else the
		// default section. The last step is skipped for section type 11 and for weather apps.
		if ((clickedId == R.id.appIcon) || (clickedId == R.id.appIconSf)) {
			if (getResources().getBoolean(R.bool.is_app_icon_menu)) {
				int menuTabIndex = Utils.getMenuTabIndex(this);
				loadTabByType(Constants.TAB_TYPE_MENU, menuTabIndex);
			} else if (myHomeSectionFragment != null) {
				showMyHomeFragment();
			} else if (SectionHandler.canShowHomePage()) {
				if (audioPlayerBottomSheetFragment != null) {
					audioPlayerBottomSheetFragment.collapse();
				}
				showHomePage();
			} else if ((section != null) && (section.mSectionType != 11) && !Utils.isWeatherApp()) {
				if (audioPlayerBottomSheetFragment != null) {
					audioPlayerBottomSheetFragment.collapse();
				}
				SectionHandler.loadDefaultSection(false);
			}
			// Analytics fire whenever a section exists, even if no navigation branch above ran.
			if (section != null) {
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("SectionViewed")
						.add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
						.add("method", "Logo")
						.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
						.build());
				Utils.sendNielsenStaticData(section.mParentLabel, section.mLabel, "Logo");
				Analytics.logEvent("Section Navigation", "Logo Tap", null);
				WhizGoogleAnalytics.logEvent("Section Navigation", "Logo Tap", "");
			}

		} else if (clickedId == R.id.sectionName) {
			Log.d("SectionFrontActivity", "onClick() sectionName");
			if (homePageFragment != null && homePageFragment.isVisible()) {
				homePageFragment.scrollToTop();
			} else if (myHomeSectionFragment != null && myHomeSectionFragment.isVisible())
				myHomeSectionFragment.scrollToTop();
			else if (sectionFrontFragment != null && sectionFrontFragment.isVisible()) {
				// Only section types 2 and 11 scroll to top; other types ignore the tap.
				if ((section.mSectionType == 2) ||
						(section.mSectionType == 11))
					sectionFrontFragment.scrollToTop();
			} else if (audioSectionFrontFragment != null && audioSectionFrontFragment.isVisible() && (section.mSectionType == 2)) {
				audioSectionFrontFragment.scrollToTop();
			}


		} else if (clickedId == R.id.sectionSelector_button) {

			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only while video chat is visible and taking input, before the
			// settings overlay covers it.
			if (inputMethodManager.isAcceptingText() && videoChatFragment != null && videoChatFragment.isVisible()) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			if (audioPlayerBottomSheetFragment != null) {
				audioPlayerBottomSheetFragment.collapse();
			}
			showSettingsFragment(false);

		} else if (clickedId == R.id.radioSection) {
			if (audioPlayerBottomSheetFragment != null) {
				audioPlayerBottomSheetFragment.expand();
			}
			SectionHandler.loadRadioSection();

		} else if (clickedId == R.id.weatherLayout) {
			if (this.videoPlayerStripFragment != null) {
				this.videoPlayerStripFragment.pauseVideo();
			}
			try {
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("WeatherWidgetTapped")
						.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
						.build());
				Analytics.logEvent("Weather","Selection",null);
				WhizGoogleAnalytics.logScreenView("Weather", "Weather",null,null);
				Weather.INSTANCE.onWeatherClicked(this, null);
			} catch (Exception e) {
				Log.w(getClass().getName(), e);
			}

		} else if (clickedId == R.id.closeNewsAlertBar) {
			AlertBar.closeNewsAlertBar();

		} else if (clickedId == R.id.closeTVAlertBar) {
			AlertBar.closeTVAlertBar();

		} else if (clickedId == R.id.closeAlertTable) {
			AlertTable.closeAlertTable();

		} else if (clickedId == R.id.timeline_settings || clickedId == R.id.selectTimelineSections) {
			showTimelineSettingsFragment();

		} else if (clickedId == R.id.share) {

			try {
				int item = (int) view.getTag();
				if (item >= 0) {
					ContentItem selectedItem = contentList.get(item);
					// Anything other than type 5 or type 3, including type 1, is shared as
					// "Photo".
					String contentType = "Photo";
					if (selectedItem.getType() != 1) {
						if (selectedItem.getType() == 5) {
							contentType = "Video";
						} else if (selectedItem.getType() == 3) {
							contentType = "Audio";
						}
					}
					new SharingHelper(this)
							.setTitle(selectedItem.getTitle())
							.setContentUrl(selectedItem.getShareUrl())
							.setSectionName(section.mLabel)
							.setContentType(contentType)
							.share();
				}
			} catch (Exception e) {
				Log.w(getClass().getName(), e);
			}
		}

	}

	private void showTimelineSettingsFragment() {
		// The dialog is sized to the list container and offset by the header's bottom edge, so it
		// lays out over the list only.
		int height = sfListFragmentContainer.getHeight();
		int width = sfListFragmentContainer.getWidth();
		TimelineSettingsFragment.newInstance(height, width,this.header.getBottom())
				.show(getSupportFragmentManager(), TimelineSettingsFragment.class.getSimpleName());
	}


	public void showSettingsFragment(boolean openSettings) {
		Analytics.logEvent("Section Navigation", "Menu", null);
		WhizGoogleAnalytics.logEvent("Section Navigation", "Menu", "");
		Bundle args = new Bundle();
		args.putBoolean("openSettings", openSettings);
		try {
			// Any existing settings fragment is removed first so only one instance holds this tag.
			Fragment frag = getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT");
			if (frag != null) {
				getSupportFragmentManager().beginTransaction().remove(Objects.requireNonNull(frag)).commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SettingsPageFragment fragment = new SettingsPageFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.sfListFragmentContainer, fragment, "SETTINGS_PAGE_FRAGMENT").commit();
		// The header stays hidden while settings overlays the list.
		header.setVisibility(View.GONE);
		hideFloatingSubmitButton();
	}


	/**
	 * Type 2 launches directly, types 3 and 5 also need a connection, and every other type opens
	 * as a story. A bad index or missing list is logged and the click is dropped.
	 */
	private void handleClick(int itemId) {
		try {
			ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();
			switch (contentList.get(itemId).getType()) {
				case 2:
					launchContent(itemId);
					break;
				case 3:
				case 5:
					if (MFApp.isOnline()) {
						launchContent(itemId);
					} else {
						showToast("Cannot connect to internet. Please try again later...");
					}
					break;
				default:
					showStory(itemId);
					break;
			}
		} catch (Exception e) {
			Log.w(getClass().getName(), e);
		}
	}

	/**
	 * Type 11 sections mix items from several sections, so each item resolves its own section by
	 * id; any other type uses the current section.
	 */
	private SectionHandler.NewsSection findSection(int position){
		final SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
		if (section.mSectionType == 11) {
			return SectionHandler.getSection(SectionContentModel.getInstance().getContentList().get(position).getSectionID());
		} else {
			return section;
		}
	}

	private void showContent(int itemId) {
		ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();
		// The list may have changed since the click, so an out-of-range index shows nothing.
		if (contentList == null || contentList.isEmpty()) return;
		if(contentList.size() <= itemId) return;
		ContentItem selectedItem = contentList.get(itemId);
		if (selectedItem.getType() == 2) {
			final SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
			// The same per-item section rule as findSection applies to the gallery's section id.
			int sectionId = section.mSectionType == 11 ? selectedItem.getSectionID() : section.mSectionId;
			PhotoViewerActivity.openPhotoGallery(this, sectionId, selectedItem);
		} else if (selectedItem.getType() == 5 || selectedItem.getType() == 3) {
			final SectionHandler.NewsSection section = findSection(itemId);
			// For ZEAM items, an out-of-location item opens the location dialog and a stale
			// section triggers a reload. Both return before playback and pass itemId on.
			if(section.mParserType.equals(Constants.ZEAM)) {
				boolean isFineLocationGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
				if(selectedItem.getGeoFlag() == Constants.GEO_OUT_LOCATION) {
					showZeamLocationDialog(isFineLocationGranted,section, false,itemId);
					return;
				} else if (SectionTable.getInstance().isUpdateNeeded(section)) {
					loadSectionContent(true,itemId);
					return;
				} else if (contentList.isEmpty() || itemId >= contentList.size()) {
					return;
				}
				selectedItem = contentList.get(itemId);
			}
			if(selectedItem.getType() == 5) {
				// Channel info is set only when the Nielsen interface has an instance.
				if(NielsenLibraryInterface.getInstance() != null) {
					WhizVideoPlayer.setChannelInfo(selectedItem.getUri(), section.mLabel);
					WhizVideoPlayer.loadChannelMetaData(selectedItem,selectedItem.isLiveVideo(),2,true);
				}
			}
			VideoPlayerActivity.startActivity(this,
					0,
					selectedItem,
					section);
		}
	}
	private void launchContent(final int itemId) {

		ArrayList<ContentItem> contentList = SectionContentModel.getInstance().getContentList();
		ContentItem selectedItem = contentList.get(itemId);

		// Status 2 skips the paymeter entirely. Otherwise, with free content left, the meter
		// dialog opens the content once dismissed, or the count is bumped and the content shown.
		// With none left, dismissing the dialog shows nothing. Without a usable paymeter, login
		// opens.
		if (Subscription.getStatus(this, selectedItem) == 2) {
			showContent(itemId);
		} else if (PaymeterModel.getInstance().canUsePaymeter()) {
			if (PaymeterModel.getInstance().canUseFreeContent()) {
				if (PaymeterModel.getInstance().shallShowPaymeter()) {
					final PayMeterDialogFragment paymeterFragment = new PayMeterDialogFragment();
					paymeterFragment.setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
						@Override
						public void onLoginButtonClicked() {
							showLoginPage();
						}

						@Override
						public void onPaymeterDismissed() {
							showContent(itemId);
						}
					});
					// showNow commits at once, so the dialog is attached before this method
					// returns.
					paymeterFragment.showNow(getSupportFragmentManager(), PayMeterDialogFragment.TAG);

				} else { // show the content and increment the count
					// The count is incremented before showContent, so it still rises if
					// showContent returns early on its guards.
					PaymeterModel.getInstance().incrementFreeContentUsedCount();
					showContent(itemId);
				}
			} else {
				if (PaymeterModel.getInstance().shallShowPaymeter()) {
					final PayMeterDialogFragment paymeterFragment = new PayMeterDialogFragment();
					paymeterFragment.setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
						@Override
						public void onLoginButtonClicked() {
							showLoginPage();
						}

						@Override
						public void onPaymeterDismissed() {
							// Nothing to do.
						}
					});
					paymeterFragment.showNow(getSupportFragmentManager(), PayMeterDialogFragment.TAG);

				} else {
					showLoginPage();
				}
			}
		} else {
			showLoginPage();
		}
	}

	private void showStory(int itemId) {
		StoryViewActivity.launchActivityForResult(
				this,
				SectionContentModel.getInstance().getSection(),
				itemId,
				102);
		// The transition must follow the launch to apply to it.
		overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
	}

	public void showLoginPage() {
		// The login type is matched ignoring case. A null or empty type falls through to the
		// in-app login dialog.
		if(!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
			if (!NetworkHelper.isNetworkConnected(this, true)) {
				return;
			}
			// The flag is set only once the network check passes, just before leaving for browser
			// login.
			MFFragmentActivity.leaveCalled = true;
		    ((MFApp)getApplication()).doBrowserLogin(this, null,new BrowserLoginListener(){
			    @Override
			    public void onLoginSuccess() {
				    Blueconic.onLoginSuccess(SectionFrontActivity.this);
					FBAnalytics.setLoggedInProperty(true);
			    }
		    });
		}else if(!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
			if (!NetworkHelper.isNetworkConnected(this, true)) {
				return;
			}
			MFFragmentActivity.leaveCalled = true;
			((MFApp)getApplication()).doAuth0Login(this,new DefaultAuth0LoginListener(), UserPrefs.isAuth0LoggedIn());
		}
		else {
			LoginDialogFragment loginFragment = new LoginDialogFragment();
			loginFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
		}
	}

	/**
	 * Removes every fragment except the persistent ones listed. commitNow finishes the removal
	 * before the caller adds its own fragment, as loadVideoChatSection does.
	 */
	private void clearSectionFrontFragments() {
		List<Fragment> frags = getSupportFragmentManager().getFragments();
		for (Fragment frag : frags) {
			if ((frag instanceof MyHomeFragment) ||
					(frag instanceof TickerFragment) ||
					(frag instanceof DiscoverStationsFragment) ||
					(frag instanceof LoginDialogFragment) ||
					(frag instanceof ISayFragment) ||
					(frag instanceof VideoChatFragment) ||
					(frag instanceof HomePageFragment) ||
					(frag instanceof VideoPlayerStripFragment) ||
					(frag instanceof AlarmBottomDialog) ||
					(frag instanceof MiniAudioPlayerFragment) ||
					(frag instanceof AudioPlayerBottomSheetFragment)) continue;
			try {
				getSupportFragmentManager().beginTransaction().remove(frag).commitNowAllowingStateLoss();
			} catch (Exception e) {
				Log.w(getClass().getName(), e);
			}
		}
	}

	/**
	 * Order: pause the video strip, show My Home, rebuild or create the audio player, then
	 * register the live section and prepare the browser from position 0.
	 */
	@Override
	public void onLiveAudioSectionSelected(final SectionHandler.NewsSection section) {
		final AudioPlayerBottomSheetFragment audioPlayerBottomSheetFragment =
				(AudioPlayerBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
		if (this.videoPlayerStripFragment != null) {
			Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
			// The mini player is shown only while the My Home container is hidden.
			if (f instanceof MyHomeFragment && this.findViewById(R.id.sfHomePageFragmentContainer).getVisibility() == View.GONE) {
				this.setMiniPlayerVisibility(View.VISIBLE,0);
			}
			this.videoPlayerStripFragment.pauseVideo();
			this.videoPlayerStripFragment.setPausedByUser(true);
		}
		showMyHomeFragment();

		if (audioPlayerBottomSheetFragment == null) {
			createAudioPlayerUI();
		} else {
			if (mMediaController != null) {
				// The library is cleared before re-adding, so it and the controller queue end up
				// with the same items.
				AudioLibrary.getInstance().clear();
				mMediaController.removeQueueItem(null);
				ArrayList<MediaMetadataCompat> audioList = getAudioMetaData();
				if (audioList != null) {
					for (MediaMetadataCompat mediaMetadata : audioList) {
						AudioLibrary.getInstance().addAudioItem(mediaMetadata);
						mMediaController.addQueueItem(mediaMetadata.getDescription());
					}
				}
				// A playback request is sent only when a controller already exists; a new player
				// UI is created otherwise.
				sendPlaybackRequest(section.mUrl, false);
			}
		}
		AudioLibrary.getInstance().addLiveAudioSection(section);
		prepareMediaBrowser(section.mUrl, 0L, true);
	}

	private void loadVideoChatSection(SectionHandler.NewsSection section) {
		clearSectionFrontFragments();
		// A null section falls back to the first type 16 section, which also becomes the current
		// section.
		if(section == null) {
			section = SectionHandler.findSectionByType(16);
			SectionHandler.setCurrentSection(section);
		}
		if(section != null) {
			// Section content is cleared because the chat screen does not use the content list.
			SectionContentModel.getInstance().destroy();
			TextView sectionLabel = findViewById(R.id.sectionName);
			sectionLabel.setText(section.mLabel);
			try {
				// The header stays hidden in full screen.
				if(this.header != null && !this.isFullScreen) this.header.setVisibility(View.VISIBLE);
			}catch (Exception e) {
				Log.w(getClass().getName(), e);
			}
			// The fragment is created once; later calls reuse it through onResume instead of
			// replacing it.
			if (videoChatFragment == null) {
				videoChatFragment = VideoChatFragment.newInstance(section);
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right)
						.replace(R.id.sfHomePageFragmentContainer, videoChatFragment).commit();
			} else videoChatFragment.onResume();
			if (this.videoPlayerStripFragment != null && this.playerFragmentContainer != null) {
				this.setMiniPlayerVisibility(View.GONE,0);
			}
		}
	}
}
