/*
 * Application subclass that sets up process-wide services at start-up and then serves as a static
 * hub for device type, connectivity, foreground state and optional plug-in connectors. onCreate
 * stores the instance in a static field, works out the device size from integer resources, and
 * initialises config, database, analytics, image loader, notification channels, ads and network
 * monitoring. It then hands off to an optional ExternalSDKHandler. Most flags are static: they are
 * written from process-lifecycle, connectivity and car-connection callbacks and read anywhere
 * through static getters. Auth0 and geofence calls go to connectors injected through setters and
 * do nothing while those are null, while browser login falls back to launching WebkitActivity.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.car.app.connection.CarConnection;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.calvabex.sybemex.SybeMexInterfaceInjector;
import com.calvabex.activity.WebkitActivity;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.Database;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.offline.OfflineManager;
import com.calvabex.presenter.Auth0LibraryConnector;
import com.calvabex.presenter.Auth0LoginListener;
import com.calvabex.presenter.BrowserLoginLibraryCallback;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.GeofenceLibraryConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * Observes the process lifecycle for foreground tracking, listens for Database changes, and is its
 * own LifecycleOwner for the LiveData it observes.
 */
public class MFApp extends MultiDexApplication implements Database.DatabaseChangeListener, LifecycleObserver, LifecycleOwner{

    /**
     * Begins with a space, so appending it after another user-agent string keeps the two tokens
     * apart.
     */
    public static final String USER_AGENT_SUFFIX = " Whiz-App";
    /**
     * Assigned in onCreate; getContext and getInstance return null before then.
     */
    private static MFApp mContext;
    /**
     * Seeded from the active network in startNetworkStatusMonitoring, then kept current by the
     * default-network callback; false until either has run.
     */
    private static boolean isOnline;
    /**
     * Driven by ProcessLifecycleOwner, so it reflects whether any activity of the app is started,
     * not one particular activity.
     */
    private static boolean isAppForegrounded;
    private static boolean isPhone;
    private static boolean is7InchTab;
    /**
     * Optional hook; it only receives onCreateApp if it is set before onCreate reaches its last
     * step.
     */
    private static ExternalSDKHandler xSDKHandler;
    /**
     * Set by callers through setCurrentForegroundActivity; nothing in this class clears it.
     */
    private Activity currentForegroundActivity = null;

    /**
     * Starts true and changes only through setAppStartAdFlag.
     */
    private static boolean show_app_start_ad = true;
    private static boolean isPiP;
    /**
     * Empty string rather than null until setStreamID is called.
     */
    private static String streamID = "";
    /**
     * Keyed by the listener's class name, so at most one listener per class is held; every access
     * synchronizes on this map.
     */
    private static final ArrayMap<String, NetworkStatusListener> networkStatusListeners = new ArrayMap<>();
    public Auth0LibraryConnector auth0LibraryConnector;
    public BrowserLoginLibraryCallback browserLoginLibraryCallback;
    public GeofenceLibraryConnector geofenceLibraryConnector;
    public BrowserLoginListener browserLoginListener;
    private InlineVideoPlayer inlineVideoPlayer;
    /**
     * Built in onCreate and kept at RESUMED so observers registered with this app as owner stay
     * active until stopLifeCycleObserver.
     */
    private LifecycleRegistry lifecycleRegistry;
    /**
     * Filled on a background thread from NetworkHelper.getISPIP after link changes when a CCPA
     * detector URL is configured; empty until then.
     */
    public static String ccpaDetectorIPAddress = "";
    /**
     * -1 until the car connection LiveData first reports, and -1 if observing it throws; otherwise
     * the connection type as an int.
     */
    public int applicationMode = -1;

    /**
     * Maps a screen name to its last URL; a later put for the same screen replaces the earlier
     * URL.
     */
    public HashMap<String, String> lastOpenedURLHashMap = new HashMap<>();

