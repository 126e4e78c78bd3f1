/*
 * Shows the current section's content, read from the SectionContentModel singleton, in a ListView
 * inside a SwipeRefreshLayout, choosing a timeline, gallery or standard adapter by section type
 * and first item type. onCreateView must run first: it binds the views that the other methods use,
 * routes scroll and refresh events to the hosting activity, and starts in the loading state. Once
 * content is in the model, updateSection either installs an adapter or shows an empty or
 * no-timeline message, and every one of its branches ends by clearing the loading state. Loading
 * is tracked only through the refresh indicator, so isLoading reflects both setLoading calls and
 * user pull-to-refresh.
 */
package com.calvabex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.adapter.SectionFrontAdapter;
import com.calvabex.adapter.TimelineAdapter;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.debugutils.WhizDebugAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.model.SectionContentModel;
import com.calvabex.timeline.TimeLineHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;

/**
 * Fragment that displays the content list of a section front.
 */
public class SectionFrontFragment extends MFFragment
{
    private ListView mListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View refreshButton;
    private TextView tvEmptyMsg;
    private ImageView btnSelectTimelineSections;
    /**
     * Holds the last TimelineAdapter installed for a timeline section or a gallery; it is not
     * cleared when a standard SectionFrontAdapter later replaces it on the list.
     */
    private TimelineAdapter timelineAdapter = null;


    /**
     * Entering loading hides the empty message, refresh button and timeline-section button, but
     * leaving loading does not bring them back; setEmptyListView or setNoTimelineSectionsView
     * decide that. The activity's progress spinner is hidden on every call with false, so a false
     * call from a background thread hides it once on that thread and again in the posted call.
     */
    public void setLoading(boolean isLoading)
    {
        Log.d("MF", "SectionFrontFragment::setLoading() " + isLoading);

        //Display the swipe refresh

        if (swipeRefreshLayout != null)
        {
            // Views may only be changed on the main thread, so a call from any other thread queues
            // the same call on the refresh layout and returns.
            if (Looper.myLooper() != Looper.getMainLooper())
            {
                swipeRefreshLayout.post(() -> setLoading(isLoading));
            }
            else
            {
                swipeRefreshLayout.setRefreshing(isLoading);

                if (isLoading)
                {
                    tvEmptyMsg.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                    btnSelectTimelineSections.setVisibility(View.GONE);
                }
            }
        }

        //Update section front content spinner - depending on the loading state
        if (getActivity() != null && !isLoading)
        {
            ((SectionFrontActivity)getActivity()).showProgressSpinner(false);
        }
    }

    /**
     * False before onCreateView has bound the refresh layout, even if setLoading(true) was already
     * called.
     */
    public boolean isLoading()
    {
        return (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing());
    }

    /**
     * Does nothing while the model has no content or after onDestroy has cleared the list;
     * otherwise animates to row 0 with zero offset from the top edge.
     */
    public void scrollToTop()
    {
        ArrayList<ContentTable.ContentItem> sections = SectionContentModel.getInstance().getContentList();
        if(sections!= null && !sections.isEmpty() && mListView != null)
        {
            mListView.smoothScrollToPositionFromTop(0,0);
        }
    }

    /**
     * Requires a non-null section in the model, since both branches read its type, and views bound
     * by onCreateView. Example: a type 11 section gets a TimelineAdapter; otherwise a first item
     * of type 5 loads a gallery with isTwitterGallery true, type 2 with false, and anything else a
     * SectionFrontAdapter.
     */
    public void updateSection()
    {
        Log.d("MF", "SectionFrontFragment.updateSection()");

        SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();

        ArrayList<ContentTable.ContentItem> sectionItems = SectionContentModel.getInstance().getContentList();

        if (sectionItems != null && !sectionItems.isEmpty())
        {
            setEmptyListView(false);

            // A failure while building an adapter is only logged; the list stays visible with
            // whatever adapter it had, and loading is still cleared so the spinner does not keep
            // spinning.
            try
            {
                // 11 is the timeline section type
                if (section.mSectionType == 11)
                {
                    timelineAdapter = new TimelineAdapter(this.getActivity(), section, sectionItems, mListView);
                    mListView.setAdapter(timelineAdapter);
                    setLoading(false);
                }
                else
                {
                    // Only the first item's type decides how the whole list is rendered.
                    int type = sectionItems.get(0).getType();
                    // Content types 2 and 5 are shown as galleries
                    if (type == 2 || type == 5)
                    {
                        loadGalleryContent(section, sectionItems, type == 5);
                    }
                    else
                    {
                        //Create a new adapter for the section content.
                        mListView.setAdapter(new SectionFrontAdapter(this.getActivity(), section, sectionItems, mListView));
                        setLoading(false);
                    }
                }
            }
            catch (Exception e)
            {
                Log.w(this.getClass().getName(), e);
                setLoading(false);
            }
        }
        else
        {
            // An empty timeline section shows the select-sections prompt only when TimeLineHelper
            // says the timeline cannot load; otherwise it falls back to the generic no-content
            // message with a refresh button.
            if ((section.mSectionType == 11) && !TimeLineHelper.canLoadTimeline())
                setNoTimelineSectionsView();
            else
                setEmptyListView(true);
            setLoading(false);
        }
    }

