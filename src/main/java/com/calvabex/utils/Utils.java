/*
 * Static helpers shared across the app: time and text formatting, hashing, dialogs and email
 * intents, link routing between custom tabs and the in-app web view, device queries, tab-bar
 * parsing and system bar handling. The tab-bar group reads the same "tabs" JSON from AppConfig:
 * parseTabInfo turns one entry into a TabBarData, checkIfSectionExists filters it against
 * SectionHandler, and setTitleForTab fills a missing title. parseTabBarData, getMoreScreenMenu and
 * getFirstTabInfo each reparse that JSON with the same filter, so their results line up by
 * position. getDrawableFromType reads TabBarIconUtils.imageDrawableMap, which getTabBarInfo
 * initializes before any lookup. Many helpers catch and print exceptions and return null, empty,
 * zero or false, while the tab-bar parsers rethrow a JSONException as a RuntimeException; the
 * class itself holds only constants, and shared state lives in MFApp, UserPrefs, AppConfig and
 * RemoteConfig.
 */
package com.calvabex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.WeatherActivity;
import com.calvabex.activity.WebkitActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.androidautodataloader.businessmodel.AndroidAutoDataLoader;
import com.calvabex.appwidget.WeatherWidgetProvider;
import com.calvabex.audio.AudioAutoStartHelper;
import com.calvabex.audio.AudioService;
import com.calvabex.audio.MediaBrowserHelper;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.iap.IABConfig;
import com.calvabex.iap.IabHelper;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.fragments.WebkitFragment;
import com.calvabex.mflib_common.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Builds "HH:MM:SS" from whole seconds and drops a leading "00:" only when the result is
	 * exactly eight characters. For 3725 the parts are 1, 2 and 5, giving "01:02:05"; for 125 the
	 * text "00:02:05" becomes "02:05". At 100 hours or more the hour field widens, the length is
	 * no longer eight and nothing is stripped. On an exception the empty string comes back.
	 */
	public static String getDuration(int seconds) {
		String formatted = "";
		try {
			formatted = String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60));
			if(formatted != null && formatted.length() == 8 && formatted.startsWith("00:")) {
				formatted = formatted.substring(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatted;
	}

	/**
	 * Splits the milliseconds with TimeUnit, each smaller unit taken modulo 60, and shows "MM:SS"
	 * under an hour and "HH:MM:SS" from one hour up; 65000 ms gives minutes 1 and seconds 5, shown
	 * as "01:05". The text is set through tv.post, so the caller may be on any thread and the view
	 * is updated from its own message queue.
	 */
	public static void setTextViewTime(TextView tv, int ms) {
		try {
			long hours = TimeUnit.MILLISECONDS.toHours(ms);
			long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
			long seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60;

			Formatter formatter = new Formatter();
			if (hours > 0) {
				formatter.format("%02d:%02d:%02d", hours, minutes, seconds);
			} else {
				formatter.format("%02d:%02d", minutes, seconds);
			}
			String formatted = formatter.toString();
			if(formatted != null && formatted.length() == 8 && formatted.startsWith("00:")) {
				formatted = formatted.substring(3);
			}
			String finalFormatted = formatted;
			// The lambda can capture only an effectively final local, and formatted is reassigned
			// above, hence the copy.
			tv.post(() -> tv.setText(finalFormatted));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crashlytics log lines are breadcrumbs attached to later crash reports, not logcat output;
	 * the "D/tag: " prefix gives them a logcat-like look so both overloads read alike.
	 */
	public static void log(String msg) {
		FirebaseCrashlytics.getInstance().log("D/MF: "+msg);
	}

	public static void log(String tag, String msg) {
		FirebaseCrashlytics.getInstance().log("D/"+tag+": "+msg);
	}

	/**
	 * Writes only to logcat under a fixed tag, unlike the two log methods above.
	 */
	public static void logPush(String msg) {
		Log.d("FCM-PUSH", msg);
	}

	/**
	 * The action is prefixed with the package name and setPackage limits delivery to receivers
	 * inside this app; the boolean extra reuses the action suffix as its key.
	 */
	public static void sendPushEnabledBroadcast(boolean enable) {
		Intent i = new Intent(MFApp.getContext().getPackageName() + ".WHIZ_PUSH_SETTING_UPDATED");
		i.setPackage(MFApp.getContext().getPackageName());
		i.putExtra("WHIZ_PUSH_SETTING_UPDATED", enable);
		MFApp.getContext().sendBroadcast(i);
	}

	/**
	 * Sends the logged-in action to this app's own receivers, carrying the given subscriber id
	 * under the extra "arc_subs_id", null included.
	 */
	public static void sendDataToBraze(String id) {
		Intent i = new Intent(MFApp.getContext().getPackageName() + ".WHIZ_LOGGED_IN");
		i.setPackage(MFApp.getContext().getPackageName());
		i.putExtra("arc_subs_id", id);
		MFApp.getContext().sendBroadcast(i);
	}

	/**
	 * Returns null for null or empty input. Escaped angle brackets are decoded first so escaped
	 * markup is stripped along with real tags, whitespace is collapsed next, and the remaining
	 * entities are decoded last. Example: "&lt;b&gt;Hi&lt;/b&gt;\n  there" becomes "Hi there". On
	 * an exception the partly processed text is returned.
	 */
	public static String stripHTMLTags(String summary) {
		if (TextUtils.isEmpty(summary)) return null;
		try {
			// unescape angle brackets
			summary = summary.replaceAll("\\&lt;", "<");
			summary = summary.replaceAll("\\&gt;", ">");
			// remove tags
			summary = summary.replaceAll("\\<.*?\\>", "");
			summary = summary.replaceAll("<br/>", "");
			summary = summary.replaceAll("\\r", " ");
			summary = summary.replaceAll("\\n", " ");
			summary = summary.replaceAll("\\t", " ");
			// Runs after the control characters have become spaces, so "a\r\n\tb" collapses to "a
			// b".
			summary = summary.replaceAll(" +", " ");
			summary = summary.trim();
			// &apos; is not an HTML 4 entity, so unescapeHtml4 below would leave it; it is mapped
			// by hand first.
			summary = summary.replaceAll("&apos;", "'");
			summary = StringEscapeUtils.unescapeHtml4(summary);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return summary;
	}

	//convert dp to respective pixels
	public static int scalePixels(Context ctx, float dp) {
		// Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.625
		// is 26.25, plus 0.5 is 26.75, cast to 26.
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * A resource id of zero or below means "no text": that argument becomes null and is passed on
	 * to the String overload. Ids are resolved through the activity, so its current configuration
	 * picks the translation.
	 */
	public static void showDialog(Activity curActivity, int title, int message, int positive,
								  int negative, Runnable doPositive, Runnable doNegative) {
		String sTitle = null;
		if (title > 0) sTitle = curActivity.getString(title);
		String sMessage = null;
		if (message > 0) sMessage = curActivity.getString(message);
		String sPositive = null;
		if (positive > 0) sPositive = curActivity.getString(positive);
		String sNegative = null;
		if (negative > 0) sNegative = curActivity.getString(negative);
		showDialog(curActivity, sTitle, sMessage, sPositive, sNegative, doPositive, doNegative);
	}

	/**
	 * Each Runnable is wrapped in a click listener only when non-null; a null Runnable leaves the
	 * listener null, so that button only closes the dialog. The dialog is not cancelable, so back
	 * presses and outside taps do not close it. A null message makes trim throw inside the try,
	 * the catch prints it and no dialog is shown.
	 */
	public static void showDialog(Activity curActivity, String sTitle, String sMessage,
								  String sPositive, String sNegative, Runnable doPositive,
								  Runnable doNegative) {
		DialogInterface.OnClickListener mPositiveListener = null;
		if (null != doPositive) mPositiveListener = (dialog, which) -> doPositive.run();
		DialogInterface.OnClickListener mNegativeListener = null;
		if (null != doNegative) mNegativeListener = (dialog, which) -> doNegative.run();
		try {
			new AlertDialog.Builder(curActivity, android.R.style.Theme_Material_Light_Dialog_Alert)
					.setTitle(sTitle)
					.setMessage(sMessage.trim())
					.setPositiveButton(sPositive, mPositiveListener)
					.setNegativeButton(sNegative, mNegativeListener)
					.setCancelable(false)
					.create()
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sendEmail compares its requestCode with this value to choose feedback wording over
	 * support-request wording.
	 */
	private static final int REQ_CODE_SEND_FEEDBACK = 1;

	/**
	 * Finds the mail app in two steps: it asks the package manager which activities answer
	 * ACTION_SENDTO for the mailto address (an empty address is replaced by a fixed support
	 * address and a missing "mailto:" prefix is added), then builds an ACTION_SEND intent aimed at
	 * the first match. Returns null when nothing matches or on any exception, which sendEmail
	 * takes as the cue for its chooser fallback.
	 */
	public static Intent findEmailIntent(String emailAddress, String emailSubject, String emailBody) {
		Intent mailIntent = null;
		try {
			String uriText;
			if (null == emailAddress || emailAddress.length() == 0) {
				uriText = "mailto:" + "dev@support.example";
			} else {
				if (!emailAddress.toLowerCase().startsWith("mailto:")) {
					uriText = "mailto:" + emailAddress;
				} else uriText = emailAddress;
			}
			mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText));
			final PackageManager pm = MFApp.getContext().getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(mailIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (matches.size() > 0) {
				// Only the first match is used; the rest of the list is ignored.
				ResolveInfo best = matches.get(0);

				mailIntent = new Intent(Intent.ACTION_SEND, Uri.parse(uriText));
				// Setting both component and package pins the intent to that single activity, so
				// no chooser appears.
				mailIntent.setComponent(new ComponentName(best.activityInfo.packageName, best.activityInfo.name));
				mailIntent.setPackage(best.activityInfo.packageName);

				// This URI uses the caller's address, not the fallback used for the query, so an
				// empty address yields "mailto:?subject=...&body=...". Subject and body are
				// concatenated as given; reserved characters in them must be encoded by the
				// caller, as sendEmail does for the app name.
				String uri = "mailto:" + (TextUtils.isEmpty(emailAddress) ? "" : emailAddress);
				uri += ("?subject=" + (TextUtils.isEmpty(emailSubject) ? "" : emailSubject));
				uri += ("&body=" + (TextUtils.isEmpty(emailBody) ? "" : emailBody));
				mailIntent.setData(Uri.parse(uri));

			} else {
				mailIntent = null;
			}
		} catch (Exception e) {
			mailIntent = null;
			e.printStackTrace();
		}
		return mailIntent;
	}

	/**
	 * Gives an ACTION_SEND intent with the URI as data and no component, leaving the choice of
	 * handler to the system.
	 */
	public static Intent createEmailIntent(String uri) {
		Intent mailIntent = null;
		try {
			mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setData(Uri.parse(uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mailIntent;
	}

	/**
	 * Writes the string to a file of that name in the app's private files directory, replacing any
	 * earlier content, and returns its absolute path, or null if any step throws.
	 */
	public static String createFile(Context context, String fileName, String data) {
		String absPath = null;
		try {
			File file = new File(context.getFilesDir(), fileName);
			FileWriter fw = new FileWriter(file);
			fw.write(data, 0, data.length());
			fw.flush();
			fw.close();

			absPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return absPath;
	}

	/**
	 * readLine strips line terminators and lines are appended with nothing between them, so "a\nb"
	 * comes back as "ab". Errors are printed and rethrown; try-with-resources closes the reader on
	 * both paths.
	 */
	public static String getFileContentAsText(File file) throws Exception {
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns null when there is no connected active network. On Wi-Fi the address comes from
	 * WifiInfo; on any other network the first non-loopback address found across all interfaces is
	 * returned, IPv4 or IPv6 depending on enumeration order. Exceptions give null.
	 */
	public static String getDeviceIpAddress(Context context) {
		String ipAddress = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (null != activeNetworkInfo && activeNetworkInfo.isConnected()) {
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ip = wifiInfo.getIpAddress();
					// the address is stored with its lowest byte first
					ipAddress = ((ip % 0x1000000) % 0x10000) % 0x100 + "." + ((ip % 0x1000000) % 0x10000) / 0x100 + "." + (ip % 0x1000000) / 0x10000 + "." + (ip / 0x1000000);
				} else {
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								return inetAddress.getHostAddress();
							}
						}
					}
				}
			}
			return ipAddress;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipAddress;
	}

	/**
	 * Only URLs containing "bit.ly" are expanded; any other gives null at once. The access token
	 * and the expand endpoint come from string resources, and an empty token returns null before
	 * any network call. The short URL goes out as a form-style POST body and the long URL is read
	 * from data.expand[0].long_url. This does blocking network I/O, so it must not run on the main
	 * thread.
	 */
	public static String getExpandedBitlyURL(Context context, String url) {
		if (null != url && !url.contains("bit.ly")) return null;
		HttpsURLConnection urlConnection = null;
		try {
			String access_token = context.getResources().getString(R.string.bitlyAccessToken);
			String shortUrl = url;
			if (null == access_token || access_token.length() == 0) return null;
			url = context.getResources().getString(R.string.bitlyExpandUrl);
			String reqUrl = "access_token=" + access_token + "&shortUrl=" + shortUrl;
			URL extractUrl = new URL(url);
			//open connection
			urlConnection = (HttpsURLConnection) extractUrl.openConnection();
			//set the connection method to POST
			urlConnection.setConnectTimeout(8000);
			urlConnection.setRequestMethod("POST");
			//get the output stream from the connection you created
			OutputStream out = urlConnection.getOutputStream();
			//write your data to the output stream
			out.write(reqUrl.getBytes());
			out.flush();
			out.close();
			// getInputStream throws for error statuses, so those responses land in the outer catch
			// and return null before the status check is reached.
			InputStream in = urlConnection.getInputStream();
			//and lastly, get the response code
			int statusCode = urlConnection.getResponseCode();
			if (statusCode == 200) {
				// Only the first line of the reply is read, so the whole JSON has to arrive on one
				// line.
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String bitlyRes = streamReader.readLine();
				String longURL = null;
				try {
					JSONObject dataObject = new JSONObject(bitlyRes);
					JSONObject resDataObj = dataObject.getJSONObject("data");
					JSONArray resExpArr = resDataObj.getJSONArray("expand");
					longURL = resExpArr.getJSONObject(0).optString("long_url");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != in) in.close();
				}
				return longURL;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally disconnects on every path, including the returns inside the try.
			if (null != urlConnection) urlConnection.disconnect();
		}
		return null;
	}

	/**
	 * Gives the name of the first "com.google" account in the order AccountManager lists them, or
	 * null when there is none or the call throws.
	 */
	public static String getPrimaryGoogleAccount(Activity curActivity) {
		try {
			AccountManager am = AccountManager.get(curActivity);
			Account[] accounts = am.getAccountsByType("com.google");
			if (0 == accounts.length) return null;
			return accounts[0].name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Zero stands for a failed lookup of this app's own package.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The interval is kept in minutes; a stored value of zero or less is replaced by the
	 * updateInterval resource and written back, so later calls find it in prefs.
	 */
	public static boolean isUpdateNeeded(long oldTimestamp) {
		long _curTimestamp = (new Date()).getTime();
		long interval = UserPrefs.getUpdateInterval();
		if (interval <= 0) {
			interval = MFApp.getContext().getResources().getInteger(R.integer.updateInterval);
			UserPrefs.setUpdateInterval(interval);
		}
		interval *= 60;
		// Elapsed milliseconds become whole seconds and must exceed the interval strictly: with 15
		// minutes the limit is 900 s, so 960 s since oldTimestamp gives true and exactly 900 s
		// gives false. An oldTimestamp of 0 yields a huge elapsed time and forces an update.
		return ((_curTimestamp - oldTimestamp) / 1000) > interval;
	}

	/**
	 * Request code passed when a WeatherActivity opens the notification settings for a result, so
	 * that result can be told apart from its other requests.
	 */
	public static final int NOTIFICATION_SYSTEM_SCREEN_REQUEST = 1027;

	/**
	 * On API 33 and above it opens the app-level notification screen; below that it opens the
	 * settings of one channel, whose id depends on the customNotificationSound flag. Only a
	 * WeatherActivity context asks for a result; every other context just starts the screen. Any
	 * exception, such as no activity for the action, is printed and ignored.
	 */
	public static void openSystemNotificationSettings(Context curContext) {
		try {
			boolean _customNotifChannel = curContext.getResources().getBoolean(R.bool.customNotificationSound);
			// The channel id is computed on every path but read only by the branch below API 33.
			String channelId=_customNotifChannel? curContext.getString(R.string.notifCustomSoundChannelId) : curContext.getString(R.string.notificationChannelName);
			if (Build.VERSION.SDK_INT >= 33) {
				Intent settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, curContext.getPackageName());
				if (curContext instanceof WeatherActivity) {
					((WeatherActivity) curContext).startActivityForResult(settingsIntent, NOTIFICATION_SYSTEM_SCREEN_REQUEST);
				} else {
					curContext.startActivity(settingsIntent);
				}
			} else {
				// For Android versions below 13, you can use Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
				Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, curContext.getPackageName());
				settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
				curContext.startActivity(settingsIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls WebView.onPause by reflection; every failure, a missing method included, is swallowed,
	 * so the call is best effort.
	 */
	public static void pauseWebviewMediaPlayback(WebView webView) {
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Counterpart of pauseWebviewMediaPlayback, calling onResume the same reflective way with
	 * failures swallowed.
	 */
	public static void resumeWebviewMediaPlayback(WebView webView) {
		try {
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Null, empty, whitespace-only and the literal "null" in any letter case all map to null; any
	 * other value comes back untrimmed, so " x " stays " x ".
	 */
	public static String getValidString(String value) {
		if (value == null || TextUtils.isEmpty(value.trim()) || value.equalsIgnoreCase("null"))
			return null;
		return value;
	}

	// Check if htmlData for About Page is available
	public static boolean isAboutTextAvailable(Context context) {
		return !TextUtils.isEmpty(AppConfig.getAboutText());
	}

	/**
	 * The remote config value wins; a zero from RemoteConfig falls back to the id kept in
	 * UserPrefs.
	 */
	public static int getCurrentPubId() {
		int pubId = (int)RemoteConfig.getLong("PubId");
		if (pubId == 0) {
			pubId = UserPrefs.getCurrentPubId();
		}
		return pubId;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the launcher activity when it is
	 * already in the task; when the package has no launch intent nothing happens.
	 */
	public static void restartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * A positive GroupId wraps the paper name after the launcher label: label "City" and paper
	 * "Daily" give "City (Daily)"; otherwise the paper name stands alone.
	 */
	public static String getAppName(Context context){
		String appName = AppConfig.getPaperName();
		if(RemoteConfig.getLong("GroupId") > 0) {
			appName = context.getString(R.string.launcher_app_label) + " (" + appName + ")";
		}
		return appName;
	}

	/**
	 * Color 0 from AppConfig is treated as unset and replaced by black. The same toolbar color is
	 * registered for both dark and light schemes and the navigation bar color only as the default,
	 * so the tab follows the system scheme while keeping the app color. Returns true only when
	 * launchUrl returned without throwing.
	 */
	private static boolean openInChromeCustomTab(Context context, String link) {
		boolean isOpened = false;
		try {
			/* Start: Chrome Custom Tabs  */
			int colorScheme = AppConfig.getAppColorScheme();
			if (AppConfig.getAppColorScheme() == 0)
				colorScheme = Color.BLACK;

			CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
					.setToolbarColor(colorScheme)
					.build();
			CustomTabColorSchemeParams navigationParams = new CustomTabColorSchemeParams.Builder()
					.setNavigationBarColor(colorScheme)
					.build();

			CustomTabsIntent customTabBuilder = new CustomTabsIntent.Builder()
					.setStartAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
					.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
					.setUrlBarHidingEnabled(true)
					.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.baseline_arrow_back_white_24dp))
					.setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM)
					.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, params)
					.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, params)
					.setDefaultColorSchemeParams(navigationParams)
					.setShowTitle(true)
					.build();

			// A non-Activity context has no task to join, so NEW_TASK is needed for the launch;
			// CLEAR_TOP is added with it.
			if (!(context instanceof Activity)) {
				customTabBuilder.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			customTabBuilder.launchUrl(context, Uri.parse(link));
			/* End: Chrome Custom Tabs  */
			isOpened = true;
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return isOpened;
	}

	/**
	 * Uses the market: scheme, so an app store has to handle it; without one startActivity throws
	 * and a short toast is shown instead.
	 */
	private static void navigateToPlayStore(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(intent);
		} catch (Exception anfe) {
			Toast.makeText(context, "No App can perform this action", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Presence is decided only by whether getPackageInfo throws. On Android 11 and above the
	 * answer also depends on the package visibility the manifest declares.
	 */
	private static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * An empty id does nothing. An installed package is started through its launch intent, and one
	 * without a launcher entry is left alone; a missing package sends the user to its store page.
	 */
	public static void launchApp(Context context, String id) {
		if (TextUtils.isEmpty(id))
			return;

		if (isAppInstalled(context, id)) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(id);
			if (intent != null) {
				context.startActivity(intent);
			}
		} else {
			navigateToPlayStore(context, id);
		}
	}

	/**
	 * Delegates with fromDeepLink set to false.
	 */
	public static void launchUrlInWebkit(Context context, String link, String title, String position) {
		launchUrlInWebkit(context, link, title, position, false);
	}

	/**
	 * Opens the link inside the home screen rather than in a new activity: the arguments use the
	 * same keys as the WebkitActivity extras, and the fragment replaces whatever
	 * sfHomePageFragmentContainer holds under the tag "WebkitFragment". The context must be a
	 * SectionFrontActivity or the cast throws. commitAllowingStateLoss lets the replace go through
	 * after state is saved, at the price that it may be lost if the activity is recreated.
	 */
	public static void launchUrlInTabBar(Context context, String link, String title, String position, boolean fromDeepLink) {
		AnalyticsManager.logPageView(context, title, link, position, "");
		Bundle args = new Bundle();
		args.putString("WebKitUrl", link);
		args.putString("Title", title);
		args.putString("Section", position);
		args.putBoolean("fromDeepLink", fromDeepLink);
		WebkitFragment fragment = new WebkitFragment();
		fragment.setArguments(args);
		FragmentTransaction fragmentTransaction = ((SectionFrontActivity) context).getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.sfHomePageFragmentContainer, fragment, "WebkitFragment");
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * The page view is logged before the start. From an Activity only CLEAR_TOP is set, so
	 * activities above an existing WebkitActivity are cleared; any other context also needs
	 * NEW_TASK.
	 */
	public static void launchUrlInWebkit(Context context, String link, String title, String position, boolean fromDeepLink) {
		AnalyticsManager.logPageView(context, title, link, position, "");
		Intent intent = new Intent(context, WebkitActivity.class);
		intent.putExtra("WebKitUrl", link);
		intent.putExtra("Title", title);
		intent.putExtra("Section", position);
		intent.putExtra("fromDeepLink", fromDeepLink);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}

	/**
	 * Routes a link three ways. Links on the publisher's own host skip the external paths and open
	 * in the in-app web view. Others go first to MFFragmentActivity.launchWebContent when the
	 * context is one and it returns true, then to a custom tab when the UseCustomTabs remote flag
	 * is on, and anything still not launched falls back to the web view. Host matching runs only
	 * when enableAppDeepLinks is set and a publisher website is configured; each path logs one
	 * page view, here or in launchUrlInWebkit.
	 */
	public static void launchUrl(Context context, String link, String title, String position) {
		String whizURL = AppConfig.getPublisherWebsite();
		boolean found = false;

		// check if link host is matched with AppConfig publisher_website
		boolean enableAppDeepLinks = context.getResources().getBoolean(R.bool.enableAppDeepLinks);
		if (enableAppDeepLinks && whizURL != null && whizURL.length() > 0) {
			try {
				String publisherWebsiteHost = Uri.parse(whizURL).getHost();
				if (!TextUtils.isEmpty(publisherWebsiteHost)) {
					String articleHost = Uri.parse(link).getHost();
					if (!TextUtils.isEmpty(articleHost)
							&& (publisherWebsiteHost.equals(articleHost)
							|| publisherWebsiteHost.endsWith("." + articleHost)
							|| articleHost.endsWith("." + publisherWebsiteHost))) {
						found = true;
					}
				}
			} catch (Exception e) {
				// A link that fails to parse only leaves found false, so it takes the external
				// paths.
				e.printStackTrace();
			}
		}

		boolean launched = false;
		if (!found) {
			if (context instanceof MFFragmentActivity &&
					((MFFragmentActivity) context).launchWebContent(link, title, position)) {
				AnalyticsManager.logPageView(context, title, link, position, "");
				Log.d("Utils.launchUrl()", "Opened in chrome custom tabs with prior warmup");
				return;
			} else if (RemoteConfig.getBoolean("UseCustomTabs")) {
				// Fallback to Use Custom Tabs directly w/o warmup
				Log.d("Utils.launchUrl()", "Fallback to direct intent without warmup");
				launched = openInChromeCustomTab(context, link);
			}
		}
		if (!launched) {
			Log.d("Utils.launchUrl()", "Fallback to in-app webkit");
			//Use in app webview
			launchUrlInWebkit(context, link, title, position);
		} else {
			AnalyticsManager.logPageView(context, title, link, position, "");
		}
	}

	/**
	 * Only the GPS provider is checked; network-based location does not count. When it is off, a
	 * dialog offering the location settings is queued on the UI thread and false returns at once,
	 * without waiting for the user; the flag picks only the prompt text. The context must be an
	 * Activity, and a failed cast or service call also yields false.
	 */
	public static boolean isLocationAvailable(Context context, boolean allowFallbackToLowAccuracyLocation) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gps_enabled) {
				// Cancel gets a null Runnable and only closes the dialog; this one opens the
				// settings screen, and the caller has to check again after the user returns.
				Runnable goToSettingsRunnable = () -> {
					Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(gpsOptionsIntent);
				};
				((Activity) context).runOnUiThread(() -> Utils.showDialog((Activity) context, R.string.enableLocationPromptTitle, allowFallbackToLowAccuracyLocation ? R.string.enableLocationPrompt : R.string.zeam_gps_message, R.string.go_to_setting, android.R.string.cancel, goToSettingsRunnable, null));
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits: adding 0x100 forces
	 * a three-digit value whose first digit is dropped, so byte 0x0A gives 266, "10a", then "0a",
	 * and a negative byte is first masked into 0 to 255. The result is always 40 characters. A
	 * missing SHA-1 algorithm throws to the caller.
	 */
	public static String getSHA1Hash(String password) throws NoSuchAlgorithmException {
		String sha1 = "";
		MessageDigest crypt = MessageDigest.getInstance("SHA-1");
		crypt.update(password.getBytes(StandardCharsets.UTF_8));
		byte[] digest = crypt.digest();
		StringBuilder hexString = new StringBuilder();
		for (byte b : digest) {
			hexString.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
		}
		sha1 = hexString.toString();
		return sha1;
	}

	/**
	 * BigInteger drops leading zero digits, so a digest starting with byte 0x00 would print as 30
	 * characters until the loop pads it. getBytes uses the platform default charset. If MD5 is
	 * unavailable the input text itself is returned, which a caller cannot tell from a hash by
	 * type.
	 */
	public static String getMD5Hash(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(text.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			String hashtext = number.toString(16);
			// Now we need to zero pad it if you actually want the full 32 chars.
			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;
			}
			return hashtext;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Free bytes on the data partition are available blocks times block size; the Crashlytics
	 * breadcrumb gets the byte count while the return value is whole MiB, truncated, so
	 * 5,368,709,120 bytes gives 5120. getMemoryInfo repeats this arithmetic for the support email.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		long totalMemory = availableBlocks * blockSize;
		log("Available Memory=" + totalMemory);
		return totalMemory / (1024 * 1024);
	}

	/**
	 * Timestamp.valueOf accepts only the "yyyy-[m]m-[d]d hh:mm:ss[.f...]" form; anything else
	 * throws and becomes null, and a null input gives null without parsing.
	 */
	public static Timestamp stringToTimestamp(String timestampString) {
		Timestamp timestamp = null;
		if (null != timestampString) {
			try {
				timestamp = Timestamp.valueOf(timestampString);
			} catch (Exception e) {
				timestamp = null;
				e.printStackTrace();
			}
		}
		return timestamp;
	}

	/**
	 * The quoted 'Z' is matched as a literal letter, so the fields are read in the device's
	 * default time zone and formatted back in that same zone; an input time of 08:30:00 is
	 * 08:30:00 in the Timestamp. Only ParseException is caught, so a null input throws to the
	 * caller.
	 */
	public static Timestamp parseTimestamp(String timeStr) {
		Timestamp timestamp = null;
		try {
			// Parse the input timestamp
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
			Date date = sdf.parse(timeStr);

			// Format the date to the desired output format
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String formattedDateStr = outputFormat.format(date);

			// Create a Timestamp object from the formatted date string
			timestamp = Timestamp.valueOf(formattedDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * Appends "auth=1" or "auth=0" from UserPrefs.getAuthorisation, joined with "?" when the URL
	 * has no query and "&" when it has one: ".../feed" becomes ".../feed?auth=1" and
	 * ".../feed?a=b" becomes ".../feed?a=b&auth=0". Loading is handed to a new
	 * AndroidAutoDataLoader built with MFApp.getContext(). Empty URLs are ignored.
	 */
	public static void fetchAndroidAutoData(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				Set<String> queryParamSet = Uri.parse(url).getQueryParameterNames();
				String query = "?";
				if (queryParamSet != null && queryParamSet.size() != 0)
					query = "&";
				String getDataURL = url + query + "auth=" + (UserPrefs.getAuthorisation() ? 1 : 0);
				AndroidAutoDataLoader androidAutoDataLoader = new AndroidAutoDataLoader(MFApp.getContext());
				androidAutoDataLoader.getDataFromServer(getDataURL, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The application object must be an MFApp or the cast throws; only applicationMode 2 gives
	 * true.
	 */
	public static boolean isCarUiMode(Context context) {
		MFApp mFApp = ((MFApp) context.getApplicationContext());
		return mFApp.applicationMode == 2;
	}

	/**
	 * Only the music stream is checked, and a volume of 0 counts as muted; any failure reports not
	 * muted.
	 */
	public static boolean isSystemVolumeMuted() {
		boolean systemVolumeMuted = false;
		try {
			AudioManager audioManager = (AudioManager) MFApp.getContext().getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				systemVolumeMuted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemVolumeMuted;
	}

	/**
	 * Turning the widget provider component on or off decides whether the widget is offered;
	 * DONT_KILL_APP keeps the running process alive through the change.
	 */
	public static void enableAppWidget(Context context, boolean enable) {
		ComponentName componentName = new ComponentName(context, WeatherWidgetProvider.class);

		context.getPackageManager().setComponentEnabledSetting(componentName,
				enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * One 40 ms pulse at amplitude 255, the highest VibrationEffect allows; VibrationEffect needs
	 * API 26.
	 */
	public static void vibrate(Context context) {

		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		if (v != null) {
			v.vibrate(VibrationEffect.createOneShot(40, 255));
		}

	}

	/**
	 * Builds one tab entry. An empty title is looked up in defaultTitleMap, which is keyed by the
	 * localized label of each built-in type, so the type string has to equal that label to match;
	 * an unmatched type leaves the title empty for setTitleForTab. The icon map is initialized
	 * before any lookup because getDrawableFromType reads it too.
	 */
	public static TabBarData getTabBarInfo(Context context, String type, String title, int index, String iconName) {
		TabBarData tabBarData = new TabBarData();
		tabBarData.setIndex(index);
		tabBarData.setType(type);

		Map<String, Integer> defaultTitleMap = new HashMap<>();
		defaultTitleMap.put(context.getString(R.string.menu_home), R.string.menu_home);
		// The text label maps to the sections title, so a tab typed with the menu_text label is
		// titled as sections.
		defaultTitleMap.put(context.getString(R.string.menu_text), R.string.menu_sections);
		defaultTitleMap.put(context.getString(R.string.menu_search), R.string.menu_search);
		defaultTitleMap.put(context.getString(R.string.menu_settings), R.string.menu_settings);
		defaultTitleMap.put(context.getString(R.string.menu_saved), R.string.menu_saved);
		defaultTitleMap.put(context.getString(R.string.menu_more), R.string.menu_more);

		if (TextUtils.isEmpty(title)) {
			Integer localTitle = defaultTitleMap.get(type);
			if (localTitle != null) {
				tabBarData.setTitle(context.getString(localTitle));
			}
		} else {
			tabBarData.setTitle(title);
		}

		TabBarIconUtils.initializeImageDrawableMap(context);

		// An empty icon name picks the icon by type, or by title for section tabs; a name missing
		// from the map falls back to the news icon.
		if (TextUtils.isEmpty(iconName)) {
			tabBarData.setDrawable(Utils.getDrawableFromType(context, type, title));
		} else {
			Integer localIcon = TabBarIconUtils.imageDrawableMap.get(iconName);
			if (localIcon != null) {
				tabBarData.setDrawable(localIcon);
			} else {
				tabBarData.setDrawable(R.drawable.ic_action_news_mode);
			}
		}
		return tabBarData;
	}

	/**
	 * getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-side
	 * drawable. A view without one ends in the catch and stays as it was.
	 */
	public static void setEndDrawableTint(TextView textView) {
		try {
			int appColorScheme = AppConfig.getAppColorScheme();
			Drawable drawable = DrawableCompat.wrap(textView.getCompoundDrawables()[2]);
			DrawableCompat.setTint(drawable, appColorScheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A ColorStateList uses the first row whose states match, so unchecked items get the default
	 * tab color and the checked item gets the app color; the same list tints both icons and
	 * labels.
	 */
	public static void setIconTextColorTint(Context context, BottomNavigationView bottomNavigationView) {

		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_checked}, // unchecked
						new int[]{android.R.attr.state_checked}   // checked
				},
				new int[]{
						ContextCompat.getColor(context, R.color.tab_bar_default_color),
						AppConfig.getAppColorScheme()
				}
		);

		bottomNavigationView.setItemIconTintList(colorStateList);
		bottomNavigationView.setItemTextColor(colorStateList);
	}

	/**
	 * Tabs tied to a section id are shown while the section list is still null, and once it exists
	 * only if the section is found and passes the type check below; an id missing from the list
	 * hides the tab. Tabs without a section id are shown for the home, menu, saved and settings
	 * types, and for search only when a search URL is configured. type is dereferenced here, so
	 * callers drop entries with an empty type first.
	 */
	private static boolean checkIfSectionExists(TabBarData tabBarData) {
		boolean isVisible = false;
		if (tabBarData.getSection_id() > 0) {
			if (SectionHandler.getSectionList() == null) {
				isVisible = true;
			} else {
				SectionHandler.NewsSection newsSection = SectionHandler.getSection(tabBarData.getSection_id());
				// sections of type 5 are not shown as tabs
				if (newsSection != null)
					isVisible = (newsSection.mSectionType != 5);
			}
		} else {
			String type = tabBarData.getType();
			boolean isValidType = type.equalsIgnoreCase(Constants.TAB_TYPE_HOME) || type.equalsIgnoreCase(Constants.TAB_TYPE_MENU) || type.equalsIgnoreCase(Constants.TAB_TYPE_SAVED) || type.equalsIgnoreCase(Constants.TAB_TYPE_SETTINGS);
			boolean isValidSearch = type.equalsIgnoreCase(Constants.TAB_TYPE_SEARCH) && AppConfig.getSearchUrl() != null;
			isVisible = isValidType || isValidSearch;
		}
		return isVisible;
	}

	/**
	 * The More entry always has index 5 and uses the localized more label as its type; a null or
	 * empty argument falls back to that label as the title.
	 */
	private static TabBarData addMoreTab(Context context, String __more) {
		TabBarData tabBarData = new TabBarData();
		tabBarData.setIndex(5);
		tabBarData.setType(context.getString(R.string.menu_more));

		if (__more == null || __more.isEmpty()) {
			tabBarData.setTitle(context.getString(R.string.menu_more));
		} else {
			tabBarData.setTitle(__more);
		}

		tabBarData.setDrawable(R.drawable.ic_action_more);
		return tabBarData;
	}

	/**
	 * Expects {"tabs":[...]} whose entries carry type, title, section_id and android_image.
	 * Entries that fail to parse, have no type or fail checkIfSectionExists are dropped before
	 * counting. Menu items are appended to bnv's existing menu, the first ones with their list
	 * position as item id, and a JSONException from malformed config is rethrown as a
	 * RuntimeException. Null config gives an empty list.
	 */
	public static ArrayList<TabBarData> parseTabBarData(Context context, BottomNavigationView bnv) {
		ArrayList<TabBarData> tabBarDataList = new ArrayList<>();
		String tabbarData = AppConfig.get_Tab_Bar_UI_Data();
		if (tabbarData != null) {
			try {
				/*
				 * Parse the JSON response
				 */
				JSONObject responseObject = new JSONObject(tabbarData);
				JSONArray tabsArray = responseObject.optJSONArray("tabs");

				if (tabsArray != null && tabsArray.length() > 0) {
					ArrayList<TabBarData> filteredTabBarDataList = new ArrayList<>(tabsArray.length());
					// Filter out validated sections
					for (int i = 0; i < tabsArray.length(); i++) {
						TabBarData tabBarData = parseTabInfo(context, tabsArray, i);

						if (tabBarData == null || TextUtils.isEmpty(tabBarData.getType()))
							continue;

						if (checkIfSectionExists(tabBarData)) {
							setTitleForTab(context, tabBarData); // Section name is dynamic
							filteredTabBarDataList.add(tabBarData);
						}
					}
					//Limit tab bar data count to 4
					int limit = filteredTabBarDataList.size() > 5 ? 4 : filteredTabBarDataList.size();

					// Five or fewer valid tabs are all shown; six or more show the first four plus
					// a More tab, so seven valid tabs give four tabs and More, and the other three
					// appear in getMoreScreenMenu.
					for (int i = 0; i < limit; i++) {
						TabBarData tabBarData = filteredTabBarDataList.get(i);
						tabBarDataList.add(tabBarData);
						//Add menu items to bottom navigation view
						bnv.getMenu().add(0, i, 0, tabBarData.getTitle()).setIcon(tabBarData.getDrawable());
					}

					//To show more tab in the end
					if (filteredTabBarDataList.size() > 5) {
						// The More tab's title comes from R.string.more, while addMoreTab sets its
						// type to the menu_more label.
						TabBarData tabBarData = addMoreTab(context, context.getString(R.string.more));
						tabBarDataList.add(tabBarData);
						// getSectionTabIndex returns MORE_TAB for sections found on the More screen.
						bnv.getMenu().add(0, Constants.MORE_TAB, 0, tabBarData.getTitle()).setIcon(tabBarData.getDrawable());
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return tabBarDataList;
	}

	/**
	 * Fills only an empty title: a known section's label comes first, then a default by type for
	 * home, menu, search and settings, then the generic section label.
	 */
	private static void setTitleForTab(Context context, TabBarData tabBarData) {
		if (TextUtils.isEmpty(tabBarData.getTitle())) {
			SectionHandler.NewsSection section = SectionHandler.getSection(tabBarData.getSection_id());
			String sectionName = section != null ? section.mLabel :
					tabBarData.getType().equalsIgnoreCase(Constants.TAB_TYPE_HOME) ? context.getString(R.string.menu_home) :
							tabBarData.getType().equalsIgnoreCase(Constants.TAB_TYPE_MENU) ? context.getString(R.string.menu_sections) :
									tabBarData.getType().equalsIgnoreCase(Constants.TAB_TYPE_SEARCH) ? context.getString(R.string.menu_search) :
											tabBarData.getType().equalsIgnoreCase(Constants.TAB_TYPE_SETTINGS) ? context.getString(R.string.menu_settings) :
													context.getString(R.string.menu_section);
			tabBarData.setTitle(sectionName);
		}
	}

	/**
	 * The array position becomes the tab index. Missing keys read as empty strings; a section_id
	 * that is not a number, or an entry that is not an object, throws inside the try and yields
	 * null, which callers skip.
	 */
	private static TabBarData parseTabInfo(Context context, JSONArray jsonArray, int i) {
		try {
			String type = jsonArray.optJSONObject(i).optString("type");
			String title = jsonArray.optJSONObject(i).optString("title");
			String section_id = jsonArray.optJSONObject(i).optString("section_id");
			String android_image_name = jsonArray.optJSONObject(i).optString("android_image");
			TabBarData tabBarData = getTabBarInfo(context, type, title, i, android_image_name);
			if (!TextUtils.isEmpty(section_id)) {
				tabBarData.setSection_id(Long.parseLong(section_id));
			}
			return tabBarData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares against the first four raw JSON entries, not the filtered list, matching on section
	 * id and type regardless of case; arrays of five or fewer entries always give false.
	 */
	private static boolean checkForDuplicateTab(Context context, JSONArray tabsList, TabBarData moreScreenTabBarData) {

		try {
			if (tabsList != null && tabsList.length() > 5) {

				for (int i = 0; i < 4; i++) {
					TabBarData tabBarData = parseTabInfo(context, tabsList, i);

					if (tabBarData != null
							&& tabBarData.getSection_id() ==
							moreScreenTabBarData.getSection_id() &&
							tabBarData.getType().equalsIgnoreCase(moreScreenTabBarData.getType())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the valid tabs after the fourth, in config order, that parseTabBarData moved behind
	 * the More tab, each titled through setTitleForTab. The array needs more than five raw
	 * entries. Items equal to one of the first four raw entries are left out, so a section already
	 * on the bar is not listed again; malformed JSON is rethrown as a RuntimeException.
	 */
	public static ArrayList<TabBarData> getMoreScreenMenu(Context context) {
		ArrayList<TabBarData> moreMenuList = new ArrayList<>();
		//Get More screen tabs data
		String tabBarData = AppConfig.get_Tab_Bar_UI_Data();
		if (tabBarData != null) {
			int tabCount = 0;
			try {
				/*
				 * Parse the JSON response
				 */
				JSONObject responseObject = new JSONObject(tabBarData);
				JSONArray tabsList = responseObject.optJSONArray("tabs");
				if (tabsList != null && tabsList.length() > 5) {
					for (int i = 0; i < tabsList.length(); i++) {
						TabBarData tabBarDataItem = parseTabInfo(context, tabsList, i);

						if (tabBarDataItem == null || TextUtils.isEmpty(tabBarDataItem.getType()))
							continue;

						boolean sectionExists = checkIfSectionExists(tabBarDataItem);
						if (sectionExists) {
							tabCount++;
							setTitleForTab(context, tabBarDataItem);

							// tabCount counts only valid tabs, so with valid tabs A to G, the
							// entries E, F and G pass this check.
							if (tabCount > 4) {
								boolean isDuplicateItem = checkForDuplicateTab(context, tabsList, tabBarDataItem);
								if (!isDuplicateItem) {
									moreMenuList.add(tabBarDataItem); //More Tab Left over
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return moreMenuList;
	}

	/**
	 * Reads section.mInfo as JSON; every field except report-it comes from its "weather" object,
	 * while report-it is read from the top level. A missing or non-numeric default_lat or
	 * default_long makes parseDouble throw, and the catch returns the object holding only the
	 * fields set before that point. Without a "weather" object an empty WeatherInfo comes back.
	 */
	public static WeatherInfo parseWeatherHomeInfo(SectionHandler.NewsSection section) {
		WeatherInfo weather = new WeatherInfo();

		try {
			JSONObject jsonObject = new JSONObject(section.mInfo);
			JSONObject weatherObject = jsonObject.optJSONObject("weather");

			if (weatherObject != null) {
				weather.setBsSectionId(weatherObject.optString("weather_bottom_stories"));
				weather.setTsSectionId(weatherObject.optString("weather_top_stories"));

				// Location info
				double latitude = Double.parseDouble(weatherObject.optString("default_lat"));
				weather.setLatitude(latitude);
				double longitude = Double.parseDouble(weatherObject.optString("default_long"));
				weather.setLongitude(longitude);

				// Live Cam section id
				String liveCamSectionId = weatherObject.optString("live_cam_videos");
				weather.setLiveCamSectionId(liveCamSectionId);

				// Report it section info
				String reportItSectionId = jsonObject.optString("wral_report_it_section_id");
				weather.setReportItSection(reportItSectionId);

				//Get Subtype
				String subtype = weatherObject.optString("subtype");
				weather.setSubType(subtype);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return weather;
	}

	/**
	 * Unlike parseWeatherHomeInfo, subtype is read from the top level of mInfo; a parse failure
	 * leaves it unset.
	 */
	public static NativeWeatherInfo parseNativeWeatherInfo(SectionHandler.NewsSection section) {
		NativeWeatherInfo nativeWeather = new NativeWeatherInfo();

		try {
			JSONObject jsonObject = new JSONObject(section.mInfo);
			String subtype = jsonObject.optString("subtype");
			nativeWeather.setSubType(subtype);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nativeWeather;
	}

	public static boolean isWeatherApp() {
		Resources resources = MFApp.getContext().getResources();
		return resources.getBoolean(R.bool.isWeatherApp);
	}

	/**
	 * mExtraInfo must be a JSON string whose android_package names the app. An installed app with
	 * a launch intent is started; otherwise, or when that start throws, its store page opens over
	 * https. Only JSONException is caught, so a failure to open the store page reaches the caller,
	 * and an empty package does nothing.
	 */
	public static void launchApp(Context context, SectionHandler.NewsSection section) {
		try {
			JSONObject jsonObject = new JSONObject((String) section.mExtraInfo);
			String appName = jsonObject.optString("android_package");
			if (appName.length() > 0) {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(appName);
				if (intent != null) {
					try {
						context.startActivity(intent);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
				context.startActivity(marketIntent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Section tabs look the icon up by their label and fall back to the news icon; other types
	 * look it up by type and give 0 when absent. The map must already be initialized, as
	 * getTabBarInfo does, and itemType must not be null.
	 */
	public static int getDrawableFromType(Context context, String itemType, String itemLabel) {
		int iconId = 0;
		Integer integer;
		if (itemType.equalsIgnoreCase(Constants.TAB_TYPE_SECTION)) {
			if (itemLabel != null) {
				itemType = itemLabel;
				integer = TabBarIconUtils.imageDrawableMap.get(itemType);
			} else {
				integer = null;
			}
			if (integer != null) {
				iconId = integer;
			} else {
				iconId = R.drawable.ic_action_news_mode;
			}
		} else {
			integer = TabBarIconUtils.imageDrawableMap.get(itemType);

			if (integer != null)
				iconId = integer;
		}
		return iconId;
	}

	/**
	 * Precedence: a non-blank mDfpBannerAd, then dfp_code_sold from mBannerAdJson, then
	 * dfp_code_remnant; the result is never null, "" at worst. A whitespace-only mDfpBannerAd is
	 * returned unchanged when the JSON supplies nothing.
	 */
	public static String getBaronAdCode(SectionHandler.NewsSection section) {
		String mDfpBannerAd = section.mDfpBannerAd;
		String baronAdCode = mDfpBannerAd;

		if (mDfpBannerAd == null || mDfpBannerAd.trim().equals("")) {

			// If mDfpBannerAd is null or Blank then get ad code from Banner Ads JSON
			String mBannerAdJson = section.mBannerAdJson;

			if (mBannerAdJson != null && !mBannerAdJson.trim().equals("")) {

				try {
					JSONObject bannerJsonObject = new JSONObject(mBannerAdJson);
					String baronSold_dfp = bannerJsonObject.optString("dfp_code_sold");
					String baronRemnant_dfp = bannerJsonObject.optString("dfp_code_remnant");

					// If Sold mDfp_code_sold is blank then get ad code from Banner Ads Remnant dfp_code_remnant
					if (baronSold_dfp == null || baronSold_dfp.trim().equals("")) {
						if (baronRemnant_dfp != null && !baronRemnant_dfp.trim().equals(""))
							baronAdCode = baronRemnant_dfp;
					} else {

						baronAdCode = baronSold_dfp;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			baronAdCode = mDfpBannerAd;
		}

		if (baronAdCode == null) {
			baronAdCode = "";
		}

		return baronAdCode;
	}

	/**
	 * Position of the first menu-type tab in the activity's list, or 0 when there is none, which
	 * reads the same as a menu tab at position 0. The context must be a SectionFrontActivity.
	 */
	public static int getMenuTabIndex(Context context) {
		int menuTabIndex = 0;
		List<TabBarData> tabBarDataList = ((SectionFrontActivity) context).getTabBarDataList();
		for (int i = 0; i < tabBarDataList.size(); i++) {
			TabBarData localTabBarData = tabBarDataList.get(i);
			if (Constants.TAB_TYPE_MENU.equalsIgnoreCase(localTabBarData.getType())) {
				menuTabIndex = i;
				break;
			}
		}
		return menuTabIndex;
	}

	/**
	 * Rounds to two places by scaling by 100: 35.78219 gives 3578.219, rounded to 3578, back to
	 * 35.78; -78.6389 gives -7863.89, rounded to -7864, so -78.64.
	 */
	public static double roundOffLatLng(double val) {
		int decimal = 2; // Decimal points after value of latitude and longitude
		try {
			return Math.round(val * Math.pow(10, decimal)) / Math.pow(10, decimal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Gives the bar position of the tab with a matching section id, MORE_TAB when the section sits
	 * only on the More screen, or -1 when neither holds. Section ids of 0 or below never match.
	 * The bar list comes from the activity, while the More list is reparsed from config on each
	 * call; the context must be a SectionFrontActivity.
	 */
	public static int getSectionTabIndex(Context context, SectionHandler.NewsSection section) {

		List<TabBarData> tabBarDataList = ((SectionFrontActivity) context).getTabBarDataList();
		// Navigate using only sectionID if exists in the main tab
		int sectionTabIndex = -1;
		for (int i = 0; i < tabBarDataList.size(); i++) {
			TabBarData localTabBarData = tabBarDataList.get(i);
			long localSectionId = localTabBarData.getSection_id();
			if (localSectionId > 0 && localSectionId == section.mSectionId) {
				sectionTabIndex = i;
				break;
			}
		}

		if (sectionTabIndex == -1 && !getMoreScreenMenu(context).isEmpty()) {
			List<TabBarData> moreScreenMenu = getMoreScreenMenu(context);
			for (int i = 0; i < moreScreenMenu.size(); i++) {
				if (moreScreenMenu.get(i).getSection_id() > 0 && moreScreenMenu.get(i).getSection_id() == section.mSectionId) {
					// MORE_TAB is the More tab's position in the bar, set in parseTabBarData.
					sectionTabIndex = Constants.MORE_TAB;
					break;// More Tab
				}
			}
		}
		return sectionTabIndex;
	}

	/**
	 * Looks only at direct children of the section, not deeper levels; a null or empty list gives
	 * false.
	 */
	private static boolean checkForSubSection(long sectionId, SectionHandler.NewsSection section) {
		if (section.mSubSectionList == null || section.mSubSectionList.isEmpty())
			return false;

		for (int i = 0; i < section.mSubSectionList.size(); i++) {
			if (sectionId == section.mSubSectionList.get(i).mSectionId) return true;
		}
		return false;
	}

	/**
	 * Returns the first entry in config order that parses, has a type and passes
	 * checkIfSectionExists, with an empty title filled from the section label or the generic
	 * label. Without config or a valid entry an empty TabBarData is returned, never null.
	 */
	public static TabBarData getFirstTabInfo(Context context) {
		String tabbarData = AppConfig.get_Tab_Bar_UI_Data();
		if (tabbarData != null) {
			try {
				/*
				 * Parse the JSON response
				 */
				JSONObject responseObject = new JSONObject(tabbarData);
				JSONArray tabsArray = responseObject.optJSONArray("tabs");
				if (tabsArray != null && tabsArray.length() > 0) {
					for (int i = 0; i < tabsArray.length(); i++) {
						TabBarData tabBarData = parseTabInfo(context, tabsArray, i);
						if (tabBarData == null || TextUtils.isEmpty(tabBarData.getType()))
							continue;

						boolean sectionExists = checkIfSectionExists(tabBarData);
						if (sectionExists) {
							if (TextUtils.isEmpty(tabBarData.getTitle())) {
								SectionHandler.NewsSection section = SectionHandler.getSection(tabBarData.getSection_id());
								String itemLabel = section != null ? section.mLabel : context.getString(R.string.menu_section);
								tabBarData.setTitle(itemLabel);
							}
							return tabBarData;
						}
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return new TabBarData();
	}

	/**
	 * On API 30 and above the light-appearance bits of both bars are cleared, so bar icons are
	 * drawn light over the black background the overload sets; below API 30 only the inset
	 * handling applies.
	 */
	public static void setMarginFromStatusNavigationBar(Activity activity, View view) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowInsetsController windowInsetsController =
					activity.getWindow().getInsetsController();

			if (windowInsetsController != null) {
				windowInsetsController.setSystemBarsAppearance(
						0,
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS); // Dark color for status bar
				windowInsetsController.setSystemBarsAppearance(
						0,
						WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS); // Dark color for Navigation bar
			}
		}
		setMarginFromStatusNavigationBar(activity, view, Color.BLACK);
	}

	/**
	 * Each inset pass sets the view's margins to the system bar insets, paints the decor view in
	 * the given color so it shows in those margins, and sets the bottom padding to the keyboard
	 * height above the navigation bar: an ime inset of 900 with a navigation inset of 48 gives
	 * 852, and a hidden keyboard gives 0. Returning CONSUMED keeps the insets from reaching child
	 * views. The layout params must be MarginLayoutParams or the cast throws.
	 */
	public static void setMarginFromStatusNavigationBar(Activity activity, View view, int color) {

		ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
			Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			layoutParams.leftMargin = systemBarInsets.left;
			layoutParams.bottomMargin = systemBarInsets.bottom;
			layoutParams.rightMargin = systemBarInsets.right;
			layoutParams.topMargin = systemBarInsets.top;

			v.setLayoutParams(layoutParams);

			activity.getWindow().getDecorView().setBackgroundColor(color);

			Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
			Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

			int imeHeight = imeInsets.bottom == 0 ? imeInsets.bottom : imeInsets.bottom - navigationInsets.bottom;

			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), imeHeight);

			return WindowInsetsCompat.CONSUMED;
		});
	}

	/**
	 * A null activity is ignored. The visibility flags hide both bars in sticky immersive mode, so
	 * a swipe shows them briefly before they hide again, and FLAG_LAYOUT_NO_LIMITS lets the window
	 * extend past the screen edges; these flags are deprecated from API 30 in favor of
	 * WindowInsetsController.
	 */
	public static void hideSystemUI(Activity activity) {
		if (activity != null) {

			int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

	public static void showSystemUI(Activity activity) {
		if (activity != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			View decorView = activity.getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * Only a SectionFrontActivity gets a callback; it is tied to that activity's lifecycle and
	 * removed when the activity is destroyed. Each call adds one more callback, and the dispatcher
	 * runs the most recently added enabled one.
	 */
	public static void addOnBackPressedCallBack(Activity parentActivity) {
		if (parentActivity instanceof SectionFrontActivity) {
			OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					Log.d("++++", "handleBackPress");
					((SectionFrontActivity) parentActivity).onCustomBackPressed();
				}
			};
			((SectionFrontActivity) parentActivity).getOnBackPressedDispatcher().addCallback((SectionFrontActivity) parentActivity, onBackPressedCallback);
		}
	}

	/**
	 * Builds a plain-text body with room for the user's text above a header the user is asked not
	 * to edit, followed by app version, device, OS, free storage and whichever push, analytics and
	 * ad ids are set. It first tries findEmailIntent addressed to the feedback email; when that
	 * gives null or starting it throws, it falls back to a chooser over ACTION_SENDTO "mailto:".
	 * requestCode picks feedback or support wording and comes back with the result.
	 */
	public static void sendEmail(Context context, String faid, String fiid, int requestCode, String tag, Activity activity,
								 boolean showCountryRefMsg) {
		StringBuilder sb = new StringBuilder();

		sb.append(showCountryRefMsg ? "\nPlease mention your country below for reference. This will help our support team resolve the issue faster.\n\n\n<< Write feedback above this line >>\n\n" : "\n\n\n\n\n<< Write feedback above this line >>\n\n");
		sb.append("<< App information below. Do not modify >>\n\n*Technical Information*\n\nApp Version# ");
		sb.append(context.getString(R.string.appVersionString)).append("(").append(Utils.getAppVersionCode(context)).append(")");
		sb.append("\n\nPhone Model ").append(Build.MANUFACTURER).append("(").append(Build.MODEL).append(")");
		sb.append("\n\nOS v ").append(Build.VERSION.RELEASE).append("(").append(Build.DISPLAY).append(")");
		sb.append(getMemoryInfo());

		String tokenData = UserPrefs.getPushToken();
		if (!TextUtils.isEmpty(tokenData)) {
			// The push token gets a short label chosen by the pushSystem string; tokenData is
			// reused for each id below and holds the label only until the token is appended.
			if (context.getString(R.string.pushSystem).equalsIgnoreCase("braze")) {
				tokenData = "TokenBR: ";
			} else if (context.getString(R.string.pushSystem).equalsIgnoreCase("pushwoosh")) {
				tokenData = "TokenPW: ";
			} else {
				tokenData = "TokenFB: ";
			}


			Log.d(tag, tokenData + UserPrefs.getPushToken());
			sb.append("\n\n").append(tokenData).append(UserPrefs.getPushToken());
		}
		tokenData = UserPrefs.getUAChannelID();
		if (!TextUtils.isEmpty(tokenData)) {
			Log.d(tag, "TokenUA: " + tokenData);
			sb.append("\n\nTokenUA: ").append(tokenData);
		}

		tokenData = UserPrefs.getOneSignalPushUserId();
		if (!TextUtils.isEmpty(tokenData)) {
			Log.d(tag, "TokenOSP: " + tokenData);
			sb.append("\n\nTokenOSP: ").append(tokenData);
		}

		tokenData = UserPrefs.getOtherPushToken();
		if (!TextUtils.isEmpty(tokenData)) {
			Log.d(tag, "STDID: " + tokenData);
			sb.append("\n\nSTDID: ").append(tokenData);
		}

		sb.append("\n\nFAID: ").append(faid);
		sb.append("\n\nFIID: ").append(fiid);

		tokenData = WhizGoogleAnalytics.getClientId();
		if (!TextUtils.isEmpty(tokenData)) {
			sb.append("\n\nGAID: ").append(tokenData);
		}

		tokenData = AdvtIdHelper.getAdId();
		if (!TextUtils.isEmpty(tokenData)) {
			sb.append("\n\nADID: ").append(tokenData);
		}

		tokenData = MFApp.getStreamID();
		if (!TextUtils.isEmpty(tokenData)) {
			sb.append("\n\nStreamID: ").append(tokenData);
		}

		String msgText = sb.toString();
		String appName;
		String message = requestCode == REQ_CODE_SEND_FEEDBACK ? " Feedback" : " Support Request";
		// URLEncoder turns spaces into "+", so spaces are swapped for a placeholder before
		// encoding and restored after: "My App" stays "My App" while "&" becomes "%26", keeping
		// the mailto query intact.
		try {
			appName = URLEncoder.encode(Utils.getAppName(activity).replaceAll(" ", "WHIZ"), "UTF-8").replaceAll("WHIZ", " ");// use replace all as encode will not read Space Char

			Intent feedbackSender = Utils.findEmailIntent(AppConfig.getFeedbackEmail(), appName + message, msgText);
			if (feedbackSender != null) {
				activity.startActivityForResult(feedbackSender, requestCode);
				return;
			}
		} catch (ActivityNotFoundException e) {
			//Fallback to use share intent
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
		shareIntent.setData(Uri.parse("mailto:"));

		// With showCountryRefMsg the fallback goes to the support address with a regional-access
		// subject; otherwise to the feedback address with the app name and request wording,
		// unencoded because extras are not part of a URI.
		if (showCountryRefMsg) {
			shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Request" + " " + "–" + " " + "Regional Access Issue - " + context.getString(R.string.launcher_app_label));
		} else {
			shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.getFeedbackEmail()});
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.getAppName(activity) + message);

		}

		shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);

		String title = requestCode == REQ_CODE_SEND_FEEDBACK ? "Submit Feedback" : "Request Support";
		try {
			// A failure to start the chooser is printed and nothing else is tried.
			Intent chooser = Intent.createChooser(shareIntent, title);
			activity.startActivityForResult(chooser, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same free-space arithmetic as getAvailableInternalMemorySize, shaped as a body line such as
	 * "Available Memory - 5120MB"; on an error the line is dropped by returning "".
	 */
	private static String getMemoryInfo() {
		StringBuilder sb = new StringBuilder("\n\nAvailable Memory - ");
		File path;
		StatFs stat;
		long blockSize;
		long availableBlocks;
		long totalMemory;
		try {
			path = Environment.getDataDirectory();
			stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
			totalMemory = availableBlocks * blockSize;
			totalMemory = totalMemory / (1024 * 1024);
			sb.append(totalMemory).append("MB\n");
		} catch (Exception e) {
			e.printStackTrace();
			sb = new StringBuilder();
		}
		return sb.toString();
	}

	/**
	 * Fills the placeholder macros of a VAST ad tag, URI-encoding each value; an empty tag or null
	 * context returns the tag unchanged. Macros the tag lacks are simply not found, and unknown
	 * ones stay literally in the result.
	 */
	public static String replaceMacros(Context ctxt, String vastAdTag, String nonce){
		if(!TextUtils.isEmpty(vastAdTag) && ctxt != null) {

			String deviceId = AdvtIdHelper.getAdId();
			// The store URL supplies __APP_STORE_URL__ and, parsed again below, the id for
			// __APP_IAB_BUNDLE__, which is therefore the package name.
			String store_url = "http://play.google.com/store/apps/details?id=" + ctxt.getPackageName();

			String modifiedAdTag = vastAdTag
					.replace("__PLATFORM__", "android")
					.replace("__APP_ID_TYPE__", "adid")
					.replace("__APP_PAL_NONCE__", Uri.encode(nonce))
					.replace("__APP_BUNDLE__", Uri.encode(ctxt.getPackageName()))
					.replace("__APP_STORE_URL__", Uri.encode(store_url))
					.replace("__DEVICE_ID__", Uri.encode(deviceId))
					.replace("__IP__", Uri.encode(MFApp.ccpaDetectorIPAddress))
					.replace("__USER_AGENT__", Uri.encode(System.getProperty("http.agent")));
			boolean limitAdTracking = AdvtIdHelper.isLimitAdTrackingEnabled();

			// __APP_IS_LAT__ becomes 1 when isLimitAdTrackingEnabled() returns true.
			modifiedAdTag=limitAdTracking? modifiedAdTag.replace("__APP_IS_LAT__", "1"):modifiedAdTag.replace("__APP_IS_LAT__", "0");
			modifiedAdTag = modifiedAdTag.replace("__APP_NAME__", Uri.encode(ctxt.getString(R.string.launcher_app_label)));

			// A missing ad id, the all-zero id or limited tracking picks the first of two fixed
			// privacy strings, otherwise the second; the same condition picks between the two
			// __GPP__ strings below.
			if(TextUtils.isEmpty(deviceId) || deviceId.equals("00000000-0000-0000-0000-000000000000") || limitAdTracking){
				modifiedAdTag = modifiedAdTag.replace("__US_PRIVACY__", Uri.encode("1YYN"));
			}else{
				modifiedAdTag = modifiedAdTag.replace("__US_PRIVACY__", Uri.encode("1YNN"));
			}
			String _gppString = Uri.encode((TextUtils.isEmpty(deviceId) || deviceId.equals("00000000-0000-0000-0000-000000000000") || limitAdTracking) ? "DBABzw~1YYN~BAAAAAAAAAJA" : "DBABzw~1YNN~BAAAAAAAAAFA");
			modifiedAdTag = modifiedAdTag.replace("__GPP__",_gppString);

			// __TIMESTAMP__ gets the current time in milliseconds since the epoch, as decimal
			// digits.
			String _ts = "" + System.currentTimeMillis();
			modifiedAdTag=TextUtils.isEmpty(_ts)? modifiedAdTag.replace("__TIMESTAMP__", Uri.encode("")):modifiedAdTag.replace("__TIMESTAMP__", Uri.encode(_ts));

			Uri uri = Uri.parse(store_url);
			String storeId = uri.getQueryParameter("id");
			modifiedAdTag = modifiedAdTag.replace("__APP_IAB_BUNDLE__", Uri.encode(storeId));
			modifiedAdTag = modifiedAdTag.replace("__GPP_SID__", "7");

			return modifiedAdTag;
		}
		return vastAdTag;
	}

	/**
	 * Does nothing when the interface instance is null; otherwise logs one static page and ends it
	 * at once, so each call records a single complete view.
	 */
	public static void sendNielsenStaticData(String channel, String section, String assestId){
		if(NielsenLibraryInterface.getInstance()!=null){
			NielsenLibraryInterface.getInstance().logStaticPage(channel, section, assestId);
			NielsenLibraryInterface.getInstance().staticEnd();
		}
	}

	/**
	 * Back from the home screen: where radio autoplay is on, the app-start radio plays again once
	 * the subscription check of its section allows it.
	 */
	public static void startLiveRadioPlayer(final FragmentActivity activity) {
		// Returns early unless autoplay is on and startup audio metadata is stored. The section
		// looked up from the metadata's SECTION_ID long drives the subscription check, and
		// playback starts only when the observer receives true.
		if (!AudioAutoStartHelper.isAutoPlayEnabled(activity))
			return;
		final MediaMetadataCompat metaData = AudioAutoStartHelper.getAudioMetaData();
		if (metaData == null)
			return;
		final String mediaUrl = metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
		SectionHandler.NewsSection section = SectionHandler.getSection(metaData.getLong("SECTION_ID"));
		SubscriptionManager.getInstance().validateSubscription(activity, section).addObserver((o, arg) -> {
			if ((boolean) arg) {
				// onStart connects the helper to AudioService; onConnected replaces the library
				// contents with this single item and plays it, with the media URI doubling as the
				// media id.
				new MediaBrowserHelper(activity, AudioService.class) {
					@Override
					protected void onConnected(@NonNull MediaControllerCompat mediaController) {
						AudioLibrary.getInstance().clear();
						AudioLibrary.getInstance().addAudioItem(metaData);
						mediaController.getTransportControls().playFromMediaId(mediaUrl, null);
					}
				}.onStart();
			}
		});
	}

	/**
	 * The billing helper, or null where the app offers no in-app purchase.
	 */
	public static IabHelper getIabHelper(Context context) {
		if (!IABConfig.useIAP(context))
			return null;
		// A new IabHelper is built on every call with the license key from IABConfig.
		return new IabHelper(context, new IABConfig(context).getGoogleLicenseKey());
	}

	/**
	 * Image loading options of the older list screens: the publication logo while loading and
	 * for a missing image, cached in memory and on disk.
	 */
	public static DisplayImageOptions getImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pub_logo)
				.showImageForEmptyUri(R.drawable.pub_logo)
				.showImageOnFail(R.drawable.pub_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
