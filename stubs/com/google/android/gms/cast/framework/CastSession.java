// Stand-in for the Cast framework's CastSession (no Cast device here): a session with a Cast device, which can't be
// made here; the stand-in SessionManager never has one.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class CastSession {
    public abstract boolean isConnected();

    public abstract CastDevice getCastDevice();

    public abstract RemoteMediaClient getRemoteMediaClient();
}
