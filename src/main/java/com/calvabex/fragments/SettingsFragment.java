/*
 * Builds and runs an Android settings screen. onCreateView inflates the layout once and reads the
 * font size, refresh interval and playback switches from UserPrefs, writing a resource default
 * back whenever a stored number is not positive. It also hides rows whose config URL, email or
 * feature flag is absent. Taps on rows go to onClick, which logs a "Settings" analytics event and
 * then opens a URL, a child fragment or the feedback email. Login state lives in mIsLoggedIn and
 * the loginPrompt and login views; login() picks a dialog, browser or auth0 flow from
 * AppConfig.getLoginType(), and each flow's callback updates that same flag and those views.
 */
package com.calvabex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.WebkitActivity;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ProductsTable;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.Auth0LoginListener;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.io.File;

/**
 * Registers itself as the listener for its own row clicks, the font seek bar, focus changes and
 * every login flow, so all of these callbacks share root_view and mIsLoggedIn.
 */
public class SettingsFragment extends Fragment
		implements View.OnClickListener, LoginManager.LoginResponseListener, SeekBar.OnSeekBarChangeListener,
		TextWatcher, View.OnFocusChangeListener,
		LoginDialogFragment.LoginStatusListener, Auth0LoginListener {

	public static final String TAG = "SETTINGS_FRAGMENT";

	
	/**
	 * Request code that sendFeedback passes to Utils.sendEmail; onActivityResult shows the sent
	 * toast when RESULT_OK comes back with this code or with REQ_CODE_SEND_REQUEST_SUPPORT.
	 */
	private final int REQ_CODE_SEND_FEEDBACK = 1;
	private final int REQ_CODE_SEND_REQUEST_SUPPORT = 2;
	/**
	 * Cached inflated layout. Once it is set, later onCreateView calls return it without rereading
	 * preferences or rewiring listeners. Every method that calls findViewById on it relies on it
	 * being non-null, so none of them may run before the first onCreateView.
	 */
	private View root_view = null;
	/**
	 * True once any login source reports a user. login() uses it to choose between logging out and
	 * starting a login, and onLoginResponseReceived acts only while it is false. Only logout()
	 * sets it back to false.
	 */
	private boolean mIsLoggedIn;
	private Class<?> mCallerActivity;
	private SeekBar seekBar = null;
	private TextView btnIncrease;
	private TextView btnDecrease;
	private TextView tvRefreshCount;
	/**
	 * Value shown in tvRefreshCount and saved with UserPrefs.setUpdateInterval. The two buttons
	 * keep it within 1..120. The initial 10 is overwritten in onCreateView before it is ever
	 * shown.
	 */
	private long refreshInterval = 10;
	private final SettingsFragment mSettingsFragment;

	public SettingsFragment() {
		mSettingsFragment = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A single color-scheme integer tints the refresh counter, both interval buttons and every
		// check box, so they all match the app color.
		int textColor = AppConfig.getAppColorScheme();

		// The layout is inflated only once and reused afterwards
		if (root_view == null) {
			// Inflated without attaching to container (false); the fragment manager attaches the
			// returned view itself.
			root_view = inflater.inflate(R.layout.settings_fragment, container, false);
			tvRefreshCount = root_view.findViewById(R.id.refrershCnt);
			btnIncrease = root_view.findViewById(R.id.increseMinutesBtn);
			btnDecrease = root_view.findViewById(R.id.decreseMinutesBtn);
			seekBar = root_view.findViewById(R.id.seekBar);
			UIUtils.setAppColor(seekBar);
			ProgressBar progressBar = root_view.findViewById(android.R.id.progress);
			UIUtils.setAppColor(progressBar);

			int fontSize = UserPrefs.getFontSize();
			// A stored size of zero or less means no size was saved yet. The resource default is
			// written back so that later reads elsewhere get the same value.
			if (fontSize <= 0)
			{
				fontSize = getActivity().getResources().getInteger(R.integer.defaultFont);
				UserPrefs.setFontSize(fontSize);
			}
			// Font sizes step by 20 starting at 80, and the seek bar position is (size - 80) / 20.
			// So 80 maps to 0, 100 to 1 and 140 to 3. A size between steps is truncated by integer
			// division: 110 gives 1. The listener is attached after this call, so setting the
			// position here does not save anything.
			seekBar.setProgress(((fontSize - 80) / 20));
			seekBar.setOnSeekBarChangeListener(this);
			refreshInterval = UserPrefs.getUpdateInterval();

			Log.i(TAG, "onCreateView: getrefreshInterval "+refreshInterval);


			// Same defaulting rule as the font size: a non-positive stored interval is replaced by
			// the updateInterval resource and saved.
			if (refreshInterval <= 0)
			{
				refreshInterval = getActivity().getResources().getInteger(R.integer.updateInterval);
				UserPrefs.setUpdateInterval(refreshInterval);
			}
			tvRefreshCount.setText(String.valueOf(refreshInterval));
			tvRefreshCount.setTextColor(textColor);
			btnIncrease.setTextColor(textColor);
			btnDecrease.setTextColor(textColor);
			btnIncrease.setOnClickListener(view -> {
				// Increase the refresh interval, wrapping around to 1 after 120
				refreshInterval += 1;
				// Example: at 120 a tap gives 121, which is reset to 1. updateRefreshInterval then
				// shows, saves and logs the new value.
				if (refreshInterval > 120) refreshInterval = 1;
				updateRefreshInterval();
			});
			btnDecrease.setOnClickListener(view -> {
				// Decrease the refresh interval, wrapping around to 120 below 1
				refreshInterval -= 1;
				// Example: at 1 a tap gives 0, which becomes 120. Between them, the two buttons
				// cycle through the same 1..120 range in opposite directions.
				if (refreshInterval < 1) refreshInterval = 120;
				updateRefreshInterval();
			});

			//videoAutoPlay Start
			CheckBox chkAutoPlayVdo = root_view.findViewById(R.id.chkAutoPlayVdo);
			chkAutoPlayVdo.setButtonTintList(ColorStateList.valueOf(textColor));

			if (getResources().getBoolean(R.bool.videoAutoPlay) ){
				boolean isHintShown = UserPrefs.isAutoPlayHintShown();
				boolean enabled = UserPrefs.isAutoPlayEnabled();
				boolean default_auto_play = getResources().getBoolean(R.bool.videoAutoPlayDefaultON);
				// Checked when the hint has never been shown and the resource default is on, or
				// when the user has turned autoplay on. For example, with the hint shown and the
				// stored flag false, the box starts unchecked whatever the default says.
				chkAutoPlayVdo.setChecked(  (!isHintShown && default_auto_play) || enabled);
				chkAutoPlayVdo.setOnCheckedChangeListener((buttonView, isChecked) -> {
					// The user property and the opt-in event both record the new choice as "ON" or
					// "OFF", and the choice is saved just after them.
					FBAnalytics.setVideoAutoPlayProperty(isChecked ? "ON" : "OFF");
					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoAutoPlayOptIn")
							.add(FBAnalytics.Param.CHOICE, isChecked ? "ON" : "OFF")
							.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM,getResources().getString(R.string.platform)).build());
					UserPrefs.setAutoPlayEnabled(isChecked);
					// The first toggle marks the hint as shown. From then on only the stored
					// enabled flag decides the initial check state, so the resource default stops
					// applying.
					if (!UserPrefs.isAutoPlayHintShown()){
						UserPrefs.setAutoPlayHintShown(true);
					}
				});
			}else{
				root_view.findViewById(R.id.autoPlaySettings).setVisibility(View.GONE);
			}
			//videoAutoPlay End
			if(getResources().getInteger(R.integer.app_launch_sound_setting) != 0) {
				root_view.findViewById(R.id.appLaunchSoundLayout).setVisibility(View.VISIBLE);
				CheckBox chkAutoPlaySound = root_view.findViewById(R.id.chkAutoAppLaunchSound);
				chkAutoPlaySound.setButtonTintList(ColorStateList.valueOf(textColor));
				chkAutoPlaySound.setChecked(UserPrefs.isAppLaunchSoundEnabled());
				chkAutoPlaySound.setOnCheckedChangeListener((buttonView, isChecked) -> {
					UserPrefs.setAppLaunchSoundLLEnabled(isChecked);
				});
			}
			// The audio check box is tinted whatever the flag says, but it and its labels and
			// divider are only shown, set from UserPrefs and wired when
			// enableAutoPlayRadioOnAppStart is true.
			CheckBox chkAutoPlayAdo = root_view.findViewById(R.id.chkAutoPlayAdo);
			chkAutoPlayAdo.setButtonTintList(ColorStateList.valueOf(textColor));
            if(getResources().getBoolean(R.bool.enableAutoPlayRadioOnAppStart)){
				root_view.findViewById(R.id.txtAutoPlayAdo).setVisibility(View.VISIBLE);
				root_view.findViewById(R.id.subtxtAutoPlayAdo).setVisibility(View.VISIBLE);
				root_view.findViewById(R.id.autoPlayAudioDivider).setVisibility(View.VISIBLE);
				chkAutoPlayAdo.setVisibility(View.VISIBLE);
				chkAutoPlayAdo.setChecked(UserPrefs.isLiveAudioAutoPlayEnabled());
				chkAutoPlayAdo.setOnCheckedChangeListener((buttonView, isChecked) -> {
					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
							.add(FBAnalytics.Param.SETTINGS_ITEM, "Audio Autoplay")
							.add(FBAnalytics.Param.SELECTED_LOCATION,AppConfig.getPaperName())
							.add(FBAnalytics.Param.PLATFORM,getResources().getString(R.string.platform)).build());
					UserPrefs.setLiveAudioAutoPlayEnabled(isChecked);
				});
			}
			
			// The alarm rows are shown only when enableAlarm is true. Their click listeners are
			// still wired further down either way.
			if(getResources().getBoolean(R.bool.enableAlarm)){
				root_view.findViewById(R.id.alarmContainer).setVisibility(View.VISIBLE);
                root_view.findViewById(R.id.alarmBar).setVisibility(View.VISIBLE);
			}

			// Reads the caller class from the "CallerActivity" extra on the host activity's
			// intent. Casting to Class<?> lets a missing extra pass through as null.
			mCallerActivity = (Class<?>) getActivity().getIntent().getSerializableExtra("CallerActivity");
			// setupUI and initLoginState both look up views in root_view, so they sit inside this
			// block and run only after inflation.
			setupUI();
			initLoginState();

			final Button button = root_view.findViewById(R.id.login);
			button.setOnClickListener(this);
			final int app_color = AppConfig.getAppColorScheme();
			button.setTextColor(app_color);

			// Every row routed to onClick is wired through setupButton, which also gives it the
			// app color state list.
			setupButton(root_view.findViewById(R.id.feedback));
			setupButton(root_view.findViewById(R.id.terms));
			setupButton(root_view.findViewById(R.id.privacyPolicy));
			// The measurement privacy row gets a listener only when NielsenLibraryInterface has an
			// instance. setupUI hides the row otherwise.
			if (NielsenLibraryInterface.getInstance() != null) setupButton(root_view.findViewById(R.id.nielsenPrivacyPolicy));

			setupButton(root_view.findViewById(R.id.credits));
			setupButton(root_view.findViewById(R.id.pushNotificationContainer));
			setupButton(root_view.findViewById(R.id.loginHelp));
			setupButton(root_view.findViewById(R.id.faq));
			setupButton(root_view.findViewById(R.id.alarmContainer));
			setupButton(root_view.findViewById(R.id.linearLayoutAlarm));

            // The privacy row is shown when privacy management is enabled. onClick only opens
            // PrivacySettingsFragment when AppConfig.isCCPAEnabled() is also true.
            if (AppConfig.isManagePrivacyEnabled()){
	            final View viewDontSellInfoRoot = root_view.findViewById(R.id.dontSellMyInfo);
	            viewDontSellInfoRoot.setVisibility(View.VISIBLE);
	            setupButton(viewDontSellInfoRoot);
	            root_view.findViewById(R.id.dontSellMyInfoDivider).setVisibility(View.VISIBLE);
            }
		}

		// Called on every onCreateView, including the calls that only return the cached view.
		Utils.addOnBackPressedCallBack(getActivity());

		return root_view;
	}

	private void setupButton(View view)
	{
		view.setOnClickListener(this);
		UIUtils.setAppColorStateList(view);
	}

	/**
	 * Hides each optional row whose config value is null or empty, and fills in the about,
	 * app-name and version labels. Any exception is printed and swallowed, so a failure partway
	 * through leaves the later rows in their layout state.
	 */
	public void setupUI() {
		try {
			// When about text is available, the row is labelled with the paper name and routed to
			// onClick's aboutApp branch. Otherwise it is hidden.
			if (Utils.isAboutTextAvailable(getActivity() ) ){
				TextView aboutApp= root_view.findViewById(R.id.aboutApp);
				aboutApp.setText("About " + AppConfig.getPaperName() );
				setupButton(aboutApp);
			}else{
				root_view.findViewById(R.id.aboutApp).setVisibility(View.GONE);
			}

			final String feedback = AppConfig.getFeedbackEmail();
			if (feedback == null || feedback.length() == 0) {
				root_view.findViewById(R.id.feedback).setVisibility(View.GONE);
			}

			final String termsConditions = AppConfig.getTermsConditionsUrl();
			if (termsConditions == null || termsConditions.length() == 0) {
				root_view.findViewById(R.id.terms).setVisibility(View.GONE);
			}

			final String privacyPolicy = AppConfig.getPrivacyPolicyUrl();
			if (privacyPolicy == null || privacyPolicy.length() == 0) {
				root_view.findViewById(R.id.privacyPolicy).setVisibility(View.GONE);
			}


			if (NielsenLibraryInterface.getInstance() == null) {
				root_view.findViewById(R.id.nielsenPrivacyPolicy).setVisibility(View.GONE);
			}

			// Login help and FAQ also hide their divider lines, so an absent URL leaves no empty
			// separator behind.
			final String loginHelp = AppConfig.getLoginHelpUrl();
			if (loginHelp == null || loginHelp.length() == 0) {
				root_view.findViewById(R.id.loginHelp).setVisibility(View.GONE);
				root_view.findViewById(R.id.loginHelpDivider).setVisibility(View.GONE);
			}

			final String faq = AppConfig.getFaqUrl();
			if (faq == null || faq.length() == 0) {
				root_view.findViewById(R.id.faq).setVisibility(View.GONE);
				root_view.findViewById(R.id.faqDivider).setVisibility(View.GONE);
			}

			// A non-empty pushSystem string shows both the notification row and the application
			// settings header; an empty one hides both.
			if (getString(R.string.pushSystem).length() > 0) {
				root_view.findViewById(R.id.pushNotificationContainer).setVisibility(View.VISIBLE);
				root_view.findViewById(R.id.applicationSettings).setVisibility(View.VISIBLE);
			} else {
				root_view.findViewById(R.id.pushNotificationContainer).setVisibility(View.GONE);
				root_view.findViewById(R.id.applicationSettings).setVisibility(View.GONE);
			}

			final String appName = Utils.getAppName(getActivity());
			// Falls back to the appName string resource when Utils.getAppName gives null or an
			// empty string.
			if(TextUtils.isEmpty(appName)) {
				((TextView) root_view.findViewById(R.id.appName)).setText(getResources().getString(R.string.appName));
			}
			else{
				((TextView) root_view.findViewById(R.id.appName)).setText(appName);
			}
			((TextView) root_view.findViewById(R.id.versionNo)).setText("Version " +
					getResources().getString(R.string.appVersionString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether the login section appears and, if it does, whether it reads as logged in.
	 * When the login URL is empty it falls back by login type: "piano" uses the authentication URL
	 * and "auth0" the authorization URL. Any other type uses the login URL as it is.
	 */
	public void initLoginState() {

		final boolean noLogin = getResources().getBoolean(R.bool.noLogin);
		String loginUrl = AppConfig.getLoginUrl();
		if (!TextUtils.isEmpty(AppConfig.getLoginType()) &&
				AppConfig.getLoginType().equalsIgnoreCase("piano") &&
				TextUtils.isEmpty(loginUrl)) {
			loginUrl = AppConfig.getAuthenticationUrl();
		}else if (!TextUtils.isEmpty(AppConfig.getLoginType()) &&
				AppConfig.getLoginType().equalsIgnoreCase("auth0") &&
				TextUtils.isEmpty(loginUrl)) {
			loginUrl = AppConfig.getAuthorizationUrl();
		}

		// The section is hidden when noLogin is set, when no URL was found even after the
		// fallback, or when the user is subscribed to free content.
		if (noLogin || TextUtils.isEmpty(loginUrl) || UserPrefs.isSubscribedToFreeContent()) {
			root_view.findViewById(R.id.loginLayout).setVisibility(View.GONE);
		} else {

			root_view.findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);

			final Button button = root_view.findViewById(R.id.login);

			String userName = null;
			// Sources are checked in a fixed order: stored login, then authorisation, then the
			// auth0 session. The first one that reports a session supplies the name shown. This
			// method only ever sets mIsLoggedIn to true; logout() is what clears it.
			if (UserPrefs.isLoggedIn()) {
				mIsLoggedIn = true;
				userName = UserPrefs.getLoginName();
			} else if (UserPrefs.getAuthorisation()) {
				mIsLoggedIn = true;
				userName = UserPrefs.getUser();
			} else if (UserPrefs.isAuth0LoggedIn()) {
				mIsLoggedIn = true;
				userName = UserPrefs.getAuth0UserName();
			}

			if (mIsLoggedIn == true) {
				((TextView) root_view.findViewById(R.id.loginPrompt)).setText("You are logged in as\n" + userName);
				button.setText("Log Out");
			} else {
				((TextView) root_view.findViewById(R.id.loginPrompt)).setText(R.string.settings_login_prompt);
			}
		}

	}

	/**
	 * Posts to the UI thread so login callbacks can call it from any thread. It enables or
	 * disables the userName, password and login views together.
	 */
	public void enableUI(final boolean enable) {

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				root_view.findViewById(R.id.userName).setEnabled(enable);
				root_view.findViewById(R.id.password).setEnabled(enable);
				root_view.findViewById(R.id.login).setEnabled(enable);
			}
		});
	}

	/**
	 * Does nothing when NetworkHelper reports no connection. Otherwise a logged-in user is logged
	 * out and a logged-out user starts the flow chosen by the login type string, with a "Settings"
	 * event logged in both cases.
	 */
	public void login() {

		if (!NetworkHelper.isNetworkConnected(getActivity(), true)) {
			return;
		}

		if (mIsLoggedIn == true) {
			// Subscriber status is reset to 0 before logout. A successful dialog login sets it
			// back to 1 in onLoginResponseReceived.
			AnalyticsManager.setUserSubscriberStatus(0);

			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Logout")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());

			logout();
		} else {

			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Login")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());

			// Type "whiz" and any unmatched or empty type both open LoginDialogFragment. Its
			// result comes back through onLoginStatusChanged, which rebuilds the section with
			// initLoginState.
			if (!TextUtils.isEmpty(AppConfig.getLoginType()) &&
					AppConfig.getLoginType().equalsIgnoreCase("whiz")) {
				LoginDialogFragment dialogFragment = new LoginDialogFragment();
				dialogFragment.setLoginStatusListener(this);
				dialogFragment.show(getActivity().getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
			} else if (!TextUtils.isEmpty(AppConfig.getLoginType()) &&
					AppConfig.getLoginType().equalsIgnoreCase("piano")) {
				// Sets the static MFFragmentActivity.leaveCalled flag and shows the spinner before
				// MFApp starts the browser login. Both outcomes in the listener below hide the
				// spinner again.
				MFFragmentActivity.leaveCalled = true;
				root_view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
				((MFApp) getActivity().getApplication()).doBrowserLogin(getActivity(), this, new BrowserLoginListener() {
					@Override
					public void onLoginSuccess() {
						// View updates are posted with runOnUiThread so the listener can be
						// invoked from any thread. On success the prompt shows
						// UserPrefs.getUser(), the user ID is sent on, and the logged-in property
						// is set.
						getActivity().runOnUiThread(() -> {
							((TextView) root_view.findViewById(R.id.loginPrompt)).setText("You are logged in as\n" + UserPrefs.getUser());
							root_view.findViewById(android.R.id.progress).setVisibility(View.GONE);
							((Button) (root_view.findViewById(R.id.login))).setText("Log Out");
							mIsLoggedIn = true;
							Utils.sendDataToBraze(UserPrefs.getUserID());
							FBAnalytics.setLoggedInProperty(true);
						});
					}

					@Override
					public void onLoginFailure() {
						getActivity().runOnUiThread(() -> {
							root_view.findViewById(android.R.id.progress).setVisibility(View.GONE);
							((MFFragmentActivity) getActivity()).showToast("Login failure.");
						});
					}
				});
			} else if (!TextUtils.isEmpty(AppConfig.getLoginType()) &&
					AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
				// Only the spinner is shown here. This fragment is passed as the
				// Auth0LoginListener, so onLoginSuccess or onLoginFailure below hides it.
				root_view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
				((MFApp) getActivity().getApplication()).doAuth0Login(getActivity(), this, false);
			} else {
				LoginDialogFragment dialogFragment = new LoginDialogFragment();
				dialogFragment.setLoginStatusListener(this);
				dialogFragment.show(getActivity().getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
			}
		}
	}

	/**
	 * Clears the stored login flag first. An active auth0 session is then handed to
	 * MFApp.doAuth0Logout; otherwise an authorisation session has every stored token, user and
	 * product field blanked. The analytics, toast, UI reset, mIsLoggedIn, ProductsTable wipe and
	 * android auto refresh follow on every path, but any exception skips whatever steps remain.
	 */
	private void logout() {
		try {
			UserPrefs.setLoggedIn(false);
			if (!TextUtils.isEmpty(AppConfig.getLoginType()) &&
					AppConfig.getLoginType().equalsIgnoreCase("auth0") &&
					UserPrefs.isAuth0LoggedIn()) {
				((MFApp) getActivity().getApplication()).doAuth0Logout(getActivity(), this);
			} else {
				if (UserPrefs.getAuthorisation()) {
					UserPrefs.setAuthorisation(false);
					UserPrefs.setAccessToken("");
					UserPrefs.setAccessTokenExpiry("");
					UserPrefs.setRefreshToken("");
					UserPrefs.setUser("");
					UserPrefs.setExpiryDate("");
					UserPrefs.setProductCode("");

					// The broadcast action is the package name plus ".WHIZ_LOGGED_OUT", limited to
					// this package by setPackage. It is sent only while a user ID is still stored,
					// and its own failure is caught so the logout goes on.
					try {
						if (!TextUtils.isEmpty(UserPrefs.getUserID())) {
							Intent wliIntent = new Intent(
									MFApp.getContext().getPackageName() + ".WHIZ_LOGGED_OUT");
							wliIntent.setPackage(MFApp.getContext().getPackageName());
							MFApp.getContext().sendBroadcast(wliIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared only after the broadcast check, because that check needs the old ID
					// to decide whether to send.
					UserPrefs.setUserID("");
				}
			}

			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Logout");
			FBAnalytics.setLoggedInProperty(false);

			((MFFragmentActivity) getActivity()).showToast("Logged out.");
			((Button) (root_view.findViewById(R.id.login))).setText(R.string.login);

			((TextView) root_view.findViewById(R.id.loginPrompt)).setText(R.string.settings_login_prompt);
			// Set after the views are reset, so the next login tap takes the login branch instead
			// of logging out again.
			mIsLoggedIn = false;
			// Deletes every ProductsTable row so products stored for the session that just ended
			// don't remain.
			ProductsTable prodTable = new ProductsTable();
			prodTable.deleteAll();
			Utils.fetchAndroidAutoData(AppConfig.getAndroidAutoUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a branch by view ID. Most branches log a "Settings" event to both FBAnalytics and
	 * WhizGoogleAnalytics and then open their target. Child screens are added over
	 * sfListFragmentContainer with slide animations rather than replacing what is there.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		int id = v.getId();
		if (id == R.id.login) {
			login();
		} else if ( id == R.id.aboutApp) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "About App")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "About App");
			// Phones get AboutFragment added in the list container; other devices get
			// AboutDialogFragment shown as a dialog.
			if (MFApp.isPhone()) {
				getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right, 0, R.anim.slide_middle_to_left)
						.add(R.id.sfListFragmentContainer, new AboutFragment(), "ABOUT_PAGE_FRAGMENT")
						.commit();
			} else {
				AboutDialogFragment aboutFrag = new AboutDialogFragment();
				aboutFrag.show(getActivity().getSupportFragmentManager(), "ABOUT_DIALOG_FRAGMENT");
			}
		} else if (id == R.id.feedback) {

			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Feedback")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Feedback");
			sendFeedback();
		} else if (id == R.id.terms) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Terms and Conditions")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Terms and Conditions");
			loadURL(AppConfig.getTermsConditionsUrl(), "Terms & Conditions");
		} else if (id == R.id.privacyPolicy) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Privacy Policy")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Privacy Policy");
			loadURL(AppConfig.getPrivacyPolicyUrl(), "Privacy Policy");
		}
		else if (id == R.id.nielsenPrivacyPolicy) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "About Nielsen Measurement")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "About Nielsen Measurement");
			// The opt-out URL is opened only when an instance exists and the URL is non-empty.
			// Otherwise the tap only logs.
			if (NielsenLibraryInterface.getInstance() != null) {
				String privacyUrl = NielsenLibraryInterface.getInstance().getOptOutUrl();
				if (!TextUtils.isEmpty(privacyUrl)) {
					loadURL(privacyUrl, "About Nielsen Measurement");
				}
			}
		} else if (id == R.id.credits) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Credits")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Credits");
			// Credits go through launchUrlInWebkit with the path "/nativeapp/credits" rather than
			// a URL from AppConfig.
			Utils.launchUrlInWebkit(getActivity(), "/nativeapp/credits", "Licenses", "Settings");
		} else if (id == R.id.pushNotificationContainer) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Notification Settings")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Notifications");
			getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right, 0, R.anim.slide_middle_to_left)
					.add(R.id.sfListFragmentContainer, new NotificationSettingsFragment(), "NOTIFICATION_SETTINGS_FRAGMENT")
					.commit();
		} else if (id == R.id.loginHelp) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Login Help")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Login Help");
			loadURL(AppConfig.getLoginHelpUrl(), "Login Help");
		} else if (id == R.id.faq) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM,"FAQ")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "FAQ");
			loadURL(AppConfig.getFaqUrl(), "Frequently Asked Questions");
		} else if (id == R.id.forgotPassword) {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM,  "Forgot Password")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Forgot Password");
			loadURL(AppConfig.getForgotPasswordUrl(), "Forgot Password");
		}else if (id == R.id.dontSellMyInfo && AppConfig.isCCPAEnabled()){
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM,"DNS")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "DNS");

			final PrivacySettingsFragment privacySettingsFragment = new PrivacySettingsFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right, 0, R.anim.slide_middle_to_left)
					.add(R.id.sfListFragmentContainer, privacySettingsFragment, "PRIVACY_SETTINGS_FRAGMENT")
					.commit();
		}
		else if (id == R.id.alarmContainer){
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM,"Alarm")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Alarm");
			getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_middle_to_right, 0, R.anim.slide_middle_to_left)
					.add(R.id.sfListFragmentContainer, new AlarmFragment(), "ALARM_SETTINGS_FRAGMENT")
					.commit();
		}
	}

	/**
	 * Hides the progress spinner for every result. It then shows a toast when an email request
	 * returns RESULT_OK, or marks the user logged in and updates the prompt and button when
	 * WebkitActivity returns its success code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        final View progressBar = root_view.findViewById(android.R.id.progress);
        progressBar.setVisibility(View.GONE);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_SEND_FEEDBACK || requestCode == REQ_CODE_SEND_REQUEST_SUPPORT) {
                ((MFFragmentActivity) getActivity()).showToast("Successfully sent the email.");
            }
        } else if (resultCode == WebkitActivity.RESULT_CODE_SUCCESS) {
			((TextView)root_view.findViewById(R.id.loginPrompt)).setText("You are logged in as\n "+UserPrefs.getUser());
			((Button)(root_view.findViewById(R.id.login))).setText("Log Out");	            
			((MFFragmentActivity) getActivity()).showToast("Login successful.");
			mIsLoggedIn = true;
		} else if (resultCode == WebkitActivity.RESULT_CODE_FAILURE) {
			
		}
		
	}
	
	/**
	 * Free space on the data partition in whole megabytes: available blocks times block size,
	 * divided by 1048576. For example, 5000 blocks of 4096 bytes gives 20480000 / 1048576 = 19 MB.
	 * It returns an empty string if StatFs fails.
	 */
	private String getMemoryInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n\nAvailable Memory - ");
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			
			return sb.append(availableBlocks * blockSize / 1048576).append("MB\n").toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Chains two asynchronous lookups, the Firebase Analytics app instance ID and then the
	 * Firebase Installations ID, and sends the email only after both finish. A failed lookup
	 * becomes "NOT FOUND", so one failure doesn't stop the email.
	 */
	private void sendFeedback() {
		FirebaseAnalytics.getInstance(MFApp.getContext())
				.getAppInstanceId()
				.addOnCompleteListener(task -> {
					String analyticsInstanceId = task.isSuccessful() ? task.getResult(): "NOT FOUND";
					FirebaseInstallations.getInstance().getId().addOnCompleteListener(task1 -> {
						String fireBaseInstallationID =
								task1.isSuccessful() ? task1.getResult() : "NOT FOUND";

						Utils.sendEmail(MFApp.getContext(), analyticsInstanceId,
								fireBaseInstallationID, REQ_CODE_SEND_FEEDBACK, TAG,
								getActivity(), false);
					});

				});

	}

	/**
	 * Wraps Utils.launchUrl so an exception is printed instead of escaping the click handler.
	 * "Settings" is passed as the source screen.
	 */
	private void loadURL(String url, String title) {
		try {
			Utils.launchUrl(getActivity(), url, title, "Settings");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only while mIsLoggedIn is false, so a repeated success after login is ignored. On
	 * success it stores the flag, the subscriber status, and the typed user name and password,
	 * then updates the views on the UI thread. On failure it shows the given message, or a default
	 * text when the message is null.
	 */
	@Override
	public void onLoginResponseReceived(final boolean success, final String message, final boolean showSubscription, final boolean followLinks) {
		try {

			if (success) {
				if (mIsLoggedIn == false) {
					mIsLoggedIn = true;
					UserPrefs.setLoggedIn(true);
					AnalyticsManager.setUserSubscriberStatus(1);

					// Both fields are read before the UI-thread post, and the lambda captures
					// userName to show it in the prompt.
					String userName = ((EditText) (root_view.findViewById(R.id.userName))).getText().toString();
					String password = ((EditText) (root_view.findViewById(R.id.password))).getText().toString();
					UserPrefs.setLoginName(userName);

					FBAnalytics.setLoggedInProperty(true);

					UserPrefs.setPassword(password);
					getActivity().runOnUiThread(() -> {

							((TextView) root_view.findViewById(R.id.loginPrompt)).setText("You are logged in as\n " + userName);

							root_view.findViewById(R.id.userNameLayout).setVisibility(View.GONE);
							root_view.findViewById(R.id.forgotPassword).setVisibility(View.GONE);

							((Button)(root_view.findViewById(R.id.login))).setText("Log Out");
							WhizGoogleAnalytics.logEvent("Settings", "Selection", "Login");
							((MFFragmentActivity) getActivity()).showToast("Login successful.");
					});

				}
			}
			else {
				if (mIsLoggedIn == false) {

					getActivity().runOnUiThread(() -> {
						String msg = message;
						if (msg == null) {
							msg = "Incorrect username/password. Please try again.";
						}

						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when an exception was thrown above. The inputs are enabled again after a
			// failed login or when followLinks is true; after a plain success they keep whatever
			// state they had.
			if (success == false || followLinks == true) {
				enableUI(true);

			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only changes made by the user are logged and saved. Example: position 2 gives 80 + 20 *
		// 2 = 120, the inverse of the mapping in onCreateView.
		if(seekBar!=null && fromUser){
			try {
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
						.add(FBAnalytics.Param.SETTINGS_ITEM, "Font Size")
						.add(FBAnalytics.Param.SELECTED_LOCATION,AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM,getResources().getString(R.string.platform)).build());
			} catch (Exception e) { e.printStackTrace();}
			int fontSize = 80 + (20 * seekBar.getProgress());
			UserPrefs.setFontSize(fontSize);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onFocusChange(View view, boolean notify) {
		// When an EditText loses focus, the soft keyboard is hidden for its window. Gaining focus
		// changes nothing.
		if(!notify){
			if((view instanceof EditText)) {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}


	@Override
	public void onLoginStatusChanged(boolean status) {
		// Posts initLoginState to the UI thread so the login section is rebuilt from UserPrefs
		// after the dialog reports a change. The status argument itself is not read.
		getActivity().runOnUiThread(() -> initLoginState());
	}

	/**
	 * Auth0 success: shows the stored auth0 user name, hides the spinner that login() showed, and
	 * switches the button to Log Out. Unlike the browser-login listener, it updates the views on
	 * whatever thread calls it.
	 */
	@Override
	public void onLoginSuccess() {
		((TextView) root_view.findViewById(R.id.loginPrompt)).setText("Logged in as: " + UserPrefs.getAuth0UserName());
		root_view.findViewById(android.R.id.progress).setVisibility(View.GONE);
		((Button)(root_view.findViewById(R.id.login))).setText("Log Out");
		mIsLoggedIn = true;
	}

	/**
	 * Failure only hides the spinner. The prompt, the button and mIsLoggedIn keep their values, so
	 * the user can tap login again.
	 */
	@Override
	public void onLoginFailure() {
		root_view.findViewById(android.R.id.progress).setVisibility(View.GONE);
	}

	/**
	 * logout() has already reset the prompt, the button and the flag after calling doAuth0Logout,
	 * so this callback only clears the spinner.
	 */
	@Override
	public void onLogoutSuccess() {
		root_view.findViewById(android.R.id.progress).setVisibility(View.GONE);
	}

	@Override
	public void onLogoutFailure() {
		root_view.findViewById(android.R.id.progress).setVisibility(View.GONE);
	}

	/**
	 * Shared by both interval buttons: it shows the value, saves it, and logs a Refresh Interval
	 * event. A logging failure is caught, so the saved value stands.
	 */
	private void updateRefreshInterval() {
		tvRefreshCount.setText(String.valueOf(refreshInterval));
		UserPrefs.setUpdateInterval(refreshInterval);
		Log.i(TAG, "onCreateView: setrefreshInterval "+refreshInterval );
		try {
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("Settings")
					.add(FBAnalytics.Param.SETTINGS_ITEM, "Refresh Interval")
					.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
					.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
					.build());
		} catch (Exception e) {
			Log.e("RefreshInterval", "Failed to log event", e);
		}
	}
}
