package com.calvabex.wsimapsdk.utli;

import android.util.Log;

/**
 * Log filter of the map screens: messages below minLevel (an android.util.Log level) are dropped.
 * MapActivity sets it from the debug state.
 */
public class DLog {
    public static int minLevel = Log.INFO;

    private DLog() {
    }
}
