/*
 * Fills the shared setup page layout with the check icon, the privacy title and a sentence naming
 * the paper. When AppConfig has no paper name, the sentence falls back to "This app".
 */
package com.calvabex.setuppage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Utils;

/**
 * The last setup page: the privacy notice, with a link to the publication's privacy policy
 * (AppConfig privacy policy URL) when there is one. Finishing setup accepts it.
 */
public class PrivacyPolicyFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_page_fragment, container, false);
        ((ImageView) view.findViewById(R.id.setupImage)).setImageResource(R.drawable.ic_action_check);
        ((TextView) view.findViewById(R.id.setupTitle)).setText(R.string.setup_privacy_title);
        ((TextView) view.findViewById(R.id.setupText)).setText((AppConfig.getPaperName() == null ? "This app" : AppConfig.getPaperName())
                + " respects your privacy. By continuing you accept our privacy policy.");

        TextView link = view.findViewById(R.id.setupLink);
        // Read once and captured as final, so the click handler opens the same URL that decided
        // whether the link is shown.
        final String url = AppConfig.getPrivacyPolicyUrl();
        // A null or empty URL hides the link row, so no tappable text leads nowhere.
        if (TextUtils.isEmpty(url)) {
            link.setVisibility(View.GONE);
        } else {
            UIUtils.setAppColor(link);
            // requireActivity() runs at click time, while the fragment is attached; the page title
            // is reused as the title of the web page that opens.
            link.setOnClickListener(v -> Utils.launchUrlInWebkit(requireActivity(), url,
                    getString(R.string.setup_privacy_title), "Setup"));
        }
        return view;
    }
}
