package com.calvabex.audio;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part: Android's session service reports the flags a session set, Robolectric's reports none, so a
 * controller refuses queue commands. This controller answers as Android does for the app's AudioService session,
 * which handles queue commands. Android's session service also hands a controller's commands and transport controls
 * on to the session; Robolectric's drops them, so this controller (with {@link Controls} and {@link Sessions}) hands
 * them to the session of its token, as the service does.
 */
@Implements(MediaController.class)
public class QueueSessionController extends ShadowMediaController {
    /** The sessions whose tokens were handed out, by token (Robolectric's tokens compare only as the same object). */
    private static final Map<MediaSession.Token, MediaSession> sessions = new ConcurrentHashMap<>();

    @RealObject
    private MediaController controller;

    @Implementation
    protected long getFlags() {
        return MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS;
    }

    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
        dispatch(controller, "dispatchCommand", ClassParameter.from(String.class, command),
                ClassParameter.from(Bundle.class, args), ClassParameter.from(ResultReceiver.class, cb));
    }

    private static void dispatch(MediaController controller, String method, ClassParameter<?>... args) {
        MediaSession session = null;
        for (Map.Entry<MediaSession.Token, MediaSession> entry : sessions.entrySet()) {
            if (entry.getKey() == controller.getSessionToken()) {
                session = entry.getValue();
            }
        }
        if (session == null) {
            return;
        }
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
        all[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), Process.myUid()));
        System.arraycopy(args, 0, all, 1, args.length);
        ReflectionHelpers.callInstanceMethod(session, method, all);
    }

    /** A session registers with the session service as it hands out its token. */
    @Implements(MediaSession.class)
    public static class Sessions extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected MediaSession.Token getSessionToken() {
            MediaSession.Token token = ReflectionHelpers.getField(session, "mSessionToken");
            sessions.put(token, session);
            return token;
        }
    }

    /** The transport controls the app uses, handed to the session. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private MediaController controller() {
            return ReflectionHelpers.getField(controls, "this$0");
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            dispatch(controller(), "dispatchPlayFromMediaId", ClassParameter.from(String.class, mediaId),
                    ClassParameter.from(Bundle.class, extras));
        }

        @Implementation
        protected void play() {
            dispatch(controller(), "dispatchPlay");
        }

        @Implementation
        protected void pause() {
            dispatch(controller(), "dispatchPause");
        }

        @Implementation
        protected void stop() {
            dispatch(controller(), "dispatchStop");
        }
    }
}
