/*
 * Builds a full-screen dialog that shows one section's web form. newInstance packs the title and
 * section id into the arguments. onCreateView reads them back, sets the title and the close
 * button, and turns on JavaScript and DOM storage. It then finds the section's row in SectionTable
 * among its parent's children and loads that row's source uri. isShowing lets other code scan the
 * activity's support fragments to see whether such a dialog is attached.
 */
package com.calvabex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.database.SectionTable;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.SectionHandler;

import java.util.List;

/**
 * "iSay", the readers' submission page (the section of atype "isay", type 5): the section's web
 * form in a full-screen dialog under the section's name. While it shows, the app-start ad waits.
 */
public class ISayFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_SECTION_ID = "section_id";

    /**
     * The values travel in the arguments Bundle rather than in fields, so they survive when the
     * fragment manager recreates the fragment; onCreateView reads both keys back.
     */
    public static ISayFragment newInstance(String title, long sectionId) {
        ISayFragment fragment = new ISayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putLong(ARG_SECTION_ID, sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /** True while an iSay page is shown in the activity. */
    public static boolean isShowing(Activity activity) {
        // Only a FragmentActivity has a support fragment manager to search, so any other activity
        // reports false.
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // A fragment whose removal is pending still appears in the list, so the isRemoving
            // check excludes a dialog that is already closing.
            if (fragment instanceof ISayFragment && fragment.isAdded() && !fragment.isRemoving()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's own title bar, since the layout's title view carries
        // the name, and the non-dialog Material theme makes the window cover the screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.isay_fragment, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args == null ? null : args.getString(ARG_TITLE));
        view.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());

        WebView webView = view.findViewById(R.id.webkit);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps pages the form navigates to inside this web view instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // The form is the section's source uri, which SectionHandler keeps only for web sections.
        SectionHandler.NewsSection section = args == null ? null : SectionHandler.getSection(args.getLong(ARG_SECTION_ID));
        List<SectionTable.Section> rows = section == null ? null
                : SectionTable.getInstance().getSectionList(section.mParentId, null);
        // The null check in the loop condition covers both a missing section and a missing list.
        // With no matching row, or an empty uri, nothing is loaded and the web view stays blank.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i).getSectionId() == section.mSectionId && !TextUtils.isEmpty(rows.get(i).getSourceUri())) {
                webView.loadUrl(rows.get(i).getSourceUri());
            }
        }
        return view;
    }
}
