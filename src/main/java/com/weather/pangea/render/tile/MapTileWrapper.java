/*
 * Adapts a MapTile to the DataTile interface so it can be handled by the same code paths as
 * BitmapDataTile. Most calls pass straight through to the wrapped tile, and native creation also
 * supplies the OpenGL resource system captured at construction. Two calls differ: markAdded does
 * nothing, and getData always returns null, so no pixel data can be read through this wrapper.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.OpenGLResourceSystem;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Provides access to a MapTile using a common DataTile interface.
 */
public class MapTileWrapper implements DataTile {

  private final MapTile mapTile;
  private final OpenGLResourceSystem glResourceSystem;

  public MapTileWrapper(MapTile mapTile, OpenGLResourceSystem glResourceSystem) {
    this.mapTile = Preconditions.checkNotNull(mapTile, "mapTile cannot be null.");
    this.glResourceSystem = Preconditions.checkNotNull(glResourceSystem, "glResouceSystem cannot be null.");
  }

  public MapTile getMapTile() {
    return mapTile;
  }

  @Override
  public void createNative() {
    // Builds the native side of the tile with the resource system given to the constructor.
    mapTile.createNative(glResourceSystem);
  }

  @Override
  public void destroy() {
    mapTile.destroy();
  }

  @Override
  public int getX() {
    return mapTile.getX();
  }

  @Override
  public int getY() {
    return mapTile.getY();
  }

  @Override
  public int getWidth() {
    return mapTile.getWidth();
  }

  @Override
  public int getHeight() {
    return mapTile.getHeight();
  }

  @Override
  public int getZoom() {
    return mapTile.getZoom();
  }

  @Override
  public long getCurrentTime() {
    return mapTile.getCurrentTime();
  }

  @CheckForNull
  @Override
  public Long getRunTime() {
    return mapTile.getRunTime();
  }

  @Override
  public void setRunTime(@Nullable Long runTime) {
    mapTile.setRunTime(runTime);
  }

  @Override
  public boolean isLoaded() {
    return mapTile.isLoaded();
  }

  @Override
  public boolean needsAdd() {
    return mapTile.needsAdd();
  }

  /**
   * Left empty: the added state is read from the wrapped tile through needsAdd, and nothing here
   * changes it.
   */
  @Override
  public void markAdded() {
  }

  @Override
  public void setData(int graphicsDataType, NativeBuffer data) {
    mapTile.setData(graphicsDataType, data);
  }

  @Override
  public void markDataEmpty(int graphicsDataType) {
    mapTile.markDataEmpty(graphicsDataType);
  }

  @Override
  public boolean isDataEmpty() {
    return mapTile.isDataEmpty();
  }

  @CheckForNull
  @Override
  public NativeBuffer getData(int graphicsDataType) {
    // Returns null for every data type, so ParticleSystemBitmapManager.addTile copies no pixels
    // from this wrapper and, for a tile inside the bounds, does not call markAdded.
    return null;
  }

}
