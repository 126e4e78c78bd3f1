package com.weather.pangea.render.tile;

import android.graphics.Bitmap;

import com.weather.pangea.internal.Preconditions;

import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * This class builds a snapshot image from a large 2D image by assembling it from small tiles.
 * <p>To use a TiledBitmapBuilder, first create a new instance. Then call {@link TiledBitmapBuilder#addPixels(int, int, int, int, IntBuffer)}
 * on all of the available tiles in your viewport window. Then call {@link TiledBitmapBuilder#build()}
 * to create the full viewport image.
 */
class TiledBitmapBuilder {
    private final boolean flipVertical;
    private final int imageWidth;
    private final int imageHeight;
    private final int[] pixelValues;
    private boolean dirty;

    /**
     * Create a new builder with the desired width and height.
     *
     * @param imageWidth             the width of the target image
     * @param imageHeight            the height of the target image
     * @param initialValue           each pixel in the image will be initialized to this value
     * @param flipVertical - true if the source data's vertical order must be flipped before putting them into the image
     */
    TiledBitmapBuilder(int imageWidth, int imageHeight, int initialValue, boolean flipVertical) {
        Preconditions.checkArgument(imageWidth > 0, "imageWidth must be greater than zero." );
        Preconditions.checkArgument(imageHeight > 0, "imageHeight must be greater than zero." );
        // Checks that width * height fits in an int before allocating. For example, 50000 x 50000
        // = 2,500,000,000 exceeds 2,147,483,647 and is rejected.
        Preconditions.checkArgument(imageWidth <= Integer.MAX_VALUE / imageHeight,
                "Image size is too big for integers: Limit the level of detail or limit the geographic area being represented by setting clipping bounds.");

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.flipVertical = flipVertical;
        pixelValues = new int[imageWidth * imageHeight];
        // Pixels not covered by any later addPixels call keep this value.
        Arrays.fill(pixelValues, initialValue);
    }

    /**
     * Adds pixels from the provided int buffer into this bitmap image.
     *
     * @param imagePixelX   - Top left corner's X pixel location relative to this image. Must be > -1.
     * @param imagePixelY   - Top left corner's Y pixel location relative to this image. Must be > -1.
     *                      If {@link TiledBitmapBuilder#flipVertical} is true the data will be flipped
     * @param imageWidth    - width of the image in pixels. resulting must be <= this image's width.
     * @param imageHeight   - height of the image in pixels. resulting height must be <= this image's height.
     * @param imageIntBuffer - int bits to be inserted. Must have {@code imageWidth * imageHeight} elements.
     */
    void addPixels(int imagePixelX, int imagePixelY, int imageWidth, int imageHeight, IntBuffer imageIntBuffer) {
        Preconditions.checkArgument(imagePixelX > -1 && imagePixelX < this.imageWidth, "Data must start within width");
        // The parameters imageWidth and imageHeight are the incoming tile's size, while
        // this.imageWidth and this.imageHeight are the target's size.
        Preconditions.checkArgument(imagePixelX + imageWidth <= this.imageWidth, "Data is too wide to add to image");
        if (flipVertical) {
            // Converts a top-origin Y into the flipped row. For example, with a 512-high image, a
            // 256-high tile at Y 0 starts at row 256.
            imagePixelY = this.imageHeight - imagePixelY - imageHeight;
        }
        // Y is checked after the flip, so the limits apply to the rows actually written.
        Preconditions.checkArgument(imagePixelY > -1 && imagePixelY < this.imageHeight, "Data must start within height");
        Preconditions.checkArgument(imagePixelY + imageHeight <= this.imageHeight, "Data is too tall to add to image");

        // Set before copying, so a copy that fails partway still marks the image as changed.
        dirty = true;

        if (flipVertical) {
            // Rows are filled bottom-up, so the first source row lands on the last row of the
            // region. Each relative get reads imageWidth ints and advances the buffer. The buffer
            // must hold at least imageWidth * imageHeight ints from its position, or it throws
            // BufferUnderflowException.
            for (int y = imagePixelY + imageHeight - 1; y >= imagePixelY; y--) {
                int bitmapIndex = imagePixelX + (y * this.imageWidth);
                imageIntBuffer.get(pixelValues, bitmapIndex, imageWidth);
            }
        } else {
            for (int y = imagePixelY; y < imagePixelY + imageHeight; y++) {
                int bitmapIndex = imagePixelX + (y * this.imageWidth);
                imageIntBuffer.get(pixelValues, bitmapIndex, imageWidth);
            }
        }
    }

    /**
     * Creates a bitmap image from all of the tiles added to this builder. Subsequent calls to {@link TiledBitmapBuilder#addPixels(int, int, int, int, IntBuffer)}
     * will add to the current image until the next time this is called.
     */
    Bitmap build() {
        // createBitmap copies the pixel array, so later addPixels calls do not change bitmaps
        // already returned. Pixels persist between builds, and each build shows everything added
        // so far.
        dirty = false;
        return Bitmap.createBitmap(pixelValues, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns true if pixels were added to this builder since the previously constructed
     * image.
     */
    boolean isDirty() {
        return dirty;
    }
}
