package com.weather.pangea.graphics;

/**
 * A layer that just displays tiles.
 */
public class MapTileLayer extends Layer
{
    /**
     * Constructor
     * @param system The OpenGLResourceSystem that this layer will draw into.
     */
    public MapTileLayer(OpenGLResourceSystem system)
    {
        // The native layer is created first and its handle is passed to Layer.
        super(create(system.handle));
    }

    protected MapTileLayer(long handle)
    {
        super(handle);
    }

    static native long create(long mapSystemHandle);

    public void addMapTile(MapTile tile)
    {
        // The tile must have gone through createNative first; an uncreated tile throws.
        if (tile.getHandle() == 0)
        {
            throw new IllegalArgumentException("Cannot add non created tile");
        }
        addMapTile(getHandle(), tile.getHandle(), tile);
        // Recorded after the native add, so the tile's destroy tells the native side which layer
        // held it.
        tile.setOwningLayerHandle(getHandle());
    }

    static native void addMapTile(long layerHandle, long natitveTilePointer, MapTile tile);

    public void setPlaceholderTransitionTime(float transitionTimeMillis)
    {
        setPlaceholderTransitionTime(getHandle(), transitionTimeMillis);
    }

    static native void setPlaceholderTransitionTime(long handle, float transitionTimeMillis);

    /**
     * Adds a tile with a placeholder.  The placeholder is a high zoom level tile that is stretched and displayed
     * while the tile is being loaded.  Once the tile is loaded, a transition occurs between the placeholder to the tile.
     * @param tile
     * @param placeholder
     * @param bounds
     */
    public void addMapTileWithPlaceholder(MapTile tile, MapTile placeholder, MapRect bounds)
    {
        // Unlike addMapTile, an uncreated tile or placeholder is skipped silently and nothing is
        // added.
        if (tile.getHandle() == 0)
        {
            return;
        }

        if (placeholder.getHandle() == 0)
        {
            return;
        }

        // top, right, bottom, left are passed as the native north, east, south, west.
        addMapTileWithPlaceholder(getHandle(),
            tile.getHandle(),
            placeholder.getHandle(),
            bounds.getTop(),
            bounds.getRight(),
            bounds.getBottom(),
            bounds.getLeft());

        // Only the tile's owner is recorded here; the placeholder's owning layer is left as it
        // was.
        tile.setOwningLayerHandle(getHandle());
    }

    static native void addMapTileWithPlaceholder(long layerHandle, long tileHandle, long placeholderTileHandle, float north, float east, float south, float west);
}
