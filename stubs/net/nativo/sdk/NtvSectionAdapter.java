// Stand-in for the Nativo SDK's NtvSectionAdapter (the SDK is not served here): what the SDK tells a list section.
package net.nativo.sdk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import net.nativo.sdk.injectable.NtvInjectable;
import net.nativo.sdk.injectable.NtvInjectableType;

/**
 * Callbacks a list section implements to hear whether its ad arrived, was placed or failed, to
 * pick injectable view classes, and to open landing pages.
 */
public interface NtvSectionAdapter {
    void didReceiveAd(boolean didGetAd, String sectionUrl);

    void didAssignAdToLocation(int location, NtvAdData adData, String sectionUrl, ViewGroup container);

    void didPlaceAdInView(View view, NtvAdData adData, NtvInjectable injectable, int location, String sectionUrl, ViewGroup container);

    void didFailAd(String sectionUrl, Integer location, View view, ViewGroup container, Throwable error);

    <T extends NtvInjectable> Class<T> registerInjectableClassForTemplateType(NtvInjectableType injectableType, Integer templateId, String sectionUrl);

    void needsDisplayLandingPage(Intent intent, String sectionUrl, ViewGroup container);

    void needsDisplayClickOutURL(String url, String sectionUrl, ViewGroup container);
}
