package com.calvabex.presenter;

import android.util.Log;

/**
 * Listener for callers that need no follow-up of their own after an Auth0 request: the connector
 * stores the login state, so the result is only logged.
 */
public class DefaultAuth0LoginListener implements Auth0LoginListener {
    private static final String TAG = "Auth0Login";

    @Override
    public void onLoginSuccess() {
        Log.d(TAG, "login success");
    }

    @Override
    public void onLoginFailure() {
        Log.d(TAG, "login failure");
    }

    @Override
    public void onLogoutSuccess() {
        Log.d(TAG, "logout success");
    }

    @Override
    public void onLogoutFailure() {
        Log.d(TAG, "logout failure");
    }
}
