// Stand-in for the Cast framework's RemoteMediaClient (no Cast device here): the media client of a Cast session,
// which can't be made here, so no media is ever loaded on a receiver.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

public abstract class RemoteMediaClient {
    public abstract void load(MediaInfo mediaInfo, MediaLoadOptions loadOptions);
}
