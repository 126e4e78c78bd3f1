package com.calvabex.analytics;

import android.util.Log;

/**
 * Stand-in for the mParticle events of the radio apps. The mParticle SDK and servers can't be had here, so
 * events are written to the log only.
 */
public class LibMParticleCallback {
    private static LibMParticleCallback instance;

    public static LibMParticleCallback getInstance() {
        if (instance == null) {
            instance = new LibMParticleCallback();
        }
        return instance;
    }

    public void logPageView(boolean loggedIn, String callLetters, String section, String market, String genres) {
        Log.d("mParticle", "page view: " + section + " / " + callLetters + " / " + market + " / " + genres + " / loggedIn=" + loggedIn);
    }

    public void logPodcastDownload(boolean loggedIn, String stationName, String title, String market, String genres, String section) {
        Log.d("mParticle", "podcast download: " + title + " / " + section + " / " + stationName + " / " + market + " / " + genres + " / loggedIn=" + loggedIn);
    }
}
