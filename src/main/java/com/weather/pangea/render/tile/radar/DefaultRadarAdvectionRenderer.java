/*
 * Gives the radar renderer's layer a motion shader and motion tiles, which carry the motion data
 * the radar is moved with between frames. Each time a layer wrapper is built, createLayerWrapper
 * installs the motion shader on it and keeps a reference to it under wrapperLock. destroyLayer
 * clears that reference, so createMotionTile works only while a layer exists. Motion tiles go out
 * wrapped in MapTileWrapper, and addMotionTiles unwraps them into the live RadarTileLayer.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.graphics.RadarTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.MapTileWrapper;

import javax.annotation.Nullable;

/**
 * The radar renderer of the advection layer: a {@link SimpleRadarRenderer} whose layer also holds
 * the motion shader and the motion tiles the radar is moved with between frames.
 */
@Deprecated
public class DefaultRadarAdvectionRenderer extends SimpleRadarRenderer implements RadarAdvectionRenderer {

    /**
     * Guards layerWrapper, which the layer lifecycle sets and clears and createMotionTile reads,
     * whichever threads make those calls.
     */
    private final Object wrapperLock = new Object();
    private final ShaderSource motionShaderSource;
    @Nullable
    private RadarLayerWrapper layerWrapper;

    public DefaultRadarAdvectionRenderer(PangeaCoordProvider coordProvider, ShaderSource radarShaderSource,
                                         ShaderSource motionShaderSource, Bitmap paletteImage) {
        super(coordProvider, radarShaderSource, paletteImage);
        this.motionShaderSource = Preconditions.checkNotNull(motionShaderSource, "motionShaderSource cannot be null");
    }

    @Override
    protected RadarLayerWrapper createLayerWrapper(ShaderSource radarShaderSource, Bitmap palette, MapGraphics graphics) {
        RadarLayerWrapper wrapper = super.createLayerWrapper(radarShaderSource, palette, graphics);
        // Every new wrapper gets the motion shader here, so a layer that is rebuilt after being
        // destroyed has it again.
        wrapper.setMotionShader(motionShaderSource);
        synchronized (wrapperLock) {
            layerWrapper = wrapper;
        }
        return wrapper;
    }

    @Override
    protected void destroyLayer() {
        // The reference is cleared before the superclass destroys the layer, so a concurrent
        // createMotionTile fails its state check instead of using a wrapper whose layer is going
        // away.
        synchronized (wrapperLock) {
            layerWrapper = null;
        }
        super.destroyLayer();
    }

    @Override
    public DataTile createMotionTile(ProductInfo productInfo, Tile tile, long time) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(tile, "tile cannot be null");
        // The bounds are projected outside the lock; only the read and use of layerWrapper need
        // it.
        MapRect tileBounds = projectBounds(tile.getBounds());
        MapRect screenBounds = getProjectedScreenBounds();
        RadarMotionTile motionTile;
        synchronized (wrapperLock) {
            // Fails before the first createLayerWrapper call and after destroyLayer, when
            // layerWrapper is null.
            Preconditions.checkState(layerWrapper != null, "cannot create tile before layer is created");
            motionTile = layerWrapper.createMotionTile(productInfo, tile, time, tileBounds, screenBounds);
        }
        // The wrapper is what addMotionTiles later recognises and unwraps.
        return new MapTileWrapper(motionTile, getMapGraphics().getGlResourceSystem());
    }

    @Override
    public void addMotionTiles(Iterable<DataTile> motionTiles) {
        Preconditions.checkNotNull(motionTiles, "motionTiles cannot be null");
        // A graphics layer of any other type makes this cast throw ClassCastException.
        RadarTileLayer layer = (RadarTileLayer) getGraphicsLayer();
        for (DataTile tile : motionTiles) {
            // Only motion tiles made by createMotionTile can be drawn by the layer.
            if (tile instanceof MapTileWrapper && ((MapTileWrapper) tile).getMapTile() instanceof RadarMotionTile) {
                // Other DataTile kinds, and wrappers holding a plain radar tile, are skipped
                // silently rather than rejected.
                layer.addMotionTile((RadarMotionTile) ((MapTileWrapper) tile).getMapTile());
            }
        }
    }
}
