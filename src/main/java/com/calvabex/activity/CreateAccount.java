/*
 * Collects first and last name, email, user name and password for a new account, checks them
 * locally, and submits them on a worker thread through UserAccount.createAccount; the result comes
 * back in onResponseReceived. A purchase receipt from IabHelper setup is fetched when the screen
 * opens and sent with the form if it has arrived by then. The system back key and the back view
 * show a dialog instead of leaving directly. One of the dialog's actions finishes the activity,
 * reporting RESULT_OK only when a caller class came in the intent.
 */
package com.calvabex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvabex.iap.IABConfig;
import com.calvabex.iap.IabHelper;
import com.calvabex.iap.IabResult;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.useraccount.UserAccount;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

@SuppressWarnings("deprecation")
public class CreateAccount extends MFActivity implements View.OnClickListener, UserAccount.NetworkResponseListener {
    /**
     * Null when the intent has no CallerActivity extra; the code checks only whether it is present
     * and never uses the class itself.
     */
    private Class<?> mCallerActivity;
    private ProgressDialog mBusyDlg = null;
    /**
     * Stays null until IabHelper setup finishes; createAccount sends whatever value it holds at
     * tap time, so a very quick submit sends null.
     */
    private String purchaseReceipt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);

        //Get the name of caller activity.
        mCallerActivity = (Class<?>)getIntent().getSerializableExtra("CallerActivity");

        setupUI();
        getPurchaseReceipt();
    }

    /**
     * The busy dialog is created once here, shown by createAccount and dismissed by
     * onResponseReceived.
     */
    private void setupUI()
    {
        //paint banner from shared preference
        View view = findViewById(R.id.header);
        ImageView bannerImage = (ImageView) findViewById(R.id.bannerImage);
        UIUtils.paintBanner(bannerImage, view);

        //Create the busy dialog
        mBusyDlg = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        mBusyDlg.setMessage("Please wait. Creating account...");
    }
    private void getPurchaseReceipt()
    {
        // The setup listener ignores result, so the receipt is read whether setup succeeded or
        // not.
        final IabHelper iabHelper = new IabHelper(this, new IABConfig(this).getGoogleLicenseKey());
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                purchaseReceipt = iabHelper.getPurchaseReceipt();
            }
        });
    }

    @Override
    public void onBackPressed() {
        showNagScreen();
    }

    @Override
    public void onClick(View view)
    {
        // okButton finishes with RESULT_OK. linkAccount opens LinkAccount and finishes this
        // screen, so going back from there does not return here. The three document views open
        // URLs from AppConfig.
        int id = view.getId();

        if( id == R.id.okButton)
        {
            setResult(RESULT_OK);
            finish();
        }
        else if (id == R.id.back)
            showNagScreen();
        else if (id == R.id.faqs)
        {
            String url = AppConfig.getFaqUrl();
            loadURL(url, "FAQs");
        }
        else if (id == R.id.privacyPolicy)
        {
            String url = AppConfig.getPrivacyPolicyUrl();
            loadURL(url, "Privacy Policy");
        }
        else if (id == R.id.terms)
        {
            String url = AppConfig.getTermsConditionsUrl();
            loadURL(url, "Terms of Service");
        }
        else if( id == R.id.createAccount)
            createAccount();
        else if( id == R.id.linkAccount)
        {
            Intent intent = new Intent(this, LinkAccount.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Failures to launch the URL are only printed, and the transition animation is skipped with
     * them.
     */
    private void loadURL(String url, String title) {
        try {
            Utils.launchUrl(this, url, title, "");
            overridePendingTransition(R.anim.grow_20percent, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showNagScreen()
    {
        Utils.showDialog(this, "",
                "You must have an account to view stories outside of the Example News app.",
                "Create account", "Not now", null,
                new Runnable() {
                    @Override
                    public void run() {
                        if (mCallerActivity != null)
                            setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Fields are checked in order and the first failure stops with a toast. For example, passwords
     * "abc" and "abd" show "Passwords do not match!", and nothing is sent.
     */
    private void createAccount()
    {
        //prepare the key/val pair for parameters to be posted.
        String firstname = getInputText(R.id.firstName, true);
        if (firstname == null)
            return;

        String lastname = getInputText(R.id.lastName, true);
        if (lastname == null)
            return;

        String email = getInputText(R.id.email, true);
        if (email == null)
            return;

        // The address must match Android's standard email pattern in full; on failure focus moves
        // to the email field.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            findViewById(R.id.email).requestFocus();
            showToast("Please enter a valid email address");
            return;
        }

        String username = getInputText(R.id.userName, true);
        if (username == null)
            return;

        String password = getInputText(R.id.password, true);
        if (password == null)
            return;

        String verifyPwd = getInputText(R.id.verifyPassword, true);
        if (verifyPwd == null)
            return;

        if(!password.equals(verifyPwd))
        {
            showToast("Passwords do not match!");
            return;
        }

        //construct the data input.
        final Bundle args = new Bundle();
        args.putString("firstname", firstname);
        args.putString("lastname", lastname);
        args.putString("email", email);
        args.putString("username", username);
        args.putString("password", password);
        args.putString("receipt", purchaseReceipt);

        // Shown before the thread starts and stays up until onResponseReceived dismisses it, which
        // blocks repeat submits meanwhile.
        mBusyDlg.show();
        new Thread(){
            @Override
            public void run() {
                // Runs off the UI thread; this activity is passed in and, as a
                // NetworkResponseListener, receives the outcome.
                new UserAccount(CreateAccount.this).createAccount(args);
            }
        }.start();
    }

    /**
     * Returns the raw, untrimmed text. When validate is set, empty text shows "Please enter" plus
     * the field's hint and returns null. For example, an empty field whose hint is "Email" shows
     * "Please enter Email".
     */
    private String getInputText(int id, boolean validate)
    {
        EditText editText = findViewById(id);
        String text = editText.getText().toString();
        if (validate && ((text == null) || (text.length() == 0)))
        {
            showToast("Please enter " + editText.getHint());
            return null;
        }

        return text;
    }

    @Override
    public void onResponseReceived(final boolean success, final String displayMessage)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBusyDlg.dismiss();
                showToast(displayMessage);
                if (success) {
                    UserPrefs.setLinkedGoogleAccount(
                            Utils.getPrimaryGoogleAccount(CreateAccount.this));
                    findViewById(R.id.createAccountLayout).setVisibility(View.GONE);
                    findViewById(R.id.successMessageLayout).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
