package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.tile.RequestInfo;

import javax.annotation.CheckForNull;

/**
 * A layer that can describe the download it would make for an area and time, so the data can be
 * fetched ahead (for offline use) through its data provider.
 */
public interface RequestSupport {

    /**
     * @return the request, or null if the layer cannot build one for these bounds and time
     */
    @CheckForNull
    RequestInfo createRequest(ScreenBounds screenBounds, long requestTime);

    DataProvider<?> getDataProvider();
}
