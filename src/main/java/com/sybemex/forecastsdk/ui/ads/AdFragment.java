/*
 * Shows one banner ad built in code from the fragment's arguments. The ad stays hidden until the
 * ad network reports a load, and it is destroyed when the fragment's view goes away. adSize turns
 * the size argument into an AdSize, onCreateView builds, hides and loads the AdView, and
 * onDestroyView releases it.
 */
package com.sybemex.forecastsdk.ui.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * A banner ad of the SDK screens. Arguments: "unit" (ad unit id), "size" ("banner" for 320x50, or
 * "WIDTHxHEIGHT"). The view is hidden while no ad has loaded.
 */
public class AdFragment extends Fragment {
    /**
     * Only digits, an x and digits are parsed, so "300x250" gives 300 by 250; null, "banner" or
     * any other text falls back to 320 by 50.
     */
    static AdSize adSize(String size) {
        if (size != null && size.matches("\\d+x\\d+")) {
            String[] parts = size.split("x");
            return new AdSize(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        return new AdSize(320, 50);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments the bundle is empty, so the unit id is null and the size falls back to
        // 320 by 50.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AdView adView = new AdView(requireContext());
        adView.setAdUnitId(args.getString("unit"));
        adView.setAdSize(adSize(args.getString("size")));
        // Starts hidden so no blank space shows while loading; a failed load hides it again.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdManagerAdRequest.Builder().build());
        return adView;
    }

    @Override
    public void onDestroyView() {
        // The view is the AdView returned by onCreateView, destroyed before the super call lets
        // the view go.
        if (getView() instanceof AdView) {
            ((AdView) getView()).destroy();
        }
        super.onDestroyView();
    }
}
