package com.calvabex.ads.nativo;

import net.nativo.sdk.injectable.NtvInjectable;

/**
 * The Nativo injectable for a video ad in a card-style (timeline) section row. SectionFrontBaseAdapter registers it with NativoSDK for the rows
 * of that style; the SDK creates it when it places such an ad.
 */
public class NtvNativeTimelineVideoAd implements NtvInjectable {
}
