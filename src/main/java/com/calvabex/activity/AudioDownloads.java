/*
 * Lists the audio files saved in the app's internal files directory, newest first, and shows them
 * in a ListView. The work runs on a background thread and then switches to the UI thread. Only
 * entries whose name contains "::" are kept. A non-empty result gets an AudioDownloadsAdapter; an
 * empty one shows the empty view instead. The adapter calls setListView again after each deletion
 * to rebuild the list. Leaving the screen by back press or by the back or section-name views
 * always reports RESULT_OK to the caller.
 */
package com.calvabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calvabex.mflib_common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AudioDownloads extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_downloads);
        // Returns at once; the list is filled later from the worker thread.
        setListView();
    }

    public void setListView() {
        // Held as a final local so the UI-thread runnable below can reach it.
        final ListView list = (ListView) findViewById(android.R.id.list);
        new Thread(new Runnable() {
            public void run() {
                final ArrayList audioFilesList = new ArrayList();
                // Every entry in the files directory is listed here, so the "::" check below does
                // the filtering.
                File[] audioStories = new File(getFilesDir() + File.separator).listFiles();
                // Newest files first
                Arrays.sort(audioStories, new Comparator() {
                    // A larger lastModified sorts earlier: with times 200 and 100 this returns -1,
                    // so the 200 file comes first. Equal times return 0 and keep their listed
                    // order, because the object sort is stable.
                    public int compare(Object o1, Object o2) {
                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                for (File file : audioStories) {
                    // The adapter splits names on "::", so only names carrying that separator
                    // count as downloads.
                    if (file.getName().contains("::")) {
                        audioFilesList.add(file);
                    }
                }
                // View visibility and the adapter may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (audioFilesList.size() != 0) {
                            list.setVisibility(View.VISIBLE);
                            findViewById(R.id.emptyView).setVisibility(View.GONE);
                            // The resource id is 0 because the adapter inflates its own row layout
                            // in getView.
                            final AudioDownloadsAdapter adapter = new AudioDownloadsAdapter(AudioDownloads.this, 0, audioFilesList);
                            list.setAdapter(adapter);
                        } else {
                            list.setVisibility(View.GONE);
                            findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so the finishing activity delivers RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back view and the section name close the screen in the same way.
        if (id == R.id.back || id == R.id.sectionName) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
