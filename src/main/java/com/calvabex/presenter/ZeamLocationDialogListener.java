/*
 * Callback that receives a section, a stations flag and a launch-screen number.
 */
package com.calvabex.presenter;

import com.calvabex.utils.SectionHandler;

public interface ZeamLocationDialogListener {
    void requestLocationPermission(SectionHandler.NewsSection section, boolean isStations, int appLaunchScreen);
}
