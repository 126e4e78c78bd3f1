package com.calvabex.ads.nativo;

import net.nativo.sdk.NativoSDK;

/**
 * Sets up Nativo when the main screen starts: the plain list row classes are the default ad views
 * (SectionFrontBaseAdapter registers the card-style ones for card-style sections).
 */
public class NativoAdManager {

    private NativoAdManager() {
    }

    public static void init() {
        NativoSDK.registerClassForNativeAd(NtvNativeNonTimelineAd.class);
        NativoSDK.registerClassForVideoAd(StoryViewVideoNtvAd.class);
    }
}
