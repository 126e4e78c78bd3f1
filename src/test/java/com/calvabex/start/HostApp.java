package com.calvabex.start;

import androidx.startup.InitializationProvider;

import com.calvabex.utils.MFApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * The host's part of starting the app: Android creates the manifest's content providers before the
 * application's onCreate, and Robolectric does not, so this does it (and sets the http.agent
 * property that Android sets), then hands on to MFApp.
 */
public class HostApp extends MFApp {
    @Override
    public void onCreate() {
        // set by Android for every process, not by Robolectric
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calvabex.mflib_common.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.calvabex.mflib_common.androidx-startup");
        super.onCreate();
    }
}
