package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.graphics.OpenGLResourceSystem;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.AbstractTileRenderer;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.GraphicsWrapper;
import com.weather.pangea.render.tile.MapTileWrapper;

import javax.annotation.Nullable;

/**
 * Deprecated radar renderer. Renders radar data to radar-specific map tiles
 * using the given shader source and palette image.
 */
@Deprecated
public class SimpleRadarRenderer extends AbstractTileRenderer implements RadarRenderer {

    /**
     * Guards layerWrapper, paletteImage and radarShaderSource, so the setters, layer creation and
     * destruction, and tile creation all see the same values.
     */
    private final Object lock = new Object();

    /**
     * Null until createLayer runs, and null again after destroyLayer. While it is null, the
     * setters only store their values.
     */
    @Nullable
    private RadarLayerWrapper layerWrapper;

    private Bitmap paletteImage;

    private ShaderSource radarShaderSource;

    public SimpleRadarRenderer(PangeaCoordProvider coordProvider, ShaderSource shaderSource, Bitmap paletteImage) {
        super(coordProvider);
        this.radarShaderSource = Preconditions.checkNotNull(shaderSource, "radarShaderSource cannot be null");
        this.paletteImage = Preconditions.checkNotNull(paletteImage, "palette cannot be null");
    }

    /**
     * Stores its arguments without the null checks the public constructor applies.
     */
    SimpleRadarRenderer(PangeaCoordProvider coordProvider, GraphicsWrapper graphicsWrapper,
                        ShaderSource radarShaderSource, Bitmap paletteImage) {
        super(coordProvider, graphicsWrapper);
        this.radarShaderSource = radarShaderSource;
        this.paletteImage = paletteImage;
    }

    /**
     * Set the radar palette for the layer.
     *
     * @param palette - the palette to upload to the graphics system
     */
    @Override
    public void setPalette(Bitmap palette) {
        Preconditions.checkNotNull(palette, "cannot set palette to a null image");
        synchronized (lock) {
            paletteImage = palette;
            // Without a layer the new palette is only stored. createLayer passes it to the next
            // wrapper.
            if (layerWrapper != null) {
                layerWrapper.setPalette(paletteImage);
            }
        }
    }

    Bitmap getPaletteImage() {
        synchronized (lock) {
            return paletteImage;
        }
    }

    /**
     * Set the shader source to use for the radar rendering.
     *
     * @param shaderSource - the shader source object.
     */
    @Override
    public void setRadarShader(ShaderSource shaderSource) {
        Preconditions.checkNotNull(shaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            radarShaderSource = shaderSource;
            if (layerWrapper != null) {
                layerWrapper.setRadarShader(radarShaderSource);
            }
        }
    }

    ShaderSource getRadarShader() {
        synchronized (lock) {
            return radarShaderSource;
        }
    }

    @Override
    protected void destroyLayer() {
        // Clearing the wrapper makes createTile fail its state check until createLayer runs again.
        super.destroyLayer();
        synchronized (lock) {
            if (layerWrapper != null) {
                layerWrapper.destroy();
                layerWrapper = null;
            }
        }
    }

    /**
     * Create a map tile layer and associate it with the graphics system.
     *
     * @return the new map tile layer object
     */
    @Override
    protected MapTileLayer createLayer() {
        synchronized (lock) {
            MapGraphics mapGraphics = getMapGraphics();
            // A setter holding the lock runs either before this, so its value is used here, or
            // after, so it finds the new wrapper and applies itself.
            layerWrapper = createLayerWrapper(radarShaderSource, paletteImage, mapGraphics);
            return layerWrapper.getTileLayer();
        }
    }

    /**
     * Overridable factory. createLayer calls it while holding the lock.
     */
    protected RadarLayerWrapper createLayerWrapper(ShaderSource radarShaderSource1,
                                                    Bitmap palette,
                                                    MapGraphics graphics) {
        return new RadarLayerWrapper(radarShaderSource1, palette, graphics);
    }

    /**
     * Create a tile for the layer.
     *
     * @param productInfo - the product info to use
     * @param tile - the tile
     * @param dataTime - the data time
     * @return the new tile object
     */
    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long dataTime) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(tile, "tile cannot be null");
        // Projection needs no lock. Only the wrapper and graphics access below are guarded.
        MapRect tileBounds = projectBounds(tile.getBounds());
        MapRect screenBounds = getProjectedScreenBounds();
        RadarTile radarTile;
        OpenGLResourceSystem glResourceSystem;
        synchronized (lock) {
            // Throws if createLayer has not run yet, or if destroyLayer has cleared the wrapper.
            Preconditions.checkState(layerWrapper != null, "cannot create tile before layer is created");
            radarTile = layerWrapper.createTile(productInfo, tile, dataTime, tileBounds, screenBounds);
            glResourceSystem = getMapGraphics().getGlResourceSystem();
        }
        return new MapTileWrapper(radarTile, glResourceSystem);
    }
}
