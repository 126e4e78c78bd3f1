/*
 * Registers as an Observer of the shared AudioPlayerViewModel between onStart and onStop, and
 * redraws the strip on each notification. The view references are set in onCreateView, so the
 * first showState call in onStart finds them. update posts the redraw to the title view so it runs
 * on the UI thread, whichever thread sent the notification.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.mflib_common.R;

import java.util.Observable;
import java.util.Observer;

/**
 * The one-line "now playing" strip of the audio player: the title of the current track and a
 * playing/paused mark, following AudioPlayerViewModel. The main screen keeps it when it clears
 * its section fragments.
 */
public class MiniAudioPlayerFragment extends Fragment implements Observer {

    private TextView mTitle;
    private ImageView mState;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mini_audio_player_fragment, container, false);
        mTitle = view.findViewById(R.id.title);
        mState = view.findViewById(R.id.playState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Observation is tied to start and stop, so a stopped fragment holds no registration. The
        // immediate showState call picks up changes made while it was not observing.
        AudioPlayerViewModel.getInstance().addObserver(this);
        showState();
    }

    @Override
    public void onStop() {
        AudioPlayerViewModel.getInstance().deleteObserver(this);
        super.onStop();
    }

    private void showState() {
        AudioPlayerViewModel player = AudioPlayerViewModel.getInstance();
        MediaMetadataCompat metadata = player.getCurrentMediaMetadata();
        // With no current track the title is cleared. The icon shows pause while the player is
        // playing and play otherwise.
        mTitle.setText(metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        mState.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Before onCreateView there is no view to post to, so a notification that arrives then is
        // ignored.
        if (mTitle != null) {
            mTitle.post(this::showState);
        }
    }
}
