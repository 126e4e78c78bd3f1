/*
 * Holds shared string and integer constants for weather screens, edition types, tab types and tab
 * positions. Several tab-type strings and the tab index fields are not final, so any code can
 * reassign them at run time.
 */
package com.calvabex.utils;

/**
 * All the constants that the app use
 */
public class Constants {

    // Weather type constants
    public static final String CC_BARON_FRAGMENT = "Current Conditions & Forecast";
    public static final String RADAR_BARON_FRAGMENT = "Interactive Radar";
    public static final String ALERTS_BARON_FRAGMENT = "Watches & Warnings";
    public static final String BARON_MAP = "map";
    public static final String BARON_ALERTS = "alerts";
    public static final String BARON_FORECAST = "forecast";
    public static final String ALERTS_BARON = "Alerts";

    // EDITION CONSTANTS
    public static final String E_EDITION = "eedition";
    public static String ZEAM = "zeam";

    public static int GEO_OUT_LOCATION = 1;

    public static String TAB_TYPE_HOME = "home";
    public static String TAB_TYPE_SECTION = "section";
    public static final String TAB_TYPE_MORE = "More";
    public static String TAB_TYPE_MENU = "menu";
    public static String TAB_TYPE_SETTINGS = "settings";
    public static String TAB_TYPE_SEARCH = "search";
    public static String TAB_TYPE_SAVED = "saved";

    public static final String LAST_FRAGMENT = "last_fragment";
    public static final String SECTION_SELECTOR_FRAGMENT = "section_selector_fragment";

    /**
     * These are zero-based tab positions; FIFTH_TAB is the last of the MAX_TABS slots.
     */
    public static int FIRST_TAB = 0;
    public static int SECOND_TAB = 1;
    public static int THIRD_TAB = 2;
    public static int FOURTH_TAB = 3;
    public static int FIFTH_TAB = 4;
    public static final String ELLIPSIS = "ellipsis";

    // maximum number of tabs to display
    public static final int MAX_TABS = 5;
    /**
     * MORE_TAB shares index 4 with FIFTH_TAB, the last of the MAX_TABS slots.
     */
    public static final int MORE_TAB = 4;

    // Tab type ids
    public static final int SEARCH = 98;
    /**
     * SEARCH and SAVED are numeric tab type ids, kept apart from the string tab types above.
     */
    public static final int SAVED = 99;

}
