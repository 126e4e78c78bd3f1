// Stand-in for the Nativo SDK (not served here): there is no Nativo ad server, so each section is told it got no
// ad, no list position holds an ad, and each placement fails through the section adapter's didFailAd.
package net.nativo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.nativo.sdk.injectable.NtvInjectableType;

import java.util.HashMap;
import java.util.Map;

public final class NativoSDK {
    private static final Map<String, NtvSectionAdapter> sectionAdapters = new HashMap<>();

    private NativoSDK() {
    }

    public static void initSectionWithAdapter(NtvSectionAdapter adapter, String sectionUrl, Context context) {
        sectionAdapters.put(sectionUrl, adapter);
        new Handler(Looper.getMainLooper()).post(() -> adapter.didReceiveAd(false, sectionUrl));
    }

    /** Returns null: no position holds an ad. */
    public static NtvInjectableType getAdTypeAtLocation(int location, String sectionUrl, ViewGroup container) {
        return null;
    }

    /** No ad is ever placed, so the registered class is never instantiated. */
    public static void registerClassForVideoAd(Class<?> injectableClass) {
    }

    /** No ad is ever placed, so the registered class is never instantiated. */
    public static void registerClassForNativeAd(Class<?> injectableClass) {
    }

    public static boolean placeAdInView(View view, ViewGroup container, String sectionUrl, int location, Map<String, Object> options) {
        NtvSectionAdapter adapter = sectionAdapters.get(sectionUrl);
        if (adapter != null) {
            adapter.didFailAd(sectionUrl, location, view, container, new Exception("No Nativo ad for " + sectionUrl));
        }
        return false;
    }
}
