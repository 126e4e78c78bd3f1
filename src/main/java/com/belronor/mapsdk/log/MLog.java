package com.belronor.mapsdk.log;

/**
 * Logging level of the map SDK: messages below minLevel (an android.util.Log level) are not
 * written. The host activity sets it at start.
 */
public final class MLog {
    public static int minLevel = android.util.Log.INFO;

    private MLog() {}
}
