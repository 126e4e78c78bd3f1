/*
 * Shows a menu of news sections as an expandable list of groups and subsections, followed by an
 * "other" area with saved, search and change-paper entries. Tapping a group that has no
 * subsections, or a subsection row, calls the static loadSection. That method logs analytics
 * events and then, based on the section type, hands the section to the hosting
 * SectionFrontActivity: a tab-bar load, web content, a dialog, video, weather, a settings tab, or
 * a login flow for subscription-gated web sections. Static fields keep the expanded state of both
 * headers and the last opened group across fragment instances. The scroll offset is saved to
 * UserPrefs on pause and restored on the next creation.
 */
package com.calvabex.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.PaperSelectorActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.adapter.CustomExpandableListAdapter;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionSelectorFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "SECTION_SELECTOR_FRAGMENT";
    /**
     * Static, so the state is shared by all instances for the life of the process; onClick toggles
     * it and onCreateView reads it to restore the header.
     */
    public static boolean sectionsExpanded = true;
    public static boolean othersExpanded = true;
    /**
     * Group and subsection index of the current section, found by setCurrentSection; the child
     * index is 0 when the current section is itself a top-level group.
     */
    private static int mParentIndex;
    private static int mChildIndex;
    /**
     * Group whose subsection was last tapped, reopened on the next creation; -1 means no group is
     * reopened and is set when a group with no subsections is tapped.
     */
    public static int lastOpenedGroupIndex = -1;
    /**
     * Cached root view; once set, later onCreateView calls return it without repeating any setup.
     */
    private View mViewParent = null;
    private ExpandableListView mParentListView;
    private ListView mChildListView;
    private ViewSwitcher mSectionSelector = null;
    private ChildSectionAdapter mChildAdapter;
    private CustomExpandableListAdapter mParentAdapter;
    /**
     * Read once when the fragment is constructed and reused for the paper link and the row
     * highlight.
     */
    private final int appColor = AppConfig.getAppColorScheme();
    protected List<SectionHandler.NewsSection> mMainSectionList;
    private NestedScrollView nestedScrollView;
    private OnBackPressedCallback onBackPressedCallback;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view skips every step below, including scroll restore and
        // back-callback registration, so they run only on the first inflation of this instance.
        if (mViewParent != null) {
            return mViewParent;
        }

        mViewParent = inflater.inflate(R.layout.section_selector_new, container, false);
        mSectionSelector = mViewParent.findViewById(R.id.sectionSelector);
        nestedScrollView = mViewParent.findViewById(R.id.nested_scroll);

        int scrollPosition = UserPrefs.getScrollPosition();
        // Posted so the scroll runs after layout, when the content has its height; scrolling
        // before layout would have nothing to scroll through.
        nestedScrollView.post(() -> {
            nestedScrollView.smoothScrollTo(0, scrollPosition);
        });

        // Any exception during setup is printed and the partly configured view is still returned.
        try {
            // Must run before the adapter is built, because it fills mMainSectionList, which the
            // adapter and the click listeners index into.
            setCurrentSection();
            mParentListView = mViewParent.findViewById(R.id.expandableListView);
            mParentAdapter = new CustomExpandableListAdapter(getActivity(), mMainSectionList);
            mParentListView.setAdapter(mParentAdapter);

            // Groups with subsections fall through to the default expand or collapse behaviour
            // because false is returned; only leaf groups load a section here.
            mParentListView.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
                if (mMainSectionList.get(groupPosition).mSubSectionList == null || mMainSectionList.get(groupPosition).mSubSectionList.isEmpty()) {
                    handleParentSectionClick(groupPosition);
                    lastOpenedGroupIndex = -1;
                }
                return false;
            });

            // Records the group so the same group is expanded again when the view is next created.
            mParentListView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
                lastOpenedGroupIndex = groupPosition;
                loadSection(mMainSectionList.get(groupPosition).mSubSectionList.get(childPosition), requireActivity(), true);
                return false;
            });

            // Keeps at most one group open: expanding one collapses every other.
            mParentListView.setOnGroupExpandListener(groupPosition -> {
                CustomExpandableListAdapter adapter = (CustomExpandableListAdapter) mParentListView.getExpandableListAdapter();
                if (adapter == null) return;

                // Collapse all other groups
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        mParentListView.collapseGroup(i);
                    }
                }

                // Delayed by 100 ms so the list has laid out again after the collapses. Because
                // all earlier groups are then collapsed, the group's flat position equals
                // groupPosition, which makes the offset from the first visible position valid.
                mParentListView.postDelayed(() -> {
                    View groupView = mParentListView.getChildAt(groupPosition - mParentListView.getFirstVisiblePosition());
                    if (groupView != null) {
                        int currentScrollY = nestedScrollView.getScrollY();
                        int groupTop = groupView.getTop();
                        // Scrolls only downward. For example, scrollY 200 and groupTop 450 scroll
                        // to 450, while groupTop 120 leaves the view where it is.
                        if (groupTop > currentScrollY) {
                            nestedScrollView.smoothScrollTo(0, groupTop);
                        }
                    }
                }, 100);
            });

            mViewParent.findViewById(R.id.expandedListItemHeader).setOnClickListener(this);
            mViewParent.findViewById(R.id.otherHeader).setOnClickListener(this);

            // Expands the group remembered from an earlier subsection tap, so the menu reopens
            // where the user left it.
            if(lastOpenedGroupIndex != -1){
                mParentListView.expandGroup(lastOpenedGroupIndex);
            }
            // Restores the sections header from the static flag; the down icon marks an open list
            // and the expand icon a closed one.
            if(sectionsExpanded){
                mParentListView.setVisibility(View.VISIBLE);
                ((TextView) mViewParent.findViewById(R.id.expandedListItemHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_down, 0);
            }
            else{
                mParentListView.setVisibility(View.GONE);
                ((TextView) mViewParent.findViewById(R.id.expandedListItemHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            }
            Utils.setEndDrawableTint(mViewParent.findViewById(R.id.expandedListItemHeader));

            // Same restore for the "other" block, driven by its own static flag.
            if(othersExpanded){
                mViewParent.findViewById(R.id.other_layout).setVisibility(View.VISIBLE);
                ((TextView) mViewParent.findViewById(R.id.otherHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_down, 0);
            }
            else{
                mViewParent.findViewById(R.id.other_layout).setVisibility(View.GONE);
                ((TextView) mViewParent.findViewById(R.id.otherHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            }
            Utils.setEndDrawableTint(mViewParent.findViewById(R.id.otherHeader));

            TextView tvChangePaper = mViewParent.findViewById(R.id.tvChangePaper);
            tvChangePaper.setTextColor(appColor);

            mViewParent.findViewById(R.id.saved).setOnClickListener(this);
            // The search row and its divider appear only when a non-null, non-empty search URL is
            // configured, and the click listener is attached only in that case.
            String searchUrl = AppConfig.getSearchUrl();
            if (searchUrl != null && !searchUrl.isEmpty()) {
                mViewParent.findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
                mViewParent.findViewById(R.id.other_divider).setVisibility(View.VISIBLE);
                mViewParent.findViewById(R.id.search).setOnClickListener(this);
            } else {
                mViewParent.findViewById(R.id.searchLayout).setVisibility(View.GONE);
                mViewParent.findViewById(R.id.other_divider).setVisibility(View.GONE);
            }

            // The change-paper link is shown and made clickable only when the remote config value
            // GroupId is positive; zero or negative hides it.
            long defaultEdition = RemoteConfig.getLong("GroupId");
            if (defaultEdition <= 0) {
                tvChangePaper.setVisibility(View.GONE);
            } else {
                tvChangePaper.setVisibility(View.VISIBLE);
                mViewParent.findViewById(R.id.tvChangePaper).setOnClickListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Utils.addOnBackPressedCallBack(getActivity());
        return mViewParent;
    }

    @Override
    public void onClick(View v) {
        // The back button only drops the stored back-press callback.
        if (v.getId() == R.id.back) {
            removeOnBackPressedCallback();
        } else if (v.getId() == R.id.tvChangePaper) {
            // The host must be an MFFragmentActivity for this cast; when offline the user gets a
            // toast and the paper selector is not opened.
            if(!MFApp.isOnline()){
                MFFragmentActivity baseActivity = (MFFragmentActivity) requireActivity();
                baseActivity.showToastOnUiThread("Cannot connect to internet. Please try again later...");
                return;
            }
            Intent intent = new Intent(getActivity(), PaperSelectorActivity.class);
            intent.putExtra("last_fragment", "section_selector_fragment");
            // Started through the activity, so the result for request code 104 goes to the
            // activity's onActivityResult, not to this fragment.
            requireActivity().startActivityForResult(intent, 104);
        } else if (v.getId() == R.id.saved) {
            ((SectionFrontActivity) requireContext()).showSettingsFragment(false, Constants.TAB_TYPE_SAVED, Constants.FIFTH_TAB);
        } else if (v.getId() == R.id.search) {
            ((SectionFrontActivity) requireContext()).showSettingsFragment(false, Constants.TAB_TYPE_SEARCH, Constants.FIFTH_TAB);
        } else if(v.getId() == R.id.expandedListItemHeader){
            // The toggle follows the list's actual visibility and stores the new state in the
            // static flag so the next instance restores it.
            if(mParentListView.getVisibility() == View.VISIBLE){
                sectionsExpanded = false;
                mParentListView.setVisibility(View.GONE);
                ((TextView) mViewParent.findViewById(R.id.expandedListItemHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            }
            else{
                sectionsExpanded = true;
                mParentListView.setVisibility(View.VISIBLE);
                ((TextView) mViewParent.findViewById(R.id.expandedListItemHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_down, 0);
            }
        } else if(v.getId() == R.id.otherHeader){
            // Same toggle for the "other" block, tracked by othersExpanded.
            if(mViewParent.findViewById(R.id.other_layout).getVisibility() == View.VISIBLE){
                othersExpanded = false;
                mViewParent.findViewById(R.id.other_layout).setVisibility(View.GONE);
                ((TextView) mViewParent.findViewById(R.id.otherHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            }
            else{
                othersExpanded = true;
                mViewParent.findViewById(R.id.other_layout).setVisibility(View.VISIBLE);
                ((TextView) mViewParent.findViewById(R.id.otherHeader)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_down, 0);
            }
        }
    }

    /**
     * Linear search for the current section. A top-level match sets child index 0 and stops. A
     * subsection match breaks only the inner loop, so later groups are still scanned. With [A,
     * B{B1, B2}] and current B2, the result is parent 1, child 1. With no match, the static
     * indexes keep their earlier values.
     */
    private void setCurrentSection() {
        mMainSectionList = SectionHandler.getSectionList();
        SectionHandler.NewsSection currSection = SectionHandler.getCurrentSection();
        for(int i = 0; i < mMainSectionList.size(); ++i) {
            SectionHandler.NewsSection section = mMainSectionList.get(i);
            if(section.equals(currSection)) {
                mParentIndex = i;
                mChildIndex = 0;
                break;
            }
            else if(section.mSubSectionList != null && section.mSubSectionList.size() > 0) {
                for(int j = 0; j < section.mSubSectionList.size(); ++j) {
                    if(section.mSubSectionList.get(j).equals(currSection)) {
                        mParentIndex = i;
                        mChildIndex = j;
                        break;
                    }
                }
            }
        }
    }
    /**
     * Public entry that always passes isFromSectionSelector false. Off the main thread it re-posts
     * through runOnUiThread, which requires the context to be a SectionFrontActivity. The boolean
     * result is discarded.
     */
    public static void loadSection(final SectionHandler.NewsSection section, final Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadSection(section, context, false);
        } else {
            SectionFrontActivity mainActivity = ((SectionFrontActivity) context);
            mainActivity.runOnUiThread(()-> loadSection(section, context, false));
        }
    }

    /**
     * Returns true only for the types handled by the first branch (18, 17, 16, 3, 11); every other
     * path returns false. Analytics are logged before any routing, for every type.
     */
    private static boolean loadSection(SectionHandler.NewsSection section, Context context, boolean isFromSectionSelector) {
        FBAnalytics.logEvent(
                new FBAnalytics.EventBuilder("SectionViewed")
                        .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                        .add("method", "Menu")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, context.getResources().getString(R.string.platform))
                        .build()
        );

        Log.d("", "SectionSelectorFragment::loadSection()");
        // Nielsen gets the parent label when there is one; otherwise the section's own label is
        // sent in both positions.
        if(section.mParentLabel != null) {
            Utils.sendNielsenStaticData(section.mParentLabel, section.mLabel, "SectionViewed");
        } else {
            Utils.sendNielsenStaticData(section.mLabel, section.mLabel, "SectionViewed");
        }

        Analytics.logEvent("Section Selected", "Selection", section.mLabel);
        WhizGoogleAnalytics.logScreenView(section.mLabel, section.mLabel, null, null);

        // The Blueconic event is sent only when a manager instance exists.
        if(BlueconicManager.getInstance() != null) {
            Blueconic.LogCustomEvent("screen_view", "SectionName=" + section.mLabel);
        }

        // The context must be a SectionFrontActivity, or this cast throws.
        SectionFrontActivity baseActivity = (SectionFrontActivity)context;
        // for these section types - close the settings frag if opened from the selector
        if(section.mSectionType == 18
                || section.mSectionType == 17
                || section.mSectionType == 16
                || section.mSectionType == 3
                || section.mSectionType == 11) {
            // The settings page is closed only when the tap came from this selector, not for calls
            // through the public overload.
            if(isFromSectionSelector)
            {
                SettingsPageFragment.closeSettingsPageFragment(context);
            }

            // Type 3 goes to the live audio handler and the other types to SectionHandler; off the
            // main thread the same choice is posted to the UI thread.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                if(section.mSectionType == 3) {
                    baseActivity.onLiveAudioSectionSelected(section);
                } else
                    SectionHandler.loadSection(section, false);
            } else {
                baseActivity.runOnUiThread(() -> {
                    if(section.mSectionType == 3) {
                        baseActivity.onLiveAudioSectionSelected(section);
                    } else
                        SectionHandler.loadSection(section, false);
                });
            }

            return true;
        }

        // Type 5 opens a dialog built from the section label and id.
        if(section.mSectionType == 5) {
            ISayFragment iSayFragment = ISayFragment.newInstance(section.mLabel, section.mSectionId);
            iSayFragment.show(baseActivity.getSupportFragmentManager(), "ISAY_DIALOG_FRAGMENT");

        } else if(section.mSectionType == 6 && !Utils.isWeatherApp()) {
            // Type 6 web sections, skipped in the weather app. isUserSubscribed starts true, so a
            // section with no product code, or with no login URL available, never triggers login.
            boolean loginUrlAvailable = false;
            boolean isUserSubscribed = true;
            if(!TextUtils.isEmpty(section.mProductCode)){
                String loginUrl = AppConfig.getLoginUrl();
                // With no explicit login URL, the URL is taken from the login type: "piano" uses
                // the authentication URL and "auth0" uses the authorization URL, compared ignoring
                // case.
                if(TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(AppConfig.getLoginType())){
                    if(AppConfig.getLoginType().equalsIgnoreCase("piano"))
                        loginUrl = AppConfig.getAuthenticationUrl();
                    else if(AppConfig.getLoginType().equalsIgnoreCase("auth0"))
                        loginUrl = AppConfig.getAuthorizationUrl();
                }

                if(!TextUtils.isEmpty(loginUrl)){
                    loginUrlAvailable = true;
                    // Counts as subscribed only when the subscription status equals 2, and it is
                    // checked only once a login URL exists.
                    isUserSubscribed = Subscription.getStatus(baseActivity, section.mProductCode) == 2;
                }
            }

            // Order of checks: without a subscription, the login flow runs. With a login URL or an
            // e-edition, the URL is launched directly. Otherwise launchWebContent is tried first,
            // and the code falls back only when it returns false.
            if(!isUserSubscribed) {
                initLoginFlow(baseActivity, section, isFromSectionSelector);
            } else if(loginUrlAvailable || isWebkitEEdition(section)){
                if(isWebkitEEdition(section)) {
                    // Hides the list container and shows the home container before the e-edition
                    // opens in the tab bar, then marks the matching tab.
                    baseActivity.findViewById(R.id.sfListFragmentContainer).setVisibility(View.GONE);
                    baseActivity.findViewById(R.id.sfHomePageFragmentContainer).setVisibility(View.VISIBLE);
                    Utils.launchUrlInTabBar(baseActivity, section.mUrl, section.mLabel, section.mLabel, false);
                    baseActivity.markTabAsSelected(SectionFrontActivity.getTabIndex(context, section));
                }
                else
                    Utils.launchUrl(context, section.mUrl, section.mLabel, section.mLabel);
            } else if(!baseActivity.launchWebContent(section.mUrl, section.mLabel, section.mLabel)){
                int tabIndex = SectionFrontActivity.getTabIndex(context, section);
                // On the fallback path, a section whose tab index equals the menu tab opens via
                // launchUrl; any other tab index loads it in that tab.
                if(!isWebkitEEdition(section) && (tabIndex == Utils.getMenuTabIndex(context)))
                    Utils.launchUrl(context, section.mUrl, section.mLabel, section.mLabel);
                else
                    baseActivity.loadSectionInTabBar(tabIndex, section, section);
            }

            // The web_view event is logged for every type-6 outcome, including the login path.
            if(BlueconicManager.getInstance() != null) {
                Blueconic.LogCustomEvent("web_view", section.mUrl);
            }

        } else if(section.mSectionType == 13) {
            // The mini player is hidden before the weather detail page opens.
            baseActivity.setMiniPlayerVisibility(View.GONE, 0);
            Weather.INSTANCE.showWeatherDetailPage(context, section);
        } else if(section.mSectionType == 14){
            // Type 14 shows the discover-stations dialog, created with the argument false.
            DiscoverStationsFragment discoverStationsFragment = DiscoverStationsFragment.newInstance(false);
            discoverStationsFragment.show(baseActivity.getSupportFragmentManager(), DiscoverStationsFragment.class.getName());
        } else if(section.mSectionType == 19) {
            // Type 19 starts the video player with the section label and URL, tagged as coming
            // from a video section.
            VideoPlayerActivity.startActivity(baseActivity, VideoPlayerActivity.VIDEO_ORIGIN_VIDEO_SECTION, section.mLabel,
                    section.mUrl, null);
        } else if(section.mSectionType == 20){
            // Type 20 acts only when mExtraInfo is a String; otherwise nothing happens.
            if(section.mExtraInfo instanceof String) {
                Fragment homePageFragment = baseActivity.getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
                int currentNavIndex = baseActivity.getCurrentNavIndex();
                // The header is shown only on the first tab. The mini player is shown only when
                // the home container holds a MyHomeFragment and the list container is hidden.
                if (currentNavIndex == Constants.FIRST_TAB) {
                    baseActivity.showHeader();
                }
                if (homePageFragment instanceof MyHomeFragment && baseActivity.findViewById(R.id.sfListFragmentContainer).getVisibility() == View.GONE)
                    baseActivity.setMiniPlayerVisibility(View.VISIBLE, 0);
                Utils.launchApp(context, section);
            }
        } else if(section.mSectionType == 12){
            MFApp.onSectionSelected(section);
        } else if(section.mSectionType == 7){
            // Types 7 and 4 open the same search and saved tabs as the search and saved rows in
            // onClick.
            baseActivity.showSettingsFragment(false, Constants.TAB_TYPE_SEARCH, Constants.FIFTH_TAB);
        } else if(section.mSectionType == 4){
            baseActivity.showSettingsFragment(false, Constants.TAB_TYPE_SAVED, Constants.FIFTH_TAB);
        } else {
            // The default branch resolves the parent by mParentId when it is positive; otherwise
            // it looks up the section itself by its own id.
            SectionHandler.NewsSection parentSection;
            if(section.mParentId > 0) {
                parentSection = SectionHandler.getSection(section.mParentId);
            } else {
                parentSection = SectionHandler.getSection(section.mSectionId);
            }

            // Nothing happens when the parent lookup returns null or the section id is not
            // positive.
            if(parentSection != null && section.mSectionId > 0) {
                int index = Utils.getSectionTabIndex(context, parentSection);
                // A section with no tab (index -1) and type 2 opens in the list fragment on the
                // first tab. Any other index of -1 falls back to tab 0; for example, index -1 with
                // type 1 becomes loadSectionInTabBar(0, parent, section).
                if(index == -1 && section.mSectionType == 2){
                    baseActivity.setHeaderAppIcon();
                    Weather.INSTANCE.updateVisibility(baseActivity, R.id.weatherLayout, true);
                    baseActivity.markTabAsSelected(Constants.FIRST_TAB);
                    baseActivity.hideSubSectionsView();
                    baseActivity.openListFragment(section.mSectionId);
                } else {
                    if (index == -1) {
                        index = 0;
                    }
                    baseActivity.loadSectionInTabBar(index, parentSection, section);
                }
            }
        }
        return false;
    }

    /**
     * Parses mInfo as JSON and returns true only when its "webkit" value equals "eedition"
     * ignoring case. For example, {"webkit":"EEdition"} gives true. A missing key yields an empty
     * string and false, and malformed JSON is logged and also gives false.
     */
    public static boolean isWebkitEEdition(SectionHandler.NewsSection section) {
        boolean isEEdition = false;
        if(section != null && !TextUtils.isEmpty(section.mInfo)) {
            try {
                JSONObject object = new JSONObject(section.mInfo);
                String webkit = object.optString("webkit");
                isEEdition = "eedition".equalsIgnoreCase(webkit);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse info");
            }
        }

        return isEEdition;
    }

    /**
     * Builds a runnable that picks browser, Auth0 or native login by login type. If the paymeter
     * can be used, the runnable runs at once on the UI thread. Otherwise a locked-content dialog
     * runs it from its login button, and cancel passes null.
     */
    private static void initLoginFlow(final MFFragmentActivity callerActivity, SectionHandler.NewsSection section, boolean isFromSection) {
        Runnable showLoginForSubscription = () -> {
            if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
                // Returns without starting a login when there is no network connection.
                if (!NetworkHelper.isNetworkConnected(callerActivity, true)) {
                    return;
                }
                MFFragmentActivity.leaveCalled = true;
                ((MFApp) callerActivity.getApplication()).doBrowserLogin(callerActivity, null, new BrowserLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        Blueconic.onLoginSuccess(callerActivity);
                        FBAnalytics.setLoggedInProperty(true);
                        // After a successful login, only e-edition sections are opened, as the
                        // e-paper; for other sections the login is just recorded.
                        if (SectionSelectorFragment.isWebkitEEdition(section)) {
                            SectionFrontActivity baseActivity = (SectionFrontActivity) callerActivity;
                            baseActivity.openEPaper(section);
                        }
                    }

                    @Override
                    public void onLoginFailure() {
                        // After a failed login, the header is reset to the default section only
                        // when the host is a SectionFrontActivity showing MyHomeFragment and the
                        // flow did not start from the selector.
                        if (callerActivity instanceof SectionFrontActivity) {
                            SectionFrontActivity baseActivity = (SectionFrontActivity) callerActivity;
                            if (callerActivity.getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer) instanceof MyHomeFragment && !isFromSection) {
                                baseActivity.showHeader(false);
                                baseActivity.markTabAsSelected(Constants.FIRST_TAB);
                                baseActivity.setHeaderAppIcon();
                                if (SectionHandler.getDefaultSection() != null) {
                                    ((TextView) baseActivity.findViewById(R.id.sectionName)).setText(SectionHandler.getDefaultSection().mLabel);
                                }
                            }
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
                if (!NetworkHelper.isNetworkConnected(callerActivity, true)) {
                    return;
                }
                // Same network check and flag as the browser path; the current Auth0 login state
                // is passed to the login call.
                MFFragmentActivity.leaveCalled = true;
                ((MFApp) callerActivity.getApplication()).doAuth0Login(
                        callerActivity,
                        new DefaultAuth0LoginListener(),
                        UserPrefs.isAuth0LoggedIn()
                );
            } else {
                // Native login
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                // Any other or empty login type falls back to the native login dialog.
                loginDialogFragment.show(callerActivity.getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
            }
        };

        if (PaymeterModel.getInstance().canUsePaymeter()) {
            callerActivity.runOnUiThread(showLoginForSubscription);
        } else {
            Utils.showDialog(callerActivity, R.string.locked_content, R.string.locked_content_msg,
                    R.string.login, android.R.string.cancel, showLoginForSubscription, null);
        }
    }

    /**
     * Reads the parent index from the list's tag. If that tag is null or not an Integer, the
     * exception is caught and printed, and the list is left unchanged.
     */
    private void setupChildSectionList(List<SectionHandler.NewsSection> childSectionList) {
        try {
            int parentIndex = (Integer)mParentListView.getTag();
            Button backButton = mSectionSelector.findViewById(R.id.back);
            backButton.setText(mMainSectionList.get(parentIndex).mLabel);

            mChildAdapter.clear();
            mChildAdapter.addAll(childSectionList);
            mChildAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the tag first so ChildSectionAdapter.getParentIndex falls back to mParentIndex.
     */
    private void handleParentSectionClick(int sectionIndex) {
        mParentListView.setTag(null);
        loadSection(mParentAdapter.getGroup(sectionIndex), requireContext(), true);
    }

    /**
     * Safe to call repeatedly: the field is nulled after removal, so a second call does nothing.
     */
    protected void removeOnBackPressedCallback() {
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
            onBackPressedCallback = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the back-press callback when the fragment detaches from its activity.
        removeOnBackPressedCallback();
    }

    private void handleChildSectionClick(int sectionIndex) {
        loadSection(mChildAdapter.getItem(sectionIndex), getActivity(), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches by the identity of the list that raised the click.
        if(parent == mParentListView) {
            handleParentSectionClick(position);
        } else if(parent == mChildListView) {
            handleChildSectionClick(position);
        }
    }

    /**
     * Child rows highlight the current section using the static indexes that setCurrentSection
     * fills.
     */
    private class ChildSectionAdapter extends ArrayAdapter<SectionHandler.NewsSection> {
        public ChildSectionAdapter(Context context) {
            // Resource id -1 is never inflated, because getView below builds each row from its own
            // layout.
            super(context, -1);
        }

        /**
         * Uses the Integer tag when present. Unboxing a null tag or casting a tag of another type
         * throws, and the catch then returns mParentIndex, so the comparison in getView matches.
         */
        private int getParentIndex() {
            int parentIndex = -1;
            try {
                parentIndex = (Integer) mParentListView.getTag();

            } catch (Exception e) {
                parentIndex = mParentIndex;
            }
            return parentIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View row = View.inflate(getActivity(), R.layout.section_selector_group_item, null);
            TextView labelTv = row.findViewById(R.id.label);

            try {

                labelTv.setBackgroundColor(Color.TRANSPARENT);
                labelTv.setText(getItem(position).mLabel);
                // The has-children marker is hidden on every row this adapter builds.
                row.findViewById(R.id.hasChildren).setVisibility(View.INVISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Highlights the row that is the current section: the parent index and the position
            // must both match. White text is used when the app color is dark.
            if(getParentIndex() == mParentIndex && position == mChildIndex) {
                row.setBackgroundColor(appColor);
                if(UIUtils.isColorDark(appColor)) {
                    labelTv.setTextColor(Color.WHITE);
                }
            }
            return row;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when the view was never created. The saved offset is restored by the posted
        // scroll in onCreateView.
        if (nestedScrollView != null) {
            UserPrefs.setScrollPosition(nestedScrollView.getScrollY());
        }
    }
}
