// Stand-in for the Cast framework's SessionManager (no Cast device here): no session ever starts, so there is no
// current session and nothing to tell a listener.
package com.google.android.gms.cast.framework;

public class SessionManager {
    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }

    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }
}
