/*
 * Manages the "don't sell my info" opt-out, data requests and the privacy policy link.
 * onCreateView builds the view once, and the switch starts checked only when CCPAHelper's rdpValue
 * is 1. Turning the switch on does nothing until the confirmation dialog's allow button stores the
 * opt-in. Turning it off applies at once and re-enables push and Crashlytics collection. onDetach
 * notifies an optional OnDNSClosedListener and then clears it.
 */
package com.calvabex.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.CCPAHelper;
import com.calvabex.utils.Utils;

public class PrivacySettingsFragment extends MFFragment {
    public static final String TAG = "PRIVACY_SETTINGS_FRAGMENT";

    private View rootView = null;

    /**
     * Optional; called once from onDetach and then cleared.
     */
    private OnDNSClosedListener dnsClosedListener;

    public void setDnsClosedListener(OnDNSClosedListener dnsClosedListener) {
        this.dnsClosedListener = dnsClosedListener;
    }

    private SwitchCompat dontSellMyInfoSwitch;

    public PrivacySettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All wiring happens on the first inflation; later calls reuse the same view and
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.privacy_settings_fragment, container, false);

            TextView tBtn = rootView.findViewById(R.id.done_btn);
            tBtn.setTextColor(AppConfig.getAppColorScheme());

            tBtn.setOnClickListener(v -> {
                try {
                    requireActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            TextView tTitle = rootView.findViewById(R.id.title);
            tTitle.setText(R.string.manage_privacy);
            tTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            dontSellMyInfoSwitch = rootView.findViewById(R.id.dontSellMyInfoSwitch);
            UIUtils.setAppColor(dontSellMyInfoSwitch);
            Log.d("Privacy Settings", "Don't Sell My Info (default): " + CCPAHelper.getSettings().rdpValue);
            // Only an rdpValue of 1 starts the switch checked.
            dontSellMyInfoSwitch.setChecked(CCPAHelper.getSettings().rdpValue == 1);

            // The click arrives after the switch toggles, so isChecked is the new state. Checked
            // defers to the dialog; unchecked clears the opt-in and turns push and crash
            // collection on regardless of config.
            dontSellMyInfoSwitch.setOnClickListener( v->{
                if(dontSellMyInfoSwitch.isChecked()){
                    showConfirmationDialog();
                    return;
                }
                Log.d("Privacy Settings", "Don't Sell My Info: "+false);
                CCPAHelper.setOptInPrefs(false);
                FCMTopicManager.enablePush(true);
                WhizFCMInterface.setPushEnabled(rootView.getContext(), true);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            });

            // Without a configured CCPA email, the data group keeps its layout visibility and gets
            // no listeners.
            if (!TextUtils.isEmpty(AppConfig.getCcpaEmail())) {
                rootView.findViewById(R.id.groupDataSettings).setVisibility(View.VISIBLE);
                View requestDataBtn = rootView.findViewById(R.id.requestData);
                // The request button passes false and the delete button passes true.
                requestDataBtn.setOnClickListener(v -> CCPAHelper.sendDataRequestEmail(getActivity(), false));
                UIUtils.setAppColorStateList(requestDataBtn);

                View deleteDataBtn = rootView.findViewById(R.id.deleteData);
                deleteDataBtn.setOnClickListener(v -> CCPAHelper.sendDataRequestEmail(getActivity(), true));
                UIUtils.setAppColorStateList(deleteDataBtn);
            }

            rootView.findViewById(R.id.ccpaPrivacyPolicy).setOnClickListener((view) -> {
                if (getActivity() != null) {
                    Utils.launchUrl(getActivity(), AppConfig.getPrivacyPolicyUrl(), "Privacy Policy", "Privacy Settings");
                }
            });
        }

        return rootView;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose; cancel unchecks the switch because
     * the click already checked it.
     */
    private void showConfirmationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.do_not_sell_dialog, null);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView allowDNSBtn = dialogView.findViewById(R.id.allowDNSBtn);
        TextView cancelDNSBtn = dialogView.findViewById(R.id.cancelDNSBtn);

        UIUtils.setAppColor(allowDNSBtn);
        UIUtils.setAppColor(cancelDNSBtn);

        allowDNSBtn.setOnClickListener( v-> {
            Log.d("Privacy Settings", "Don't Sell My Info: "+ AppConfig.isPushDisabled());
            dontSellMyInfoSwitch.setChecked(true);
            CCPAHelper.setOptInPrefs(true);
            // Push is turned off only when the config disables it under opt-out and rdpValue reads
            // 1 after the preference has been stored.
            if( AppConfig.isPushDisabled() && CCPAHelper.getSettings()!=null && CCPAHelper.getSettings().rdpValue==1 ){
                FCMTopicManager.enablePush(false);
                WhizFCMInterface.setPushEnabled(rootView.getContext(), false);
            }
            // Crashlytics collection follows the same rule, using its own config flag.
            if( AppConfig.isCrashlyticsDisabled() && CCPAHelper.getSettings()!=null && CCPAHelper.getSettings().rdpValue==1 ){
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }
            dialog.dismiss();
        });
        cancelDNSBtn.setOnClickListener( v -> {
            Log.d("Privacy Settings", "Don't Sell My Info: Cancel");
            dontSellMyInfoSwitch.setChecked(false);
            dialog.dismiss();
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the listener after the call means each registered listener is notified once.
        if (dnsClosedListener != null) {
            dnsClosedListener.onDNSScreenClosed();
            dnsClosedListener = null;
        }
    }

    public interface OnDNSClosedListener {
        void onDNSScreenClosed();
    }
}
