/*
 * Shows push-notification topics as a checkbox list and stops the user leaving with unsaved
 * changes. initView runs on every onResume and reads the topic list twice from FCMTopicManager:
 * tagLists is edited in place by the row checkboxes, and lastSavedTagLists is the baseline that
 * isTopicSelectionChanged compares against. A done button saves tagLists only when online, then
 * markTopicsSaved rebuilds the baseline from it. Back presses go through a callback registered in
 * onAttach, which consumes the press while selections differ from the baseline or defaults were
 * just applied. Inside NotificationBottomSheetDialog the header parts are hidden and a separate
 * done button also dismisses the dialog.
 */
package com.calvabex.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends MFFragment {
    public static final String TAG = "NOTIFICATION_SETTINGS_FRAGMENT";

    /**
     * Working list that the rows edit directly; when null or empty, the topic section and the
     * defaults button are hidden.
     */
    private List<FCMTopicManager.Topic> tagLists = null;
    /**
     * Baseline of the last saved selection, compared index by index with tagLists; markTopicsSaved
     * replaces it.
     */
    private List<FCMTopicManager.Topic> lastSavedTagLists = null;

    private View rootView = null;
    private CheckBox chkNotifications;

    RecyclerView listView;
    /**
     * Keeps back presses blocked after defaults replace both lists, even though the lists then
     * match; cleared by markTopicsSaved and onDetach.
     */
    private boolean isDefaultTopicsApplied;

    private OnBackPressedCallback onBackPressedCallback;

    /**
     * Compares userSelected by position, so both lists must be in the same order and the baseline
     * at least as long as tagLists; a null tagLists gives false. Example: tagLists [on, off]
     * against baseline [on, on] differs at index 1 and returns true.
     */
    private boolean isTopicSelectionChanged() {
        boolean ret = false;
        if (tagLists != null) {
            int tSize = tagLists.size();
            for (int i = 0; i < tSize; i++) {
                if ((tagLists.get(i)).userSelected != lastSavedTagLists.get(i).userSelected) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Only acts when topics exist; with none, the section keeps the GONE state that initView set.
     */
    private void enablePushSettingsUI(final boolean isThisEnabled) {
        if (tagLists != null && !tagLists.isEmpty()) {
            rootView.findViewById(R.id.topicSettingsLayout).setVisibility(isThisEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public NotificationSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Assumes the host context is a FragmentActivity.
        final FragmentActivity activity = (FragmentActivity) context;
        // One callback per attachment; onDetach removes and nulls it, so the next attach registers
        // a fresh one.
        if (onBackPressedCallback == null) {
            onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // A true result means unsaved changes, so the press is consumed and only a
                    // toast shows; otherwise the fragment removes itself at once, allowing state
                    // loss so this also works after state was saved.
                    boolean consumed = onBackPressed();
                    if (!consumed)
                        getParentFragmentManager().beginTransaction().remove(NotificationSettingsFragment.this).commitNowAllowingStateLoss();
                }
            };

            // Registered with this fragment as lifecycle owner, so the dispatcher only uses it
            // while the fragment is started and drops it when the fragment is destroyed.
            activity.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
            onBackPressedCallback = null;
        }
        isDefaultTopicsApplied = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; wiring lives in initView, which runs on each resume instead.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.notification_settings, container, false);

            Utils.addOnBackPressedCallBack(getActivity());
        }
        return rootView;
    }

    /**
     * Rebuilds everything each resume, including re-reading tagLists from FCMTopicManager, so the
     * working list starts again from what FCMTopicManager returns.
     */
    private void initView() {
        int appColor = AppConfig.getAppColorScheme();

        View openSettingsButton = rootView.findViewById(R.id.openSystemSettings);
        View divider = rootView.findViewById(R.id.dividerOpenSystemSettings);

        // From Android 13 on, the separate settings row is hidden because the master checkbox
        // itself opens the system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            openSettingsButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            openSettingsButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        UIUtils.setAppColorStateList(openSettingsButton);
        openSettingsButton.setOnClickListener(v -> Utils.openSystemNotificationSettings(getActivity()));

        if (getParentFragment() instanceof NotificationBottomSheetDialog) {
            rootView.findViewById(R.id.paperNameLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.notificationSettingsViewGroup).setVisibility(View.GONE);
            rootView.findViewById(R.id.save_default_notification_topics).setVisibility(View.GONE);

            rootView.findViewById(R.id.dividerSubscription).setVisibility(View.VISIBLE);
            ((RelativeLayout)rootView.findViewById(R.id.notificationHeader))
                    .setBackgroundColor(getResources().getColor(R.color.white, null));

            CardView tCardView = rootView.findViewById(R.id.notificationMenuCardView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tCardView.getLayoutParams();
            // Density is multiplied before truncating. At density 2.625 this gives 26 px.
            params.topMargin = (int) (getResources().getDisplayMetrics().density * 10);
            tCardView.setLayoutParams(params);

            TextView tHeader = rootView.findViewById(R.id.notification_topics_header);
            tHeader.setGravity(Gravity.CENTER_VERTICAL);
            tHeader.setTextColor(getResources().getColor(R.color.black, null));
            tHeader.setTypeface(tHeader.getTypeface(), Typeface.BOLD);

            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = rootView.findViewById(R.id.constraintLayout);
            constraintSet.clone(constraintLayout);
            // Anchors the topic list to the top of the parent, since the views above it are hidden
            // in this mode.
            constraintSet.connect(R.id.topicSettingsLayout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.applyTo(constraintLayout);

            rootView.findViewById(R.id.doneBtmDialog).setVisibility(View.VISIBLE);
            UIUtils.setAppColor(rootView.findViewById(R.id.doneBtmDialog));
            rootView.findViewById(R.id.doneBtmDialog).setOnClickListener(v -> {
                if (getActivity() == null)
                    return;

                // Saves only when online; offline, the lists stay unchanged, so back presses
                // remain blocked.
                if (NetworkHelper.isNetworkConnected(getActivity(), false)) {
                    FCMTopicManager.saveUserPushTopicPrefs(tagLists);
                    markTopicsSaved();

                    ((NotificationBottomSheetDialog) getParentFragment()).dismiss();
                    // Back is dispatched after markTopicsSaved, so this fragment's callback finds
                    // no unsaved change.
                    getActivity().getOnBackPressedDispatcher().onBackPressed();
                } else {
                    ((MFFragmentActivity) getActivity()).showToast("You seem to be offline. Please connect to internet to save your topic preferences!");
                }
            });
        }

        ((TextView) rootView.findViewById(R.id.done_btn)).setTextColor(appColor);
        rootView.findViewById(R.id.done_btn).setOnClickListener(v -> {
            if (NetworkHelper.isNetworkConnected(getActivity(), false)) {
                //Save topic preferences
                FCMTopicManager.saveUserPushTopicPrefs(tagLists);
                markTopicsSaved();

                getActivity().getOnBackPressedDispatcher().onBackPressed();
                try {
                    // Also removes the fragment through the activity's manager; any exception is
                    // printed and ignored.
                    requireActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((MFFragmentActivity) getActivity()).showToast("You seem to be offline. Please connect to internet to save your topic preferences!");
            }
        });


        boolean isPushAllowed;
        // Android 13+ reads the system notification state; older versions read the flag stored
        // through WhizFCMInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isPushAllowed = NotificationManagerCompat.from(rootView.getContext()).areNotificationsEnabled();
        } else {
            isPushAllowed = WhizFCMInterface.isPushEnabled(getContext());
        }

        // Called twice: one list is edited, the other serves as the saved baseline.
        tagLists = FCMTopicManager.getPushTopicList();
        lastSavedTagLists = FCMTopicManager.getPushTopicList();

        if (tagLists == null || tagLists.isEmpty()) {
            rootView.findViewById(R.id.topicSettingsLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.save_default_notification_topics).setVisibility(View.GONE);
        }

        // The defaults button is offered only when push is on, topics exist and the screen is not
        // in the bottom sheet.
        if (isPushAllowed && tagLists != null && tagLists.size() > 0 && !(getParentFragment() instanceof NotificationBottomSheetDialog)) {
            rootView.findViewById(R.id.save_default_notification_topics).setVisibility(View.VISIBLE);
        }

        chkNotifications = rootView.findViewById(R.id.chkReceiveNotifications);
        chkNotifications.setButtonTintList(ColorStateList.valueOf(appColor));
        chkNotifications.setChecked(isPushAllowed);
        enablePushSettingsUI(isPushAllowed);

        // Copies the system state into FCMTopicManager and WhizFCMInterface so the stored flag
        // follows the system setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isPushAllowed = NotificationManagerCompat.from(rootView.getContext()).areNotificationsEnabled();
            chkNotifications.setChecked(isPushAllowed);
            FCMTopicManager.enablePush(chkNotifications.isChecked());
            WhizFCMInterface.setPushEnabled(rootView.getContext(), chkNotifications.isChecked());
            enablePushSettingsUI(chkNotifications.isChecked());
        }

        // On Android 13+ the system state is read before the system settings open, so the stored
        // flag reflects the state at click time; onResume syncs it again when the user returns.
        // Older versions store the checkbox's toggled state directly.
        chkNotifications.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean isPushAllowedAfter = NotificationManagerCompat.from(rootView.getContext()).areNotificationsEnabled();
                Utils.openSystemNotificationSettings(getActivity());

                if (isPushAllowedAfter) {
                    FCMTopicManager.enablePush(true);
                    WhizFCMInterface.setPushEnabled(rootView.getContext(), true);
                    enablePushSettingsUI(true);
                } else {
                    FCMTopicManager.enablePush(false);
                    WhizFCMInterface.setPushEnabled(rootView.getContext(), false);
                    enablePushSettingsUI(false);
                }
            } else {
                FCMTopicManager.enablePush(chkNotifications.isChecked());
                WhizFCMInterface.setPushEnabled(rootView.getContext(), chkNotifications.isChecked());
                enablePushSettingsUI(chkNotifications.isChecked());
            }
        });

        listView = rootView.findViewById(R.id.notificationMenu);
        listView.hasFixedSize();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_recycler));
        // initView runs on every resume, so this check stops dividers from stacking.
        if (listView.getItemDecorationCount() == 0)
            listView.addItemDecoration(decoration);
        // A new adapter binds to the freshly read tagLists.
        listView.setAdapter(new TopicAdapter());

        // Replaces both lists in place with the configured defaults; the baseline gets new Topic
        // objects built from them. A null or empty result shows a toast and leaves the lists
        // untouched.
        rootView.findViewById(R.id.save_default_notification_topics).setOnClickListener(v -> {
            ArrayList<FCMTopicManager.Topic> tList = getDefaultTopics();
            if (tList != null && !tList.isEmpty()) {
                tagLists.clear();
                lastSavedTagLists.clear();
                tagLists.addAll(tList);
                for (FCMTopicManager.Topic tTopic : tList) {
                    lastSavedTagLists.add(new FCMTopicManager.Topic(tTopic));
                }

                listView.setLayoutManager(new LinearLayoutManager(getContext()));
                // The adapter is replaced so the list redraws from the new contents.
                listView.setAdapter(new TopicAdapter());

                ((TextView) rootView.findViewById(R.id.save_default_notification_topics)).setTextColor(getResources().getColor(R.color.medium_gray));

                // Set even though the lists now match, so back stays blocked until the defaults
                // are saved.
                isDefaultTopicsApplied = true;
            } else {
                ((MFFragmentActivity) getActivity()).showToast("No default notification topics found.");
            }
        });
    }

    /**
     * Parses the "tags" array of the push config. An empty config or a missing array gives an
     * empty list; any JSON error, including in a single element, gives null.
     */
    private ArrayList<FCMTopicManager.Topic> getDefaultTopics() {
        ArrayList<FCMTopicManager.Topic> tagLists;
        try {
            tagLists = new ArrayList<>();
            String tContent = AppConfig.getPushNotificationConfig();
            if (!TextUtils.isEmpty(tContent)) {
                JSONObject notificationJson = new JSONObject(tContent);
                JSONArray tArray = notificationJson.optJSONArray("tags");
                if (tArray != null) {
                    for (int i = 0; i < tArray.length(); i++) {
                        JSONObject tTopicObj = tArray.getJSONObject(i);
                        tagLists.add(new FCMTopicManager.Topic(tTopicObj));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tagLists = null;
        }
        return tagLists;
    }

    @Override
    public void onResume() {
        super.onResume();

        initView();
        // Greys the defaults button when the current selection already equals the defaults;
        // otherwise it uses the app colour.
        if (isSelectionSameAsDefault()) {
            ((TextView) rootView.findViewById(R.id.save_default_notification_topics)).setTextColor(getResources().getColor(R.color.medium_gray));
        } else {
            ((TextView) rootView.findViewById(R.id.save_default_notification_topics)).setTextColor(AppConfig.getAppColorScheme());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isPushAllowed = NotificationManagerCompat.from(rootView.getContext()).areNotificationsEnabled();
            chkNotifications.setChecked(isPushAllowed);
            FCMTopicManager.enablePush(chkNotifications.isChecked());
            WhizFCMInterface.setPushEnabled(rootView.getContext(), chkNotifications.isChecked());
            enablePushSettingsUI(chkNotifications.isChecked());
        }
    }

    /**
     * Returns true when the press should be consumed and leaving blocked.
     */
    private boolean onBackPressed() {
        if (isTopicSelectionChanged() || isDefaultTopicsApplied) {
            ((MFFragmentActivity) getActivity()).showToast("Please save your topic preferences!");
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the baseline from new Topic objects; when tagLists is null or empty, the baseline
     * becomes empty and isDefaultTopicsApplied keeps its value.
     */
    private void markTopicsSaved() {
        lastSavedTagLists = new ArrayList<>();
        if (tagLists != null && !tagLists.isEmpty()) {
            for (FCMTopicManager.Topic tTopic : tagLists) {
                lastSavedTagLists.add(new FCMTopicManager.Topic(tTopic));
            }
            isDefaultTopicsApplied = false;
        }
    }

    /**
     * Returns true when either list is null, false on a size mismatch, and otherwise compares
     * userSelected in order. The config is parsed again on every call, including every checkbox
     * toggle. Example: defaults [on, off] against current [on, on] returns false.
     */
    private boolean isSelectionSameAsDefault() {
        ArrayList<FCMTopicManager.Topic> tDefTopics = getDefaultTopics();
        if (tagLists != null && tDefTopics != null) {
            int tSize = tagLists.size();
            if (tSize != tDefTopics.size()) {
                return false;
            } else {
                for (int i = 0; i < tSize; i++) {
                    if (tagLists.get(i).userSelected != tDefTopics.get(i).userSelected) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101 is handled: a grant turns push on and a denial turns it off; other
        // codes are ignored.
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chkNotifications.setChecked(true);
                    FCMTopicManager.enablePush(chkNotifications.isChecked());
                    WhizFCMInterface.setPushEnabled(rootView.getContext(), chkNotifications.isChecked());
                    enablePushSettingsUI(chkNotifications.isChecked());
                } else {
                    chkNotifications.setChecked(false);
                    FCMTopicManager.enablePush(chkNotifications.isChecked());
                    WhizFCMInterface.setPushEnabled(rootView.getContext(), chkNotifications.isChecked());
                    enablePushSettingsUI(chkNotifications.isChecked());
                }

                return;
            }
        }
    }

    /**
     * Reads the tagLists field directly, so a reassigned list needs a new adapter.
     */
    private class TopicAdapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_settings_tag, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FCMTopicManager.Topic tTopic = tagLists.get(position);
            holder.txtTagName.setText(tTopic.displayName);
            holder.chkSelected.setChecked(tTopic.userSelected);
        }

        @Override
        public int getItemCount() {
            return tagLists == null ? 0 : tagLists.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView txtTagName;
        CheckBox chkSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTagName = itemView.findViewById(R.id.notificationMenuItemCheckText);
            chkSelected = itemView.findViewById(R.id.notificationMenuItemCheck);
            // Attached once per holder; because holders are recycled, the position is looked up
            // when the event fires.
            chkSelected.setOnCheckedChangeListener(this);
            chkSelected.setButtonTintList(ColorStateList.valueOf(AppConfig.getAppColorScheme()));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int tPosition = getBindingAdapterPosition();
            // NO_POSITION means the holder has no current binding, so the toggle is ignored.
            if (tPosition != RecyclerView.NO_POSITION) {
                FCMTopicManager.Topic tChangedTopic = tagLists.get(tPosition);
                // Writes into the working list; isTopicSelectionChanged later compares it with the
                // baseline.
                tChangedTopic.userSelected = isChecked;
                Utils.log(tChangedTopic.displayName + ": " + isChecked);

                if (isSelectionSameAsDefault()) {
                    ((TextView) rootView.findViewById(R.id.save_default_notification_topics)).setTextColor(getResources().getColor(R.color.medium_gray));
                } else {
                    ((TextView) rootView.findViewById(R.id.save_default_notification_topics)).setTextColor(AppConfig.getAppColorScheme());
                }
            }
        }
    }
}
