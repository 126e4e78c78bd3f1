/*
 * Builds the caption chooser from the player's current track groups. captionTracks turns these
 * into {group index, track index} pairs, and onCreateDialog labels each pair and preselects the
 * one that is selected. The click handler maps a list position back to a pair and rewrites the
 * player's track selection parameters. The dialog keeps the player passed to createForPlayer only
 * in a field, so it must be created through that factory. onDismiss passes the dismissal on to the
 * caller's listener.
 */
package com.calvabex.exoplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import com.calvabex.mflib_common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The closed-caption chooser of the video player's CC button: a single-choice list of "Off" and
 * each caption track of the current media. Choosing a track selects it on the player; "Off"
 * disables caption tracks.
 */
public class TrackSelectionDialog extends DialogFragment {
    /**
     * Held only in memory and not saved in the fragment's arguments. After the system recreates
     * the dialog this field is null, which onCreateDialog checks.
     */
    private Player mPlayer;
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * True when the current media has at least one caption track the player can render, so the
     * dialog has something to offer.
     */
    public static boolean willHaveContent(Player player) {
        return player != null && !captionTracks(player).isEmpty();
    }

    public static TrackSelectionDialog createForPlayer(Player player, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.mPlayer = player;
        dialog.mOnDismissListener = onDismissListener;
        return dialog;
    }

    /**
     * Each supported caption track as its group and its index in the group.
     */
    private static List<int[]> captionTracks(Player player) {
        // Example: groups [video, text with 2 tracks where the second is unsupported, text with 1
        // track] give [{1,0}, {2,0}].
        List<int[]> result = new ArrayList<>();
        List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        for (int g = 0; g < groups.size(); g++) {
            Tracks.Group group = groups.get(g);
            if (group.getType() != C.TRACK_TYPE_TEXT) {
                continue;
            }
            for (int t = 0; t < group.length; t++) {
                if (group.isTrackSupported(t)) {
                    result.add(new int[]{g, t});
                }
            }
        }
        return result;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mPlayer == null) {
            // Recreated by the system without its player: nothing to choose from.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        final List<int[]> tracks = captionTracks(mPlayer);
        // The indices in tracks refer to this list, which is read again right after captionTracks.
        // They match as long as the player's tracks do not change between the two reads.
        final List<Tracks.Group> groups = mPlayer.getCurrentTracks().getGroups();
        // Position 0 is "Off" and position i+1 shows tracks[i]. The click handler relies on this
        // shift.
        String[] labels = new String[tracks.size() + 1];
        labels[0] = getString(R.string.track_selection_off);
        int checked = 0;
        for (int i = 0; i < tracks.size(); i++) {
            Tracks.Group group = groups.get(tracks.get(i)[0]);
            Format format = group.getTrackFormat(tracks.get(i)[1]);
            // The label falls back from the format label to the language, then to a numbered text.
            // For example, the third caption track with neither becomes track_selection_track with
            // 3.
            String label = format.label != null ? format.label : format.language;
            labels[i + 1] = label != null ? label : getString(R.string.track_selection_track, i + 1);
            // If no caption track is selected, "Off" stays checked. If several are selected, the
            // last one wins.
            if (group.isTrackSelected(tracks.get(i)[1])) {
                checked = i + 1;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.track_selection_title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    if (which == 0) {
                        // Clearing the text overrides and disabling the text type turns captions
                        // off, whatever track was chosen before.
                        mPlayer.setTrackSelectionParameters(mPlayer.getTrackSelectionParameters().buildUpon()
                                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                .build());
                    } else {
                        // Re-enables text tracks and overrides the text type with the chosen
                        // track. This replaces any earlier text override.
                        int[] track = tracks.get(which - 1);
                        mPlayer.setTrackSelectionParameters(mPlayer.getTrackSelectionParameters().buildUpon()
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                .setOverrideForType(new TrackSelectionOverride(groups.get(track[0]).getMediaTrackGroup(), track[1]))
                                .build());
                    }
                    dialog.dismiss();
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismissal handling, for any dismissal: a choice, a back
        // press or a tap outside the dialog.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
