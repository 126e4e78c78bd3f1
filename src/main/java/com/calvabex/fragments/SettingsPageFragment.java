package com.calvabex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.Constants;

/**
 * Host of the menu-type tabs: sections menu, search, saved stories and settings. The arguments
 * say which one to show ("type", one of the Constants.TAB_TYPE_* values; "openSettings" forces the
 * settings tab). The tab's fragment goes into this page's fragment_container through the
 * activity's fragment manager, where the activity looks it up, and the settings subpages (about,
 * notifications, privacy, alarm) are added over the list container by SettingsFragment.
 */
public class SettingsPageFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "SETTINGS_PAGE_FRAGMENT";

    /** Tags of the subpages that the settings tab opens. */
    private static final String[] CHILD_FRAGMENT_TAGS = {
            NotificationSettingsFragment.TAG,
            AboutFragment.TAG,
            PrivacySettingsFragment.TAG,
            "ALARM_SETTINGS_FRAGMENT"
    };

    /**
     * Told when the settings page is closed, so the host can bring back what the page covered.
     */
    public interface OnSettingsMenuClosedListener {
        void onSettingsMenuClosed();
    }

    private View mViewParent;
    private String mTabType;

    public static void removeChildFragments(FragmentManager fm) {
        for (String tag : CHILD_FRAGMENT_TAGS) {
            MFFragmentActivity.removeFragment(fm, tag);
        }
    }

    /**
     * Removes the settings page, the tab it shows and the subpages opened from it, then tells a
     * host that listens. Does nothing to the fragments when none is there.
     */
    public static void closeSettingsPageFragment(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        try {
            removeChildFragments(fm);
            Fragment tab = fm.findFragmentById(R.id.fragment_container);
            Fragment page = fm.findFragmentByTag(TAG);
            if (tab != null || page != null) {
                androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                if (tab != null) {
                    transaction.remove(tab);
                }
                if (page != null) {
                    transaction.remove(page);
                }
                transaction.commitNowAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (context instanceof OnSettingsMenuClosedListener) {
            ((OnSettingsMenuClosedListener) context).onSettingsMenuClosed();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewParent = inflater.inflate(R.layout.settings_page_fragment, container, false);
        View back = mViewParent.findViewById(R.id.back);
        back.setOnClickListener(this);
        UIUtils.setAppColor(back);
        return mViewParent;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        boolean openSettings = args != null && args.getBoolean("openSettings");
        String type = args == null ? null : args.getString("type");
        showTab(openSettings ? Constants.TAB_TYPE_SETTINGS : (type == null ? Constants.TAB_TYPE_MENU : type));
    }

    /**
     * Puts the fragment of the given tab type into the container and shows its title. An unknown
     * type shows the sections menu.
     */
    void showTab(String tabType) {
        Fragment fragment;
        String tag;
        int title;
        if (Constants.TAB_TYPE_SETTINGS.equalsIgnoreCase(tabType)) {
            fragment = new SettingsFragment();
            tag = SettingsFragment.TAG;
            title = R.string.menu_settings;
        } else if (Constants.TAB_TYPE_SEARCH.equalsIgnoreCase(tabType)) {
            fragment = new SearchFragment();
            tag = SearchFragment.TAG;
            title = R.string.menu_search;
        } else if (Constants.TAB_TYPE_SAVED.equalsIgnoreCase(tabType)) {
            fragment = new SavedStoryFragment();
            tag = SavedStoryFragment.TAG;
            title = R.string.menu_saved;
        } else {
            tabType = Constants.TAB_TYPE_MENU;
            fragment = new SectionSelectorFragment();
            tag = SectionSelectorFragment.TAG;
            title = R.string.menu_sections;
        }
        mTabType = tabType;
        ((TextView) mViewParent.findViewById(R.id.fragmentTitle)).setText(title);

        FragmentManager fm = getParentFragmentManager();
        removeChildFragments(fm);
        // Queued, not run at once: this also runs while the manager adds this page.
        fm.beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }

    /** The tab type this page shows now. */
    String getTabType() {
        return mTabType;
    }

    @Override
    public void onClick(View v) {
        // Back: hide the keyboard that search may have left open, then leave like the back key.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        requireActivity().onBackPressed();
    }
}
