package com.calvabex.utils;

/**
 * Hooks of an app built on this library, handed in through MFApp.setExternalSDKHandler. MFApp
 * calls them at the app's and the main screen's lifecycle points, and does nothing when none is
 * set.
 */
public interface ExternalSDKHandler {
    void onCreateApp();

    void onCreateDefaultActivity();

    void onResumeDefaultActivity();

    void onPauseDefaultActivity();

    void onDestroyDefaultActivity();

    /**
     * Extra sections the app adds to the server's list, or null.
     */
    SectionHandler.NewsSection[] createSections();

    void onSectionSelected(SectionHandler.NewsSection section);
}