    public void setAuth0LibraryConnector(Auth0LibraryConnector auth0LibraryConnector) {
        this.auth0LibraryConnector = auth0LibraryConnector;
    }

    public void setBrowserLoginLibraryCallback(BrowserLoginLibraryCallback browserLoginLibraryCallback){
        this.browserLoginLibraryCallback = browserLoginLibraryCallback;
    }

    public void setGeofenceLibraryConnector(GeofenceLibraryConnector geofenceLibraryConnector) {
        this.geofenceLibraryConnector = geofenceLibraryConnector;
    }

    public static void setAppStartAdFlag(boolean flag)
    {
        show_app_start_ad = flag;
    }
    public static boolean getAppStartAdFlag()
    {
        return show_app_start_ad;
    }
    public static void setExternalSDKHandler(ExternalSDKHandler handler)
    {
        xSDKHandler = handler;
    }
    /**
     * These activity forwarders each do nothing when no external handler is set.
     */
    public static void onCreateDefaultActivity()
    {
        if(xSDKHandler != null)
            xSDKHandler.onCreateDefaultActivity();

    }
    public static void onResumeDefaultActivity()
    {
        if(xSDKHandler != null)
            xSDKHandler.onResumeDefaultActivity();
    }
    public static void onPauseDefaultActivity()
    {
        if(xSDKHandler != null)
            xSDKHandler.onPauseDefaultActivity();
    }
    public static void onDestroyDefaultActivity()
    {
        if(xSDKHandler != null)
            xSDKHandler.onDestroyDefaultActivity();
    }
    /**
     * Returns null, not an empty array, when no handler is set.
     */
    public static SectionHandler.NewsSection[] createSections()
    {
        if(xSDKHandler != null)
            return xSDKHandler.createSections();
        else
            return null;
    }
    public static void onSectionSelected(SectionHandler.NewsSection section)
    {
        if(xSDKHandler != null)
            xSDKHandler.onSectionSelected(section);
    }
    public static boolean isPhone()
    {
        return isPhone;
    }

    public static boolean is7InchTab() {
       return is7InchTab;
    }
    /**
     * Derived rather than stored: true for any deviceType that is neither phone nor 7-inch tablet,
     * including unrecognised values.
     */
    public static boolean is10InchTab() {
        return !isPhone && !is7InchTab;
    }
    public static Context getContext() {
        return mContext;
    }

    public static MFApp getInstance() {
        return mContext;
    }

