/*
 * Fetches the group's publication list off the main thread and hands the parsed Paper list to one
 * listener on the main thread. download() starts a worker thread that calls the static
 * downloadPubList, then posts the outcome through a main-looper Handler, so listener callbacks run
 * on the UI thread. downloadPubList builds the URL from Remote Config plus analytics query data,
 * reads the body as a string and turns each element of the "response" array into a Paper; an empty
 * body or any parsing exception yields null, which download() reports as an error.
 */
package com.calvabex.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calvabex.model.Paper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the publications of the app's group (Remote Config "GroupId") from
 * {BaseUrl}group/{GroupId}, answered as
 * {"response":[{"id":1,"name":"…","logo":"…","latitude":…,"longitude":…}]}.
 */
public class PubListDownloader {

    /**
     * For each download() call, exactly one of the two methods is called, on the main thread.
     */
    public interface DownloadListener {
        void onDownloadComplete(List<Paper> paperList);

        void onDownloadError(String message);
    }

    private final DownloadListener listener;

    public PubListDownloader(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads on a new thread and answers the listener on the main thread.
     */
    public void download() {
        new Thread("PubListDownloader") {
            @Override
            public void run() {
                // Runs on the worker thread, so the network read never blocks the UI;
                // MFApp.getContext() supplies the context for the analytics part of the URL.
                final ArrayList<Paper> paperList = downloadPubList(MFApp.getContext());
                new Handler(Looper.getMainLooper()).post(() -> {
                    // null stands for any failure in downloadPubList; an empty list still counts
                    // as success.
                    if (paperList != null) {
                        listener.onDownloadComplete(paperList);
                    } else {
                        listener.onDownloadError("Unable to load the publications.");
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the publications, or null when the list can't be downloaded or read.
     */
    public static ArrayList<Paper> downloadPubList(Context context) {
        // BaseUrl is joined without a separator, so it needs a trailing slash; e.g. GroupId 42
        // gives BaseUrl + "group/42?" + the analytics data.
        String url = RemoteConfig.getString("BaseUrl") + "group/" + RemoteConfig.getLong("GroupId") + "?"
                + NetworkHelper.getAnalyticsData(context);
        String json = NetworkHelper.getDataAsString(url);
        // A null or empty body ends the download as a failure without parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray response = new JSONObject(json).getJSONArray("response");
            // An empty "response" array gives an empty list, not null.
            ArrayList<Paper> paperList = new ArrayList<>(response.length());
            for (int i = 0; i < response.length(); i++) {
                paperList.add(new Paper(response.getJSONObject(i)));
            }
            return paperList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
