package com.calvabex.audio;

import android.media.session.MediaController;
import android.support.v4.media.session.MediaSessionCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

/**
 * The host's part: Android's session service reports the flags a session set, Robolectric's reports none, so a
 * controller refuses queue commands. This controller answers as Android does for the app's AudioService session,
 * which handles queue commands.
 */
@Implements(MediaController.class)
public class QueueSessionController extends ShadowMediaController {
    @Implementation
    protected long getFlags() {
        return MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS;
    }
}
