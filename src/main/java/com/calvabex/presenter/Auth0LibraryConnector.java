package com.calvabex.presenter;

import android.app.Activity;

/**
 * Auth0 sign-in library, handed in by the outer app through MFApp.setAuth0LibraryConnector. MFApp
 * does nothing when none is set.
 */
public interface Auth0LibraryConnector {
    void doAuth0Login(Activity activity, Auth0LoginListener listener, boolean isInitialRequest);

    void doAuth0Logout(Activity activity, Auth0LoginListener listener);

    void doWhizBackendAuthorization(String idToken, String dpid, boolean firstEntry, String arg1, String arg2);

    void validateAuth0Credentials(Activity activity, Auth0LoginListener listener, boolean isInitialRequest);
}
