package com.calvabex.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.verify.domain.DomainVerificationManager;
import android.content.pm.verify.domain.DomainVerificationUserState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;

import java.util.Map;

/**
 * From Android 12 the publisher's web links open in the app only when the user allows it for the
 * app's domains. This sheet asks the user to do so in the app's "open by default" settings when
 * some domain of the app is neither verified nor chosen by the user.
 */
public class DomainVerificationPromptBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface OnDialogClosedListener {
        void onDialogClosed();
    }

    private OnDialogClosedListener mListener;

    public void setOnDialogClosedListener(OnDialogClosedListener listener) {
        mListener = listener;
    }

    /**
     * True on Android 12 and later when a domain that the app declares links for is in neither
     * the verified nor the user-selected state.
     */
    public static boolean isDomainVerificationNeeded(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        try {
            DomainVerificationManager manager = context.getSystemService(DomainVerificationManager.class);
            if (manager == null) {
                return false;
            }
            DomainVerificationUserState state = manager.getDomainVerificationUserState(context.getPackageName());
            if (state == null) {
                return false;
            }
            for (Map.Entry<String, Integer> entry : state.getHostToStateMap().entrySet()) {
                if (entry.getValue() == DomainVerificationUserState.DOMAIN_STATE_NONE) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.domain_verification_prompt_fragment, container, false);
        Button openSettings = view.findViewById(R.id.btnOpenSettings);
        UIUtils.setAppColor(openSettings);
        openSettings.setOnClickListener(this);
        view.findViewById(R.id.btnNotNow).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOpenSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                Intent intent = new Intent(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS,
                        Uri.parse("package:" + requireContext().getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogClosed();
            mListener = null;
        }
    }
}