    /**
     * The publication's colour from the config, or R.color.defaultColorScheme when none is set.
     */
    public static int getAppColor() {
        int color = AppConfig.getAppColorScheme();
        // Zero counts as unset; mContext is read only on that path, so it requires onCreate to
        // have run.
        return color != 0 ? color : mContext.getColor(R.color.defaultColorScheme);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, ahead of any class loading from secondary dex files.
        MultiDex.install(this);

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Drives onAppForegrounded and onAppBackgrounded for the whole app rather than per
        // activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        Utils.log(getClass().getSimpleName() + "::onCreate()");
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults come from the remote_config_defaults XML and are applied asynchronously, so
        // reads straight after this may not see them yet.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Assigned before the initialisers below, so getContext() returns this app inside them;
        // earlier in this method it is still null.
        mContext = this;

        // deviceType is compared with the phone and tab7 resources; the tablet check is skipped on
        // phones, so is7InchTab stays false there.
        isPhone = getResources().getInteger(R.integer.deviceType) ==
                getResources().getInteger(R.integer.phone);

        if(!isPhone) {
            is7InchTab = getResources().getInteger(R.integer.deviceType) ==
                    getResources().getInteger(R.integer.tab7);
        }

        // Initialised before everything below that reads AppConfig, such as the Crashlytics check.
        AppConfig.init(this);
        // Makes onDatabaseChanged run whenever Database reports a change.
        Database.setDatabaseChangeListener(this);
        initApp();

        // Notification channels are set up on every start, before any component can post to them.
        FCMTopicManager.createDefaultChannel(this);
        FCMTopicManager.createCustomSoundChannel(this);
        FCMTopicManager.createDNDChannel(this);
        OfflineManager.createNotificationChannel(this);
        AlarmReceiver.createNotificationChannel(this);

        // Initialize Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> {
            // Only logs each adapter's name, description and latency; no state changes here.
            Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : adapterStatusMap.keySet()) {
                AdapterStatus adapterStatus = adapterStatusMap.get(adapterClass);
                if(adapterStatus != null) {
                    adapterStatus.getDescription();
                    Log.d("MFDEBUG", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, adapterStatus.getDescription(), adapterStatus.getLatency()));
                }
            }
        });

        // Initialize network status listener
        startNetworkStatusMonitoring();

        // Collection is switched off only when the config allows disabling and stored CCPA
        // settings exist with rdpValue 1; otherwise it is left as it is.
        if(AppConfig.isCrashlyticsDisabled() && CCPAHelper.getSettings() != null
                && CCPAHelper.getSettings().rdpValue == 1) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }

        // Must exist before initCarModeObserver passes this app as the LiveData owner.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        initCarModeObserver();

        // The Baron weather SDK, where the app uses it
        if (getResources().getBoolean(R.bool.use_baron)) {
            // Gated by a boolean resource, so builds without it skip this initialiser.
            SybeMexInterfaceInjector.initialize(this);
        }

        if(xSDKHandler != null)
        {
            // Runs last, after all built-in setup.
            xSDKHandler.onCreateApp();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // App in background
        Log.d("MF", "onAppBackgrounded()");
        isAppForegrounded = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // App in foreground
        Log.d("MF", "onAppForegrounded()");
        isAppForegrounded = true;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

   /**
    * The database is opened first, then analytics custom dimensions, then a default ImageLoader
    * configuration, which ImageLoader requires before use.
    */
   private void initApp()
    {
        Database.initDatabase(this);
        WhizGoogleAnalytics.initCustomDimensions(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Removes the preferences that describe cached content and zeroes the timeline timestamp, so
     * the next load does not treat old data as current.
     */
    @Override
    public void onDatabaseChanged() {

        Utils.log(getClass().getSimpleName() + "::onDatabaseChanged()");

        // We must reset last modified...
        UserPrefs.deletePref("LAST_MODIFIED");
        UserPrefs.deletePref("IS_CACHE_AVAILABLE");

        // Also, clear category preferance.
        UserPrefs.deletePref("LAST_OPEN_CATEGORY_ID");

        // And reset the timeline last updated...
        UserPrefs.setTimelineLastUpdated(0L);
    }

    /**
     * The Auth0 methods here forward their arguments to auth0LibraryConnector; with no connector
     * set they return without calling the listener at all.
     */
    public void doAuth0Login(Activity activity, Auth0LoginListener auth0LoginListener, boolean isInitialRequest) {
        if (auth0LibraryConnector != null) {
            auth0LibraryConnector.doAuth0Login(activity, auth0LoginListener, isInitialRequest);
        }
    }

    public void doAuth0Logout(Activity activity, Auth0LoginListener auth0LoginListener) {
        if (auth0LibraryConnector != null) {
            auth0LibraryConnector.doAuth0Logout(activity, auth0LoginListener);
        }
    }

    public void doWhizBackendAuthorization(String idToken, String dpid, boolean firstEntry) {
        if (auth0LibraryConnector != null) {
            // The two trailing arguments are always passed as empty strings.
            auth0LibraryConnector.doWhizBackendAuthorization(idToken, dpid, firstEntry, "", "");
        }
    }

    public void validateAuth0Credentials(Activity activity, Auth0LoginListener loginListener, boolean isInitialRequest) {
        if (auth0LibraryConnector != null) {
            auth0LibraryConnector.validateAuth0Credentials(activity, loginListener, isInitialRequest);
        }
    }

    public static boolean isOnline()
    {
        return isOnline;
    }

    /**
     * The listener must not be null; a second listener of an already stored class is ignored even
     * if it is a different instance.
     */
    public static void addNetworkStatusListener(NetworkStatusListener listener) {
        synchronized (networkStatusListeners) {
            if(!networkStatusListeners.containsKey(listener.getClass().getName())) {
                networkStatusListeners.put(listener.getClass().getName(), listener);
            }
        }
    }

    /**
     * Removes whichever instance of this listener's class is stored, not necessarily the one
     * passed.
     */
    public static void removeNetworkStatusListener(NetworkStatusListener listener) {
        synchronized (networkStatusListeners) {
            networkStatusListeners.remove(listener.getClass().getName());
        }
    }

    /**
     * Callers iterate a copy taken under the lock, so listeners run without the lock held and may
     * add or remove listeners while being notified.
     */
    private static ArrayMap<String, NetworkStatusListener> snapshotNetworkStatusListeners() {
        synchronized (networkStatusListeners) {
            return new ArrayMap<>(networkStatusListeners);
        }
    }

    /**
     * Called from the connectivity callback, not necessarily on the main thread.
     */
    public interface NetworkStatusListener {
        void onNetworkConnected();
        void onNetworkDisconnected();
    }

    /**
     * With shouldReturnDefault true and nothing recorded, a new Activity object that the system
     * never started is returned; with false, null comes back.
     */
    public Activity getCurrentForegroundActivity(boolean shouldReturnDefault) {
        if(currentForegroundActivity == null && shouldReturnDefault) {
            return new Activity();
        } else {
            return currentForegroundActivity;
        }
    }

    public void setCurrentForegroundActivity(Activity activity) {
        currentForegroundActivity = activity;
    }

    /**
     * False whenever nothing is recorded.
     */
    public boolean isCurrentForegroundActivity(Activity activity) {
        return currentForegroundActivity != null && currentForegroundActivity.equals(activity);
    }

    /**
     * Registers one default-network callback and then seeds isOnline from the active network, so
     * the flag is set even before the first callback arrives. Any exception, such as a missing
     * permission, is printed and leaves isOnline unchanged.
     */
    private void startNetworkStatusMonitoring() {
        try {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(@NonNull Network network) {
                    // The flag is updated before listeners run, so a listener reading isOnline()
                    // sees the new value.
                    isOnline = true;
                    snapshotNetworkStatusListeners().forEach((s, networkStatusListener) -> networkStatusListener.onNetworkConnected());
                    Log.d("MF:NetworkCallback", "NetworkCallback.onAvailable()");
                }

                @Override
                public void onLost(@NonNull Network network) {
                    // If another network becomes the default, onAvailable follows for it and sets
                    // the flag back.
                    isOnline = false;
                    snapshotNetworkStatusListeners().forEach((s, networkStatusListener) -> networkStatusListener.onNetworkDisconnected());
                    Log.d("MF:NetworkCallback", "NetworkCallback.onLost()");
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    // Only logged; the flag and listeners change when onLost follows.
                    super.onLosing(network, maxMsToLive);
                    Log.d("MF:NetworkCallback", "NetworkCallback.onLosing()");
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // Treated like onLost: flag cleared and every listener told it is
                    // disconnected.
                    isOnline = false;
                    snapshotNetworkStatusListeners().forEach((s, networkStatusListener) -> networkStatusListener.onNetworkDisconnected());
                    Log.d("MF:NetworkCallback", "NetworkCallback.onUnavailable()");
                }

                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    // Skipped when the detector URL is null or empty; otherwise each change starts
                    // a new thread, and when changes come close together the thread that finishes
                    // last sets the address.
                    if(AppConfig.getCcpaDetectorUrl() != null && !AppConfig.getCcpaDetectorUrl().isEmpty()) {
                        new Thread(() -> ccpaDetectorIPAddress = NetworkHelper.getISPIP()).start();
                    }
                    Log.d("MF:NetworkCallback", "NetworkCallback.onLinkPropertiesChanged()");
                }

            });
            // When no NetworkInfo comes back, the flag keeps its prior value.
            NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(connectivityManager.getActiveNetwork());
            if(activeNetworkInfo != null) {
                isOnline = activeNetworkInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppForegrounded() {
        return isAppForegrounded;
    }

    /**
     * Without an injected callback, the listener is kept in browserLoginListener and
     * WebkitActivity opens with the authentication URL. The result comes back under request code
     * 108 to the activity, or to the fragment when one is given. With a callback, an empty URL
     * reports onLoginFailure (if a listener exists) instead of starting a login.
     */
    public void doBrowserLogin(FragmentActivity fragmentActivity, Fragment fragment, BrowserLoginListener browserLoginListener) {
        if(browserLoginLibraryCallback == null) {
            this.browserLoginListener = browserLoginListener;
            Intent intent = new Intent(fragmentActivity, WebkitActivity.class);
            intent.putExtra("WebKitUrl", AppConfig.getAuthenticationUrl());
            intent.putExtra("Title", "Login");
            intent.putExtra("IsPianoLogin", true);
            // CLEAR_TOP reuses an existing WebkitActivity in the task, finishing the activities
            // above it, instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(fragment == null) {
                fragmentActivity.startActivityForResult(intent, 108);
            } else {
                fragmentActivity.startActivityFromFragment(fragment, intent, 108);
            }
        } else {
            if (!TextUtils.isEmpty(AppConfig.getAuthenticationUrl()))
                browserLoginLibraryCallback.doBrowserLogin(fragmentActivity, AppConfig.getAuthenticationUrl(), AppConfig.getAppColorScheme(), browserLoginListener);
            else
               if(browserLoginListener != null) browserLoginListener.onLoginFailure();
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // Null if asked for before onCreate builds the registry.
        return lifecycleRegistry;
    }

    /**
     * Observes CarConnection's type with this app as owner; LiveData.observe needs the main
     * thread, which onCreate provides. Since the registry is RESUMED, the observer gets the
     * current type at once and keeps getting updates until the registry is destroyed.
     */
    private void initCarModeObserver()
    {
        try {
            CarConnection carConnection = new CarConnection(this);
            carConnection.getType().observe(this, connectionType -> {
                Log.w("Test", "Current mode is: "+ connectionType);
                applicationMode=connectionType.intValue();
            });
        }catch (Exception e)
        {
            e.printStackTrace();
            //by default going to be not in applicationMode
            applicationMode = -1;
        }
    }


    /**
     * Once DESTROYED, LiveData drops the car-connection observer and applicationMode keeps its
     * last value.
     */
    public void stopLifeCycleObserver() {

        if(lifecycleRegistry != null) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
    }
    /**
     * Forwards the user state string as given; does nothing without a connector.
     */
    public void initGeofence(String _userState) {
           if(geofenceLibraryConnector != null)
        {
            geofenceLibraryConnector.initializeGeofence(_userState);
        }

    }
   public InlineVideoPlayer getInlineVideoPlayer() {
       return inlineVideoPlayer;
   }

    public void setInlineVideoPlayer(InlineVideoPlayer inlineVideoPlayer) {
         this.inlineVideoPlayer=inlineVideoPlayer;
      }

    public void setLastOpenedURLHashMap(String screenName, String url) {
           lastOpenedURLHashMap.put(screenName, url);
    }

    /**
     * Returns null for a screen never stored.
     */
    public String getLastOpenedURLHashMap(String screenName) {
        return this.lastOpenedURLHashMap.get(screenName);
    }

    public static boolean isIsPiP() {
        return isPiP;
    }

    public static void setIsPiP(boolean isPiP) {
        MFApp.isPiP = isPiP;
    }

    public static String getStreamID() {
        return streamID;
    }

    public static void setStreamID(String streamID) {
        MFApp.streamID = streamID;
    }
}
