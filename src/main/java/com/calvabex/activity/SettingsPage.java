/*
 * Hosts a bar of four image buttons (sections, saved stories, search, settings) above a container
 * whose child fragment is swapped as buttons are tapped. initFragment wires the buttons and,
 * through setSelectedButton, always starts on the section selector, switching to settings right
 * after when the openSettings argument is set. Each switch updates the selected look of all four
 * buttons, the title text and the paper-name row, removes the notification and about fragments,
 * then replaces the container. Other taps open the paper selector or close the page.
 */
package com.calvabex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvabex.audioplayer.AudioPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;

public class SettingsPage extends Fragment implements View.OnClickListener {

  public static final String ID = "SETTINGS_PAGE_FRAGMENT";

  private View mViewParent = null;
  ImageButton btnSections, btnSaved, btnSearch, btnSettings;
  private TextView selected_option;
  /**
   * Set by the constructor, so getInstance returns the most recently constructed page, or null
   * before any has been built.
   */
  private static SettingsPage mSettingsPage;

  public SettingsPage() {
    mSettingsPage = this;
  }

  public static SettingsPage getInstance() {
    return mSettingsPage;
  }

  public static void removeChildFragments(FragmentManager fm) {
    NotificationSettings.removeFragment(fm);
    AboutFragment.removeFragment(fm);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mViewParent = inflater.inflate(R.layout.activity_settings_page,
                                   container, false);
    Bundle bundle = getArguments();
    // Arguments must be supplied; a missing bundle fails on this call.
    boolean openSettings = bundle.getBoolean("openSettings");

    initFragment(openSettings);
    return mViewParent;
  }

