package com.calvabex.wsimapsdk;

/**
 * Moves between the map screens of MapActivity: the map fragment opens the layer settings, and
 * the settings go back to the map.
 */
public interface FragmentNavigation {
    void goToPreviousScreen();

    void showMapSettingsScreen();
}
