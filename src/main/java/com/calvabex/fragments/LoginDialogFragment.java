/*
 * Login dialog that works in either login or logout mode, depending on the saved UserPrefs state.
 * Login reads and checks the two fields on a worker thread, disables the form and calls
 * LoginManager.login with this fragment as the response listener. A successful response saves the
 * login state and credentials and can close the dialog, reporting the result to
 * LoginStatusListener. Logout clears the saved state and the local products table, then restores
 * the form. The window is full screen on phones and a fixed size on tablets, reapplied on resume
 * and on configuration change. onCreateView must inflate mParentView before setupUI and
 * initLoginScreen, since every lookup goes through it.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ProductsTable;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, LoginManager.LoginResponseListener {

    /**
     * Decides whether login() logs in or out; set true from saved prefs or a successful response,
     * and cleared by logout.
     */
    private boolean mIsLoggedIn;
    /**
     * Optional; with no listener, closeDialog only dismisses.
     */
    private LoginStatusListener mLoginStatusListener;
    /**
     * Root of the inflated layout; every view lookup, including those from the worker thread, goes
     * through it.
     */
    private View mParentView = null;
    public static final String TAG = "LOGIN_DIALOG_FRAGMENT";

    public void setLoginStatusListener(LoginStatusListener listener) {
        this.mLoginStatusListener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.login, container, false);

        // The dialog window is made transparent in onCreateDialog, so this view's own background
        // is what the user sees.
        if (MFApp.isPhone()) {
            mParentView.setBackgroundColor(Color.WHITE);
        } else {
            mParentView.setBackgroundResource(R.drawable.bg_white_rounded_corners);
        }

        setupUI();
        initLoginScreen();

        return mParentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false); //Outside touch doesn't dismiss you
        // Window features must be requested before the dialog content is set, which is why this
        // happens while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Override
    public void onResume() {

        // Tablets use the dialogWidth/dialogHeight dimensions; phones fill the screen.
        final int width;
        final int height;
        if (!MFApp.isPhone()) {
            //for tablets make it fixed size with respect to pixel size of device
            width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
            height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        } else {
            //for phones make it full screen
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        getDialog().getWindow().setLayout(width, height);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Dimension resources can differ per configuration, so the size is recomputed after
        // rotation and similar changes.
        final int width = MFApp.isPhone() ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        final int height = MFApp.isPhone() ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        getDialog().getWindow().setLayout(width, height);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The listener hears the status before the dismiss: true only after a successful login with
     * closing requested, false from the Back control.
     */
    private void closeDialog(boolean status) {

        if (mLoginStatusListener != null) {
            mLoginStatusListener.onLoginStatusChanged(status);
        }
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.back) {
            closeDialog(false);
        } else if (id == R.id.login) {
            // Hides the soft keyboard before login starts, using the password field's window
            // token.
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                final EditText pass = (EditText) mParentView.findViewById(R.id.password);
                imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
            }
            login();
        } else if (id == R.id.forgotPassword) {
            WhizGoogleAnalytics.logEvent("Settings", "Selection", "Forgot Password");
            // Failures to open the page are only logged; the dialog stays as it is.
            loadURL(AppConfig.getForgotPasswordUrl(), "Forgot Password");

        }
    }

    private void loadURL(String url, String title) {
        try {
            Utils.launchUrl(getActivity(), url, title, "Login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Back view is an ImageView in the phone layout and a TextView in the tablet layout, so
     * the cast must match the layout in use.
     */
    public void setupUI() {
        View v = this.mParentView.findViewById(R.id.back);
        v.setOnClickListener(this);
        if (MFApp.isPhone()) {
            UIUtils.setAppColor((ImageView) v);
        } else {
            UIUtils.setAppColor((TextView) v);
        }
        final Button btnLogin = (Button) this.mParentView.findViewById(R.id.login);
        btnLogin.setOnClickListener(this);
        UIUtils.setAppColor(btnLogin);
        this.mParentView.findViewById(R.id.forgotPassword).setOnClickListener(this);
    }

    public void initLoginScreen() {

        // Falls back to the authentication URL when no login URL is set. If both are empty, or the
        // user has free content, the fields get no IME options, clear buttons or prefill, and the
        // button keeps its login label.
        String url = AppConfig.getLoginUrl();

        if (TextUtils.isEmpty(url)) {
            url = AppConfig.getAuthenticationUrl();
        }

        if (TextUtils.isEmpty(url)
                || UserPrefs.isSubscribedToFreeContent()) {

            return;
        }

        final EditText edtxtPassword = (EditText) this.mParentView.findViewById(R.id.password);
        // No-fullscreen stops the keyboard's full-screen edit mode in landscape, so the dialog
        // stays visible while typing.
        edtxtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Only the password field has an editor listener, so only its Done or Enter key starts
        // login.
        edtxtPassword.setOnEditorActionListener(this);
        UIUtils.setEditTextClearButtonListener(edtxtPassword);

        final EditText edtUserName = (EditText) this.mParentView.findViewById(R.id.userName);
        edtUserName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        UIUtils.setEditTextClearButtonListener(edtUserName);

        final String strForgotPasswordLink = AppConfig.getForgotPasswordUrl();
        final TextView tvForgotPassword = (TextView) this.mParentView.findViewById(R.id.forgotPassword);

        // With no reset link configured, the Forgot Password entry is hidden.
        if (TextUtils.isEmpty(strForgotPasswordLink)) {
            tvForgotPassword.setVisibility(View.GONE);
        } else {
            tvForgotPassword.setOnClickListener(this);
            UIUtils.setAppColor(tvForgotPassword);
        }

        final Button btnLogin = (Button) this.mParentView.findViewById(R.id.login);

        if (UserPrefs.isLoggedIn()) {
            mIsLoggedIn = true;

            UserPrefs.getLoginName();
        }

        // Logged-in mode shows only the button, now labelled Log Out, which login() turns into
        // logout().
        if (mIsLoggedIn) {
            btnLogin.setText("Log Out");
            this.mParentView.findViewById(R.id.userNameLayout).setVisibility(View.GONE);
            this.mParentView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
            this.mParentView.findViewById(R.id.forgotPassword).setVisibility(View.GONE);

        } else {

            // Prefills the last saved user name; null leaves the field empty.
            final String strUsername = UserPrefs.getLoginName();
            if (strUsername != null) {
                edtUserName.setText(strUsername);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // IME_NULL covers a hardware Enter key. Returning true for every action means the editor's
        // default handling never runs.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {

            try {

                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    final EditText pass = (EditText) mParentView.findViewById(R.id.password);
                    imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
                }

                login();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void login() {

        if (mIsLoggedIn) {
            logout();
        } else {

            // Runs off the UI thread; enableUI and the toasts post their UI work back to the main
            // thread.
            new Thread("login") {
                @Override
                public void run() {

                    try {

                        final EditText edtUserName = (EditText) mParentView.findViewById(R.id.userName);
                        final String strUserName = edtUserName.getText().toString();
                        // An empty user name stops here with a toast, before the password check,
                        // and the form is never disabled, so the user can simply retry.
                        if (strUserName == null
                                || strUserName.length() == 0) {
                            ((MFFragmentActivity) getActivity()).showToastOnUiThread("Please enter username.");


                            return;
                        }

                        final EditText edtPassword = (EditText) mParentView.findViewById(R.id.password);
                        final String strPassword = edtPassword.getText().toString();
                        if (strPassword == null
                                || strPassword.length() == 0) {
                            ((MFFragmentActivity) getActivity()).showToastOnUiThread("Please enter password.");


                            return;
                        }

                        // The form is disabled before the request and re-enabled only by a failed
                        // response.
                        enableUI(false);
                        LoginManager.login(getActivity(), strUserName, strPassword, LoginDialogFragment.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        }
    }

    /**
     * Steps run in order, and any exception stops the rest and is only logged; mIsLoggedIn is
     * cleared only after the views are restored.
     */
    private void logout() {

        try {
            UserPrefs.setLoggedIn(false);
            WhizGoogleAnalytics.logEvent("Settings", "Selection", "Logout");
            FBAnalytics.setLoggedInProperty(false);
            ((MFFragmentActivity) getActivity()).showToast("Logged out.");
            ((Button) mParentView.findViewById(R.id.login)).setText(R.string.login);
            mParentView.findViewById(R.id.userNameLayout).setVisibility(View.VISIBLE);
            mParentView.findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
            mParentView.findViewById(R.id.forgotPassword).setVisibility(View.VISIBLE);
            mIsLoggedIn = false;
            // Removes every locally stored product row as part of logging out.
            new ProductsTable().deleteAll();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores the normal black, enabled and clickable state of a text view.
     */
    private void enableTextView(TextView tv) {
        tv.setTextColor(Color.BLACK);
        tv.setEnabled(true);
        tv.setClickable(true);
    }

    /**
     * On success with no login yet saved, stores the login flag and the user name and password
     * read from the fields. bCloseDialog decides whether to close with status true. On failure
     * while logged out, the UI thread re-enables the form and shows strMsg, or a default text when
     * strMsg is null.
     */
    @Override
    public void onLoginResponseReceived(boolean bSuccessfull, final String strMsg, boolean bFromServer, final boolean bCloseDialog) {

        try {
            if (bSuccessfull) {

                // The guard keeps a second success callback from saving the credentials again.
                if (!mIsLoggedIn) {

                    mIsLoggedIn = true;
                    final String strUserName = ((EditText) this.mParentView.findViewById(R.id.userName)).getText().toString();
                    final String strPassword = ((EditText) this.mParentView.findViewById(R.id.password)).getText().toString();

                    UserPrefs.setLoggedIn(true);
                    UserPrefs.setLoginName(strUserName);
                    FBAnalytics.setLoggedInProperty(true);
                    UserPrefs.setPassword(strPassword);
                }

                if (bCloseDialog) {
                    closeDialog(true);
                }

            } else {
                if (!mIsLoggedIn) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableUI(true);
                            String errorMessage = "Incorrect username/password. Please try again.";
                            // Example: a null strMsg shows "Incorrect username/password. Please
                            // try again."; any non-null server text replaces it.
                            if (strMsg != null) errorMessage = strMsg;
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the try block threw, so a failed login never leaves the form
            // disabled.
            if (!bSuccessfull) {
                enableUI(true);
            }
        }
    }

    /**
     * Posts to the UI thread so the login thread can call it. The spinner becomes INVISIBLE rather
     * than GONE, so its space in the layout is kept.
     */
    public void enableUI(final boolean bEnable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParentView.findViewById(R.id.userName).setEnabled(bEnable);
                mParentView.findViewById(R.id.password).setEnabled(bEnable);
                mParentView.findViewById(R.id.login).setEnabled(bEnable);
                mParentView.findViewById(R.id.busyIcon).setVisibility(bEnable ? View.INVISIBLE : View.VISIBLE);
                mParentView.findViewById(R.id.busyIcon).bringToFront();
                UIUtils.setAppColor((ProgressBar) mParentView.findViewById(R.id.busyIcon));
            }
        });
    }

    /**
     * Told true after a successful login that closes the dialog, and false when the user backs
     * out.
     */
    public static interface LoginStatusListener {
        public void onLoginStatusChanged(boolean status);
    }
}
