/*
 * Shows content items as video grid cells, each with a Glide-loaded thumbnail, a title and a
 * divider, and opens VideoPlayerActivity for the tapped item. The adapter keeps the caller's list
 * by reference, so item counts, binds and clicks all read its current contents.
 */
package com.calvabex.weatherapi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;

import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder> {

    private Context context;
    /**
     * Stored as given, not copied. It must be non-null because getItemCount calls size() on it.
     */
    private List<ContentTable.ContentItem> videoTitles;


    public VideoGridAdapter(Context context, List<ContentTable.ContentItem> videoTitles) {
        this.context = context;
        this.videoTitles = videoTitles;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_video_grid_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Glide is bound to the application context from MFApp, so loads follow the app's
        // lifecycle rather than an activity's.
        Glide.with(MFApp.getContext())
                .load(videoTitles.get(position).getIconPath())
                .into(holder.thumbnailImageView);

        holder.titleTextView.setText(videoTitles.get(position).getTitle());

        // Only positions 0 and 1 show the divider. Every other position hides it, which also
        // resets views recycled from those two.
        if(position < 2){
            holder.divider.setVisibility(View.VISIBLE);
        }
        else{
            holder.divider.setVisibility(View.GONE);
        }

        // Set click listener on the item view
        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time because the bound position can be stale after
            // items move. NO_POSITION means the holder is no longer tied to an item, so the click
            // is ignored.
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition == RecyclerView.NO_POSITION) {
                return;
            }
            Intent i = new Intent(context, VideoPlayerActivity.class);
            // The extras carry origin 1, the item's title, its URI as the video URL and an empty
            // share URL.
            i.putExtra("VIDEO_ORIGIN", 1);
            i.putExtra("VIDEO_TITLE", videoTitles.get(currentPosition).getTitle());
            i.putExtra("VIDEO_URL", videoTitles.get(currentPosition).getUri());
            i.putExtra("SHARE_URL", "");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is not
            // an Activity. CLEAR_TOP closes any activities above an existing player in the task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return videoTitles.size();
    }


    static class VideoViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView thumbnailImageView;
        AppCompatImageView ivPlayIcon;
        AppCompatTextView titleTextView;
        View divider;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailImageView = itemView.findViewById(R.id.ivThumbnail);
            titleTextView = itemView.findViewById(R.id.tvTitle);
            ivPlayIcon = itemView.findViewById(R.id.ivPlayIcon);
            divider = itemView.findViewById(R.id.horizontal_divider);
        }
    }
}
