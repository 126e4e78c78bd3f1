/*
 * Supplies the rows for the AudioDownloads list. Each row shows a title and a filename split from
 * a stored file name, plus a delete icon. The delete icon asks for confirmation. It then removes
 * the file from internal storage and has the owning activity re-read the directory. The context
 * must be an AudioDownloads activity, because the delete step casts it. Row views are reused
 * through a holder kept as the view tag.
 */
package com.calvabex.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class AudioDownloadsAdapter extends ArrayAdapter {

    Context mContext;
    ArrayList mFilesList = new ArrayList();

    public AudioDownloadsAdapter(Context context, int textViewResourceId, ArrayList<File> filesList) {
        // The base class gets no items; the count and the items come from mFilesList, which is why
        // getCount is overridden.
        super(context, textViewResourceId);
        mContext = context;
        mFilesList = filesList;
    }

    @Override
    public int getCount() {
        return mFilesList.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = null;
        try {
            AudioDowloadsHolder holder = null;
            // A recycled view is reused only when it carries a holder tag; otherwise a fresh row
            // is inflated.
            if (convertView != null) {
                holder = (AudioDowloadsHolder) convertView.getTag();
                if (holder != null) {
                    row = convertView;
                }
            }
            if (row == null) {
                row = View.inflate(mContext, R.layout.audio_downloads_cell, null);
                holder = new AudioDowloadsHolder();
                holder.title = (TextView) row.findViewById(R.id.title);
                holder.filename = (TextView) row.findViewById(R.id.fileName);
                holder.deleteIcon = (ImageView) row.findViewById(R.id.delete_icon);
                row.setTag(holder);
            }

            // File names have the form "title::filename"
            String filename = ((File) mFilesList.get(position)).getName();
            if (!TextUtils.isEmpty(filename)) {
                // "News::ep1.mp3" gives "News" as the title and "ep1.mp3" as the filename. A name
                // without a second part leaves the filename empty.
                String strArray[] = filename.split("::");
                holder.title.setText(strArray[0]);
                holder.filename.setText(strArray.length > 1 ? strArray[1] : "");
            }

            // The listener is set again on every bind so it captures this row's current position.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    Runnable delete = new Runnable() {
                        public void run() {
                            // The path is rebuilt from the files directory and the stored name.
                            // The file is removed only if it still exists. After that, setListView
                            // re-reads the directory and installs a new adapter.
                            File downloadedAudio = new File(mContext.getFilesDir(), ((File) mFilesList.get(position)).getName());
                            if (downloadedAudio.exists()) {
                                downloadedAudio.delete();
                                ((AudioDownloads) mContext).setListView();
                            }
                        }
                    };
                    // The click itself deletes nothing; removal happens only through the runnable
                    // handed to the dialog.
                    Utils.showDialog((Activity) mContext, R.string.delete, R.string.delete_podacst_msg, R.string.delete, android.R.string.cancel, delete, null);
                }
            });
        } catch (Exception e) {
            // On any exception the stack trace is printed and whatever row was built so far is
            // returned.
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Caches the three view lookups for one row so a recycled row skips findViewById.
     */
    public class AudioDowloadsHolder {
        public TextView title;
        public TextView filename;
        public ImageView deleteIcon;
    }
}
