/*
 * Reads the user name and password from the form and runs the link request on a background thread
 * while a busy dialog shows. The account service's reply is handled on the UI thread. onClick
 * starts the request and onResponseReceived ends it. On success, the device's primary Google
 * account is recorded as linked and the activity finishes with RESULT_OK.
 */
package com.calvabex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.useraccount.UserAccount;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

/**
 * Links the subscriber account the user already has to this device's subscription (CreateAccount's
 * "link account" choice): the account's user name and password go to the account service, and a
 * linked account is remembered for the device's Google account.
 */
@SuppressWarnings("deprecation")
public class LinkAccount extends MFActivity implements View.OnClickListener, UserAccount.NetworkResponseListener {
    private ProgressDialog mBusyDlg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_account);

        UIUtils.paintBanner((ImageView) findViewById(R.id.bannerImage), findViewById(R.id.header));
        // Created once here and reused for every attempt; onResponseReceived dismisses it.
        mBusyDlg = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        mBusyDlg.setMessage("Please wait. Linking account...");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.linkAccount) {
            String username = ((EditText) findViewById(R.id.userName)).getText().toString();
            String password = ((EditText) findViewById(R.id.password)).getText().toString();
            // Empty fields stop the request before the dialog shows or any thread starts.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showToast("Please enter your user name and password");
                return;
            }
            final Bundle args = new Bundle();
            args.putString("username", username);
            args.putString("password", password);

            mBusyDlg.show();
            // The request runs off the UI thread; the UserAccount is given this activity, which is
            // its NetworkResponseListener.
            new Thread() {
                @Override
                public void run() {
                    new UserAccount(LinkAccount.this).linkAccount(args);
                }
            }.start();
        }
    }

    @Override
    public void onResponseReceived(final boolean success, final String displayMessage) {
        // The reply may arrive on the worker thread, so the dialog and toast work is posted to the
        // UI thread. A failure only shows the message and leaves the form open for another try.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBusyDlg.dismiss();
                showToast(displayMessage);
                if (success) {
                    UserPrefs.setLinkedGoogleAccount(Utils.getPrimaryGoogleAccount(LinkAccount.this));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
