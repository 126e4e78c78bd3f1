/*
 * Keeps the user's login state for three schemes picked by AppConfig's login type: a form POST
 * with username and password, a "piano" refresh-token exchange, and an "auth0" flow run by MFApp.
 * State lives in UserPrefs flags and tokens plus ProductsTable, which successful logins fill from
 * the server's "response" array. Every endpoint lookup here uses the same rule: the login URL, or
 * when it is empty the authentication URL for piano or the authorization URL for auth0. reLogin
 * first clears the stored session of one scheme that no longer matches the configured type, then
 * renews the remaining session; showLoginPage opens the login UI for the configured scheme.
 */
package com.calvabex.loginmanager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ProductsTable;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.presenter.LoginListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginManager extends NetworkHelper
{

    /**
     * login reports its outcome through this callback on the thread that called login; the success
     * path passes true for offline.
     */
    public interface LoginResponseListener
    {
        void onLoginResponseReceived(boolean success, String errorMessage, boolean lockedAccount, boolean offline);
    }

    /**
     * A free-content subscription counts as logged in even when no credentials or tokens are
     * stored.
     */
    public static boolean isLoggedIn()
    {
        return UserPrefs.isSubscribedToFreeContent() || UserPrefs.isLoggedIn() || UserPrefs.getAuthorisation() || UserPrefs.isAuth0LoggedIn();
    }

    /**
     * Returns null when noLogin is set, no endpoint resolves, the user has a free-content
     * subscription, no login flag is set, or any exception occurs. Otherwise the name comes from
     * the first flag set, checked in the order form login, piano authorisation, auth0.
     */
    public static String getLoggedInUserName()
    {
        String name = null;
        try
        {
            boolean noLogin = MFApp.getContext().getResources().getBoolean(R.bool.noLogin);
            if (!noLogin)
            {
                String loginUrl = AppConfig.getLoginUrl();

                if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano"))
                {
                    loginUrl = AppConfig.getAuthenticationUrl();
                }
                else if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0"))
                {
                    loginUrl = AppConfig.getAuthorizationUrl();
                }

                if (!TextUtils.isEmpty(loginUrl))
                {
                    if (!UserPrefs.isSubscribedToFreeContent())
                    {
                        if (UserPrefs.isLoggedIn())
                        {
                            name = UserPrefs.getLoginName();
                        }
                        else if (UserPrefs.getAuthorisation())
                        {
                            name = UserPrefs.getUser();
                        }
                        else if (UserPrefs.isAuth0LoggedIn())
                        {
                            name = UserPrefs.getAuth0UserName();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Blocking network call, so it must run off the main thread, where Android rejects network
     * I/O. Credentials go both as form fields and as a Basic Authorization header. Returns true
     * only for HTTP 200 with a "result" of 1, after storing the product list; it changes no
     * UserPrefs flags itself.
     */
    public static boolean login(Context context, String userName, String password, LoginResponseListener listener)
    {
        HttpsURLConnection conn = null;
        try
        {
            String pubName= AppConfig.getPubWsmName();
            // URL-encoding the username and password keeps characters such as & or = from
            // splitting the form body.
            String postData = "username=" + URLEncoder.encode(userName, "UTF-8") +
                              "&password=" + URLEncoder.encode(password, "UTF-8") +
                              "&pubname=" + pubName +
                              "&device=android";

            // With the useAuthIp resource flag set, the device's IP address is sent as an extra
            // auth_ip field.
            boolean useAuthIp = context.getResources().getBoolean(R.bool.useAuthIp);
            if (useAuthIp)
            {
                String deviceIp = Utils.getDeviceIpAddress(context);
                postData = postData + "&auth_ip=" + deviceIp;
            }

            String loginUrl = AppConfig.getLoginUrl();

            if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano"))
            {
                loginUrl = AppConfig.getAuthenticationUrl();
            }
            else if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0"))
            {
                loginUrl = AppConfig.getAuthorizationUrl();
            }

            // The endpoint must be https: the cast to HttpsURLConnection fails for plain http, and
            // the catch turns that into a failed login.
            URL url = new URL(loginUrl);

            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", System.getProperty("http.agent") + " Whiz-App");
            // Only the connect phase has a timeout; reading the response waits as long as the
            // platform default allows.
            conn.setConnectTimeout(8000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            // NO_WRAP keeps the encoded credentials on one line, since a line break would corrupt
            // the header.
            String encoded = Base64.encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", "Basic " + encoded);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            int httpCode = conn.getResponseCode();

            /* 200 represents HTTP OK */
            if (httpCode == HttpURLConnection.HTTP_OK)
            {

                InputStream inputStream = conn.getInputStream();
                // A gzip-encoded body is unwrapped before the JSON is parsed.
                if ("gzip".equals(conn.getContentEncoding()))
                {
                    inputStream = new GZIPInputStream(inputStream);
                }

                final String jsonString = readInputStream(inputStream,0L);
                JSONObject jsonObject = new JSONObject(jsonString);

                // "result" is read as a string and then parsed, so both 1 and "1" work; a value
                // that is not a number throws and is reported as a failure through the catch.
                int result = Integer.parseInt(jsonObject.getString("result"));
                if (result == 1)
                {
                    JSONArray productArray = jsonObject.getJSONArray("response");
                    new ProductsTable().addProducts(productArray);

                    if (listener != null)
                        listener.onLoginResponseReceived(true, null, false, true);

                    return true;
                }
                else
                {
                    if (listener != null)
                        listener.onLoginResponseReceived(false, null, false,false);

                    return false;
                }
            }
            else
            {
                // On any non-200 status the listener gets the HTTP reason phrase, and the method
                // falls through to return false.
                Utils.log("HTTP Error " + httpCode + ": " + httpCode);
                if (listener != null)
                    listener.onLoginResponseReceived(false, conn.getResponseMessage(), false, false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            if (listener != null)
                listener.onLoginResponseReceived(false, null, false,false);
        }
        finally
        {
            // The connection is released on every path, including early returns and exceptions.
            if (conn != null)
                conn.disconnect();
        }

        return false;
    }

	/**
	 * Form login renews synchronously through login, while piano renewal runs on its own thread
	 * and returns at once. loggedIn is read after validateLogin, so a flag that validateLogin
	 * cleared is respected. Example: type "piano", empty login URL, authorisation set gives the
	 * authentication URL as endpoint, and doPianoLogin runs.
	 */
	public static void reLogin(Context context)
	{
		try
        {
            validateLogin(context);
        
            boolean loggedIn = UserPrefs.isLoggedIn();
            String loginUrl = AppConfig.getLoginUrl();

            if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano"))
            {
                loginUrl = AppConfig.getAuthenticationUrl();
            }
            else if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0"))
            {
                loginUrl = AppConfig.getAuthorizationUrl();
            }

            // A non-empty endpoint means a login service is configured.
            boolean hasSecLayer = (loginUrl != null && loginUrl.length() > 0);

            if (hasSecLayer && loggedIn)
            {
                String username = UserPrefs.getLoginName();
                String password = UserPrefs.getPassword();
                LoginManager.login(context, username, password, null);
            }
            else if (!hasSecLayer && loggedIn)
            {
                // A form login with no endpoint left is wiped, so the stored credentials are not
                // sent anywhere later.
                UserPrefs.setLoggedIn(false);
                UserPrefs.setLoginName("");
                UserPrefs.setPassword("");
            }
            else if (hasSecLayer && UserPrefs.getAuthorisation())
            {
                doPianoLogin(context);
            }
            else if (hasSecLayer)
            {
                // Nothing is done for an Auth0 session here
                UserPrefs.isAuth0LoggedIn();
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
	}

	/**
	 * Posts the stored refresh token as JSON to the authorization URL on a new thread and passes
	 * the reply to parseJson. Network errors are only printed and leave UserPrefs unchanged.
	 */
	private static void doPianoLogin(Context context)
	{
		new Thread()
		{
			@Override
			public void run()
            {
                HttpURLConnection conn = null;
                try
                {
                    String refreshToken = UserPrefs.getRefreshToken();
                    URL url = new URL(AppConfig.getAuthorizationUrl());

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("refresh_token", refreshToken);

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.writeBytes(jsonParam.toString());

                    os.flush();
                    os.close();

                    // An HTTP error status makes getInputStream throw, so only successful replies
                    // reach parseJson; newlines are added back per line.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null)
                    {
                        sb.append(output + "\n");
                    }

                    br.close();
                    conn.disconnect();

                    parseJson(context, sb.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (conn != null)
                        conn.disconnect();
                }
            }
		}.start();
	}

	/**
	 * Reads the tokens and needs at least one element in "response" even when result is not 1, so
	 * any missing key ends in the catch with authorisation cleared. On success, the local userName
	 * holds the access_token value, and expire_date is stored as its decimal string.
	 */
	private static boolean parseJson(Context context, String json)
	{
		try
		{
			JSONObject object = new JSONObject(json);
			int result = object.getInt("result");
			boolean authorised = (result == 1) ? true : false;
			String userName = object.getString("access_token");
			String refreshToken = object.getString("refresh_token");

			JSONArray productArray = object.getJSONArray("response");
			JSONObject user = productArray.getJSONObject(0);

			if (authorised)
			{
				long expiryDate = user.getLong("expire_date");
				String productCode = user.getString("product_code");

				UserPrefs.setAccessToken(userName);
				UserPrefs.setRefreshToken(refreshToken);
				UserPrefs.setAuthorisation(true);
				UserPrefs.setExpiryDate(expiryDate + "");
				UserPrefs.setProductCode(productCode);

				new ProductsTable().addProducts(productArray);

				return true;
			}
			else
			{
				UserPrefs.setAuthorisation(false);
			}
        }
		catch(Exception e)
		{
			UserPrefs.setAuthorisation(false);
		}
		return false;
	}

	/**
	 * Only the first matching branch runs, and an empty login type clears nothing. For example,
	 * type "piano" with the form flag set clears only that flag. The auth0 branch casts context to
	 * Activity, so the caller's context must be an Activity whenever an auth0 session survives a
	 * change of login type.
	 */
	private static void validateLogin(Context context)
	{
        String type = AppConfig.getLoginType();
		if (!TextUtils.isEmpty(type) && UserPrefs.isLoggedIn() && (!type.equalsIgnoreCase("whiz")))
		{
			UserPrefs.setLoggedIn(false);
		}
		else if (!TextUtils.isEmpty(type) && UserPrefs.getAuthorisation() && (!type.equalsIgnoreCase("piano")))
		{
			UserPrefs.setAuthorisation(false);
			UserPrefs.setAccessToken("");
			UserPrefs.setRefreshToken("");
			UserPrefs.setUser("");
			UserPrefs.setExpiryDate("");
			UserPrefs.setProductCode("");
			UserPrefs.setAccessTokenExpiry("");
			ProductsTable productsTable = new ProductsTable();
			productsTable.deleteAll();
		}
        else if (!TextUtils.isEmpty(type) && UserPrefs.isAuth0LoggedIn() && (!type.equalsIgnoreCase("auth0")))
        {
            ((MFApp)MFApp.getContext()).doAuth0Logout((Activity)context, new DefaultAuth0LoginListener());
        }
	}

    /**
     * Same as the three-argument form with no listener.
     */
    public static boolean showLoginPage(FragmentActivity activity, boolean finishActivityAfter)
    {
        return showLoginPage(activity, finishActivityAfter, null);
    }

    /**
     * Returns true on every path, including when offline, where nothing is shown. The listener is
     * used only for piano logins. leaveCalled is set before the browser or auth0 login starts.
     */
    public static boolean showLoginPage(FragmentActivity activity, boolean finishActivityAfter, LoginListener listener)
    {
        if( !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano") )
        {

            if (!NetworkHelper.isNetworkConnected(activity, true))
            {
                return true;
            }

            MFFragmentActivity.leaveCalled = true;

            MFApp mfApp = (MFApp)activity.getApplicationContext();

            mfApp.doBrowserLogin(activity, null, new BrowserLoginListener()
            {
                @Override public void onLoginSuccess()
                {
                    Blueconic.onLoginSuccess(activity);
                    FBAnalytics.setLoggedInProperty(true);
                    
                    if (listener != null)
                    {
                        listener.onLoginSuccess();    
                    }                    
                }

                @Override public void onLoginFailure()
                {
                    if (listener != null)
                    {
                        listener.onLoginFailure();
                    }
                }
            });
        }
        else if( !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0"))
        {
            if (!MFApp.isOnline())
            {
                return true;
            }

            MFFragmentActivity.leaveCalled = true;

            MFApp mfApp = (MFApp)MFApp.getContext().getApplicationContext();

            // An existing auth0 session asks for a silent login.
            boolean needSilentLogin = UserPrefs.isAuth0LoggedIn();

            // In this branch the caller's listener is not passed on; a DefaultAuth0LoginListener
            // receives the result instead.
            mfApp.doAuth0Login((MFFragmentActivity) activity, new DefaultAuth0LoginListener(), needSilentLogin);
        }
        else
        {
            final LoginDialogFragment loginDialog = new LoginDialogFragment();
            // Any other or empty login type shows the username and password dialog, which requires
            // the activity to be an MFFragmentActivity.
            loginDialog.show(((MFFragmentActivity)activity).getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
        }

        return true;
    }
}
