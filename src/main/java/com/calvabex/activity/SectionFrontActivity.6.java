package com.calvabex.activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AbsListView;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.Parsely;
import com.calvabex.database.ContentTable;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoChatFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.model.SectionContentModel;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.AppUpdateHelper;
import com.calvabex.utils.InAppReviewManager;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.SybeMexLibraryInterface;

import java.util.ArrayList;
import java.util.Date;

/**
 * Host screen for the section front. It also receives activity and permission results for update
 * flows, publication reset, location, push and downloads, keyed by fixed request codes.
 */
public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener, SectionHandler.OnSectionChangeListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnScrollChangeListener, SettingsPageFragment.OnSettingsMenuClosedListener,
        TimelineSettingsFragment.OnTimelineSettingsChangedListener, InstallStateUpdatedListener, AudioDownloadsFragment.DownloadFragmentClosedListener,
        OnContentDisplayedListener, FullPageStateChangeListener  , VideoPlayerStripFragment.VideoPlayerCloseListener, ZeamLocationDialogListener {

	private FragmentContainerView sfListFragmentContainer;

	private boolean isFullScreen = false;
	private View playerView;

	private View header;

	private SectionFrontFragment sectionFrontFragment;
	private VideoChatFragment videoChatFragment;

	@Override
	public View exitFullScreen()
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				WindowInsetsController insetsController = this.getWindow().getInsetsController();
				if (insetsController != null) {
					insetsController.show(WindowInsets.Type.statusBars());
				}
			} else {
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

		}catch(Exception e){Log.w(this.getClass().getName(),e);}
		// Runs even if the insets call threw, because the catch above swallows it, so the header
		// and flag always end in the non-fullscreen state.
		header.setVisibility(View.VISIBLE);
		isFullScreen = false;
		return this.playerView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MFApp", "SectionFrontActivity::onActivityResult()");
		switch (requestCode) {
			case 102:
				overridePendingTransition(com.calvabex.mflib_common.R.anim.slide_left_middle,com.calvabex.mflib_common.R.anim.slide_middle_to_right);
				InAppReviewManager.requestReview(this);
				break;

			case 104:
				// Runs only when a publication is set (pub id not -1). Content and pub prefs are
				// cleared before the restart so the new process begins empty.
				if (resultCode == RESULT_OK && UserPrefs.getCurrentPubId() != -1) {
					ContentTable.getInstance().deleteAllContent();
					ContentTable.getInstance().deleteAllSavedContent();
					UserPrefs.resetPubPrefs();
					restartApp();
				}
				break;

			case 105:
				// Cancelling stores the current time as the last update check. Failure (result 1)
				// and success store 0. Any other result code leaves the stored date unchanged.
				if (resultCode != RESULT_OK) {
					if (resultCode == RESULT_CANCELED) {
						Utils.log("App update cancelled by user");
						UserPrefs.setAppUpdateCheckedDate(new Date().getTime());
					} else if(resultCode == 1) {
						Utils.log("App update failed");
						UserPrefs.setAppUpdateCheckedDate(0);
					}
				} else {
					Utils.log("App updated successfully");
					UserPrefs.setAppUpdateCheckedDate(0);
				}
				break;

			case 106:
				// Reset before branching, so every outcome of this update request clears the
				// stored check date.
				UserPrefs.setAppUpdateCheckedDate(0);
				if (resultCode != RESULT_OK) {
					if (resultCode == RESULT_CANCELED) {
						Utils.log("App update cancelled by user");
						Runnable positiveCallback = () -> new AppUpdateHelper().checkForUpdate(this);
						Runnable negativeCallback = () -> finishAndRemoveTask();
						// "EXIT APP" finishes the task and "RESUME UPDATE" checks for the update
						// again, so the user cannot continue without the update.
						Utils.showDialog(this,"App Update Available", getString(com.calvabex.mflib_common.R.string.appUpdateMandatory), "RESUME UPDATE","EXIT APP", positiveCallback, negativeCallback);
					} else if(resultCode == 1) {
						Utils.log("App update failed");
						new AppUpdateHelper().checkForUpdate(this);
					}
				} else {
					Utils.log("App updated successfully");
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void restartApp() {
		try{
			// The process is killed right after relaunching, so all in-memory singletons and
			// static state start fresh under the reset prefs.
			finish();
			Intent   mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			getBaseContext().startActivity(mStartActivity);
			System.exit(0);
		}catch(Exception e){Log.w(this.getClass().getName(),e);}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Log.d("", "SectionFrontActivity::onConfigurationChanged()");

		// The status bar is toggled only while in fullscreen. It is hidden only when both the new
		// and the current resource configuration report landscape.
		if (this.isFullScreen) {
			if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						WindowInsetsController insetsController = this.getWindow().getInsetsController();
						if (insetsController != null) {
							insetsController.show(WindowInsets.Type.statusBars());
						}
					} else {
						this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}catch(Exception e){Log.w(this.getClass().getName(),e);}

			} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						WindowInsetsController insetsController = this.getWindow().getInsetsController();
						if (insetsController != null) {
							insetsController.hide(WindowInsets.Type.statusBars());
						}
					} else {
						this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}catch(Exception e){Log.w(this.getClass().getName(),e);}

			}
		}

		SectionHandler.NewsSection currentSection = SectionContentModel.getInstance().getSection();
		ArrayList<ContentTable.ContentItem> contentItems = SectionContentModel.getInstance().getContentList();
		// Section-specific relayout happens only on non-phone devices.
		if (currentSection != null && (!MFApp.isPhone())) {
			if (currentSection.mSectionType == 16 && this.videoChatFragment != null && this.videoChatFragment.isVisible()) {
				this.videoChatFragment.toggleFullScreen();
			}
			else if (contentItems != null && (currentSection.mSectionType == 2 || currentSection.mSectionType == 11)) {
				try {
					showHeader();

					// Audio content (type 3) gets the audio section front
					if (!contentItems.isEmpty() && contentItems.get(0).getType() == 3) {
						loadAudioSectionFrontFragment();
					} else {
						if (this.sectionFrontFragment != null && this.sectionFrontFragment.isVisible()) {
							this.sectionFrontFragment.updateSection();
						}
					}
				} catch (Exception e) {
					Log.w(this.getClass().getName(), e);
				}
			} else if(currentSection.mSectionType == 18 || currentSection.mSectionType == 17) {
				// The header is shown after a 200 ms delay instead of immediately.
				new Handler().postDelayed(this::showHeader, 200);
			}
		}

		// The mini player placeholder is rebuilt on every configuration change, before super is
		// called.
		createPlaceHolderForMiniVideoPlayer();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Log.w("", "onLowMemory()");
		super.onLowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("", "SectionFrontActivity::onNewIntent()");
		// Replaces the stored intent so later getIntent() calls see this one. The "AudioPlayer"
		// extra picks the init path.
		setIntent(intent);
		if (intent.getBooleanExtra("AudioPlayer", false))
			initActivityForNewIntentPlayerNotification();
		else
			initActivity();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 109:
				// Tracking starts whenever Parsely is configured, whatever the grant result was.
				if (Parsely.isParselyConfigured(this)) {
					Parsely.startTracking(getApplicationContext());
				}
				break;

			case 111:
				// An empty grantResults array is skipped, so nothing is shown for it.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					showToast(getString(com.calvabex.mflib_common.R.string.read_storage_permission_denied));
				}
				break;

			case 112:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// On Q and above the geofence starts only if the background location check
						// passes. The event is logged in both cases.
						if (checkBGLocationPermissionsV29(false)) {
							String url = AppConfig.getGeofenceUrl();
							if(!TextUtils.isEmpty(url)){
								((MFApp)getApplicationContext()).initGeofence(url+Utils.getCurrentPubId()+"/");
							}
							FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
									.add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "ALWAYS")
									.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
									.add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
									.build());
						} else
							FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
									.add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "ALWAYS")
									.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
									.add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
									.build());

					} else {
						// Below Q the foreground grant alone starts the geofence and is logged as
						// "WHILE USING".
						String url = AppConfig.getGeofenceUrl();
						if(!TextUtils.isEmpty(url)){
							((MFApp)getApplicationContext()).initGeofence(url+Utils.getCurrentPubId()+"/");
						}
						FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
								.add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "WHILE USING")
								.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
								.add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
								.build());
					}
					if(SybeMexLibraryInterface.getInstance() != null) {
						SybeMexLibraryInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
					}

				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
					// A denied background location request is not logged here
					if (permissions.length == 0 || permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
						break;

					Log.d("MF", "Fine location permission denied!");
					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
							.add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "DENIED")
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
							.build());
				}
				break;

			case 113:
				// An empty grantResults array falls through to the denied branch.
				if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initGeofenceIfNeeded();

					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
							.add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "ALWAYS")
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
							.build());
				} else {
					Log.d("MF", "Background location permission denied!");
					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("LocationAccess")
							.add(FBAnalytics.Param.GEOFENCE_LOCATION_PERMISSION_TYPE, "DENIED")
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM, getResources().getString(com.calvabex.mflib_common.R.string.platform))
							.build());

					// In this case the weather library is told only about a denial.
					if(SybeMexLibraryInterface.getInstance() != null) {
						SybeMexLibraryInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
					}
				}
				break;

			case 100:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A push system other than "fcm" also gets the enabled broadcast.
					if(!getString(com.calvabex.mflib_common.R.string.pushSystem).equals("fcm"))
						Utils.sendPushEnabledBroadcast(true);
				
					FCMTopicManager.initTopics();
					WhizFCMInterface.setPushEnabled(this, true);
					WhizFCMInterface.setSoundEnabled(this, true);
					WhizFCMInterface.setVibrationEnabled(this, true);

				} else {
					// On denial push is turned off, but sound and vibration stay enabled.
					WhizFCMInterface.setPushEnabled(MFApp.getContext(), false);
					FCMTopicManager.enablePush(false);
					WhizFCMInterface.setSoundEnabled(MFApp.getContext(), true);
					WhizFCMInterface.setVibrationEnabled(MFApp.getContext(), true);

				}
				break;

			case 110:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Snackbar.make(sfListFragmentContainer, "You can now download your favorite shows for offline listening!", Snackbar.LENGTH_LONG).show();
				}

				// Super is called whether or not the permission was granted.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;

			default:
				// Unknown codes reach the weather library only when the first permission is fine
				// or background location.
				if(permissions.length > 0 && (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) && SybeMexLibraryInterface.getInstance() != null) {
					SybeMexLibraryInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
