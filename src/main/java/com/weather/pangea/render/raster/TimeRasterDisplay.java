package com.weather.pangea.render.raster;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;

/**
 * Renderer for displaying a raster at a single time step. This is a helper component for {@link NativeRasterRenderer}.
 */
public interface TimeRasterDisplay {
    /**
     * Called for the prefetch time. show is called for the visible time, and hide when a time
     * stops being either.
     */
    void prefetch();

    void show();

    void hide();

    void setProductInfo(ProductInfo productInfo);

    void setOpacity(float opacity);

    boolean isLoaded();

    void destroy();

    void setBounds(ScreenBounds screenBounds);
}
