/*
 * Resolves section images off the main thread through the one shared instance. getSectionImage
 * records each caller in a per-section waiting list inside pending, and only the first caller for
 * a section submits its task to the pool. When that task ends, the whole list is taken out under
 * the same lock and every listener in it is answered with the one result. A request that arrives
 * after the list is taken out starts a new lookup.
 */
package com.calvabex.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SectionImageDownloaderTasks in the background, one at a time per section: a request for a
 * section that is already being resolved waits for that result. Listeners are called on the main
 * thread, with null when no image was found.
 */
public class SectionImageDownloaderTaskManager {

    public interface SectionImageListener {
        void onSectionImage(String url);
    }

    private static final SectionImageDownloaderTaskManager instance = new SectionImageDownloaderTaskManager();

    /**
     * At most three sections are resolved at once; any further tasks queue inside the executor
     * until a thread is free.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a section id to the listeners waiting on its lookup; a key is present only while a task
     * for it is running. Every read and write locks on this map.
     */
    private final Map<Long, List<SectionImageListener>> pending = new HashMap<>();

    private SectionImageDownloaderTaskManager() {
    }

    public static SectionImageDownloaderTaskManager getInstance() {
        return instance;
    }

    public void getSectionImage(SectionImageDownloaderTask task, SectionImageListener listener) {
        Long sectionId = task.getSectionId();
        synchronized (pending) {
            List<SectionImageListener> waiting = pending.get(sectionId);
            // A lookup for this section is already running, so this listener joins its list and
            // the task passed in is never run.
            if (waiting != null) {
                waiting.add(listener);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(listener);
            pending.put(sectionId, waiting);
        }
        executor.execute(() -> {
            String url = null;
            // A task that throws is logged and counts as no image, so the waiting listeners are
            // still called, with null.
            try {
                url = task.call();
            } catch (Exception e) {
                Log.w("SectionImageDownloader", e);
            }
            List<SectionImageListener> listeners;
            synchronized (pending) {
                // The list is removed under the lock, so a later request cannot join a list that
                // will no longer be read; it starts its own task instead.
                listeners = pending.remove(sectionId);
            }
            String result = url;
            mainHandler.post(() -> {
                for (SectionImageListener l : listeners) {
                    l.onSectionImage(result);
                }
            });
        });
    }
}
