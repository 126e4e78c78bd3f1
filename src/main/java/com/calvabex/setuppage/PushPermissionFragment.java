/*
 * Fills the shared setup page layout with the bell icon, the push title and a sentence built from
 * the launcher label. For example, a label "Daily News" reads "Let Daily News send you breaking
 * news and alerts as notifications."
 */
package com.calvabex.setuppage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;

/**
 * Setup page 0: why the app would like to send notifications. SetupActivity's continue button
 * then asks for the permission.
 */
public class PushPermissionFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_page_fragment, container, false);
        ((ImageView) view.findViewById(R.id.setupImage)).setImageResource(R.drawable.ic_action_bell);
        ((TextView) view.findViewById(R.id.setupTitle)).setText(R.string.setup_push_title);
        ((TextView) view.findViewById(R.id.setupText)).setText("Let " + getString(R.string.launcher_app_label)
                + " send you breaking news and alerts as notifications.");
        // The link row has no use on this page, so it is hidden; the same layout also serves the
        // location and privacy pages.
        view.findViewById(R.id.setupLink).setVisibility(View.GONE);
        return view;
    }
}
