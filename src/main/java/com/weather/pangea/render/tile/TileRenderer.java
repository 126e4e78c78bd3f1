package com.weather.pangea.render.tile;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.AnimatingRenderer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface for objects that can render a collection of {@link DataTile} objects for a
 * tile map.
 *
 * <p>The visual representation of the tiles is provided by a {@link DataTile} implementation.
 * </p>
 *
 * <p>In a {@link TileRenderer},  the following lifecycle methods must be called in order:</p>
 * <ol>
 * <li>initialize</li>
 * <li>as necessary {@link TileRenderer#addTileWithPlaceholder(DataTile, DataTile)}
 * {@link TileRenderer#addTiles(Iterable)}</li>
 * <li>destroyGraphics</li>
 * <li>{@link TileRenderer#destroy()}</li>
 * </ol>
 * <p>Also the following lifecycle methods either call back or are implemented by the
 * graphics library:
 * <ol>
 * <li>When the graphics library needs to render the renderer, it calls
 * {@link TileRenderer#isRenderNeeded()}</li>
 * <li>If the system is rendering graphics, destroyed graphics should be recreated with
 * {@link TileRenderer#recreateGraphics(com.weather.pangea.PangeaConfig)}</li>
 * <li>If {@link TileRenderer#isRenderNeeded()} returns true, when the GraphicsLibrary
 * needs to render the layer for the given GL thread, it calls
 * {@link TileRenderer#getMapGraphics()}</li>
 * <li>When the graphics library is tearing down the graphics system it calls
 * {@link TileRenderer#destroyGraphics()}</li>
 * <li>When the renderer is no longer needed, call the renderer's
 * {@link TileRenderer#destroy()} method</li>
 * </ol>
 *
 * <p>Implementations should declare that they implement the required interfaces for the
 * graphics library that is used by the project.</p>
 */
public interface TileRenderer extends AnimatingRenderer{
    /**
     * Signals the renderer that a new tile is ready to be rendered.
     *
     * @param dataTile the tile to be rendered
     * @param placeHolderTile - Can be null.
     */
    void addTileWithPlaceholder(DataTile dataTile, @Nullable DataTile placeHolderTile);

    /**
     * Signals the renderer that new tiles are ready to be rendered or updates an existing one.
     *
     * @param dataTiles the tile to be rendered
     * @throws NullPointerException if dataTiles is null.
     */
    void addTiles(Iterable<DataTile> dataTiles);

    /**
     * Applies any buffered updates to the displayed tiles
     */
    void applyBatchUpdates();

    /**
     * Creates a new {@link DataTile} that can be used for rendering with this renderer.
     * The data tile lifecycle depends on the implementation. Learn about the implementation at
     * {@link TileRenderer}.
     *
     * @param productInfo - Required.
     * @param tile        - Required.
     * @param time        The time at which this Tile was instantiated
     * @return Never null
     */
    @Nonnull
    DataTile createTile(ProductInfo productInfo, Tile tile, long time);

    /**
     * Return the level of detail (zoom level) currently being rendered by this renderer.
     *
     * @return the current level of detail for this renderer.
     */
    int getLevelOfDetail();

    /**
     * Sets the level of detail for which this renderer should render.
     *
     * @param lod the new level of detail to be applied to this renderer.
     */
    void setLevelOfDetail(int lod);

    /**
     * Signals the renderer that the provided {@link DataTile} should
     * no longer be displayed.
     *
     * @param removedDataTile the provided {@link DataTile} that should not  be displayed
     */
    void onTileRemoved(DataTile removedDataTile);

    /**
     * Gets the time used to transition from a placeholder tile to the loaded tile.
     */
    int getPlaceholderTransitionTime();

    /**
     * Sets the time used to transition from a placeholder tile to the loaded tile.
     */
    void setPlaceholderTransitionTime(int placeholderTransitionTime);

    /**
     * Gets the opacity of the entire renderer
     *
     * @return 0 == transparent - 1 == fully opaque
     */
    float getOpacity();

    /**
     * Sets the opacity of the entire renderer
     *
     * @param opacity 0 == transparent - 1 == fully opaque
     */
    void setOpacity(float opacity);
}
