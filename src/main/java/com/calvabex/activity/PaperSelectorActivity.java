/*
 * Lets the user pick the current publication from a list. The list comes from the intent's
 * "publications" extra or, when that is absent, from a PubListDownloader run at once with the
 * pull-to-refresh spinner showing. loadData sorts it by name and hands it to a new PubListAdapter,
 * which highlights the row whose id equals Utils.getCurrentPubId(). Tapping another row while
 * online stores that paper's id and name and finishes with RESULT_OK. Tapping the highlighted row
 * just goes back. Download callbacks move onto the UI thread before touching views.
 */
package com.calvabex.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvabex.mflib_common.R;
import com.calvabex.model.Paper;
import com.calvabex.network.NetworkHelper;
import com.calvabex.network.PubListDownloader;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.LocationHelper;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaperSelectorActivity extends MFActivity implements SwipeRefreshLayout.OnRefreshListener, PubListDownloader.DownloadListener {

    static final int REQUEST_CODE = 7;

    private RecyclerView mPaperListRecyclerView;
    private PullToRefresh mPullToRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPortraitOnlyOnPhone();
        setContentView(R.layout.activity_paper_selector);
        mPaperListRecyclerView = (RecyclerView) findViewById(R.id.paperList);
        mPaperListRecyclerView.setHasFixedSize(true);
        mPaperListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPullToRefresh = (PullToRefresh) findViewById(R.id.pullToRefresh);
        mPullToRefresh.setOnRefreshListener(this);

        Intent intent = getIntent();
        ArrayList<Paper> paperList = intent.getParcelableArrayListExtra("publications");
        // The spinner shown here is hidden again in onDownloadComplete or onDownloadError,
        // whichever the download ends with.
        if (paperList == null) {
            mPullToRefresh.show();
            onRefresh();
        }
        else
            loadData(paperList);
    }

    private void loadData(List<Paper> paperList) {
        // Collections.sort sorts the passed list in place, so the caller's list is reordered too.
        // Each call builds a new adapter, so a refresh replaces the old rows entirely.
        Collections.sort(paperList, new SortList(false));
        PubListAdapter adapter = new PubListAdapter(paperList);
        mPaperListRecyclerView.setAdapter(adapter);
    }

// -----------------------------------------------------------------------------------------------
// Download publication list

    @Override
    public void onRefresh() {

        // An exception thrown while starting the download goes through onDownloadError, so the
        // user sees the message and the spinner still stops.
        try {
            PubListDownloader downloader = new PubListDownloader(this);
            downloader.download();
        }
        catch (Exception e) {
            e.printStackTrace();
            onDownloadError(e.getMessage());
        }
    }

    @Override
    public void onDownloadComplete(final List<Paper> paperList) {

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise. The RecyclerView and spinner may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadData(paperList);
                }
                catch (Exception e) {
                    UIUtils.showSnackbarWithDismissAction(mPullToRefresh, e.getMessage());
                    e.printStackTrace();
                }
                // This sits after the try/catch so the spinner stops even when loadData throws.
                mPullToRefresh.hide();
            }
        });
    }

    @Override
    public void onDownloadError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showSnackbarWithDismissAction(mPullToRefresh, message);
                mPullToRefresh.hide();
            }
        });
    }

