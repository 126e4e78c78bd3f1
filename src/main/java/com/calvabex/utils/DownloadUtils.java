package com.calvabex.utils;

/**
 * One queued audio download of the older audio list: the DownloadManager id and the file name.
 */
public class DownloadUtils {
    private long downloadId;
    private String fileName;

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
