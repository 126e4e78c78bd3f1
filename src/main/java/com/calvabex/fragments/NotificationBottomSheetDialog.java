/*
 * A bottom-sheet dialog that hosts NotificationSettingsFragment in its fragment_container. On a
 * non-phone device in landscape, the sheet's peek height is raised when the dialog is shown. Any
 * configuration change dismisses the dialog.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;

public class NotificationBottomSheetDialog extends BottomSheetDialogFragment {
    Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_bottom_sheet_dialog, container, false);
        // The child is added only on a fresh creation. After a restore, the fragment manager
        // brings back the earlier child, and adding another one would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            NotificationSettingsFragment settingsFragment = new NotificationSettingsFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, settingsFragment)
                    .commit();
        }
        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                android.content.res.Configuration configuration = getResources().getConfiguration();
                int orientation = configuration.orientation;
                // Only non-phone devices in landscape change the peek height. All other cases keep
                // the default behaviour of the bottom sheet.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && !MFApp.isPhone()) {
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                    FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                    // The peek height is 80% of the display height. For example, a display 1600 px
                    // high gives 1280.
                    int height = (int) (requireActivity().getResources().getDisplayMetrics().heightPixels * 0.8);
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setPeekHeight(height);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on the dialog reference stored in onCreateDialog. The sheet closes instead of
        // re-laying itself out for the new configuration.
        dialog.dismiss();
    }
    
}