// -----------------------------------------------------------------------------------------------
// Adapter to hold publications

    public class PubListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final DisplayImageOptions mImageOptions;
        private List<Paper> mPaperList;

        PubListAdapter(List<Paper> paperList) {
            mImageOptions = Utils.getImageOptions();
            mPaperList = paperList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.paper_list_row_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.mPaper = mPaperList.get(position);

            // RecyclerView reuses holders, so both branches must set every property the other
            // changes. Otherwise a recycled row keeps another row's highlight, icon or padding.
            if (Utils.getCurrentPubId() == viewHolder.mPaper.getId()) {
                viewHolder.itemView.setBackgroundResource(R.drawable.bg_paper_row_selected);

                Resources resources = viewHolder.tvPaperName.getContext().getResources();
                Drawable icon = resources.getDrawable(R.drawable.ic_check_mark, getTheme());
                viewHolder.tvPaperName.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                int padding = getResources().getDimensionPixelSize(R.dimen.paperNamePadding);
                int paddingStart = getResources().getDimensionPixelSize(R.dimen.selectedPaperNameStartPadding);
                // The larger start padding leaves room for the check-mark icon drawn at the left
                // of the name.
                viewHolder.tvPaperName.setPadding(paddingStart, padding, padding, padding);
            }
            else {
                // These defaults were captured in the ViewHolder constructor before any bind
                // changed the views, so they are the row layout's own values.
                viewHolder.itemView.setBackground(viewHolder.mDefaultBackground);
                Drawable[] d = viewHolder.mDefaultDrawables;
                // setCompoundDrawables keeps each drawable's existing bounds. Those were set when
                // the layout was inflated, so intrinsic bounds need not be computed again.
                viewHolder.tvPaperName.setCompoundDrawables(d[0], d[1], d[2], d[3]);
                int[] p = viewHolder.mDefaultPadding;
                viewHolder.tvPaperName.setPadding(p[0], p[1], p[2], p[3]);
            }

            viewHolder.tvPaperName.setText(mPaperList.get(position).getName());
            try {
                String url = mPaperList.get(position).getLogo();

                // A null or empty logo URL hides the image view rather than leaving a recycled
                // row's old logo visible.
                if (TextUtils.isEmpty(url)) {
                    viewHolder.ivPaperLogo.setVisibility(View.GONE);
                }
                else {
                    viewHolder.ivPaperLogo.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(url, viewHolder.ivPaperLogo, mImageOptions);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mPaperList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Paper mPaper;
        TextView tvPaperName;
        ImageView ivPaperLogo;
        Drawable mDefaultBackground;
        Drawable[] mDefaultDrawables;
        int[] mDefaultPadding;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPaperName = itemView.findViewById(R.id.tvPaperName);
            ivPaperLogo = itemView.findViewById(R.id.ivPaperLogo);
            // Snapshot of the untouched row look, used by onBindViewHolder to undo the
            // selected-row styling.
            mDefaultBackground = itemView.getBackground();
            mDefaultDrawables = tvPaperName.getCompoundDrawables();
            mDefaultPadding = new int[] { tvPaperName.getPaddingLeft(), tvPaperName.getPaddingTop(),
                    tvPaperName.getPaddingRight(), tvPaperName.getPaddingBottom() };
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The highlighted row is the current publication, so nothing is stored and no result
            // is set before going back.
            if (Utils.getCurrentPubId() == mPaper.getId()) {
                onBackPressed();
                return;
            }

            // When offline, the selection is left unchanged and only a snackbar is shown.
            if (NetworkHelper.isNetworkConnected(PaperSelectorActivity.this, false)) {
                int pubId = mPaper.getId();
                UserPrefs.setCurrentPubId(pubId);
                AppConfig.setPaperName(mPaper.getName());
                // RESULT_OK tells the calling screen that a different publication is now current.
                PaperSelectorActivity.this.setResult(RESULT_OK);
                PaperSelectorActivity.this.finish();
            }
            else {
                Snackbar.make(mPullToRefresh, R.string.no_internet_text, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Orders papers either by name or by distance from the device. loadData always uses name
     * order.
     */
    private class SortList implements Comparator<Paper> {

        private boolean isLocationSort = false;

        public SortList(boolean sortByLocation) {
            this.isLocationSort = sortByLocation;
        }

        public int compare(Paper lhs, Paper rhs) {

            if (isLocationSort) {
                Location locationLhs = new Location("location1");
                locationLhs.setLatitude(lhs.getLatitude());
                locationLhs.setLongitude(lhs.getLongitude());

                Location locationRhs = new Location("location2");
                locationRhs.setLatitude(rhs.getLatitude());
                locationRhs.setLongitude(rhs.getLongitude());
                // The current location is preferred, then the last known one. Without either,
                // every pair compares equal, and Collections.sort, being stable, leaves the list
                // order as it was.
                Location myLocation = LocationHelper.getLocation();
                if (myLocation == null) myLocation = LocationHelper.getLastKnownLocation(PaperSelectorActivity.this);
                if (myLocation == null) return 0;
                // Nearer papers sort first. For example, with lhs 1200 m away and rhs 300 m away,
                // the result is positive, so rhs comes before lhs.
                return Double.compare(myLocation.distanceTo(locationLhs), myLocation.distanceTo(locationRhs));
            }
            else {
                // Case is ignored, so "apple" sorts before "Banner" even though uppercase letters
                // precede lowercase ones in plain comparison.
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    }
}
