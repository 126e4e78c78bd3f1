package com.calvabex.audiodownloads;

import android.content.Context;
import android.os.Environment;

import com.calvabex.database.AudioDownloadsTable;
import com.calvabex.utils.MFApp;

import java.io.File;
import java.util.ArrayList;

/**
 * The user's podcast downloads. The DownloadManager writes each episode to the app's external
 * Downloads folder under the item's local file name; AudioDownloadsTable keeps the records.
 */
public class AudioDownloadsModel {

    private static AudioDownloadsModel audioDownloadsModel;

    private AudioDownloadsModel() {
    }

    public static AudioDownloadsModel getInstance() {
        if (audioDownloadsModel == null) {
            audioDownloadsModel = new AudioDownloadsModel();
        }
        return audioDownloadsModel;
    }

    public ArrayList<AudioDownloadsTable.AudioDownloadItem> getDownloadsList() {
        return AudioDownloadsTable.getInstance().getAll();
    }

    public void addDownload(AudioDownloadsTable.AudioDownloadItem item) {
        AudioDownloadsTable.getInstance().add(item);
    }

    /**
     * The download whose local file name or audio URL is the given key, or null.
     */
    public AudioDownloadsTable.AudioDownloadItem getDownloadInfo(String key) {
        return key == null ? null : AudioDownloadsTable.getInstance().get(key);
    }

    /**
     * True once the episode with this audio URL has a record and its file is on the device.
     */
    public boolean isDownloaded(String audioUrl) {
        AudioDownloadsTable.AudioDownloadItem item = getDownloadInfo(audioUrl);
        return item != null && getFile(item).exists();
    }

    /**
     * Removes the record and the downloaded file.
     */
    public void deleteDownloadItem(String key) {
        AudioDownloadsTable.AudioDownloadItem item = getDownloadInfo(key);
        if (item != null) {
            AudioDownloadsTable.getInstance().delete(key);
            getFile(item).delete();
        }
    }

    public File getFile(AudioDownloadsTable.AudioDownloadItem item) {
        Context context = MFApp.getContext();
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), item.getLocalFilePath());
    }
}