  protected void initFragment(boolean openSettings) {
    if (MFApp.isPhone()) {
      // On phones the empty view is hidden. Elsewhere it stays visible and, through its click
      // listener, closes the page like the back button does.
      mViewParent.findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    btnSections = (ImageButton) mViewParent.findViewById(R.id.menu);
    ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(getActivity());
    // Offline mode is the only case in which the sections button is made visible here; otherwise
    // it keeps the layout's visibility.
    if (appPrefs.isOfflineModeEnabled())
      btnSections.setVisibility(View.VISIBLE);
    UIUtils.setStroke(btnSections);
    btnSections.setOnClickListener(this);

    btnSaved = (ImageButton) mViewParent.findViewById(R.id.saved);
    btnSaved.setOnClickListener(this);
    UIUtils.setAppColor(btnSaved);
    UIUtils.setStroke(btnSaved);

    btnSearch = (ImageButton) mViewParent.findViewById(R.id.search);
    // Search is shown and wired only when a search URL is configured.
    if (!TextUtils.isEmpty(appPrefs.getSearchUrl())) {
      btnSearch.setVisibility(View.VISIBLE);
      btnSearch.setOnClickListener(this);
      UIUtils.setAppColor(btnSearch);
      UIUtils.setStroke(btnSearch);
    }
    btnSettings = (ImageButton) mViewParent.findViewById(R.id.setting);
    btnSettings.setOnClickListener(this);
    UIUtils.setAppColor(btnSettings);
    UIUtils.setStroke(btnSettings);
    selected_option = (TextView) mViewParent
      .findViewById(R.id.fragmentTitle);

    ImageView back = (ImageView) mViewParent.findViewById(R.id.back);
    back.setOnClickListener(this);
    UIUtils.setAppColor(back);
    ImageButton offline = (ImageButton) mViewParent.findViewById(R.id.offline);
    offline.setOnClickListener(this);
    UIUtils.setAppColor(offline);
    mViewParent.findViewById(android.R.id.empty).setOnClickListener(this);
    // The section selector is loaded on every creation, even when settings replaces it right
    // after.
    setSelectedButton(R.id.menu);

    if (openSettings) {
      showPaperName(false);
      openSettingsFragment();
    }

    // A positive groupId enables the paper-name and change-paper labels, filled from the saved
    // paper name.
    if (getResources().getInteger(R.integer.groupId) > 0) {
      TextView tvPaperName = (TextView) mViewParent.findViewById(R.id.tvPaperName);
      UIUtils.setAppColor(tvPaperName);

      TextView tvChangePaper = (TextView) mViewParent.findViewById(R.id.tvChangePaper);
      UIUtils.setAppColor(tvChangePaper);

      ConfigPrefs.AppPrefs appPref = new ConfigPrefs.AppPrefs(getActivity());
      tvPaperName.setText(appPref.getPaperName());

      tvPaperName.setOnClickListener(this);
      tvChangePaper.setOnClickListener(this);
    }
  }

  private void openSettingsFragment() {
    updateSelectedButton(btnSections, false);
    updateSelectedButton(btnSaved, false);
    updateSelectedButton(btnSearch, false);
    updateSelectedButton(btnSettings, true);
    removeChildFragments(getFragmentManager());

    Fragment fragment = new SettingsFragment();
    getFragmentManager().beginTransaction()
      .replace(R.id.fragment_container, fragment,
               "SETTINGS_FRAGMENT").commit();
  }

  /**
   * setSelected runs first so that the StateListDrawable's current state is the selected one,
   * whose GradientDrawable then gets the app color. The background must be a StateListDrawable of
   * GradientDrawables, or the casts fail. A selected button shows white on the app color and puts
   * its content description in the title; an unselected one is only tinted.
   */
  private void updateSelectedButton(ImageButton button, boolean select) {
    button.setSelected(select);

    if (select) {
      GradientDrawable gradient = (GradientDrawable) ((StateListDrawable) button
        .getBackground()).getCurrent();
      gradient.setColor(MFApp.getAppColor());
      button.setColorFilter(Color.WHITE);
      selected_option.setText(button.getContentDescription());
    }
    else {
      button.setColorFilter(MFApp.getAppColor());
    }

    if (button.getId() == btnSearch.getId()) {
      // Hide the title while the search button is selected
      selected_option.setVisibility(select ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Calls in pairs swap a temporary title in and out. A nonzero resource saves the current title
   * in the view's tag and shows the resource; 0 restores the saved title and clears the tag.
   * Calling with 0 without an earlier save sets the title from a null tag.
   */
  public void updateSelectedButton(int titleRes) {
    if (titleRes == 0) {
      String title = (String) selected_option.getTag();
      selected_option.setText(title);
      selected_option.setTag(null);
    }
    else {
      String orgTile = selected_option.getText().toString();
      selected_option.setTag(orgTile);
      selected_option.setText(titleRes);
    }
  }

  private void setSelectedButton(int buttonId) {
    // Every branch sets the selection of all four buttons before replacing the container, so
    // exactly one button shows as selected.
    if (buttonId == btnSections.getId()) {
      updateSelectedButton(btnSections, true);
      updateSelectedButton(btnSaved, false);
      updateSelectedButton(btnSearch, false);
      updateSelectedButton(btnSettings, false);
      showPaperName(true);
      removeChildFragments(getFragmentManager());

      SectionSelectorFragment fragment = new SectionSelectorFragment();
      getFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, fragment,
                 SectionSelectorFragment.TAG)
        .commit();
    }
    else if (buttonId == btnSaved.getId()) {
      // The saved and search buttons stop audio playback; the sections branch does not stop it.
      AudioPlayer.stopPlaying();
      updateSelectedButton(btnSections, false);
      updateSelectedButton(btnSaved, true);
      updateSelectedButton(btnSearch, false);
      updateSelectedButton(btnSettings, false);
      showPaperName(false);
      removeChildFragments(getFragmentManager());

      SavedStoryFragment frag = new SavedStoryFragment();
      getFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, frag,
                 "SAVED_SECTION_FRAGMENT").commit();
    }
    else if (buttonId == btnSearch.getId()) {
      AudioPlayer.stopPlaying();
      showPaperName(false);
      updateSelectedButton(btnSections, false);
      updateSelectedButton(btnSaved, false);
      updateSelectedButton(btnSearch, true);
      updateSelectedButton(btnSettings, false);
      removeChildFragments(getFragmentManager());

      SearchFragment frag = new SearchFragment();
      getFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, frag,
                 "SEARCH_FRAGMENT").commit();
    }
    else if (buttonId == btnSettings.getId()) {
      showPaperName(false);
      openSettingsFragment();
    }
  }

  private void showPaperName(boolean show) {
    // A groupId of zero or less forces the paper-name row hidden, whatever the argument.
    if (getResources().getInteger(R.integer.groupId) <= 0) {
      show = false;
    }
    mViewParent.findViewById(R.id.paperNameLayout).setVisibility(
      show ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == btnSections.getId() ||
        v.getId() == btnSaved.getId() ||
        v.getId() == btnSearch.getId() ||
        v.getId() == btnSettings.getId()) {
      setSelectedButton(v.getId());
    }
    else if (v.getId() == R.id.offline) {
      // The offline button has no action here
    }
    else if (v.getId() == R.id.tvPaperName || v.getId() == R.id.tvChangePaper) {
      // Changing paper needs a connection; when none is reported, the tap does nothing.
      if (!NetworkHelper.isNetworkConnected(getActivity(), true)) {
        return;
      }

      Intent intent = new Intent(getActivity(), PaperSelector.class);
      // Started from the activity, so request code 7 is delivered to the activity's
      // onActivityResult rather than to this fragment's.
      getActivity().startActivityForResult(intent, 7);
    }
    else {
      // Any other wired view (the back image and the empty area) hides the keyboard before going
      // back.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

      getActivity().onBackPressed();
    }
  }
}
