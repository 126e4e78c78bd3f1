package com.calvabex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;

/**
 * The sheet that the radio alarm shows over the main screen while the alarm plays. "Stop" ends
 * the alarm's playback (the main screen's "ALARM_FOREGROUND_STOP" broadcast); closing the sheet
 * otherwise lets the radio play on.
 */
public class AlarmBottomDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_bottom_dialog, container, false);
        Button stop = view.findViewById(R.id.btnStopAlarm);
        UIUtils.setAppColor(stop);
        stop.setOnClickListener(v -> {
            requireContext().sendBroadcast(new Intent("ALARM_FOREGROUND_STOP").setPackage(requireContext().getPackageName()));
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.btnKeepPlaying).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
