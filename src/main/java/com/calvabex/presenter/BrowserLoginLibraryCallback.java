package com.calvabex.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * Browser login library, handed in by the outer app through MFApp.setBrowserLoginLibraryCallback.
 * Without one, MFApp opens the login page in WebkitActivity.
 */
public interface BrowserLoginLibraryCallback {
    void doBrowserLogin(FragmentActivity activity, String authenticationUrl, int appColor, BrowserLoginListener listener);
}
