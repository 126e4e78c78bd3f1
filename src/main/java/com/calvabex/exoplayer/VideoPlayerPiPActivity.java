/*
 * Shows the app-wide inline video player in a picture-in-picture window and keeps its on-screen
 * controls in step with playback. onCreate moves the shared player's output into this activity's
 * PlayerView, and the first onResume outside PiP enters PiP with rewind, play-or-pause and forward
 * actions. Those actions send broadcasts back to mReceiver, which drives the player and swaps the
 * middle button. It also tracks PLAYER_COMMAND playback updates and home or recents presses. When
 * PiP ends it broadcasts PIP_MODE_ENDED with the resume point and flags, then usually finishes.
 */
package com.calvabex.exoplayer;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Rational;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoPlayerPiPActivity extends MFFragmentActivity {

    /**
     * Target view for the shared player; its on-screen bounds become the PiP source-rect hint.
     */
    private PlayerView playerView;
    /**
     * The control-type extra and the media-control action tie the PendingIntents built by
     * setPipActions to mReceiver. Control types are 1 to 4; a missing extra reads as 0, which
     * matches no case.
     */
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    private static final int CONTROL_TYPE_REWIND = 3;
    private static final int CONTROL_TYPE_FORWARD = 4;
    private static final String ACTION_MEDIA_CONTROL = "media_control";
    /**
     * Static, so it is shared by every instance. homeButtonPressListener sets it, the PiP-exit
     * branch reads it, and finish() clears it.
     */
    private static boolean isHomeKeyPressed = false;


    private InlineVideoPlayer inlineVideoPlayer;
    /**
     * One builder is reused so the aspect ratio and source hint set in minimizeVideoPlayer stay in
     * place when later code replaces only the action list.
     */
    private final PictureInPictureParams.Builder
            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
    /**
     * Mirrors the system PiP state as reported to onPictureInPictureModeChanged. onResume, onStop
     * and onIsPlayingChanged all branch on it.
     */
    private boolean isInPiPMode = false;

    /**
     * Created and registered each time PiP is entered, and handles taps on the PiP action buttons.
     */
    private BroadcastReceiver mReceiver;


    /**
     * Reused rect that the layout listener fills with playerView's global visible bounds;
     * minimizeVideoPlayer also passes it so the enter animation starts from the view's position.
     */
    private final Rect sourceRectHint = new Rect();
    /**
     * On every relayout, re-measures playerView and pushes params from a fresh builder carrying
     * only the source hint (plus seamless resize on Android 12+), leaving the shared builder
     * untouched.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                try {
                    if (playerView != null) {
                        playerView.getGlobalVisibleRect(sourceRectHint);
                        PictureInPictureParams.Builder build = new PictureInPictureParams.Builder();
                        build.setSourceRectHint(sourceRectHint);
                        // setSeamlessResizeEnabled exists only from API 31 (S), hence the version
                        // check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            build.setSeamlessResizeEnabled(true);
                        }
                        setPictureInPictureParams(build.build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

    public static final String VIDEO_TITLE = "VIDEO_TITLE";
    /**
     * Action this activity listens for in order to close itself.
     */
    public static final String STOP_PIP_MODE = "STOP_PIP_MODE";
    /**
     * Action broadcast when the PiP window closes, carrying resume data.
     */
    public static final String PIP_MODE_ENDED = "PIP_MODE_ENDED";
    /**
     * Action whose IS_PLAYING boolean extra is relayed to onIsPlayingChanged.
     */
    public static final String PLAYER_COMMAND = "PLAYER_COMMAND";
    private BroadcastReceiver activityKillReceiver;
    private BroadcastReceiver homeButtonPressListener;
    private BroadcastReceiver playerCommandReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // Called before setContentView so the orientation rule applies before the layout is
        // inflated.
        setPortraitOnlyOnPhone();
        setContentView(R.layout.activity_video_player_pi_pactivity);
        playerView = findViewById(R.id.pip_player);
        playerView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        // The player belongs to the application object, not to this activity, so playback carries
        // over; switchPlayerView redirects its rendering into pip_player.
        inlineVideoPlayer = ((MFApp) getApplication()).getInlineVideoPlayer();
        inlineVideoPlayer.switchPlayerView(playerView);
        // On STOP_PIP_MODE, forwards the PAUSE_VIDEO extra (default false) in a PIP_ACTIVITY_ENDED
        // broadcast, unregisters itself and mReceiver, then finishes. onDestroy tries these
        // unregisters again inside try blocks that absorb the resulting exceptions.
        activityKillReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    // The action is matched case-insensitively.
                    if (intent.getAction().equalsIgnoreCase(STOP_PIP_MODE)) {
                        try {
                            Intent endActivity=new Intent("PIP_ACTIVITY_ENDED");
                            endActivity.putExtra("PAUSE_VIDEO",intent.getBooleanExtra("PAUSE_VIDEO",false));
                            sendBroadcast(endActivity);
                            if (activityKillReceiver!=null) {
                                unregisterReceiver(activityKillReceiver);
                            }
                            try {
                                if (mReceiver!=null){
                                    unregisterReceiver(mReceiver);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            finish();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(STOP_PIP_MODE);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; ContextCompat applies
        // the flag only where the platform supports it.
        ContextCompat.registerReceiver(this, activityKillReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume, before PiP starts, goes straight into PiP. A resume while already in
        // PiP restarts playback through resumeVideo.
        if (!isInPiPMode) {
            minimizeVideoPlayer();
        } else {
            inlineVideoPlayer.getWhizVideoPlayer().resumeVideo();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        // Playback pauses only when the activity stops while in PiP; a stop outside PiP leaves the
        // player as it is.
        if (isInPiPMode) {
            inlineVideoPlayer.getWhizVideoPlayer().pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered in its own try, so one that was never registered or is
        // already gone does not skip the rest or super.onDestroy().
        try {
            if (activityKillReceiver != null)
                unregisterReceiver(activityKillReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (homeButtonPressListener != null) {
                unregisterReceiver(homeButtonPressListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (playerCommandReceiver != null) {
                unregisterReceiver(playerCommandReceiver);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds the PiP params, enters PiP, then re-registers the close-system-dialogs listener. The
     * middle action follows getPlayWhenReady: true gives [rewind, pause, forward] and false gives
     * [rewind, play, forward].
     */
    public void minimizeVideoPlayer() {
        try {
            // Uses a fixed 16:9 ratio whatever the video's own dimensions are.
            Rational aspectRatio = new Rational(16, 9);
            mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio);
            mPictureInPictureParamsBuilder.setSourceRectHint(sourceRectHint);
            List<RemoteAction> actions = new ArrayList<>();
            if (inlineVideoPlayer.getWhizVideoPlayer().getPlayer().getPlayWhenReady()){
                // Each button has its own request code (rewind 7, pause 8, play 9, forward 10).
                // PendingIntent matching ignores extras, so a shared code would hand back one
                // existing intent with the first button's control type.
                RemoteAction rewind = setPipActions(CONTROL_TYPE_REWIND, R.drawable.media3_icon_rewind, "rewind", 7);
                RemoteAction pause = setPipActions(CONTROL_TYPE_PAUSE, R.drawable.ic_media_pause_dark, "pause", 8);
                RemoteAction forward = setPipActions(CONTROL_TYPE_FORWARD, R.drawable.media3_icon_fast_forward, "forward", 10);
                actions.add(rewind);
                actions.add(pause);
                actions.add(forward);
                mPictureInPictureParamsBuilder.setActions(actions);
            } else {
                RemoteAction rewind = setPipActions(CONTROL_TYPE_REWIND, R.drawable.media3_icon_rewind, "rewind", 7);
                RemoteAction play = setPipActions(CONTROL_TYPE_PLAY, R.drawable.ic_play_arrow, "play", 9);
                RemoteAction forward = setPipActions(CONTROL_TYPE_FORWARD, R.drawable.media3_icon_fast_forward, "forward", 10);
                actions.add(rewind);
                actions.add(play);
                actions.add(forward);
                mPictureInPictureParamsBuilder.setActions(actions);

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPictureInPictureParamsBuilder.setSeamlessResizeEnabled(true);
            }
            // The system reports the resulting mode change later through
            // onPictureInPictureModeChanged, where the control receivers are registered.
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
            // Drops any listener left from an earlier call so repeated minimizes don't stack
            // receivers.
            if (homeButtonPressListener != null) {
                try {
                    unregisterReceiver(homeButtonPressListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ACTION_CLOSE_SYSTEM_DIALOGS comes from the system, which is why this receiver is
            // registered as exported on Android 13+.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            homeButtonPressListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Objects.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        try {
                            String reason = intent.getStringExtra("reason");
                            // True only when the reason is "homekey", "dream" or "recentapps" in
                            // any case. Any other reason, or none, resets it to false, so the
                            // latest broadcast wins.
                            isHomeKeyPressed = !TextUtils.isEmpty(reason) && (reason.equalsIgnoreCase("homekey") || reason.equalsIgnoreCase("dream") || reason.equalsIgnoreCase("recentapps"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // From TIRAMISU an export flag is mandatory for runtime receivers; older versions take
            // the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(homeButtonPressListener, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(homeButtonPressListener, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entering PiP switches the view to fill mode, resumes playback only if it was meant to play,
     * and registers the control and command receivers. Leaving PiP reverses this, reports the
     * resume point, and decides whether to finish.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {

        try {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
            // Publishes the PiP state app-wide through MFApp.
            MFApp.setIsPiP(isInPictureInPictureMode);
            isInPiPMode = isInPictureInPictureMode;
            if (isInPictureInPictureMode) {
                // FILL stretches the video over the small window; the exit branch restores FIT.
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                if (inlineVideoPlayer != null && inlineVideoPlayer.getWhizVideoPlayer() != null) {
                    if (inlineVideoPlayer.getWhizVideoPlayer().getPlayer().getPlayWhenReady()) {
                        inlineVideoPlayer.getWhizVideoPlayer().resumeVideo();
                    }
                    // The controller stays hidden in PiP, where the system overlay shows the
                    // remote actions instead.
                    inlineVideoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                    mReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                if (intent == null || !ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                                    return;
                                }
                                // An intent without the extra reads 0 and falls through the switch
                                // without acting.
                                int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                                switch (controlType) {
                                    // prepare() runs before setPlayWhenReady, so an idle or
                                    // stopped player can start again. The button set then switches
                                    // to show pause.
                                    case CONTROL_TYPE_PLAY:
                                        try {
                                            inlineVideoPlayer.getWhizVideoPlayer().getPlayer().prepare();
                                            inlineVideoPlayer.getWhizVideoPlayer().getPlayer().setPlayWhenReady(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            inlineVideoPlayer.getWhizVideoPlayer().setPausedByUser(false);
                                            List<RemoteAction> actions = new ArrayList<>();
                                            actions.add(setPipActions(CONTROL_TYPE_REWIND,
                                                    R.drawable.media3_icon_rewind, "rewind", 7));
                                            actions.add(setPipActions(CONTROL_TYPE_PAUSE,
                                                    R.drawable.ic_media_pause_dark, "pause", 8));
                                            actions.add(setPipActions(CONTROL_TYPE_FORWARD,
                                                    R.drawable.media3_icon_fast_forward, "forward", 10));
                                            mPictureInPictureParamsBuilder.setActions(actions);
                                            setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                                            inlineVideoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    // Marks the pause as user-initiated and puts play in the
                                    // middle slot.
                                    case CONTROL_TYPE_PAUSE:
                                        inlineVideoPlayer.getWhizVideoPlayer().pause();
                                        inlineVideoPlayer.getWhizVideoPlayer().setPausedByUser(true);
                                        List<RemoteAction> actions = new ArrayList<>();

                                        actions.add(setPipActions(CONTROL_TYPE_REWIND,
                                                R.drawable.media3_icon_rewind, "rewind", 7));
                                        actions.add(setPipActions(CONTROL_TYPE_PLAY,
                                                R.drawable.ic_play_arrow, "play", 9));
                                        actions.add(setPipActions(CONTROL_TYPE_FORWARD,
                                                R.drawable.media3_icon_fast_forward, "forward", 10));
                                        mPictureInPictureParamsBuilder.setActions(actions);
                                        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                                        inlineVideoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                                        break;

                                    case CONTROL_TYPE_REWIND:
                                        // Seeks by the player's own back and forward increments;
                                        // the action set stays unchanged.
                                        inlineVideoPlayer.getWhizVideoPlayer().getPlayer().seekBack();
                                        inlineVideoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                                        break;

                                    case CONTROL_TYPE_FORWARD:
                                        inlineVideoPlayer.getWhizVideoPlayer().getPlayer().seekForward();
                                        inlineVideoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    ContextCompat.registerReceiver(this, mReceiver, new IntentFilter(ACTION_MEDIA_CONTROL), ContextCompat.RECEIVER_NOT_EXPORTED);
                    // Relays the IS_PLAYING extra (default false) to onIsPlayingChanged, so
                    // buttons follow playback changes made outside the PiP controls.
                    playerCommandReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                if (Objects.equals(intent.getAction(), PLAYER_COMMAND)) {
                                    boolean isPlaying = intent.getBooleanExtra("IS_PLAYING", false);
                                    onIsPlayingChanged(isPlaying);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };

                }
                ContextCompat.registerReceiver(this, playerCommandReceiver, new IntentFilter(PLAYER_COMMAND), ContextCompat.RECEIVER_NOT_EXPORTED);
            } else {
                // The exit branch first stops listening for home presses and player commands.
                try {
                    if (homeButtonPressListener != null) {
                        unregisterReceiver(homeButtonPressListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (playerCommandReceiver != null) {
                        unregisterReceiver(playerCommandReceiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean stillInPIP = false;
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                // Extras depend on lifecycle state. CREATED, meaning the activity has already
                // stopped, adds PAUSE_VIDEO=true. STARTED with a recorded home press adds
                // STILL_IN_PIP=true and sets stillInPIP; for example, pressing home while the
                // window stays started yields STILL_IN_PIP.
                Intent intent = new Intent();
                intent.putExtra("RESUME_POSITION", inlineVideoPlayer.getWhizVideoPlayer().getResumePosition());
                intent.putExtra("RESUME_WINDOW", inlineVideoPlayer.getWhizVideoPlayer().getResumeWindow());
                intent.putExtra("IS_HOME_PRESSED", isHomeKeyPressed);
                intent.setAction(PIP_MODE_ENDED);
                if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                    intent.putExtra("PAUSE_VIDEO", true);
                }
                if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED && isHomeKeyPressed) {
                    stillInPIP = true;
                    intent.putExtra("STILL_IN_PIP", true);
                }
                sendBroadcast(intent);
                try {
                    // Only the first task whose top activity is the story viewer is handled
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // A matching task makes the activity finish, unless stillInPIP is set, in
                    // which case the player is paused on playerView's handler after 700 ms.
                    for (ActivityManager.AppTask task : am.getAppTasks()) {
                        if (task.getTaskInfo().topActivity != null && (task.getTaskInfo().topActivity.getClassName().endsWith("StoryViewActivity"))) {
                            if (!stillInPIP) {
                                finish();
                            } else {
                                playerView.postDelayed(() -> inlineVideoPlayer.getWhizVideoPlayer().pause(), 700);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs regardless of the task scan: without a recorded home press the activity
                // finishes. With one and no matching task, it stays alive.
                if (!isHomeKeyPressed) {
                    finish();
                }
                try {
                    // Unregistered last, after the exit broadcast has gone out.
                    unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records a PiP exit event tagged with the current paper name and platform string.
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPiP")
                        .add(FBAnalytics.Param.PiP_ACTION, "ExitPiP")
                        .add(FBAnalytics.Param.PiP_METHOD, "In-App")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one PiP button whose broadcast is limited to this package by setPackage, so the
     * non-exported mReceiver receives it. FLAG_IMMUTABLE keeps the control type fixed, and the
     * title also serves as the content description.
     */
    public RemoteAction setPipActions(int command, int iconResId, String title, int requestCode) {
        PendingIntent intent =PendingIntent.getBroadcast(this, requestCode, new Intent(ACTION_MEDIA_CONTROL).setPackage(getPackageName()).putExtra(EXTRA_CONTROL_TYPE, command),
                PendingIntent.FLAG_IMMUTABLE);
        Icon icon = Icon.createWithResource(this, iconResId);
        return new RemoteAction(icon, title, title, intent);
    }

    /**
     * Acts only in PiP: a stop shows [rewind, play, forward], playback shows [rewind, pause,
     * forward], and outside PiP the call does nothing.
     */
    public void onIsPlayingChanged(boolean isPlaying) {
        try {
            if (!isPlaying && isInPiPMode) {
                inlineVideoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                List<RemoteAction> actions = new ArrayList<>();
                actions.add(setPipActions(CONTROL_TYPE_REWIND, R.drawable.media3_icon_rewind, "rewind", 7));
                actions.add(setPipActions(CONTROL_TYPE_PLAY, R.drawable.ic_play_arrow, "play", 9));
                actions.add(setPipActions(CONTROL_TYPE_FORWARD, R.drawable.media3_icon_fast_forward, "forward", 10));
                mPictureInPictureParamsBuilder.setActions(actions);
                setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
            } else if (isPlaying && isInPiPMode) {
                inlineVideoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                List<RemoteAction> actions = new ArrayList<>();
                actions.add(setPipActions(CONTROL_TYPE_REWIND, R.drawable.media3_icon_rewind, "rewind", 7));
                actions.add(setPipActions(CONTROL_TYPE_PAUSE, R.drawable.ic_media_pause_dark, "pause", 8));
                actions.add(setPipActions(CONTROL_TYPE_FORWARD, R.drawable.media3_icon_fast_forward, "forward", 10));
                mPictureInPictureParamsBuilder.setActions(actions);
                setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Clears the static flag so the next instance starts without a stale home-press record.
        isHomeKeyPressed = false;
        super.finish();
    }
}
