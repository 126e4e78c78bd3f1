package com.calvabex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay-meter prompt shown before paid content when the user is not subscribed. It tells how
 * many of the month's free views are used (the message of the matching "paymeter_config" entry,
 * or a default text) and offers login. While free views remain the second button lets the user
 * go on to the content; once they are used up it only closes, and back or a touch outside does
 * not dismiss it. The dialog never changes the count: PaymeterModel keeps it, and the callers
 * open the content only while the model allows it.
 */
public class PayMeterDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "PayMeterDialogFragment";

    public interface OnPaymeterDialogEventListener {
        void onLoginButtonClicked();

        void onPaymeterDismissed();
    }

    private OnPaymeterDialogEventListener mEventListener;
    private boolean mLoginClicked = false;

    public PayMeterDialogFragment setEventListener(OnPaymeterDialogEventListener listener) {
        mEventListener = listener;
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paymeter_dialog_fragment, container, false);
        boolean freeContentLeft = PaymeterModel.getInstance().canUseFreeContent();
        // Used up: only the buttons close the dialog
        setCancelable(freeContentLeft);

        ((TextView) view.findViewById(R.id.message)).setText(getMessage(freeContentLeft));

        Button login = view.findViewById(R.id.login);
        login.setOnClickListener(this);
        UIUtils.setAppColor(login);

        Button cancel = view.findViewById(R.id.cancel);
        cancel.setText(freeContentLeft ? R.string.paymeter_continue : R.string.paymeter_close);
        cancel.setOnClickListener(this);
        return view;
    }

    /**
     * The message of the config entry whose count equals the views used, else a text built from
     * the used and total counts.
     */
    private String getMessage(boolean freeContentLeft) {
        int used = UserPrefs.getFreeStoryViewedCount();
        int total = 0;
        String message = null;
        try {
            JSONArray entries = new JSONObject(AppConfig.getPayMeterConfig()).getJSONArray("paymeter_config");
            JSONObject last = entries.getJSONObject(entries.length() - 1);
            total = last.getInt("count");
            for (int i = 0; i < entries.length() && message == null; i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.getInt("count") == used) {
                    message = entry.optString("message", null);
                }
            }
            if (TextUtils.isEmpty(message) && !freeContentLeft) {
                message = last.optString("message", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // Example: 4 of 5 used gives "You have read 4 of 5 free items for this month. ..."
        return freeContentLeft
                ? "You have read " + used + " of " + total + " free items for this month. Please login to view complete story."
                : "You have read all " + total + " free items for this month. Please login to view complete story.";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            mLoginClicked = true;
            dismissAllowingStateLoss();
            if (mEventListener != null) {
                mEventListener.onLoginButtonClicked();
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(@NonNull android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every close but the login button counts as dismissing the meter
        if (!mLoginClicked && mEventListener != null) {
            mEventListener.onPaymeterDismissed();
        }
    }
}
