/*
 * Fills a RecyclerView with video content items. Each row shows the item's icon, loaded through
 * Glide, and its title, plus a live label that appears only on the row at the position given at
 * construction. Tapping a row passes its current adapter position to an optional selection
 * listener, and setData replaces the contents and redraws every row.
 */
package com.calvabex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;

import java.util.ArrayList;
import java.util.List;

public class HomePageMoreVideosAdapter extends RecyclerView.Adapter<HomePageMoreVideosAdapter.ViewHolder> {

    public interface OnVideoSelectionChangedListener {
        void onNewVideoSelected(int newPosition);
    }

    private final Context mContext;
    private final OnVideoSelectionChangedListener onVideoSelectionChangedListener;
    /**
     * This is fixed at construction, so after setData the live label stays on the same position
     * even if a different item now sits there.
     */
    private final int currentIndex;
    private List<ContentTable.ContentItem> contentList;


    public HomePageMoreVideosAdapter(Context context, int currentIndex, List<ContentTable.ContentItem> contentList, OnVideoSelectionChangedListener onVideoSelectionChangedListener) {
        this.mContext = context;
        this.currentIndex = currentIndex;
        this.contentList = contentList;
        this.onVideoSelectionChangedListener = onVideoSelectionChangedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_more_videos_list_row, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContentTable.ContentItem item = contentList.get(position);
        // One logo drawable serves as the placeholder while the icon loads and as the fallback if
        // the load fails.
        Drawable errorDrawable = ContextCompat.getDrawable(mContext, R.drawable.pub_logo);
        ((RequestBuilder) ((RequestBuilder) Glide.with(MFApp.getContext()).
                load(item.getIconPath()).
                error(errorDrawable)).
                placeholder(errorDrawable)).
                into(holder.ivVideoIcon);
        holder.tvLiveLabel.setVisibility(position == currentIndex ? View.VISIBLE : View.GONE);
        holder.tvVideoCaption.setText(item.getTitle());
    }

    /**
     * Refills, in place, the list object that was passed to the constructor, so the caller's list
     * changes too. It then redraws all rows because no finer change is reported.
     */
    public void setData(ArrayList<ContentTable.ContentItem> newContentList) {
        contentList.clear();
        contentList.addAll(newContentList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView ivVideoIcon;
        private AppCompatTextView tvLiveLabel, tvVideoCaption;

        public ViewHolder(View itemView) {
            super(itemView);
            ivVideoIcon = itemView.findViewById(R.id.ivVideoIcon);
            tvLiveLabel = itemView.findViewById(R.id.tvLiveLabel);
            tvVideoCaption = itemView.findViewById(R.id.tvVideoCaption);
            // The listener is set once per holder. Reading the binding position at tap time makes
            // a recycled row report the item it shows now, and the null check makes the listener
            // optional.
            itemView.setOnClickListener(v -> {
                if (onVideoSelectionChangedListener != null) {
                    onVideoSelectionChangedListener.onNewVideoSelected(getBindingAdapterPosition());
                }
            });
        }
    }
}
