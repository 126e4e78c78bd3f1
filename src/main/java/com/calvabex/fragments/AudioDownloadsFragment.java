/*
 * Shows a snapshot of the downloaded episodes from AudioDownloadsModel in a list whose adapter
 * reads mDownloads. loadDownloads refills that snapshot, refreshes the adapter and swaps between
 * the list and the empty view. It runs when the view is created and again after each delete.
 * Closing the dialog calls the host activity when it implements DownloadFragmentClosedListener.
 */
package com.calvabex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.audiodownloads.AudioDownloadsModel;
import com.calvabex.database.AudioDownloadsTable;
import com.calvabex.mflib_common.R;

import java.util.ArrayList;

/**
 * "Manage downloads" of the podcast list and the audio player: the downloaded episodes, each
 * with a delete button. On closing, a host that listens is told, so that it redraws the download
 * marks of its list.
 */
public class AudioDownloadsFragment extends DialogFragment {

    public interface DownloadFragmentClosedListener {
        void onDownloadFragmentClosed();
    }

    /**
     * The adapter reads from this list; the model's items are copied in here rather than keeping
     * the model's list itself.
     */
    private final ArrayList<AudioDownloadsTable.AudioDownloadItem> mDownloads = new ArrayList<>();
    /**
     * Kept so that loadDownloads can reach the list and the empty view after creation, on each
     * delete.
     */
    private View mRootView;
    private DownloadsAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.audio_downloads, container, false);
        ListView list = mRootView.findViewById(android.R.id.list);
        mAdapter = new DownloadsAdapter();
        list.setAdapter(mAdapter);
        // Must come after mAdapter is set, because loadDownloads notifies it.
        loadDownloads();
        return mRootView;
    }

    private void loadDownloads() {
        mDownloads.clear();
        ArrayList<AudioDownloadsTable.AudioDownloadItem> downloads = AudioDownloadsModel.getInstance().getDownloadsList();
        // A null list from the model is treated as empty, which shows the empty view.
        if (downloads != null) {
            mDownloads.addAll(downloads);
        }
        mAdapter.notifyDataSetChanged();
        boolean empty = mDownloads.isEmpty();
        mRootView.findViewById(android.R.id.list).setVisibility(empty ? View.GONE : View.VISIBLE);
        mRootView.findViewById(R.id.emptyView).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the host activity is checked, so a parent fragment is not told.
        if (getActivity() instanceof DownloadFragmentClosedListener) {
            ((DownloadFragmentClosedListener) getActivity()).onDownloadFragmentClosed();
        }
    }

    private class DownloadsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDownloads.size();
        }

        @Override
        public Object getItem(int position) {
            return mDownloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the delete listener is set again on every bind so that
            // it acts on the item now shown.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_downloads_cell, parent, false);
            final AudioDownloadsTable.AudioDownloadItem item = mDownloads.get(position);
            ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.fileName)).setText(item.getDescription());
            row.findViewById(R.id.delete_icon).setOnClickListener(v -> {
                // Deletion is keyed by the local file path; the snapshot is then reloaded from the
                // model so the row disappears.
                AudioDownloadsModel.getInstance().deleteDownloadItem(item.getLocalFilePath());
                loadDownloads();
            });
            return row;
        }
    }
}
