package com.belronor.mapsdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Build facts of the map SDK's host app.
 */
public final class MapConfigInfo {
    /** True when the host app is a debuggable build. */
    public static boolean isDebug = false;

    private MapConfigInfo() {}

    public static void updateDebugState(Context context, ApplicationInfo applicationInfo) {
        ApplicationInfo info = applicationInfo != null ? applicationInfo : context.getApplicationInfo();
        isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
