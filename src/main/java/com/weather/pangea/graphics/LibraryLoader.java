package com.weather.pangea.graphics;

import com.weather.pangea.internal.LogUtil;

/**
 * Stand-in for the SDK's native renderer, which is not rebuilt: loads its library once where present. The library is not part of this source tree: on
 * a machine or build without it, loading fails quietly and {@link #loadLibrary()} reports false,
 * so callers can skip native work instead of failing with UnsatisfiedLinkError.
 */
public final class LibraryLoader {

    private static final String TAG = "LibraryLoader";
    private static final String LIBRARY_NAME = "pangea";

    private static boolean attempted;
    private static boolean loaded;

    private LibraryLoader() {
    }

    /**
     * Loads the library on the first call; later calls give the first call's result.
     *
     * @return true if the native library is loaded
     */
    public static synchronized boolean loadLibrary() {
        if (!attempted) {
            attempted = true;
            loaded = load(LIBRARY_NAME, TAG);
        }
        return loaded;
    }

    /**
     * @return true if a previous {@link #loadLibrary()} call loaded the library
     */
    public static synchronized boolean isLoaded() {
        return loaded;
    }

    static boolean load(String name, String tag) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            LogUtil.w(tag, "Native library %s is not available: %s", name, e.getMessage());
            return false;
        }
    }
}