    // Returns index when the item at that index matches the given item, otherwise 0
    private int hasDuplicates(ArrayList<ContentTable.ContentItem> list, ContentTable.ContentItem item, int index)
    {
        // Zero doubles as the no-match result, which only works because the caller passes an index
        // of 1 or more. Either an equal URI or an equal asset id counts as a match; a null item at
        // index never matches.
        ContentTable.ContentItem nextItem = list.get(index);
        if (nextItem != null)
        {
            if (item.getUri().equals(nextItem.getUri()) || item.getAssetId().equals(nextItem.getAssetId()))
            {
                return index;
            }
        }
        return 0;
    }


    /**
     * Each item is compared only with the item directly after it, so only adjacent duplicates are
     * found: for [A, B, A] nothing is reported, while [A, A, B] reports indexes 0 and 1. Each
     * match is logged and sent to WhizDebugAnalytics.
     */
    private void checkDuplicates(SectionHandler.NewsSection section, ArrayList<ContentTable.ContentItem> sectionItems)
    {

        Log.d("MFDEBUG", getClass().getSimpleName() + "::checkDuplicates: " + section.mLabel);

        if (sectionItems == null || sectionItems.isEmpty())
        {
            return;
        }

        boolean duplicatesFound = false;
        int startIndex = 0;
        for (int i = 0; i < sectionItems.size(); i++)
        {
            // startIndex is always i + 1, so the last item, which has no successor, fails the size
            // check and is skipped.
            startIndex++;
            if (startIndex < sectionItems.size())
            {
                ContentTable.ContentItem item = sectionItems.get(i);
                int matchLocation = hasDuplicates(sectionItems, item, startIndex);
                if (matchLocation > 0)
                {
                    duplicatesFound = true;
                    Log.d("MFDEBUG", getClass().getSimpleName() + "::checkDuplicates: DUPLICATE FOUND:");
                    Log.d("MFDEBUG", "SECTION NAME: " + section.mLabel);
                    Log.d("MFDEBUG", "SECTION URL: " + section.mUrl);
                    Log.d("MFDEBUG", "ARTICLE TITLE: " + item.getTitle());
                    Log.d("MFDEBUG", "DUPLICATE URL: " + item.getUri());
                    Log.d("MFDEBUG", "DUPLICATE GUID: " + item.getAssetId());

                    WhizDebugAnalytics.logError("Section", section.mLabel,
                            "Section Url", section.mUrl,
                            "Article Title", item.getTitle(),
                            "Article Url", item.getUri(),
                            "Guid", item.getAssetId(),
                            "Index-1", String.valueOf(i),
                            "Index-2", String.valueOf(matchLocation));
                }
            }
        }
        if (!duplicatesFound)
        {
            Log.d("MFDEBUG", getClass().getSimpleName() + "::checkDuplicates: NO DUPLICATES for " + section.mLabel);
        }
    }

    /**
     * Shows the no-timeline-sections message and the button to pick sections; this is the only
     * method that makes that button visible.
     */
    private void setNoTimelineSectionsView()
    {
        Log.d("MF", "SectionFrontFragment.setNoTimelineSectionsView()");

        mListView.setVisibility(View.GONE);
        tvEmptyMsg.setText(R.string.noTimelineSections);
        tvEmptyMsg.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        btnSelectTimelineSections.setVisibility(View.VISIBLE);
    }

