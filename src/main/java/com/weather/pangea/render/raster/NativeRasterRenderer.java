package com.weather.pangea.render.raster;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.AnimatingRenderer;

import javax.annotation.Nullable;

/**
 * Interface that represents the rendering of a native raster tile. Instances are created by plugins
 * that declare usage of native raster tiles in their metadata, and combine with
 * incoming data from the native raster dal and UI state to provide a representation
 * of the rasters available for the map.
 */
public interface NativeRasterRenderer extends AnimatingRenderer {

    /**
     * Set the listener that will receive events from this renderer. A listener must be set before
     * the renderer can be used.
     *
     * @param listener a non-null listener for this object
     */
    void setListener(NativeRasterRendererListener listener);

    /**
     * Set the times that will be displayed by this renderer. The renderer should be able to immediately display the
     * visible time, and prefetch the prefetch time. If the visible time becomes null, the renderer should hide
     * everything for the old visible time.
     *
     * @param visibleTime visible time to display, this time should be able to be quickly displayed by this renderer
     * @param prefetchTime prefetch time to display, this time can be more slowly fetched and displayed by this
     *                     renderer
     */
    void setTimes(@Nullable RequestTime visibleTime, @Nullable RequestTime prefetchTime);

    /**
     * @param requestTime the request time for which to check the cache
     * @return true if the request time is loaded (all of the tiles are ready for display)
     */
    boolean isTimeLoaded(RequestTime requestTime);

    /**
     * Removes everything held for this request time. The inherited removeTime(long) takes only a
     * millisecond time instead.
     */
    void removeTime(RequestTime time);

    void setProductIdentifier(ProductIdentifier productIdentifier);

    /**
     * A product info must be set before any time can be displayed. AbstractNativeRasterRenderer
     * rejects null and passes it to every existing display.
     */
    void setProductInfo(ProductInfo productInfo);

    /**
     * @return the current opacity that this renderer is set to display at
     */
    float getOpacity();

    /**
     * Sets the opacity that this renderer will be displayed at.
     *
     * @param opacity opacity between 0.0 and 1.0
     */
    void setOpacity(float opacity);
}
