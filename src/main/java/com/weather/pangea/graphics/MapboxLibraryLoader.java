package com.weather.pangea.graphics;

/**
 * Stand-in for the native renderer's Mapbox bridge, which is not rebuilt: loads the bridge between the renderer and Mapbox's custom layers, after the renderer
 * library it builds on. Like {@link LibraryLoader}, it reports whether loading worked.
 */
public final class MapboxLibraryLoader {

    private static final String TAG = "MapboxLibraryLoader";
    private static final String LIBRARY_NAME = "pangea-mapbox";

    private static boolean attempted;
    private static boolean loaded;

    private MapboxLibraryLoader() {
    }

    /**
     * @return true if both the renderer library and the Mapbox bridge are loaded
     */
    public static synchronized boolean loadLibrary() {
        if (!attempted) {
            attempted = true;
            loaded = LibraryLoader.loadLibrary() && LibraryLoader.load(LIBRARY_NAME, TAG);
        }
        return loaded;
    }
}
