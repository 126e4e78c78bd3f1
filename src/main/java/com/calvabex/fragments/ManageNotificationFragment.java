/*
 * Shows the push-notification topics as a checkable list and hands the user's choices to
 * FCMTopicManager when the fragment detaches. The inflated view is cached, so initiateView runs
 * only on the first onCreateView. It loads tagLists, the list being edited, and lastSavedTagLists
 * from FCMTopicManager. TopicAdapter binds each row from tagLists, and a row click flips that
 * topic's userSelected flag in place and repaints only that row's check mark. The reset button
 * reloads both lists and builds a new adapter. onDetach sends tagLists to FCMTopicManager, but
 * only while the network is connected.
 */
package com.calvabex.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ManageNotificationFragment extends MFFragment {
    private RecyclerView listView;
    private List<FCMTopicManager.Topic> tagLists = null;
    private List<FCMTopicManager.Topic> lastSavedTagLists = null;
    private TextView default_btn;
    private View rootView = null;
   int appColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept across onCreateView calls, so the back-press callback and
        // initiateView run once per fragment instance, and the list state survives the view being
        // reattached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manage_notification, container, false);
            Utils.addOnBackPressedCallBack(getActivity());
            initiateView();
        }
        return rootView;
    }

    public void initiateView() {
        tagLists = FCMTopicManager.getPushTopicList();
        lastSavedTagLists = FCMTopicManager.getPushTopicList();
        appColor = AppConfig.getAppColorScheme();
        // A scheme value of 0 is treated as unset, and the default colour resource is used for the
        // check-mark tint instead.
        if (appColor == 0) {
            appColor = getResources().getColor(R.color.defaultColorScheme);
        }
         listView = rootView.findViewById(R.id.notificationMenu);
        default_btn = rootView.findViewById(R.id.default_btn);

        listView.hasFixedSize();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new TopicAdapter());

// Discards in-progress toggles by fetching both lists again and attaching a fresh adapter, so
// every row rebinds from the reloaded flags. The button is then greyed until the next row click
// recolours it.
default_btn.setOnClickListener(v->{
    tagLists.clear();
    lastSavedTagLists.clear();
    tagLists = FCMTopicManager.getPushTopicList();
    lastSavedTagLists = FCMTopicManager.getPushTopicList();
    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    listView.setAdapter(new TopicAdapter());
    default_btn.setTextColor(getResources().getColor(R.color.medium_gray));
});
    }
    @Override
    public void onDetach() {
       super.onDetach();
        // This is the only place choices are sent. Every toggle made in the list reaches
        // FCMTopicManager only here, and when offline nothing is sent; a toast is shown only if
        // the host is an MFFragmentActivity.
        if(NetworkHelper.isNetworkConnected(requireActivity(),false)){
            FCMTopicManager.saveUserPushTopicPrefs(tagLists);
            markTopicsSaved();
        }else{
            if(requireActivity() instanceof MFFragmentActivity){
                ((MFFragmentActivity) requireActivity()).showToast("You seem to be offline. Please connect to internet to save your topic preferences!");
            }
        }
    }
    /**
     * Rebuilds lastSavedTagLists as a new list with a Topic constructed from each entry of
     * tagLists, in the same order.
     */
    private void markTopicsSaved() {
        lastSavedTagLists = new ArrayList<>();
        for (FCMTopicManager.Topic topic : tagLists) {
            lastSavedTagLists.add(new FCMTopicManager.Topic(topic));
        }
    }
    /**
     * Both the check icon and the whole row are wired to the same onClick, so tapping either one
     * toggles the topic.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView txtTagName;
        ImageView chkSelected;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTagName=itemView.findViewById(R.id.notificationMenuItemCheckText);
            chkSelected=itemView.findViewById(R.id.notificationMenuItemCheck);
            divider=itemView.findViewById(R.id.view_divider);
            chkSelected.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The reset button takes the highlight colour on every row click, even one that
            // toggles a topic back to its loaded state.
            default_btn.setTextColor(ContextCompat.getColor(requireContext(), R.color.bottom_bar_selected_color));
            // NO_POSITION is returned while the item is no longer bound to the adapter, for
            // example during a rebind after reset, so such a click is ignored.
            int position=getBindingAdapterPosition();
            if(position!=RecyclerView.NO_POSITION){
                FCMTopicManager.Topic entry = tagLists.get(position);
                // Mutating the entry in tagLists is what makes the change visible to later binds
                // and to the save in onDetach. For example, an entry that was false becomes true
                // and shows the done icon tinted with appColor, and a second click clears the icon
                // and the tint.
                entry.userSelected = !entry.userSelected;
                if (entry.userSelected) {
                    chkSelected.setImageResource(R.drawable.baseline_done_24);
                    chkSelected.setBackgroundTintList(ColorStateList.valueOf(appColor));
                } else {
                    chkSelected.setImageResource(0);
                    chkSelected.setBackgroundTintList(null);
                }
                Utils.log(entry.displayName+": "+entry.userSelected);
            }
        }
    }
    private class TopicAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * A scratch field that each bind overwrites. It holds no per-row state.
         */
        FCMTopicManager.Topic topic;
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_settings_tag_new, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
             topic = tagLists.get(position);
            if (topic.userSelected) {
                holder.chkSelected.setImageResource(R.drawable.baseline_done_24);
                holder.chkSelected.setBackgroundTintList(ColorStateList.valueOf(appColor));
            } else {
                holder.chkSelected.setImageResource(0);
                holder.chkSelected.setBackgroundTintList(null);
            }
            // Only the last row hides its divider. With 5 topics, position 4 gets GONE and
            // positions 0 to 3 show a divider.
            if (position == tagLists.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.txtTagName.setText(topic.displayName);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while tagLists is still null, before initiateView has loaded it.
            return tagLists==null?0:tagLists.size();
        }
    }



}
