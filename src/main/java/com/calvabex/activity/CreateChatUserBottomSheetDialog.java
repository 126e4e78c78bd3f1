/*
 * A bottom sheet that asks for a chat user name, taking its rules from the current section's
 * video-chat JSON: an allowed-character regex, a rules text, and minimum and maximum lengths.
 * Submitting checks the length and the pattern, saves the name with UserPrefs, reports it to the
 * listener and dismisses the sheet. Cancelling the sheet reports onCancelled instead. The listener
 * must be set before the user can submit, since onClick calls it without a null check.
 */
package com.calvabex.activity;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.calvabex.database.SectionTable;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import org.json.JSONObject;

public class CreateChatUserBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private View rootView;
    private EditText etUserName;
    private TextInputLayout etUserNameLayout;
    /**
     * Kept when the JSON lacks the key or cannot be read, so names shorter than two characters are
     * rejected by default.
     */
    private int minChars = 2;
    /**
     * Stays null if reading the JSON fails, and optString gives an empty string when the key is
     * missing; either way the pattern check is skipped.
     */
    private String allowedCharSet = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_chat_user_fragment, container);
        try {
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            UIUtils.setAppColor(tvTitle);

            SectionHandler.NewsSection section = SectionHandler.getCurrentSection();
            String videoChatInfo = SectionTable.getInstance().getVideoChatInfo(section.mSectionId);
            JSONObject videoChatJson = new JSONObject(videoChatInfo);
            allowedCharSet = videoChatJson.optString("username_charset");
            String userNameRules = videoChatJson.optString("username_rules");
            minChars = videoChatJson.optInt("username_min_chars", 2);
            int maxChars = videoChatJson.optInt("username_max_chars", 32);
            etUserName = (EditText) rootView.findViewById(R.id.etUserName);
            etUserNameLayout = (TextInputLayout) rootView.findViewById(R.id.etUserNameLayout);
            // maxChars only drives the counter display; onClick checks the minimum length and the
            // pattern, not this maximum.
            etUserNameLayout.setCounterMaxLength(maxChars);
            etUserNameLayout.setCounterTextColor(ColorStateList.valueOf(MFApp.getAppColor()));
            etUserNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(MFApp.getAppColor()));
            etUserNameLayout.setBoxStrokeColor(MFApp.getAppColor());
            if(!TextUtils.isEmpty(userNameRules)) {
                TextView tvRules = (TextView) rootView.findViewById(R.id.chatUserNameRules);
                tvRules.setText(userNameRules);
            }
            ImageButton btnSubmit = (ImageButton) rootView.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            UIUtils.setAppColor(btnSubmit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public void setOnCreateChatUserDialogListener(OnCreateChatUserDialogListener onCreateChatUserDialogListener) {
        this.onCreateChatUserDialogListener = onCreateChatUserDialogListener;
    }

    private OnCreateChatUserDialogListener onCreateChatUserDialogListener;
    public interface OnCreateChatUserDialogListener {
        void onUsernameCreated(@NonNull String displayMessage);
        void onCancelled();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit)
        {
            String userName = etUserName.getText().toString();

            // For example, with username_min_chars 3, entering "ab" shows "Username must be
            // minimum 3 characters long" and the sheet stays open.
            if (userName.length() < minChars)
            {
                String msg = "Username must be minimum " + minChars + " characters long";
                Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                return;
            }

            // String.matches needs the whole name to match, so a charset of [a-z]+ rejects "ab1"
            // even though it starts with letters.
            if (!TextUtils.isEmpty(allowedCharSet) && !userName.matches(allowedCharSet))
            {
                // Select the text so the user can re-edit it
                ((MFFragmentActivity)getActivity()).showToast(getString(R.string.userNameError));
                etUserNameLayout.setError(getString(R.string.userNameError));
                etUserName.selectAll();
                return;
            }

            // Saved before notifying the listener, so the preference holds the name even if the
            // host does nothing with the callback.
            UserPrefs.setChatUserName(userName);
            onCreateChatUserDialogListener.onUsernameCreated(userName);
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(onCreateChatUserDialogListener != null) {
            onCreateChatUserDialogListener.onCancelled();
        }
        super.onCancel(dialog);
    }
}
