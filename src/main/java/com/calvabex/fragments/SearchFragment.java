/*
 * Shows a search box above a list that holds either the user's recent search terms or the results
 * of a search, plus a search-section banner ad. Typing or clearing text rebuilds the recent-terms
 * list from a JSON array kept in UserPrefs. The keyboard's search action or a tap on a recent term
 * runs doSearch, which stores the term, logs analytics and fetches the section contents on a
 * background thread. Results are posted back to the UI thread, kept in mContentList, shown through
 * ListArrayAdapter and added to the recent terms. Tapping a result opens StoryViewActivity, and
 * onResume starts the banner load that reports back through onBannerAdReceived.
 */
package com.calvabex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.ads.AdUtils;
import com.calvabex.ads.BannerAdProperties;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.AdReceivedListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.ArticleTimeStamp;
import com.calvabex.utils.DrawableUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to show list of search results.
 */
public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener, AdReceivedListener
{
    public static final String TAG = "SEARCH_FRAGMENT";

    /**
     * Root view, inflated once and kept on the fragment object, so a later onCreateView returns
     * the same view tree with its text and list intact.
     */
    private View                          mViewParent        = null;
    private EditText                      mEditSearchText    = null;
    private ListView                      mListStories       = null;
    private TextView                      mTvMsg             = null;
    private TextView                      mTvPubDate         = null;
    private ProgressBar                   mProgressBar       = null;
    private TextView                      emptyText         = null;
    private ImageView                     clearBtn           = null;
    /**
     * Search section built in onCreateView; doSearch writes the encoded term into it and hands it
     * to the network fetch, and the ad code and StoryViewActivity read it too.
     */
    private SectionHandler.NewsSection    mSection           = null;
    /**
     * Latest results, replaced on the UI thread when a fetch finishes; ListArrayAdapter and
     * onItemClick both index into it by position, so it must be set before a new results adapter
     * is built.
     */
    private ArrayList<ContentTable.ContentItem> mContentList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Activity activity = requireActivity();
        // Resizing the window for the keyboard keeps the list visible above it instead of panning
        // the whole screen.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Setup runs only on the first call; the section must exist before initialiseUI and before
        // onResume reads its banner code.
        if (mViewParent == null)
        {
            // Not attached to the container here; the fragment manager adds the returned view
            // itself.
            mViewParent = inflater.inflate(R.layout.fragment_search, container, false);
            mSection = getSearchSection();
            initialiseUI();
            Utils.addOnBackPressedCallBack(getActivity());
        }
        return mViewParent;
    }

    @Override
    public void onResume()
    {
        try
        {
            // With no banner code, as when the config lacks both keys or fails to parse, no ad is
            // requested at all.
            if (!TextUtils.isEmpty(mSection.mDfpBannerAd) && mViewParent!=null)
            {
                // setBannerAd
                try
                {
                    // Either the adhesion banner is loaded through AdUtils, or the in-layout
                    // container is made visible and the waterfall started with this fragment as
                    // listener, so a delivered ad arrives in onBannerAdReceived.
                    if (BannerAdProperties.getInstance().canShowSectionBannerAds())
                    {
                        AdUtils.loadAdhesionBannerAd(getActivity(), mSection);
                    }
                    else {
                        View bannerAdView = mViewParent.findViewById(R.id.dfp_banner_ad_search);
                        bannerAdView.setVisibility(View.VISIBLE);
                        AdUtils.initBannerAdWaterFall(getContext(), mSection, this,true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                // The label keeps its laid-out text when the stored date is null or empty.
                if (!TextUtils.isEmpty(UserPrefs.getLastSearchedDate()))
                    mTvPubDate.setText(UserPrefs.getLastSearchedDate());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Every step above is wrapped, so the superclass call is reached even when the ad or date
        // work throws.
        super.onResume();
    }

    private void initialiseUI()
    {
        mEditSearchText = mViewParent.findViewById(R.id.searchText);
        mEditSearchText.setOnEditorActionListener( (v, actionId, event) ->
        {
            // IME_NULL covers Enter from a hardware keyboard as well as the soft keyboard's search
            // key; the returned value tells the editor whether the action was handled.
            if( (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                    (actionId == EditorInfo.IME_NULL) )
            {
                try {
                    return doSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        });

        mTvMsg = mViewParent.findViewById(android.R.id.message);
        mTvPubDate = mViewParent.findViewById(R.id.pubDate);

        mProgressBar = mViewParent.findViewById(android.R.id.progress);
        UIUtils.setAppColor(mProgressBar);

        mListStories = mViewParent.findViewById(android.R.id.list);

        DrawableUtils.DrawableStateList list = new DrawableUtils.DrawableStateList();
        list.addState(android.R.attr.state_pressed, Color.WHITE, true );

        emptyText = mViewParent.findViewById(R.id.empty_text);
        clearBtn = mViewParent.findViewById(R.id.clear_btn);

        mListStories.setOnItemClickListener(this);

        // Restores the last submitted term with the cursor at its end; this only fills the box and
        // does not search again, so the list still starts with recent terms.
        String lastsearchStr = UserPrefs.getLastSearchText();

        if (lastsearchStr != null && !lastsearchStr.isEmpty()) {
            mEditSearchText.setText(lastsearchStr);
            mEditSearchText.setSelection(lastsearchStr.length());
            clearBtn.setVisibility(View.VISIBLE);
        }
        else {
            mEditSearchText.setText("");
            clearBtn.setVisibility(View.GONE);
            mListStories.setAdapter(null);
            mTvMsg.setVisibility(View.GONE);
        }

        // Clearing the text also fires the watcher below, which rebuilds the recent list too,
        // after the results adapter has been removed.
        clearBtn.setOnClickListener(view -> {
            mEditSearchText.setText("");
            mListStories.setAdapter(null);
            mTvMsg.setVisibility(View.GONE);
            setRecentSearchList();
        });

        mEditSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even one letter, ends with the list showing recent terms again;
                // results stay on screen only until the text changes.
                if (s != null && !s.isEmpty()) {
                    clearBtn.setVisibility(View.VISIBLE);
                    clearBtn.bringToFront();
                    emptyText.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                    mListStories.setAdapter(null);
                    mTvMsg.setText("");
                }
                setRecentSearchList();
            }
        });

        // Fills the list once at start-up so recent terms show before any typing.
        setRecentSearchList();
    }

    /**
     * Reads recent terms stored as a JSON array string and lists them newest first:
     * saveSearchTermToPrefs appends at the end, so stored ["a","b","c"] is shown c, b, a. With
     * nothing stored the list is left as it is, and a parse error is printed and ignored.
     */
    private void setRecentSearchList() {
        try
        {
            JSONArray jArray = new JSONArray();
            String recentList = UserPrefs.getRecentSearchList();
            if (recentList != null && !recentList.isEmpty()) {
                jArray = new JSONArray(recentList);
            }
            ArrayList<String> recentSearchList = new ArrayList<>();
            if (jArray.length() > 0) {
                for (int i=(jArray.length()-1); i>=0; i--) {
                    recentSearchList.add(jArray.optString(i));
                }
            }
            if (!recentSearchList.isEmpty()) {
                mViewParent.findViewById(R.id.title).setVisibility(View.VISIBLE);
                mViewParent.findViewById(R.id.rs_divider).setVisibility(View.VISIBLE);
                mListStories.setVisibility(View.VISIBLE);
                ListArrayAdapterRecent listAdapter = new ListArrayAdapterRecent(recentSearchList);
                mListStories.setAdapter(listAdapter);

                // One-pixel light dividers mark the recent list; the results list switches to a
                // different drawable with height 2.
                Drawable dr = ContextCompat.getDrawable(requireContext(), R.drawable.list_divider_light);
                mListStories.setDivider(dr);
                mListStories.setDividerHeight(1);
                emptyText.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a local section used only for search rather than taking one from the section list.
     */
    private SectionHandler.NewsSection getSearchSection()
    {
        SectionHandler.NewsSection  section = new SectionHandler.NewsSection();
        section.mSectionId  = SectionHandler.NewsSection.SEARCH_SECTION_ID;
        section.mLabel      = getString(R.string.search_results);
        section.mParentLabel= null;
        String bannerCode   = null;
        try
        {
            // Banner config is a JSON object; the search-specific code wins and the general one is
            // the fallback. optString returns an empty string for a missing key, so a missing
            // search code falls through, while a parse failure leaves bannerCode null.
            String banners = AppConfig.getBannerAds();
            if (!TextUtils.isEmpty(banners)) {
                JSONObject o = new JSONObject(banners);
                bannerCode = o.optString("dfp_search_banner_code");
                if (TextUtils.isEmpty(bannerCode)) {
                    bannerCode = o.optString("dfp_code_sold");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        section.mDfpBannerAd = bannerCode;
        section.mUrl         = AppConfig.getSearchUrl();
        section.mProductCode = AppConfig.getSearchProductCode();
        section.mUseFeatureStory = false;
        section.mInlineAdFrequency = 0;
        // ListArrayAdapter.getView compares mSectionType with 4 and 7, so this value decides its
        // title colours and paid-icon checks.
        section.mSectionType = 7;
        return section;
    }

    private void setMessage(final String msg)
    {
        // Posting lets callers on any thread set the text; it runs on the UI thread after work
        // already queued for that view.
        mTvMsg.post( () -> mTvMsg.setText(msg));
    }

    /**
     * Runs a search for the box's text and returns whether the editor action was handled: true
     * once a fetch starts or when the box is empty, false after the offline toast or when any step
     * throws.
     */
    private boolean doSearch()
    {
        try
        {
            if( MFApp.isOnline() )
            {
                final String searchText = mEditSearchText.getText().toString();
                if( ! searchText.isEmpty() )
                {
                    // Busy state: progress shown, clear button disabled so the text and list can't
                    // be cleared mid-fetch, and the recent-terms heading and divider hidden.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTvMsg.setVisibility(View.VISIBLE);

                    clearBtn.setEnabled(false);
                    clearBtn.setClickable(false);

                    mViewParent.findViewById(R.id.title).setVisibility(View.GONE);
                    mViewParent.findViewById(R.id.rs_divider).setVisibility(View.GONE);

                    mListStories.setAdapter(null);
                    setMessage("Searching for \"" + searchText + "\"");
                    // The raw, unencoded text is saved as the last search, which initialiseUI
                    // later puts back into the box.
                    UserPrefs.setLastSearchText(searchText);
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("SearchContent")
                            .add(FBAnalytics.Param.WHIZ_SEARCH_TERM, searchText)
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                            .build());
                    // The term is stored URL-encoded as UTF-8 for the section request, e.g. "new
                    // york" becomes "new+york". It is assigned before the analytics calls below, so
                    // those read the current term.
                    mSection.mSearchTerm = URLEncoder.encode(searchText, "UTF-8");
                    Analytics.onSearchEvent("Search",mSection.mUrl,mSection.mSearchTerm);
                    WhizGoogleAnalytics.logEvent("Search","Selection",mSection.mSearchTerm);

                    // Hides the keyboard once the search is under way; imm is null-checked because
                    // getSystemService may return null.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(mEditSearchText.getWindowToken(), 0);

                    // The network call runs off the UI thread; everything that touches views is
                    // posted back through mListStories.
                    Thread th = new Thread("Search" ) {
                        @Override
                        public void run()
                        {
                            final ArrayList<ContentTable.ContentItem> contents = NetworkHelper.getSectionContents( getActivity(), mSection, false);
                            // Applied on the UI thread; mContentList is assigned first because the
                            // new ListArrayAdapter reads its size when constructed.
                            mListStories.post( () -> {
                                mContentList = contents;
                                if( mContentList != null && ! mContentList.isEmpty() )
                                {
                                    setMessage("SEARCH RESULTS for \"" + searchText + "\"");
                                    mListStories.setVisibility(View.VISIBLE);
                                    Drawable dr = ContextCompat.getDrawable(requireContext(), R.drawable.list_divider);
                                    mListStories.setDivider(dr);
                                    mListStories.setDividerHeight(2);
                                    ListArrayAdapter listAdapter = new ListArrayAdapter();
                                    mListStories.setAdapter(listAdapter);
                                    emptyText.setVisibility(View.GONE);
                                }
                                else
                                {
                                    // A null or empty result hides the message and the list and
                                    // shows the empty text instead.
                                    mTvMsg.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.VISIBLE);
                                    mListStories.setVisibility(View.GONE);
                                }

                                // The term is recorded whether or not anything was found, but only
                                // after the fetch returns.
                                saveSearchTermToPrefs(searchText);

                                // Re-enabled only here, so the clear button stays off until the
                                // fetch comes back.
                                clearBtn.setEnabled(true);
                                clearBtn.setClickable(true);

                                mProgressBar.post( () -> mProgressBar.setVisibility(View.GONE));
                            });
                        }
                    };
                    th.start();
                    return true;
                }
                else
                {
                    mEditSearchText.requestFocus();
                    return true;
                }
            }
            else
            {
                ((MFFragmentActivity) requireActivity()).showToastOnUiThread("Cannot connect to internet. Please try again later...");
                return false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Adds the trimmed term as the newest entry of the stored JSON array, and when it already
     * exists ignoring case, removes the old entry and appends it again rather than duplicating it.
     * Example: stored ["News","sport"] and a search for "news " give ["sport","news"]. No length
     * limit is applied here.
     */
    private void saveSearchTermToPrefs(String searchText) {
        try
        {
            JSONArray jArray = new JSONArray();
            String recentList = UserPrefs.getRecentSearchList();
            if (recentList != null && !recentList.isEmpty()) {
                jArray = new JSONArray(recentList);
            }
            final String text = searchText.trim();
            if (jArray.length() > 0) {
                // canAdd is true when no entry matches, in which case the term is simply appended.
                boolean canAdd = checkIfSearchTermExists(jArray, text);
                if (canAdd) {
                    jArray.put(text);
                }
                else {
                    final int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        String term = jArray.optString(i);
                        if (term != null && term.equalsIgnoreCase(text)) {
                            jArray.remove(i);
                        }
                    }
                    jArray.put(text);
                }
            }
            else {
                jArray.put(text);
            }

            UserPrefs.setRecentSearchList(jArray.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no entry equals the trimmed term ignoring case, and false as soon as one
     * does; an empty array gives true.
     */
    private boolean checkIfSearchTermExists(JSONArray jArray, String searchText) {
        boolean canAdd = true;
        try {
            if (jArray.length() > 0) {
                searchText = searchText.trim();
                for (int i = 0; i < jArray.length(); i++) {
                    String term = jArray.optString(i);
                    if (searchText.equalsIgnoreCase(term)) {
                        canAdd = false;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return canAdd;
    }

    /**
     * Items are told apart by type: ListArrayAdapterRecent supplies Strings, ListArrayAdapter
     * supplies content items.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getItemAtPosition(position) instanceof String) {
            mViewParent.findViewById(R.id.title).setVisibility(View.GONE);
            mViewParent.findViewById(R.id.rs_divider).setVisibility(View.GONE);
            // Setting the text fires the watcher, which shows the recent list again; the adapter
            // is then cleared and doSearch runs with the tapped term as if it had been typed.
            mEditSearchText.setText((String) parent.getItemAtPosition(position));
            mEditSearchText.setSelection(mEditSearchText.getText().length());

            mListStories.setAdapter(null);
            doSearch();
        }
        else {
            // Passes the whole result list with the tapped position, so the story view gets every
            // result and where to start.
            StoryViewActivity.launchActivity( getActivity(), mSection, mContentList, position);
        }
    }

    /**
     * Builds a fixed 320x50 banner for the section's code and starts loading at once; the request
     * is kept as the view's tag, and a tap logs analytics before the default handling.
     */
    private AdView getDFPBannerAd(Activity context, SectionHandler.NewsSection section) {

        AdView mAdView = new AdView(context);
        try {
            mAdView.setAdUnitId(section.mDfpBannerAd);
            mAdView.setAdSize(new AdSize(320, 50));
            AdRequest request = AdUtils.createDFPAdRequest(null);
            mAdView.loadAd(request);
            mAdView.setTag(request);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    Analytics.logEvent("Advertisement Tapped", "Selection", "Banner");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                            .add(FBAnalytics.Param.AD_TYPE, "Banner")
                            .add(FBAnalytics.Param.AD_PROVIDER, "DFP")
                            .add(FBAnalytics.Param.SELECTED_LOCATION,AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                            .build());
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAdView;
    }

    /**
     * Called by the waterfall started in onResume. A non-null view replaces any ad already in the
     * container and makes it visible; null hides the container. Both branches check mViewParent
     * first, and the container is looked up again by the same id for each step.
     */
    @Override
    public void onBannerAdReceived(View dfpBannerAdView) {
        try {
            // setBannerAd
            if (dfpBannerAdView != null && mViewParent != null) {
                FrameLayout layout = mViewParent.findViewById(R.id.dfp_banner_ad_search);
                layout.removeAllViews();
                FrameLayout layout2 = mViewParent.findViewById(R.id.dfp_banner_ad_search);
                layout2.addView(dfpBannerAdView);
                View ll = mViewParent.findViewById(R.id.dfp_banner_ad_search);
                ll.setVisibility(View.VISIBLE);
            } else {
                if (mViewParent!=null) {
                    View ll = mViewParent.findViewById(R.id.dfp_banner_ad_search);
                    ll.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over mContentList for search results. It inflates its own rows, hence the -1
     * resource, and fixes the item count and paid-icon decision when built.
     */
    private class ListArrayAdapter extends ArrayAdapter<ContentTable.ContentItem>
    {
        /**
         * Taken at construction; used for drawables and timestamp text and colour.
         */
        private final Context     mContext          = getActivity();
        private final int         count;
        private boolean           canUsePaidContentIcon;
        private final String      timeZone;

        public ListArrayAdapter()
        {
            super(getActivity(), -1 );
            timeZone = AppConfig.getTimeZone();
            canUsePaidContentIcon = canUsePaidContentIcon( mSection );
            count = mContentList != null ? mContentList.size() : 0;
        }

        /**
         * Decides whether paid items get the paid-content icon. The section needs a product code
         * that is non-empty and not the text "null"; a resource flag then forces true, otherwise a
         * login URL must exist. With no login URL, one login type falls back to the authentication
         * URL and another to the authorization URL. Example: product code set, empty login URL, a
         * matching login type and a non-empty fallback URL give true.
         */
        private boolean canUsePaidContentIcon(SectionHandler.NewsSection ns)
        {
            String url = null;
            if (ns != null && ns.mProductCode != null && ns.mProductCode.length() > 0 && !ns.mProductCode.equalsIgnoreCase("null"))
            {
                Resources res = getResources();
                if( res.getBoolean(R.bool.forcePaidContentIcon) )
                    return true;

                url = AppConfig.getLoginUrl();

                if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano"))
                {
                    url = AppConfig.getAuthenticationUrl();
                }
                else if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0"))
                {
                    url = AppConfig.getAuthorizationUrl();
                }
            }
            return (url != null && url.length() > 0 && !url.equalsIgnoreCase("null"));
        }

        @Override
        public int getCount()
        {
            // Fixed at construction; if mContentList is replaced, the list needs a new adapter to
            // see it.
            return count;
        }

        @Override
        public ContentTable.ContentItem getItem(int position)
        {
            return mContentList.get(position);
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Null entries still get a row but can't be tapped.
            ContentTable.ContentItem item = mContentList.get(position);
            if( item == null )
                return false;
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = null;
            try
            {
                // Picks an image: the item's icon path, or, when that is empty or the text "null",
                // the first entry of its JSON media list, using its thumbnail for video or audio
                // and its media field otherwise. A malformed media list leaves the row without an
                // image.
                ContentTable.ContentItem item = getItem(position);
                String iconPath = item.getIconPath();

                boolean isVideo = false;
                if(TextUtils.isEmpty(iconPath) || iconPath.equalsIgnoreCase("null") )
                {
                    String mediaListStr = item.getMediaList();
                    if( mediaListStr != null )
                    {
                        try {
                            JSONArray array = new JSONArray(mediaListStr);
                            if (array.length()>0 && !array.isNull(0))
                            {
                                JSONObject o = array.getJSONObject(0);
                                String mediaType = o.optString("type");
                                if (mediaType.equalsIgnoreCase("video") || mediaType.equalsIgnoreCase("audio")) {
                                    isVideo = true;
                                    iconPath = o.optString("thumbnail");
                                } else {
                                    iconPath = o.optString("media");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                boolean hasIcon = false;
                if(!TextUtils.isEmpty(iconPath) && !iconPath.equalsIgnoreCase("null") )
                {
                    hasIcon = true;
                }
                // Two row layouts are recycled separately, rowType 2 without an icon and 1 with
                // one; a recycled view whose holder has the other type is dropped and a fresh row
                // inflated.
                ViewHolder holder = null;
                if(!hasIcon)
                {
                    if( convertView != null )
                    {
                        holder = (ViewHolder) convertView.getTag();
                        if(holder == null || holder.rowType != 2)
                            convertView = null;
                    }
                    if( convertView == null )
                    {
                        convertView= View.inflate( getActivity(), R.layout.section_front_row_without_icon, null);
                        holder = new ViewHolder();
                        holder.rowType=2;
                        holder.title = convertView.findViewById(R.id.title);
                        holder.desc  = convertView.findViewById(R.id.description);
                        convertView.setTag(holder);
                    }
                    v = convertView;
                }
                else
                {
                    if( convertView != null )
                    {
                        holder = (ViewHolder) convertView.getTag();
                        if(holder == null || holder.rowType!=1)
                            convertView = null;
                        else
                        {
                            v = convertView;
                            holder.icon.setImageDrawable( new ColorDrawable(0xCCCCCC));
                        }
                    }
                    if( convertView == null )
                    {
                        convertView = View.inflate( getActivity(), R.layout.section_front_row_with_icon, null);
                        holder = new ViewHolder();
                        holder.rowType=1;
                        holder.title = convertView.findViewById(R.id.title);
                        holder.desc  = convertView.findViewById(R.id.description);
                        holder.icon  = convertView.findViewById(R.id.icon);
                        holder.contentType = convertView.findViewById(R.id.type);
                        convertView.setTag(holder);
                    }
                    v = convertView;
                    // Glide loads with the application context, so the request is not bound to
                    // this fragment's lifecycle; the target is the reused or newly inflated icon
                    // view.
                    Glide.with(MFApp.getContext())
                            .load(iconPath)
                            .into(holder.icon);
                    // The content-type badge shows for video or audio media and for item types 5
                    // and 3, and is hidden otherwise so a recycled row doesn't keep it.
                    if(isVideo || item.getType() == 5 || item.getType() == 3) {
                        holder.contentType.setVisibility(View.VISIBLE);
                    } else {
                        holder.contentType.setVisibility(View.GONE);
                    }
                }
                // Light text applies only to a first row with an icon in sections of other types;
                // the section built here has type 7, so its rows take the dark colours.
                if(mSection.mSectionType != 4 && mSection.mSectionType != 7 && position == 0 && hasIcon)
                {
                    holder.title.setTextColor(Color.WHITE);
                    holder.desc.setTextColor(Color.LTGRAY);
                }
                else
                {
                    holder.title.setTextColor(Color.BLACK);
                    holder.desc.setTextColor(Color.DKGRAY);
                }

                if( holder.title != null && item.getTitle() != null )
                {
                    String title =  Utils.stripHTMLTags( item.getTitle() );
                    // When the adapter's section has type 4, the decision is redone for the item's
                    // own section and that result replaces the field for the rows drawn after it.
                    if( canUsePaidContentIcon )
                    {
                        if (item.isPaid()) {
                            if (mSection.mSectionType == 4)
                                canUsePaidContentIcon = canUsePaidContentIcon(SectionHandler.getSection(item.getSectionID()));
                            if (canUsePaidContentIcon) {
                                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.paid_content);

                                int colorScheme = AppConfig.getAppColorScheme();
                                Drawable backgroundcircle = new ShapeDrawable();
                                ((ShapeDrawable) backgroundcircle).getPaint().setColor(colorScheme);

                                Drawable[] layers = new Drawable[2];
                                layers[0] = backgroundcircle;
                                layers[1] = drawable;

                                LayerDrawable layerDrawable = new LayerDrawable(layers);

                                // An ImageSpan draws nothing without bounds; here the coloured
                                // shape and the icon are layered at 48 by 48 pixels.
                                layerDrawable.setBounds(0, 0, 48, 48);
                                ImageSpan imageSpan;
                                // DynamicDrawableSpan.ALIGN_CENTER exists only from API 29; older
                                // versions use the default bottom alignment.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    imageSpan = new ImageSpan(layerDrawable, DynamicDrawableSpan.ALIGN_CENTER);
                                } else {
                                    imageSpan = new ImageSpan(layerDrawable);
                                }
                                // Replace blank spaces with image icon
                                title = "  " + title;
                                // The span covers index 0 only, so the first added space becomes
                                // the icon and the second stays as a gap before the title text.
                                SpannableString ss = new SpannableString(title);
                                ss.setSpan(imageSpan, 0, 1, 0);
                                holder.title.setText(ss);
                            } else {
                                holder.title.setText( title );
                            }
                        } else {
                            holder.title.setText( title );
                        }
                    } else {
                        holder.title.setText( title );
                    }
                    holder.title.setTypeface( holder.title.getTypeface(), Typeface.BOLD);
                }

                // The modified date wins over the original publish date; the time-zone conversion
                // runs only for a section with no URL and a non-empty configured zone, before the
                // stamp text and its colour are set.
                Timestamp pubDate= item.getModifiedPubDate();
                if( pubDate == null )
                    pubDate = item.getPubDate();
                if( holder.desc != null && pubDate != null )
                {
                    if( mSection.mUrl == null )
                    {
                        String tz = timeZone;
                        if( tz != null && tz.length() > 0 )
                            pubDate = ArticleTimeStamp.convertToLocalTime( pubDate, timeZone);
                    }
                    int dateColor = Color.parseColor(ArticleTimeStamp.getTimeStampColor( mContext, pubDate));
                    String timeStampStr = ArticleTimeStamp.getTimeStamp( mContext, pubDate, false);
                    timeStampStr = Utils.stripHTMLTags(timeStampStr);
                    holder.desc.setText(timeStampStr);
                    holder.desc.setTextColor( dateColor );
                }
                holder.position = position;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // A failure above leaves v null, and a bare View is returned so the list never gets
            // null; real rows get the fixed row height from resources.
            if(v == null)
                Log.w("MFApp", "Something went wrong here...");
            else
            {
                float mHeight = getResources().getDimension(R.dimen.savedSectionRowHeight);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mHeight));
            }

            return (v == null) ? new View(getActivity()) : v;
        }

        /**
         *     View holer class for encapsulating views
         */
        private class ViewHolder
        {
            /**
             * 1 for the layout with an icon, 2 without; getView checks it before reusing a
             * recycled row.
             */
            int       rowType;
            public TextView  title;
            public ImageView contentType;
            public TextView  desc;
            public TextView  pubDate;
            public ImageView icon;
            public int       position;
            public View      view;
            public TextView  photoCount;
        }
    }

    /**
     * Adapter for recent terms, given newest first by setRecentSearchList; its String items are
     * what onItemClick uses to tell them from results.
     */
    private class ListArrayAdapterRecent extends ArrayAdapter<String>
    {
        private final Context     mContext          = getActivity();
        ArrayList<String> recentSearchList;
        private final int         count;

        public ListArrayAdapterRecent(ArrayList<String> list)
        {
            super(getActivity(), -1);
            this.recentSearchList = list;
            count = (recentSearchList!=null) ? recentSearchList.size() : 0;
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public String getItem(int position)
        {
            return recentSearchList.get(position);
        }

        @Override
        public boolean isEnabled(int position)
        {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = null;
            try
            {
                // A new row is inflated on every call and convertView is not reused; any failure
                // returns a blank View instead.
                v = View.inflate(getActivity(), R.layout.recent_search_list_item, null);
                TextView title = v.findViewById(R.id.title);
                title.setText(recentSearchList.get(position));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return (v == null) ? new View(getActivity()) : v;
        }
    }

}
