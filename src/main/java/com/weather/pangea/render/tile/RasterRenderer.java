/*
 * Draws tiles as RasterTiles in a RasterTileLayer whose RasterShader is compiled from a
 * ShaderSource. createTile projects each tile's geographic bounds and wraps the resulting
 * RasterTile in a MapTileWrapper together with the GL resource system. createLayer builds,
 * registers and compiles the shader before making the layer, destroyLayer releases it, and
 * setShader swaps it on a live layer or only stores the source when no shader exists. The
 * protected factory methods let subclasses substitute their own tile, layer or shader types.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.graphics.OpenGLResourceSystem;
import com.weather.pangea.graphics.RasterShader;
import com.weather.pangea.graphics.RasterTile;
import com.weather.pangea.graphics.RasterTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ShaderSource;

import javax.annotation.Nullable;

/**
 * A renderer based on raster graphics.
 */
public class RasterRenderer extends AbstractTileRenderer {
    private ShaderSource shaderSource;
    @Nullable
    private RasterShader shader;
    /**
     * Guards shader and shaderSource across createLayer, destroyLayer and setShader.
     */
    private final Object lock = new Object();

    public RasterRenderer(PangeaCoordProvider pangeaCoordProvider, ShaderSource shaderSource) {
        super(pangeaCoordProvider);
        this.shaderSource = Preconditions.checkNotNull(shaderSource, "shaderSource cannot be null");
    }

    RasterRenderer(PangeaCoordProvider pangeaCoordProvider, GraphicsWrapper pangeaGraphics, ShaderSource shaderSource) {
        super(pangeaCoordProvider, pangeaGraphics);
        this.shaderSource = shaderSource;
    }

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long currentTime) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(tile, "tile cannot be null");
        ProductMetaData metadata = productInfo.getMetaData();
        // Bounds are projected into map coordinates before the raster tile is built, alongside the
        // projected screen bounds.
        MapRect projectedBounds = projectBounds(tile.getBounds());
        return new MapTileWrapper(
                createTile(
                        projectedBounds,
                        metadata.getTileWidth(),
                        metadata.getTileHeight(),
                        getProjectedScreenBounds(),
                        tile.getX(),
                        tile.getY(),
                        tile.getZoom(),
                        currentTime
                ),
                getMapGraphics().getGlResourceSystem()
        );
    }

    @Override
    protected MapTileLayer createLayer() {
        synchronized (lock) {
            MapGraphics mapGraphics = getMapGraphics();
            shader = createShader();
            // The shader is registered with MapGraphics, then compiled from whichever source is
            // current, possibly one set earlier through setShader.
            mapGraphics.addShader(shader);
            shader.compile(shaderSource.getVertexSource(), shaderSource.getFragmentSource());
            return createRasterLayer(mapGraphics.getGlResourceSystem(), shader);
        }
    }

    @Override
    protected void destroyLayer() {
        // The superclass teardown runs first; then the shader is destroyed and nulled so a later
        // setShader only records the source.
        super.destroyLayer();
        synchronized (lock) {
            if (shader != null) {
                shader.destroy();
                shader = null;
            }
        }
    }

    public void setShader(ShaderSource shaderSource) {
        Preconditions.checkNotNull(shaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            this.shaderSource = shaderSource;
            // Without a shader (layer not built yet, or destroyed) only the source is kept, and
            // the next createLayer compiles it.
            if (shader != null) {
                // The old shader is destroyed before its replacement is created, registered,
                // compiled and handed to the existing layer; the cast relies on that layer being
                // the RasterTileLayer from createRasterLayer.
                shader.destroy();
                shader = createShader();
                getMapGraphics().addShader(shader);
                shader.compile(shaderSource.getVertexSource(), shaderSource.getFragmentSource());
                ((RasterTileLayer) getGraphicsLayer()).setShader(shader);
            }
        }
    }

    /**
     * Factory hook for the per-tile raster object, called by the public createTile.
     */
    protected RasterTile createTile(MapRect projectedBounds, int tileWidth, int tileHeight, MapRect projectedScreenBounds, int tileX, int tileY, int tileZoom, long currentTime) {
        return new RasterTile(projectedBounds, tileWidth, tileHeight, projectedScreenBounds, tileX, tileY, tileZoom, currentTime);
    }

    /**
     * Factory hook for the layer; createLayer passes it the freshly compiled shader.
     */
    protected RasterTileLayer createRasterLayer(OpenGLResourceSystem openGLResourceSystem, RasterShader shader) {
        return new RasterTileLayer(openGLResourceSystem, shader);
    }

    /**
     * Factory hook used both when the layer is created and when setShader replaces the shader.
     */
    protected RasterShader createShader() {
        return new RasterShader();
    }
}
