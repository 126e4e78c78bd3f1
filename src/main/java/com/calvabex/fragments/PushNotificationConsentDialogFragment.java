/*
 * Shows allow and decline buttons. Each click writes the push settings through WhizFCMInterface
 * and then dismisses. onDismiss reports the close to the listener set by the host, then clears it,
 * so the listener hears of at most one close.
 */
package com.calvabex.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.Utils;

/**
 * Asks, on systems without the notification permission (before API 33), whether the user wants
 * push notifications. Allowing turns push, sound and vibration on and subscribes the default
 * topics; declining turns push off. Either answer closes the dialog and tells the host.
 */
public class PushNotificationConsentDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnDialogClosedListener {
        void onDialogClosed();
    }

    private OnDialogClosedListener mListener;

    public void setOnDialogClosedListener(OnDialogClosedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_notification_consent_dialog_fragment, container, false);
        Button allow = view.findViewById(R.id.btnAllow);
        UIUtils.setAppColor(allow);
        allow.setOnClickListener(this);
        view.findViewById(R.id.btnDecline).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Context context = requireContext();
        if (v.getId() == R.id.btnAllow) {
            // The broadcast goes out only when the pushSystem string resource is not "fcm". Topic
            // setup and the three settings run whatever the push system is.
            if (!getString(R.string.pushSystem).equals("fcm")) {
                Utils.sendPushEnabledBroadcast(true);
            }
            FCMTopicManager.initTopics();
            WhizFCMInterface.setPushEnabled(context, true);
            WhizFCMInterface.setSoundEnabled(context, true);
            WhizFCMInterface.setVibrationEnabled(context, true);
        } else {
            // Declining turns off only push; the sound and vibration settings keep their values.
            WhizFCMInterface.setPushEnabled(context, false);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // onDismiss runs on every close, including back or a touch outside. The host is therefore
        // told even when neither button was pressed, and in that case no setting changes.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogClosed();
            mListener = null;
        }
    }
}
