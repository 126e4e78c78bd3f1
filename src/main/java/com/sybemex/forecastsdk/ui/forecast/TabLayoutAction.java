package com.sybemex.forecastsdk.ui.forecast;

/**
 * Told when the user picked something of a tab's content, with the tab's index.
 */
interface TabLayoutAction {
    void tapForTabLayout(int tabIndex);
}
