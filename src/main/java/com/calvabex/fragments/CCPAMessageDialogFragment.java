/*
 * A non-cancelable notice whose two buttons both go to onClick. With a listener set, each button
 * maps to one callback and the dialog stays open until the host dismisses it. Without a listener,
 * either button just closes it.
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
 * The California privacy (CCPA) notice shown once to users in California: they accept it, or
 * follow "click here" to the Do-Not-Sell page. Only those two buttons close it.
 */
public class CCPAMessageDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnClickListener {
        void onCCPAActionAccepted();

        void onCCPAClickHereClicked();
    }

    private OnClickListener mListener;

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccpa_message_dialog_fragment, container, false);
        Button accept = view.findViewById(R.id.btnAccept);
        UIUtils.setAppColor(accept);
        accept.setOnClickListener(this);
        view.findViewById(R.id.clickHere).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.btnAccept) {
            mListener.onCCPAActionAccepted();
        } else {
            // Any view other than the accept button, here clickHere, takes this branch.
            mListener.onCCPAClickHereClicked();
        }
    }
}
