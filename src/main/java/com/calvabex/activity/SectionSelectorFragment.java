/*
 * Shows a two-level picker of news sections and opens the one the user taps. onCreateView fills
 * the parent list from SectionHandler's section list after setCurrentSection records, in static
 * indices, which top-level row and which subsection row match the current section. Both adapters
 * highlight rows from those indices. Tapping a parent with subsections stores its position as the
 * parent list's tag, fills the child list and slides the ViewSwitcher forward, and the back button
 * slides it back. Tapping a leaf goes through loadSection, which logs analytics and then routes by
 * section type to in-app loading, a dialog, a URL, a weather screen or a map activity.
 */
package com.calvabex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.SectionHandler.SectionType;
import com.calvabex.utils.Utils;
import com.calvabex.utils.Weather;
import com.calvabex.wsimapsdk.MapActivity;

import java.util.List;

public class SectionSelectorFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fragment tag used when SettingsPage replaces its container with this fragment.
     */
    public static final String TAG = "SECTION_SELECTOR_FRAGMENT";

    /**
     * Cached root view: once it is inflated, later onCreateView calls return it as-is, so the
     * lists and adapters are built only once per instance.
     */
    private View mViewParent = null;
    private ViewSwitcher mSectionSelector = null;
    private ListView mParentListView;
    private ListView mChildListView;

    private ParentSectionAdapter mParentAdapter;
    private ChildSectionAdapter mChildAdapter;
    /**
     * Static, so the highlighted positions are shared by every instance and outlive the fragment.
     * setCurrentSection overwrites them only on a match; otherwise they keep their earlier values.
     */
    private static int mParentIndex;
    private static int mChildIndex;

    protected List<NewsSection> mMainSectionList;

    /**
     * Read once at construction and used for both the row highlight and the pressed-state
     * selector.
     */
    private int appColor;

    public SectionSelectorFragment() {
        appColor = MFApp.getAppColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mViewParent != null) {
            return mViewParent;
        }

        mViewParent = inflater.inflate(R.layout.section_selector, container, false);
        mSectionSelector = (ViewSwitcher) mViewParent.findViewById(R.id.sectionSelector);

        mSectionSelector.findViewById(R.id.back).setOnClickListener(this);

        // Any exception in this setup is only printed, and the partly wired view is still
        // returned. For example, get(0) on an empty section list throws here.
        try {
            // Must run before the adapter is filled, since it loads mMainSectionList and sets the
            // indices that getView reads.
            setCurrentSection();
            mParentListView = (ListView) mViewParent.findViewById(android.R.id.list);
            mParentAdapter = new ParentSectionAdapter(getActivity());
            mParentAdapter.addAll(mMainSectionList);
            mParentListView.setAdapter(mParentAdapter);
            mParentListView.setOnItemClickListener(this);

            mChildListView = (ListView) mViewParent.findViewById(R.id.childList);
            mChildAdapter = new ChildSectionAdapter(getActivity());
            mChildListView.setAdapter(mChildAdapter);
            mChildListView.setOnItemClickListener(this);

            // One pressed-state drawable in the app color, at alpha 100 of 255, serves as the tap
            // highlight for both lists.
            StateListDrawable stateListDrawable = new StateListDrawable();

            stateListDrawable.setAlpha(100);
            ColorDrawable selector = new ColorDrawable(appColor);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selector);
            mParentListView.setSelector(stateListDrawable);
            mChildListView.setSelector(stateListDrawable);

            //Check if the first section has any subsection
            List<NewsSection> subSection = mMainSectionList.get(0).mSubSectionList;
            // If the first section has subsections, the parent list's tag becomes 0, so the child
            // adapter compares against parent 0 until a parent tap replaces the tag. Otherwise the
            // tag is null and the adapter falls back to mParentIndex.
            if (subSection != null && subSection.size() > 0) {
                mParentListView.setTag(0);
            } else {
                mParentListView.setTag(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mViewParent;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // The animations are set before showPrevious so the transition slides back toward the
            // parent list, mirroring the forward animations in handleParentSectionClick.
            mSectionSelector.setInAnimation(getActivity(), R.anim.slide_left_middle);
            mSectionSelector.setOutAnimation(getActivity(), R.anim.slide_middle_to_right);
            mSectionSelector.showPrevious();
        }
    }


    /**
     * Finds the current section by equals, first among the top-level sections and then inside each
     * one's subsection list. A top-level match gives child index 0. A subsection match records
     * both positions: if the current section is the second child of the fourth section,
     * mParentIndex is 3 and mChildIndex is 1. The inner break ends only the subsection loop, so
     * the outer loop goes on to later sections.
     */
    private void setCurrentSection() {

        mMainSectionList = SectionHandler.getSectionList();
        NewsSection selectedSection = SectionHandler.getCurrentSection();

        for (int index = 0; index < mMainSectionList.size(); index++) {
            NewsSection section = mMainSectionList.get(index);
            if (section.equals(selectedSection)) {
                mParentIndex = index;
                mChildIndex = 0;
                break;
            } else if (section.mSubSectionList != null && section.mSubSectionList.size() > 0) {
                for (int childIndex = 0; childIndex < section.mSubSectionList.size(); childIndex++) {
                    if (section.mSubSectionList.get(childIndex).equals(selectedSection)) {
                        mParentIndex = index;
                        mChildIndex = childIndex;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Renders the top-level sections, inflating a fresh row for each position and ignoring
     * convertView.
     */
    private class ParentSectionAdapter extends ArrayAdapter<NewsSection> {

        public ParentSectionAdapter(Context context) {
            // Resource id -1 is never used, because getView builds every row itself.
            super(context, -1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.section_selector_group_item, null);

            try {
                NewsSection section = getItem(position);
                TextView tvLabel = (TextView) view.findViewById(R.id.label);
                tvLabel.setBackgroundColor(Color.TRANSPARENT);
                tvLabel.setText(section.mLabel);

                List<NewsSection> subSection = section.mSubSectionList;
                // The arrow is hidden for a null or empty subsection list.
                if (subSection == null || subSection.size() == 0) {
                    //If section don't have subsection
                    view.findViewById(R.id.hasChildren).setVisibility(View.INVISIBLE);
                }

                // The row matching the current top-level section gets the app color, plus white
                // text when UIUtils.isColorDark reports that color as dark.
                if (position == mParentIndex) {
                    view.setBackgroundColor(appColor);
                    if (UIUtils.isColorDark(appColor)) {
                        tvLabel.setTextColor(Color.WHITE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    private class ChildSectionAdapter extends ArrayAdapter<NewsSection> {

        public ChildSectionAdapter(Context context) {
            super(context, -1);
        }

        /**
         * Returns the parent whose children are showing, taken from the parent list's tag. A null
         * tag makes the Integer unboxing throw; that exception is caught and the method falls back
         * to mParentIndex.
         */
        private int getParentIndex() {
            int parentIndex;
            try {
                parentIndex = (Integer) mParentListView.getTag();
            } catch (Exception e) {
                parentIndex = mParentIndex;
            }
            return parentIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.section_selector_group_item, null);
            TextView tvLabel = (TextView) view.findViewById(R.id.label);

            try {
                tvLabel.setBackgroundColor(Color.TRANSPARENT);
                tvLabel.setText(getItem(position).mLabel);
                view.findViewById(R.id.hasChildren).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A child row is highlighted only when the displayed parent is the current one. For
            // example, with mParentIndex 3 and mChildIndex 1, opening parent 3 highlights row 1,
            // while opening parent 5 highlights nothing.
            int parentIndex = getParentIndex();
            if (parentIndex == mParentIndex && position == mChildIndex) {
                view.setBackgroundColor(appColor);
                if (UIUtils.isColorDark(appColor)) {
                    tvLabel.setTextColor(Color.WHITE);
                }
            }
            return view;
        }
    }

    /**
     * Public entry point that never closes the calling activity first.
     */
    public static void loadSection(NewsSection section, Context context) {
        loadSection(section, context, false);
    }

    /**
     * Returns true only for the four types handed to SectionHandler.loadSection; every other type,
     * including one matched by no branch, returns false. Analytics are logged for every section
     * before routing.
     */
    private static boolean loadSection(NewsSection section, Context context,
                                       boolean finishCalledActivity) {

        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("SectionViewed")
                .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                .add("method", "Menu")
                .build());

        Log.d("", "SectionSelectorFragment::loadSection()");
        Analytics.logEvent("Section Selected", "Selection", section.mLabel);

        WhizGoogleAnalytics.logScreenView(section.mLabel,
                section.mLabel, null, null);

        // The cast requires context to be a SectionFront whenever finishCalledActivity is true.
        // onBackPressed runs before the section is opened.
        if (finishCalledActivity) {
            ((SectionFront) context).onBackPressed();
        }

        if (section.mSectionType == SectionType.LIST ||
                section.mSectionType == SectionType.VIDEO_CHAT ||
                section.mSectionType == SectionType.LIVEAUDIO ||
                section.mSectionType == SectionType.TIMELINE) {

            SectionHandler.loadSection(section, false);
            // The same cast applies here, so these four types need a SectionFront context even
            // when called through the public overload.
            SectionFront frontPage = (SectionFront) context;

            frontPage.showToolTip();
            return true;
        } else if (section.mSectionType == SectionType.ISAY) {

            ISay iSay = new ISay();
            iSay.show(((SectionFront) context).getSupportFragmentManager(), "ISAY_DIALOG_FRAGMENT");
        } else if (section.mSectionType == SectionType.WEBKIT) {
            MFFragmentActivity.leaveCalled = true;
            Utils.launchUrl(context, section.mUrl, section.mLabel);
        } else if (section.mSectionType == SectionType.EXTERNAL) {
            MFApp.onSectionSelected(section);
        } else if (section.mSectionType == SectionType.BARON_WEATHER) {
            try {
                Weather.openSybeMex(context, section);
                // The leave flags are set only after openSybeMex returns. If it throws, the
                // exception is printed and neither flag changes.
                MFFragmentActivity.leaveCalled = true;
                MFActivity.leaveCalled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (section.mSectionType == SectionType.NATIVE_WEATHER) {
            Weather.showWeatherDetailPage(context, section.mUrl);
        } else if (section.mSectionType == SectionType.WSI_WEATHER) {

            Intent intent = new Intent(context, MapActivity.class);
            // getLoadedIntent copies loadWSIWithOldValues into the intent before this branch sets
            // it. The first weather map launch therefore carries the earlier value, and later
            // launches carry true.
            intent = getLoadedIntent(context, intent, section.mUrl, true);
            // A null intent means the URL was empty or malformed and a toast has already been
            // shown. The network check below runs either way.
            if (intent != null) {
                context.startActivity(intent);
                MFApp.loadWSIWithOldValues = true;
                MFFragmentActivity.leaveCalled = true;
            }

            //Check for network once.
            NetworkHelper.isNetworkConnected(context, true);
        } else if (section.mSectionType == SectionType.WSI_TRAFFIC) {
            Intent intent = new Intent(context, MapActivity.class);
            // Traffic maps use the same URL format but never set loadWSIWithOldValues; they still
            // pass along its current value.
            intent = getLoadedIntent(context, intent, section.mUrl, false);

            if (intent != null) {
                context.startActivity(intent);
                MFFragmentActivity.leaveCalled = true;
            }

            //Check for network once.
            NetworkHelper.isNetworkConnected(context, true);
        }
        return false;
    }


    /**
     * Expects the parent list's tag to already hold the tapped position. With a null tag the
     * unboxing throws, the exception is printed, and the back label and child list stay unchanged.
     */
    private void setupChildSectionList(List<NewsSection> subSection) {
        try {
            int parentIndex = (Integer) mParentListView.getTag();
            Button back = (Button) mSectionSelector.findViewById(R.id.back);
            back.setText(mMainSectionList.get(parentIndex).mLabel);

            // Clearing first replaces the previous parent's subsections instead of appending to
            // them.
            mChildAdapter.clear();
            mChildAdapter.addAll(subSection);
            mChildAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleParentSectionClick(int position) {
        List<NewsSection> subSection = mMainSectionList.get(position).mSubSectionList;

        if (subSection != null && subSection.size() > 0) {
            //If the section have subsection, switch the view and show the subsection

            mParentListView.setTag(position);

            // Runs only after the tag is set, because it reads the tag for the back button label,
            // and the child adapter reads it again for highlighting.
            setupChildSectionList(subSection);
            mSectionSelector.setInAnimation(getActivity(), R.anim.slide_right_to_middle);
            mSectionSelector.setOutAnimation(getActivity(), R.anim.slide_middle_to_left);
            mSectionSelector.showNext();
        } else {
            //If the section don't have subsection, load the section
            mParentListView.setTag(null);
            // With the tag cleared, the child adapter falls back to mParentIndex. The leaf section
            // is then opened, with the hosting activity closed first.
            NewsSection section = mParentAdapter.getItem(position);
            loadSection(section, getActivity(), true);
        }
    }

    private void handleChildSectionClick(int position) {

        NewsSection section = mChildAdapter.getItem(position);
        loadSection(section, getActivity(), true);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Both lists share this listener, so the source view decides which handler runs.
        if (adapterView == mParentListView) {
            handleParentSectionClick(position);
        } else if (adapterView == mChildListView) {
            handleChildSectionClick(position);
        }
    }

    /**
     * Expects baseWebUrl as key, latitude and longitude separated by commas, with whitespace
     * around each part trimmed. For "abc, 40.5, -73.9" the extras are MAP_KEY "abc", LATITUDE 40.5
     * and LONGITUDE -73.9, plus MAP_MODE weather or traffic. Fewer than three parts or a
     * non-numeric coordinate is caught and, like an empty URL, ends in a toast and a null return.
     * Parts beyond the third are ignored.
     */
    private static Intent getLoadedIntent(Context context, Intent intent, String baseWebUrl, boolean isWeather) {
        try {
            if (!TextUtils.isEmpty(baseWebUrl)) {

                String[] strings = baseWebUrl.split(",");

                intent.putExtra("MAP_KEY", strings[0].trim());
                intent.putExtra("LATITUDE", Double.parseDouble(strings[1].trim()));
                intent.putExtra("LONGITUDE", Double.parseDouble(strings[2].trim()));

                if (isWeather) {
                    intent.putExtra("MAP_MODE", "weather");
                } else {
                    intent.putExtra("MAP_MODE", "traffic");
                }
                intent.putExtra("WITH_OLD_VALUES", MFApp.loadWSIWithOldValues);
                intent.putExtra("IS_PHONE", MFApp.isPhone());

                return intent;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
            nfe.printStackTrace();
        }
        Toast.makeText(context, "Something went wrong. Cannot load weather. " +
                "Please try again later.", Toast.LENGTH_LONG).show();

        return null;
    }
}
