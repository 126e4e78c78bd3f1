/*
 * Shows a two-button explanation dialog and forwards the choice to a listener that the host sets
 * before showing it. Each click closes the dialog first and then calls the listener's positive or
 * negative method, depending on which button was pressed.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;

/**
 * Explains why the app asks for the location before the system asks. The host decides what each
 * answer does (request the permission or open the app settings; count a refusal).
 */
public class LocationPermissionDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface LocationPermissionEventListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    /**
     * The listener is held only in a field, not in the arguments, so a dialog recreated by the
     * fragment manager has no listener and its buttons just close it.
     */
    private LocationPermissionEventListener mListener;

    public void setLocationPermissionDialogEventListener(LocationPermissionEventListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_permission_dialog_fragment, container, false);
        Button positive = view.findViewById(R.id.btnPositive);
        UIUtils.setAppColor(positive);
        positive.setOnClickListener(this);
        view.findViewById(R.id.btnNegative).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (mListener == null) {
            return;
        }
        // Any view other than the positive button counts as the negative answer.
        if (v.getId() == R.id.btnPositive) {
            mListener.onPositiveButtonClicked();
        } else {
            mListener.onNegativeButtonClicked();
        }
    }
}
