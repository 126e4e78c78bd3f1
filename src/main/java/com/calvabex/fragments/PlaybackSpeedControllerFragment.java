/*
 * Builds one radio button for each entry of SPEEDS and checks the one equal to the stored speed.
 * On a new choice it saves the speed, tells the listener and closes. newInstance passes a top
 * offset and a width in the arguments, and onStart applies them to the dialog window once it
 * exists, so the picker sits at that height.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.UserPrefs;

import java.util.Locale;

/**
 * The audio player's playback speed picker, placed under the speed label. The chosen speed is
 * stored (UserPrefs audio playback speed, read when the player starts) and handed to the player.
 */
public class PlaybackSpeedControllerFragment extends DialogFragment {

    /**
     * Labels and tags come from these values. A button starts checked only when the stored speed
     * equals its value exactly, so a stored value outside this list leaves no button checked.
     */
    static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private static final String ARG_TOP = "top";
    private static final String ARG_WIDTH = "width";

    public interface OnPlaybackSpeedChangeListener {
        void onPlaybackSpeedChanged(float newPlaybackSpeed);
    }

    private OnPlaybackSpeedChangeListener mListener;

    public static PlaybackSpeedControllerFragment newInstance(int top, int width) {
        PlaybackSpeedControllerFragment fragment = new PlaybackSpeedControllerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TOP, top);
        args.putInt(ARG_WIDTH, width);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPlaybackSpeedChangeListener(OnPlaybackSpeedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playback_speed_controller_fragment, container, false);
        RadioGroup group = view.findViewById(R.id.speedGroup);
        // 1.0 is the default when no speed is stored, so the first time the picker opens the 1x
        // button is checked.
        float current = UserPrefs.getAudioPlaybackSpeed(1.0f);
        for (int i = 0; i < SPEEDS.length; i++) {
            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            // Locale.US keeps the format the same on every device. trim drops a trailing .0, so
            // 1.0 shows as 1x and 0.75 as 0.75x.
            button.setText(String.format(Locale.US, "%sx", trim(SPEEDS[i])));
            // The float is kept as the button's tag, so the change listener reads the speed back
            // without parsing the label.
            button.setTag(SPEEDS[i]);
            group.addView(button);
            if (SPEEDS[i] == current) {
                button.setChecked(true);
            }
        }
        // The listener is attached after the loop, so checking the initial button is not treated
        // as a choice and neither saves nor dismisses.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            View checked = radioGroup.findViewById(checkedId);
            // The group also reports a change when the check is cleared, with id -1, which finds
            // no view. Only a button that is now checked is acted on.
            if (checked == null || !((RadioButton) checked).isChecked()) {
                return;
            }
            float speed = (Float) checked.getTag();
            UserPrefs.setAudioPlaybackSpeed(speed);
            if (mListener != null) {
                mListener.onPlaybackSpeedChanged(speed);
            }
            dismissAllowingStateLoss();
        });
        return view;
    }

    /**
     * String.valueOf gives, for example, "2.0" for 2f and "1.25" for 1.25f; only the first one
     * loses its last two characters, becoming "2".
     */
    private static String trim(float speed) {
        String text = String.valueOf(speed);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (getDialog() == null || getDialog().getWindow() == null || args == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = args.getInt(ARG_WIDTH);
        // A width of zero or less, including a missing argument that reads as 0, leaves the window
        // wrapping its content.
        params.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        // With TOP gravity, y is an offset from the top, so the top argument sets how far down the
        // dialog appears.
        params.gravity = Gravity.TOP;
        params.y = args.getInt(ARG_TOP);
        window.setAttributes(params);
    }
}
