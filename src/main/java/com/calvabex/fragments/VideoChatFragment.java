/*
 * Shows a video section inline, playing its stream through an InlineVideoPlayer bound to a
 * PlayerView that is inflated once, and lets the user move that same view into full screen and
 * back. newInstance stores the section in the arguments and in a static field, and onCreate reads
 * it back. onCreateView starts playback at once when user consent is accepted; otherwise the play
 * icon starts it. Full screen moves the PlayerView from playerLayout to the root layout, hides the
 * chat area, tells the host activity through FullPageStateChangeListener and, on phones, forces
 * landscape. The isFullScreen flag drives toggleFullScreen, back handling and error handling.
 */
package com.calvabex.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.media3.common.util.Util;
import androidx.media3.ui.PlayerView;

import com.calvabex.ads.PrerollAdProperties;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.exoplayer.VideoInfo;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

public class VideoChatFragment extends Fragment implements View.OnClickListener, WhizVideoPlayer.VideoPlayerStateListener {

    private PlayerView vdoPlayer = null;
    private InlineVideoPlayer inlineExoPlayer = new InlineVideoPlayer();
    private RelativeLayout playerLayout;
    private View progressBar;
    private RelativeLayout rootView;
    private boolean isFullScreen = false;
    private SectionHandler.NewsSection videoChatSection;
    private FullPageStateChangeListener eventListener;

    public interface VideoChatEventListener {
        void enterFullScreen();

        void exitFullScreen();
    }

    /**
     * Holds the fragment built by the latest newInstance call so static callers can reach it;
     * removeFragment clears it.
     */
    private static VideoChatFragment videoChatFragment;

    public static VideoChatFragment getInstance() {
        return videoChatFragment;
    }

    public static VideoChatFragment newInstance(SectionHandler.NewsSection videoChatSection) {
        videoChatFragment = new VideoChatFragment();
        Bundle args = new Bundle();
        args.putSerializable("VideoChatSection", videoChatSection);
        videoChatFragment.setArguments(args);
        return videoChatFragment;
    }