    /**
     * True hides the list and shows the no-content message and the refresh button; false shows the
     * list and hides both. The timeline-section button is hidden in both cases.
     */
    private void setEmptyListView(boolean empty)
    {
        Log.d("MF", "SectionFrontFragment.setEmptyListView(" + empty + ")");
        if (empty)
        {
            mListView.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(R.string.noContent);
            refreshButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mListView.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.GONE);
        }

        btnSelectTimelineSections.setVisibility(View.GONE);
    }

    /**
     * The section label with HTML stripped is used both as screen name and screen class. Photo
     * events are sent only when isTwitterGallery is false. Galleries are then rendered by the same
     * TimelineAdapter as timeline sections.
     */
    private void loadGalleryContent(SectionHandler.NewsSection section, ArrayList<ContentTable.ContentItem> articles, boolean isTwitterGallery)
    {
        String gaLabel = Utils.stripHTMLTags(section.mLabel);
        WhizGoogleAnalytics.logScreenView(gaLabel, gaLabel, null, null);
        
        if (!isTwitterGallery)
        {
            Analytics.logEvent("Photo Interactions", "Selection", gaLabel);
            WhizGoogleAnalytics.logEvent("Photo Interactions", "Gallery Opened", gaLabel, gaLabel, null, null);
        }        

        timelineAdapter = new TimelineAdapter(this.getActivity(), section, articles, mListView);
        mListView.setAdapter(timelineAdapter);

        setLoading(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.section_front_fragment, container, false);
        // Setting a click listener makes the root view clickable, so it consumes taps instead of
        // letting them reach views beneath the fragment.
        v.setOnClickListener((clickView)-> {});

        mListView = (ListView) v.findViewById(R.id.sfListView);
        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayout);
        refreshButton = v.findViewById(R.id.refresh);
        btnSelectTimelineSections = (ImageView) v.findViewById(R.id.selectTimelineSections);
        tvEmptyMsg = (TextView) v.findViewById(R.id.emptyMsg);

        mListView.setOnItemClickListener(null);

        // The host activity must implement AbsListView.OnScrollListener and
        // SwipeRefreshLayout.OnRefreshListener and must be attached here; otherwise these casts
        // fail.
        mListView.setOnScrollListener((AbsListView.OnScrollListener) getActivity());
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)getActivity());

        // The empty-state refresh button reuses the activity's pull-to-refresh handler, and a tap
        // is ignored while the refresh spinner is showing, so onRefresh is not called a second
        // time.
        refreshButton.setOnClickListener((viewNotUsed) ->
        {
            if (getActivity() != null && !swipeRefreshLayout.isRefreshing())
                ((SwipeRefreshLayout.OnRefreshListener) getActivity()).onRefresh();
        });

        // When the flag is off, the list gets plain white; when it is on, the drawable is set on
        // the refresh layout further down instead.
        boolean useBackgroundImage = getResources().getBoolean(R.bool.use_section_front_background_image);
        if (!useBackgroundImage)
        {
            mListView.setBackgroundColor(Color.WHITE);
        }

        UIUtils.setAppColor(refreshButton);
        UIUtils.setAppColor(btnSelectTimelineSections);

        //Offset the progress view below the header.
        int progressViewDistance = getResources().getDimensionPixelOffset(R.dimen.headerHeight);
        // The spinner starts at header height and rests at twice that; for example, a 56px header
        // gives a start at 56 and a rest at 112, so it is not hidden under the header.
        swipeRefreshLayout.setProgressViewOffset(true, progressViewDistance, 2 * progressViewDistance);

        //Set Swipe Refresh Spinner controls
        swipeRefreshLayout.setColorSchemeResources(android.R.color.white, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppConfig.getAppColorScheme());
        if (useBackgroundImage)
        {
            swipeRefreshLayout.setBackgroundResource(R.drawable.section_front_background);
        }

        //Display the swipe refresh
        setLoading(true);

        // The fragment starts in the loading state; then the SectionFrontActivity is told through
        // onSectionContentDisplayed(false), and the call is skipped when the fragment is not
        // attached.
        SectionFrontActivity activity = (SectionFrontActivity) getActivity();
        if (activity != null)
        {
            activity.onSectionContentDisplayed(false);
        }

        return v;
    }

    @Override
    public void onDestroy()
    {
        // After this, scrollToTop sees a null list and does nothing.
        mListView = null;
        super.onDestroy();
    }
}
