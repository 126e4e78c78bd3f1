package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.nio.Buffer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link DataTile} that holds the pixel data for a bitmap.
 */
public class BitmapDataTile implements DataTile {

  /** Graphics data type of a NativeBuffer holding 4 bytes per pixel. */
  public static final int PIXEL_DATA_TYPE = 5;

  /**
   * Position and size are fixed at construction; only runTime and the load state change
   * afterwards.
   */
  private final int width;
  private final int height;
  private final int x;
  private final int y;
  private final int zoom;
  private final long currentTime;

  @Nullable private Long runTime;

  private boolean added;
  @Nullable private NativeBuffer pixelBuffer;
  private boolean dataLoaded;
  private boolean dataMissing;

  /**
   * Width and height must be positive, and x, y and zoom must be at least zero. runTime may be
   * null.
   */
  public BitmapDataTile(
      int width, int height,
      int x, int y, int zoom,
      long currentTime,
      @Nullable Long runTime) {
    Preconditions.checkArgument(width > 0, "width must be greater than zero.");
    Preconditions.checkArgument(height > 0, "height must be greater than zero.");
    Preconditions.checkArgument(x > -1, "x cannot be negative.");
    Preconditions.checkArgument(y > -1, "y cannot be negative.");
    Preconditions.checkArgument(zoom > -1, "zoom cannot be negative.");
    this.width = width;
    this.height = height;
    this.x = x;
    this.y = y;
    this.zoom = zoom;
    this.currentTime = currentTime;
    this.runTime = runTime;
  }

  @Override
  public void createNative() {
    // Nothing to do
  }

  @Override
  public void destroy() {
    // After markAdded the buffer is already released and null, so this only frees data that was
    // never added.
    NativeBuffer nb = pixelBuffer;
    if (nb != null) {
      nb.destroy();
    }
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getX() {
    return x;
  }

  @Override
  public int getY() {
    return y;
  }

  @Override
  public int getZoom() {
    return zoom;
  }

  @Override
  public long getCurrentTime() {
    return currentTime;
  }

  @CheckForNull
  @Override
  public Long getRunTime() {
    return runTime;
  }

  @Override
  public void setRunTime(@Nullable Long runTime) {
    this.runTime = runTime;
  }

  /**
   * True if the tile pixel data values are loaded or known to be missing.
   */
  @Override
  public boolean isLoaded() {
    // A tile whose data is known to be missing also counts as loaded, so needsAdd still reports it
    // once.
    return dataLoaded || dataMissing;
  }

  /**
   * True if the tile is loaded but has not been added yet.
   */
  @Override
  public boolean needsAdd() {
    return !added && isLoaded();
  }

  /**
   * Marks the tile as added and releases its pixel data.
   */
  @Override
  public void markAdded() {
    // getData returns null after this. A second call does nothing because the buffer reference is
    // cleared.
    added = true;
    NativeBuffer nb = pixelBuffer;
    if (nb != null) {
      nb.destroy();
      pixelBuffer = null;
    }
  }

  /**
   * Sets the tile pixel values.
   *
   * <p>Only {@link #PIXEL_DATA_TYPE} graphics data types are supported.
   */
  @Override
  public void setData(int graphicsDataType, NativeBuffer data) {
    // Other data types are ignored, so the tile stays unloaded and keeps no reference to the
    // buffer.
    if (graphicsDataType == PIXEL_DATA_TYPE) {
      validateBufferIsNativeAndCorrectSize(data.getBuffer());
      pixelBuffer = data;
      dataLoaded = true;
    }
  }

  @Override
  public void markDataEmpty(int graphicsDataType) {
    if (graphicsDataType == PIXEL_DATA_TYPE) {
      dataMissing = true;
    }
  }

  @Override
  public boolean isDataEmpty() {
    return dataMissing;
  }

  /**
   * Gets the tile pixel data values.
   *
   * <p>Only {@link #PIXEL_DATA_TYPE} graphics data types are supported.
   */
  @CheckForNull
  @Override
  public NativeBuffer getData(int graphicsDataType) {
    return graphicsDataType == PIXEL_DATA_TYPE ? pixelBuffer : null;
  }

  private void validateBufferIsNativeAndCorrectSize(Buffer buffer) {
    // At 4 per pixel, a 256 x 256 tile needs a capacity of 262144. Any other capacity throws
    // before the buffer is stored.
    int expectedBufferSize = 4 * width * height;
    Preconditions.checkArgument(buffer.capacity() == expectedBufferSize,
        "buffer wrong size, expected %s; was %s", expectedBufferSize, buffer.capacity());
  }

}
