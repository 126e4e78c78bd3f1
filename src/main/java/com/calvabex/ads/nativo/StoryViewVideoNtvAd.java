package com.calvabex.ads.nativo;

import net.nativo.sdk.injectable.NtvInjectable;

/**
 * The Nativo injectable for a video ad in a plain section list row. SectionFrontBaseAdapter registers it with NativoSDK for the rows
 * of that style; the SDK creates it when it places such an ad.
 */
public class StoryViewVideoNtvAd implements NtvInjectable {
}
