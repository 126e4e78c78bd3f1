package com.calvabex.network;

import java.util.HashSet;

/**
 * Keeps at most one download per section id running: startDownload claims the id, and the
 * caller must release it with finishDownload when done.
 */
public class DownloadTracker {

    private static final HashSet<Long> runningDownloads = new HashSet<>();

    /**
     * False when a download of this section is already running.
     */
    public static synchronized boolean startDownload(long sectionId) {
        return runningDownloads.add(sectionId);
    }

    public static synchronized void finishDownload(long sectionId) {
        runningDownloads.remove(sectionId);
    }
}
