/*
 * Fills a list of podcast episodes, one row each with title, publication time, a play or pause
 * mark and a download button. The rows come from a copy of SectionContentModel's content list
 * taken once at construction. Each row's audio address is found from the item's media JSON via
 * getAudioMediaIndex and getAudioUrl; that address is compared with AudioPlayerViewModel to pick
 * the play mark and looked up in AudioDownloadsModel to pick the download action. Taps are passed
 * to the owner through AdapterCallback, and because the adapter observes the player, any player
 * change redraws every row on the main thread.
 */
package com.calvabex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audiodownloads.AudioDownloadsModel;
import com.calvabex.database.AudioDownloadsTable;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.model.SectionContentModel;
import com.calvabex.utils.ArticleTimeStamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Rows of a podcast section (the section's content in SectionContentModel): title, time, a
 * play/pause mark that follows the player (it observes AudioPlayerViewModel) and a download
 * button that downloads, cancels a running download or deletes a finished one. The actions go
 * to the section fragment through AdapterCallback.
 */
public class AudioSectionAdapter extends RecyclerView.Adapter<AudioSectionAdapter.ViewHolder> implements Observer {

    /**
     * Actions a row can ask for; the owner of the adapter performs them. Download calls get the
     * raw media index, which is -1 when the item itself is the audio.
     */
    public interface AdapterCallback {
        void playAudio(ContentTable.ContentItem contentItem, int mediaIndex);

        void downloadAudio(ContentTable.ContentItem contentItem, int mediaIndex);

        void deleteDownloadedAudio(String localFilePath);

        void cancelAudioDownload(String localFilePath);

        RecyclerView getRecyclerView();
    }

    private final Context mContext;
    private final AdapterCallback mCallback;
    /**
     * Snapshot of the section content at construction; later changes to SectionContentModel do not
     * reach this list.
     */
    private final ArrayList<ContentTable.ContentItem> mItems = new ArrayList<>();

    public AudioSectionAdapter(Context context, AdapterCallback callback) {
        mContext = context;
        mCallback = callback;
        ArrayList<ContentTable.ContentItem> content = SectionContentModel.getInstance().getContentList();
        if (content != null) {
            mItems.addAll(content);
        }
        // Registers with the shared player model so update runs whenever playback changes.
        AudioPlayerViewModel.getInstance().addObserver(this);
    }

    /**
     * The media entry that holds the episode's audio: the first entry of type audio, else the
     * first entry; -1 when the item has no media and is the audio itself.
     */
    static int getAudioMediaIndex(ContentTable.ContentItem item) {
        if (TextUtils.isEmpty(item.getMediaList())) {
            return -1;
        }
        try {
            JSONArray media = new JSONArray(item.getMediaList());
            if (media.length() == 0) {
                return -1;
            }
            // For example media [{"type":"image"},{"type":"AUDIO"}] gives 1 because the type check
            // ignores case, [{"type":"video"}] gives 0, and "[]" or text that is not a JSON array
            // gives -1.
            for (int i = 0; i < media.length(); i++) {
                JSONObject entry = media.optJSONObject(i);
                if (entry != null && "audio".equalsIgnoreCase(entry.optString("type"))) {
                    return i;
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Resolves the audio address: index -1 means the item's own URI; otherwise the "media" field
     * of that entry, or null when the entry or field is missing or the JSON does not parse.
     */
    static String getAudioUrl(ContentTable.ContentItem item, int mediaIndex) {
        if (mediaIndex < 0) {
            return item.getUri();
        }
        try {
            JSONObject entry = new JSONArray(item.getMediaList()).optJSONObject(mediaIndex);
            return entry == null ? null : entry.optString("media", null);
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_front_audio_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ContentTable.ContentItem item = mItems.get(position);
        final int mediaIndex = getAudioMediaIndex(item);
        String audioUrl = getAudioUrl(item, mediaIndex);

        holder.title.setText(item.getTitle());
        holder.pubDate.setText(item.getPubDate() == null ? ""
                : ArticleTimeStamp.getTimeStamp(mContext, item.getPubDate(), true));

        AudioPlayerViewModel player = AudioPlayerViewModel.getInstance();
        // A row shows pause only when its address equals the player's current address and the
        // player is playing; an item without an address always shows play.
        boolean playing = audioUrl != null && audioUrl.equals(player.getNowPlayingAudioUrl()) && player.isPlaying();
        holder.playIcon.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The play callback never receives -1: an item with no media is played as index 0.
        holder.itemView.setOnClickListener(v -> mCallback.playAudio(item, Math.max(mediaIndex, 0)));

        // Three download states: no record shows download; a finished download shows a check and a
        // tap deletes the file; a record that is not finished yet counts as running and a tap
        // cancels it.
        final AudioDownloadsTable.AudioDownloadItem download = AudioDownloadsModel.getInstance().getDownloadInfo(audioUrl);
        if (download == null) {
            holder.downloadIcon.setImageResource(R.drawable.ic_action_download);
            holder.downloadIcon.setOnClickListener(v -> mCallback.downloadAudio(item, mediaIndex));
        } else if (AudioDownloadsModel.getInstance().isDownloaded(audioUrl)) {
            holder.downloadIcon.setImageResource(R.drawable.ic_action_check);
            holder.downloadIcon.setOnClickListener(v -> mCallback.deleteDownloadedAudio(download.getLocalFilePath()));
        } else {
            holder.downloadIcon.setImageResource(R.drawable.ic_action_cancel_download);
            holder.downloadIcon.setOnClickListener(v -> mCallback.cancelAudioDownload(download.getLocalFilePath()));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /** The player changed: redraw the play marks. */
    @Override
    public void update(Observable observable, Object arg) {
        // Observer calls may arrive on any thread; list changes must happen on the main thread, so
        // other threads post the refresh there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView pubDate;
        final ImageView playIcon;
        final ImageView downloadIcon;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            pubDate = itemView.findViewById(R.id.pubDate);
            // The play mark is the view with id thumbnail2 in the row layout.
            playIcon = itemView.findViewById(R.id.thumbnail2);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
        }
    }
}
