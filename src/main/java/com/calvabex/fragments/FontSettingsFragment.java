/*
 * Maps seek bar steps to font sizes as 80 + 20 × progress, and sizes back to steps as (size − 80)
 * / 20. A move by the user stores the new size and passes it to the host activity when that
 * activity implements OnFontSizeChangedListener.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.UserPrefs;

/**
 * The story reader's text size picker. The steps are those of the settings page: 80% plus 20% a
 * step; the size is stored (UserPrefs font size) and the reader told at once.
 */
public class FontSettingsFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int fontSize);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_settings_fragment, container, false);
        int fontSize = UserPrefs.getFontSize();
        // A stored size of zero or less means none was saved, so the resource default is used.
        if (fontSize <= 0) {
            fontSize = getResources().getInteger(R.integer.defaultFont);
        }
        SeekBar seekBar = view.findViewById(R.id.fontSeekBar);
        // Integer division rounds down between steps: 120 gives step 2, and 130 also gives 2.
        seekBar.setProgress((fontSize - 80) / 20);
        seekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are ignored, so only moves by the user store a size.
        if (!fromUser) {
            return;
        }
        int fontSize = 80 + 20 * progress;
        UserPrefs.setFontSize(fontSize);
        if (getActivity() instanceof OnFontSizeChangedListener) {
            ((OnFontSizeChangedListener) getActivity()).onFontSizeChanged(fontSize);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
