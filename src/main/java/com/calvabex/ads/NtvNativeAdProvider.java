/*
 * Connects the Nativo SDK to the ad slots of a RecyclerView list. prefetchAd queues a list
 * position on the main looper. The first request for a section URL starts the SDK for that
 * section, and its didReceiveAd callback then places every queued position; later requests for the
 * same section place at once. Each placed ad is kept by position in a NativoLayout for getAdView,
 * and the listener gets onNativeAdReceived or onNativeAdFailedToLoad with ad type 2 for each
 * position. invalidateCachedAds empties the cache and forgets the section, so the next prefetch
 * starts the SDK again.
 */
package com.calvabex.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.ads.nativo.NativoLayout;
import com.calvabex.presenter.AdReceivedListener;

import net.nativo.sdk.NativoSDK;
import net.nativo.sdk.NtvAdData;
import net.nativo.sdk.NtvSectionAdapter;
import net.nativo.sdk.injectable.NtvInjectable;
import net.nativo.sdk.injectable.NtvInjectableType;

import java.util.HashSet;
import java.util.Set;

/**
 * Nativo native ads (ad type 2) for the My Home list: prefetchAd asks Nativo for the section's
 * ads and places one for the list position in a NativoLayout; the listener hears of each
 * position's ad or failure, and getAdView hands out the placed ad.
 */
public class NtvNativeAdProvider implements NtvSectionAdapter {
    /**
     * Passed as the ad type in every listener call this class makes.
     */
    private static final int AD_TYPE_NATIVO = 2;

    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Placed ad containers keyed by adapter position; didFailAd uses it to tell whether a position
     * had an ad.
     */
    private final SparseArray<View> mAdViews = new SparseArray<>();
    /**
     * Positions asked for but not yet placed or failed; each placement pass empties it.
     */
    private final Set<Integer> mPendingPositions = new HashSet<>();
    /**
     * Section URLs already handed to initSectionWithAdapter, so each section starts only once
     * until it is invalidated.
     */
    private final Set<String> mInitialisedSections = new HashSet<>();
    private AdReceivedListener mAdReceivedListener;

    public NtvNativeAdProvider(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public void setAdReceivedListener(AdReceivedListener adReceivedListener) {
        mAdReceivedListener = adReceivedListener;
    }

    /**
     * Requests the ad for the list position; the answer comes through the listener.
     */
    public void prefetchAd(NativeAdProperties properties, int adapterPosition) {
        if (!properties.canShowNativoAds()) {
            return;
        }
        final String sectionUrl = properties.getNativoSectionUrl();
        // prefetchAd and invalidateCachedAds change the sets only on the main looper, so their
        // updates run in the order they were posted.
        mMainHandler.post(() -> {
            mPendingPositions.add(adapterPosition);
            // Set.add returns true only for a section not yet started; that position then waits
            // for didReceiveAd, while a started section places it straight away.
            if (mInitialisedSections.add(sectionUrl)) {
                NativoSDK.initSectionWithAdapter(this, sectionUrl, mContext);
            } else {
                placePending(sectionUrl);
            }
        });
    }

    public View getAdView(int adapterPosition) {
        return mAdViews.get(adapterPosition);
    }

    /**
     * Drops the placed ads, so the next prefetch asks Nativo again.
     */
    public void invalidateCachedAds(NativeAdProperties properties) {
        mMainHandler.post(() -> {
            mAdViews.clear();
            mPendingPositions.clear();
            mInitialisedSections.remove(properties.getNativoSectionUrl());
        });
    }

    private void placePending(String sectionUrl) {
        // Loops over a copy because positions are removed from the set inside the loop; each
        // position gets its own new container.
        for (Integer position : new HashSet<>(mPendingPositions)) {
            mPendingPositions.remove(position);
            NativoLayout container = new NativoLayout(mContext);
            // True means the SDK put an ad for this position into the container; false is reported
            // as a failure right here.
            if (NativoSDK.placeAdInView(container, mRecyclerView, sectionUrl, position, null)) {
                mAdViews.put(position, container);
                if (mAdReceivedListener != null) {
                    mAdReceivedListener.onNativeAdReceived(AD_TYPE_NATIVO, position);
                }
            } else {
                failed(position);
            }
        }
    }

    private void failed(int position) {
        mAdViews.remove(position);
        if (mAdReceivedListener != null) {
            mAdReceivedListener.onNativeAdFailedToLoad(AD_TYPE_NATIVO, position);
        }
    }

    //region NtvSectionAdapter

    @Override
    public void didReceiveAd(boolean didGetAd, String sectionUrl) {
        if (didGetAd) {
            placePending(sectionUrl);
        } else {
            // With no ad for the section, every waiting position is taken off the queue and
            // reported as failed.
            for (Integer position : new HashSet<>(mPendingPositions)) {
                mPendingPositions.remove(position);
                failed(position);
            }
        }
    }

    @Override
    public void didAssignAdToLocation(int location, NtvAdData adData, String sectionUrl, ViewGroup container) {
    }

    @Override
    public void didPlaceAdInView(View view, NtvAdData adData, NtvInjectable injectable, int location, String sectionUrl, ViewGroup container) {
    }

    /**
     * placeAdInView's false answer reports the failure too, so only a placed ad that fails later
     * is reported here.
     */
    @Override
    public void didFailAd(String sectionUrl, Integer location, View view, ViewGroup container, Throwable error) {
        // location is an Integer and may be null; that case is skipped along with positions that
        // hold no placed view.
        if (location != null && mAdViews.get(location) != null) {
            failed(location);
        }
    }

    /**
     * The ad classes are registered by NativoAdManager.
     */
    @Override
    public <T extends NtvInjectable> Class<T> registerInjectableClassForTemplateType(NtvInjectableType injectableType, Integer templateId, String sectionUrl) {
        return null;
    }

    @Override
    public void needsDisplayLandingPage(Intent intent, String sectionUrl, ViewGroup container) {
        // Copies the SDK's intent and adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the
        // activity is started from a context that is not an Activity.
        Intent landing = new Intent(intent);
        landing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(landing);
    }

    @Override
    public void needsDisplayClickOutURL(String url, String sectionUrl, ViewGroup container) {
        // Opens the click-out URL in whatever app handles ACTION_VIEW, with the same new-task
        // flag.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(browser);
    }

    //endregion
}