    public static void removeFragment() {
        if (videoChatFragment != null) {
            try {
                // Posting to the root view defers removal to the main thread's queue; if the view
                // was never created, rootView is null and the outer catch swallows the failure.
                videoChatFragment.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // commitNow removes synchronously, so the static field is cleared only
                            // after the transaction has actually run.
                            videoChatFragment.getParentFragmentManager().beginTransaction().remove(videoChatFragment).commitNow();
                            videoChatFragment = null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the section null, and playVideo then fails inside its catch when
        // it builds VideoInfo.
        videoChatSection = (getArguments() != null) ? (SectionHandler.NewsSection) getArguments().getSerializable("VideoChatSection") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.video_chat_fragment, container, false);
        playerLayout = rootView.findViewById(R.id.playerLayout);
        ImageView playIcon = rootView.findViewById(R.id.playIcon);
        playIcon.setOnClickListener(this);
        UIUtils.setAppColor(playIcon);
        ProgressBar vdoLoading = rootView.findViewById(R.id.vdoLoading);
        UIUtils.setAppColor(vdoLoading);
        progressBar = rootView.findViewById(R.id.vdoLoading);
        // Playback starts automatically only after consent; otherwise the user taps playIcon,
        // which onClick routes to playVideo.
        if (UserPrefs.isUserConsentAccepted()) {
            playVideo();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Tablets already in landscape open straight into full screen, whereas phones switch
            // orientation only when full screen is entered.
            if (!MFApp.isPhone() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                toggleFullScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FullPageStateChangeListener; a failed cast is
            // rethrown with a clearer message, so attaching to any other context fails.
            eventListener = (FullPageStateChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FullPageStateChangeListener");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PlayerView createPlayer(Context context) {
        // The player view is inflated once and reused, so later calls return the same instance
        // already placed inside playerLayout.
        if (vdoPlayer == null) {
            vdoPlayer = (PlayerView) View.inflate(context, R.layout.exo_player_view_whiz, null);
            addPlayerToView(playerLayout);
            vdoPlayer.findViewById(R.id.exo_fullscreen_toggle).setOnClickListener(this);
        }
        return vdoPlayer;
    }

    public void playVideo() {
        // Without a connection only a snackbar is shown and no player is built, so the user can
        // retry with the play icon.
        if (!NetworkHelper.isNetworkConnected(getActivity(), false)) {
            UIUtils.showSnackbarWithDismissAction(getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_text));
            return;
        }
        try {
            if (vdoPlayer == null) {
                vdoPlayer = createPlayer(rootView.getContext());
                // Entering full screen here does not set isFullScreen, which only toggleFullScreen
                // changes.
                if (!MFApp.isPhone() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    enterFullScreen();
                }
            }
            vdoPlayer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            // The section's URL and label become the stream. Its preroll ad code is attached as
            // the ad tag when PrerollAdProperties finds one; otherwise the tag is null.
            VideoInfo videoInfo = new VideoInfo(videoChatSection.mUrl, videoChatSection.mLabel);
            videoInfo.setThumbnailUrl(videoChatSection.mIconUrl);
            PrerollAdProperties prerollAdProperties = PrerollAdProperties.forSection(videoChatSection.mPrerollAdUrl);
            videoInfo.setAdTagUrl(prerollAdProperties == null ? null : prerollAdProperties.getVideoAdCode());

            // onDestroy nulls the player wrapper, so a later play call builds a fresh one.
            if (inlineExoPlayer == null)
                inlineExoPlayer = new InlineVideoPlayer();

            inlineExoPlayer.create(getActivity(), vdoPlayer, progressBar, videoInfo);
            inlineExoPlayer.setPlayerStateListener(this);
            try {
                TextView txtCastingStatus = rootView.findViewById(R.id.txtCastingStatus);
                View playIcon = rootView.findViewById(R.id.playIcon);
                inlineExoPlayer.setPlayerUIViews(txtCastingStatus, playIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            inlineExoPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        } else if (view.getId() == R.id.playIcon) {
            playVideo();
        } else if (view.getId() == R.id.exo_fullscreen_toggle) {
            toggleFullScreen();
        }
    }

    private void addPlayerToView(ViewGroup view) {
        if (view == null) return;
        try {
            // A View can have only one parent, and addView throws if it already has one, so it is
            // detached first. This lets the same PlayerView move between playerLayout and
            // rootView.
            if (vdoPlayer != null && vdoPlayer.getParent() != null)
                ((ViewGroup) vdoPlayer.getParent()).removeView(vdoPlayer);

            view.addView(vdoPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enterFullScreen() {
        eventListener.enterFullScreen(vdoPlayer);
        rootView.findViewById(R.id.chatPageFragment).setVisibility(View.GONE);

        playerLayout.removeView(vdoPlayer);
        playerLayout.setVisibility(View.GONE);

        try {
            // MATCH_PARENT plus centering makes the player fill the root layout while in full
            // screen.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            vdoPlayer.setLayoutParams(params);
            addPlayerToView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (MFApp.isPhone())
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void exitFullScreen() {
        // On a tablet held in landscape, leaving full screen is refused with a toast and
        // isFullScreen stays true, so there full screen ends only after the device is rotated.
        if (!MFApp.isPhone()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(getActivity(), "Rotate device to exit fullscreen", Toast.LENGTH_LONG).show();
            return;
        }

        eventListener.exitFullScreen();
        isFullScreen = false;

        rootView.removeView(vdoPlayer);

        if (MFApp.isPhone())
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // playerLayout is made visible again before the player is re-added, so the inline slot
        // shows at once.
        playerLayout.setVisibility(View.VISIBLE);
        addPlayerToView(playerLayout);

        rootView.findViewById(R.id.chatPageFragment).setVisibility(View.VISIBLE);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void toggleFullScreen() {
        // exitFullScreen clears the flag itself, and only when it really exits; the enter path
        // sets the flag here after entering.
        if (isFullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
            isFullScreen = true;
        }
    }

    @Override
    public void onPause() {
        if (inlineExoPlayer != null) {
            // Pausing on every API level stops playback whenever the fragment leaves the
            // foreground.
            inlineExoPlayer.pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Up to API 23 playback resumes in onResume. From API 24, where multi-window lets an
        // activity stay visible while paused, onStart does it instead, so only one of the two
        // resumes playback on any SDK level.
        if (Util.SDK_INT <= 23) {
            if (inlineExoPlayer != null) {
                inlineExoPlayer.resumeVideo();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            if (inlineExoPlayer != null) {
                inlineExoPlayer.resumeVideo();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The player is paused before the wrapper's onDestroy, and the reference is then nulled so
        // onPause, onStart and onResume skip the released player; failures here are ignored.
        if (inlineExoPlayer != null) {
            try {
                inlineExoPlayer.pauseVideo();
                inlineExoPlayer.onDestroy();
                inlineExoPlayer = null;
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    /**
     * Returns true when leaving full screen consumed the back press, so the caller should not pop
     * the screen. On a tablet in landscape it still returns true even though the exit was refused.
     */
    public boolean onBackPressed() {
        if (isFullScreen) {
            toggleFullScreen();
            return true;
        }
        return false;
    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onPlaybackError(String error) {
        // Full screen is left first so the snackbar appears over the normal layout; a null message
        // falls back to the generic video error string.
        if (isFullScreen) {
            toggleFullScreen();
        }
        if (error == null) error = getString(R.string.errVideoError);
        Log.w("VideoChatActivity", "onPlaybackError: " + error);
        UIUtils.showSnackbarWithDismissAction(rootView, error);
    }

}
