package com.weather.pangea.render.raster;

import com.weather.pangea.dal.RequestTime;

/**
 * An interface for receiving information about the state of native rasters displayed for a map plugin.
 */
public interface NativeRasterRendererListener {

    /**
     * Notifies the UI that the loading state of the renderer has changed, and it should check the current load
     * state for the time.
     *
     * @param requestTime the time for which the renderer has a new loading state
     */
    void onLoadStateChange(RequestTime requestTime);

    /**
     * Notifies the UI that the renderer failed to download tiles for the map.
     */
    void onTileError();

}
