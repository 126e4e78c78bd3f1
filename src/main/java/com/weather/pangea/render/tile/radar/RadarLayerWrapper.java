/*
 * Builds and owns the GL objects one radar tile layer draws with: a compiled radar shader, a
 * palette texture, an optional motion shader, and the layer itself. Each setter first creates the
 * replacement, then installs it in the layer, and only then destroys the old object, so the layer
 * never holds a destroyed shader or texture. If creating the replacement throws, the old object
 * stays in use. createTile and createMotionTile only build tile objects sized from the product
 * metadata; adding them to the layer is left to the caller.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.graphics.RadarShader;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.graphics.RadarTileLayer;
import com.weather.pangea.graphics.Texture;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ShaderSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nullable;

/**
 * Owns the graphics objects of one radar layer: the radar shader, the palette texture, the
 * optional motion shader and the radar tile layer built from them. Replacing the shader or the
 * palette swaps it in the live layer and destroys the old one. The layer itself is destroyed by
 * the renderer; {@link #destroy()} releases the shaders and the palette.
 */
class RadarLayerWrapper {

    /**
     * Used both to register each new shader and to create palette textures.
     */
    private final MapGraphics mapGraphics;
    /**
     * Final: replacement shaders and palettes are swapped into this same layer instead of building
     * a new one.
     */
    private final RadarTileLayer tileLayer;
    private RadarShader radarShader;
    private Texture paletteTexture;
    @Nullable
    private RadarShader motionShader;

    RadarLayerWrapper(ShaderSource radarShaderSource, Bitmap palette, MapGraphics mapGraphics) {
        this.mapGraphics = Preconditions.checkNotNull(mapGraphics, "mapGraphics cannot be null");
        // The shader and texture must exist before the layer constructor, which takes both.
        radarShader = createShader(radarShaderSource);
        paletteTexture = createPaletteTexture(palette);
        tileLayer = new RadarTileLayer(mapGraphics.getGlResourceSystem(), radarShader, paletteTexture);
    }

    MapTileLayer getTileLayer() {
        return tileLayer;
    }

    /**
     * The tile pixel size comes from the product metadata, not from the tile, while the grid
     * position and zoom come from the tile.
     */
    RadarTile createTile(ProductInfo productInfo, Tile tile, long time, MapRect tileBounds, MapRect screenBounds) {
        ProductMetaData metaData = productInfo.getMetaData();
        return new RadarTile(tileBounds, metaData.getTileWidth(), metaData.getTileHeight(), screenBounds,
                tile.getX(), tile.getY(), tile.getZoom(), time);
    }

    /**
     * Built the same way as createTile, but as a RadarMotionTile for the motion data.
     */
    RadarMotionTile createMotionTile(ProductInfo productInfo, Tile tile, long time, MapRect tileBounds, MapRect screenBounds) {
        ProductMetaData metaData = productInfo.getMetaData();
        return new RadarMotionTile(tileBounds, metaData.getTileWidth(), metaData.getTileHeight(), screenBounds,
                tile.getX(), tile.getY(), tile.getZoom(), time);
    }

    void setPalette(Bitmap palette) {
        Texture oldTexture = paletteTexture;
        paletteTexture = createPaletteTexture(palette);
        tileLayer.setPaletteTexture(paletteTexture);
        // The old texture is destroyed only after the layer points at the new one.
        oldTexture.destroy();
    }

    void setRadarShader(ShaderSource shaderSource) {
        RadarShader oldShader = radarShader;
        radarShader = createShader(shaderSource);
        tileLayer.setShader(radarShader);
        oldShader.destroy();
    }

    void setMotionShader(ShaderSource shaderSource) {
        // Null on the first call, so there is nothing to destroy then; later calls replace the
        // shader like setRadarShader does.
        RadarShader oldShader = motionShader;
        motionShader = createShader(shaderSource);
        tileLayer.setMotionShader(motionShader);
        if (oldShader != null) {
            oldShader.destroy();
        }
    }

    /**
     * The tile layer is not destroyed here; only the shaders and the palette texture are released.
     */
    void destroy() {
        radarShader.destroy();
        paletteTexture.destroy();
        if (motionShader != null) {
            motionShader.destroy();
            motionShader = null;
        }
    }

    private RadarShader createShader(ShaderSource source) {
        Preconditions.checkNotNull(source, "shaderSource cannot be null");
        RadarShader shader = new RadarShader();
        // The shader is registered with the map graphics before it is compiled from the vertex and
        // fragment sources.
        mapGraphics.addShader(shader);
        shader.compile(source.getVertexSource(), source.getFragmentSource());
        return shader;
    }

    private Texture createPaletteTexture(Bitmap palette) {
        Preconditions.checkNotNull(palette, "palette cannot be null");
        // Any other bitmap config is copied to ARGB_8888, so the buffer always holds exactly 4
        // bytes per pixel; for example, a 256 by 1 palette gives a 1024-byte buffer.
        Bitmap rgba = palette.getConfig() == Bitmap.Config.ARGB_8888 ? palette
                : palette.copy(Bitmap.Config.ARGB_8888, false);
        // ARGB_8888 pixels are stored as R, G, B, A bytes, the layout the texture expects.
        ByteBuffer buffer = ByteBuffer.allocateDirect(rgba.getWidth() * rgba.getHeight() * 4)
                .order(ByteOrder.nativeOrder());
        rgba.copyPixelsToBuffer(buffer);
        // copyPixelsToBuffer leaves the position at the end of the data, so it is rewound for the
        // texture to read from the first byte.
        buffer.rewind();
        return mapGraphics.createTexture(rgba.getWidth(), rgba.getHeight(), buffer, null);
    }
}
