/*
 * Shared base for radar tiles that adds a radar texture and a next-time value to MapTile. The
 * texture reference lives in Java, while the next time is stored only on the native tile and is
 * read and written through the tile handle. A texture is destroyed here only when it reports
 * itself as managed, both when it is replaced and when the tile is destroyed.
 */
package com.weather.pangea.graphics;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public abstract class RadarTileBase extends MapTile
{
    @Nullable
    private Texture radarTexture;

    protected RadarTileBase(MapRect bounds,
                            int width,
                            int height,
                            MapRect screenBounds,
                            int x,
                            int y,
                            int zoom,
                            long currentTime)
    {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    public abstract void setTileTextureCreatedListener(@Nullable TileTextureCreatedListener<? super RadarTileBase>
                                                           tileTextureCreatedListener);

    protected abstract void replaceTexture(long handle, long textureHandle, boolean disposableTexture);

    /**
     * The previous texture is destroyed first only if managed; the disposable flag sent to native
     * code is the inverse of isManagedTexture on the new texture.
     */
    public void replaceTexture(Texture newTexture)
    {
        destroyTexture();
        radarTexture = newTexture;
        replaceTexture(getHandle(), radarTexture.getTextureHandle(), !radarTexture.isManagedTexture());
    }

    @Override
    public void destroy()
    {
        super.destroy();
        destroyTexture();
    }

    private void destroyTexture()
    {
        if (radarTexture != null && radarTexture.isManagedTexture())
        {
            radarTexture.destroy();
        }
    }

    @CheckForNull
    public Texture getRadarTexture()
    {
        return radarTexture;
    }

    protected void setRadarTexture(Texture texture)
    {
        radarTexture = texture;
    }

    /**
     * Reads through the native handle, so the value is only meaningful between createNative and
     * destroy.
     */
    public long getNextTime()
    {
        return RadarTileBase.getNextTime(getHandle());
    }

    public void setNextTime(long nextTime)
    {
        RadarTileBase.setNextTime(getHandle(), nextTime);
    }

    static native long getNextTime(long radarTileHandle);

    static native void setNextTime(long radarTileHandle, long nextTime);

    static
    {
        LibraryLoader.loadLibrary();
    }
}
