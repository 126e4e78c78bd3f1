/*
 * Shows the news sections as tappable cells, one per section, with any section that has
 * sub-sections replaced by those sub-sections. The constructor flattens the list from
 * SectionHandler, picks one cell layout for every cell and builds the image options used on each
 * bind. Binding loads the icon through ImageLoader, fills the labels when enabled, and stores the
 * cell position as the view tag. A tap reads that tag back and hands the matching section to
 * SectionSelectorFragment.loadSection. mShouldDisplaySectionNames is shared with ViewHolder, so it
 * must be set before any holder is created.
 */
package com.calvabex.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvabex.fragments.SectionSelectorFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;

import java.util.List;
import java.util.Vector;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Flattened sections in display order; a cell's position indexes straight into this list, both
     * when binding and on click.
     */
    private List<SectionHandler.NewsSection> mSectionList;
    private final Context mContext;
    private DisplayImageOptions mImageOptions;
    private boolean mShouldDisplaySectionNames;
    /**
     * Only a default; the constructor always replaces it with one of three layouts.
     */
    private int mLayoutResId = R.layout.home_page_no_label_cell_no_shadow;

    public HomePageAdapter(final Context context) {
        this.mContext = context;

        // Only one level is flattened: sections A (sub-sections A1, A2) and B (none) give [A1, A2,
        // B], and A itself gets no cell.
        final List<SectionHandler.NewsSection> list = SectionHandler.getSectionList();
        this.mSectionList = new Vector<SectionHandler.NewsSection>(0);

        for (final SectionHandler.NewsSection section : list) {
            if (section.mSubSectionList != null && section.mSubSectionList.size() != 0) {
                this.mSectionList.addAll(section.mSubSectionList);
            } else {
                this.mSectionList.add(section);
            }
        }
        // The label setting wins; the remote shadow flag only chooses between the two label-less
        // layouts.
        this.mShouldDisplaySectionNames = context.getResources().getBoolean(R.bool.showHomePageTitle);
        if ( mShouldDisplaySectionNames ) {
            mLayoutResId = R.layout.home_page_cell;
        } else if ( RemoteConfig.getBoolean("HomePageCellWithShadow") ) {
            mLayoutResId = R.layout.home_page_no_label_cell_with_shadow;
        } else {
            mLayoutResId = R.layout.home_page_no_label_cell_no_shadow;
        }

        // The publisher logo stands in while loading, for an empty URL and on failure, and loaded
        // icons are cached in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pub_logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.pub_logo) // resource or drawable
                .showImageOnFail(R.drawable.pub_logo) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int type) {

        // With a null root, the root layout parameters in the cell XML are not applied.
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(mLayoutResId, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {

        // One listener serves every cell, so the tag is the only link from a tapped view back to
        // its section.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(this);

        final SectionHandler.NewsSection section = mSectionList.get(position);

        ImageLoader.getInstance().displayImage(section.mIconUrl, vh.ivSectionImage, mImageOptions);

        // Label-less layouts leave the holder's TextViews null, so this guard keeps bind from
        // touching them.
        if (mShouldDisplaySectionNames) {
            vh.tvSectionName.setVisibility(View.VISIBLE);
            vh.tvSectionName.setText(section.mLabel);
            // The parent row is hidden for both a null and an empty parent label.
            if ( TextUtils.isEmpty(section.mParentLabel) ) {
                vh.tvParentSectionName.setVisibility(View.GONE);
            } else {
                vh.tvParentSectionName.setVisibility(View.VISIBLE);
                vh.tvParentSectionName.setText(section.mParentLabel);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mSectionList.size();
    }

    @Override
    public void onClick(View v) {

        try {
            // A missing tag or a stale position throws here and lands in the catch, which reports
            // the message in an indefinite Snackbar.
            final int position = ((Integer) v.getTag()).intValue();
            final SectionHandler.NewsSection section = mSectionList.get(position);

            SectionSelectorFragment.loadSection(section, mContext);

        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(v, "Something went wrong: " + e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
        }
    }


    /**
     * Inner rather than static so it can read the adapter's label flag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSectionName;
        TextView tvParentSectionName;
        ImageView ivSectionImage;

        public ViewHolder(View itemView) {
            super(itemView);

            ivSectionImage = (ImageView) itemView.findViewById(R.id.thumbnail);

            // The label views are looked up only when the labelled layout was inflated.
            if ( mShouldDisplaySectionNames ) {
                tvSectionName = (TextView) itemView.findViewById(R.id.sectionLabel);
                UIUtils.setAppColor(tvSectionName);
                tvParentSectionName = (TextView) itemView.findViewById(R.id.parentSection);
                UIUtils.setAppColor(tvParentSectionName);
            }
        }
    }
}
