// Stand-in for the Cast framework's CastContext (play-services-cast-framework: served, but it starts only through
// Play services' Cast module and needs a Cast device, neither of which this host has): no Cast device is ever found,
// so its session manager never holds a session and the players play locally.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
