/*
 * Holds the sprite sheet and palette for a particle system and applies them whenever a system is
 * attached or either value changes. A sprite is applied together with a particle size equal to the
 * sprite's pixel dimensions converted to dp, which reads the Context given by setContext. A single
 * color is stored as a one-pixel palette.
 */
package com.weather.pangea.render.tile;

import android.content.Context;
import android.graphics.Bitmap;

import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.measurements.Pixel;

import javax.annotation.Nullable;

/**
 * Configures the sprite sheet and palette of a particle system.
 */
class ParticleStyler {

    @Nullable private MapGraphics.ParticleSystem particleSystem;
    @Nullable private Bitmap sprite;
    @Nullable private Bitmap palette;
    private Context context;

    public void setContext(Context context) {
        this.context = Preconditions.checkNotNull(context);
    }

    void setParticleSystem(@Nullable MapGraphics.ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;

        if (particleSystem != null) {
            if (sprite != null) {
                particleSystem.setSpriteSheet(sprite);
            }

            if (palette != null) {
                particleSystem.setPalette(palette);
            }

            // Sizes particles when the sprite was set before the system existed; does nothing
            // without a sprite.
            adjustParticleSpriteSize();
        }
    }

    void setSpriteSheet(Bitmap sprite) {
        this.sprite = Preconditions.checkNotNull(sprite, "sprite cannot be null");

        if (particleSystem != null) {
            particleSystem.setSpriteSheet(sprite);
            adjustParticleSpriteSize();
        }
    }

    void setColor(int color) {
        // Wraps the ARGB color in a 1x1 bitmap and stores it as the palette, replacing any earlier
        // palette.
        Bitmap singlePixelPalette = Bitmap.createBitmap(new int[] { color }, 1, 1, Bitmap.Config.ARGB_8888);
        setTemperaturePalette(singlePixelPalette);
    }

    void setTemperaturePalette(Bitmap palette) {
        this.palette = Preconditions.checkNotNull(palette, "palette cannot be null");

        if (particleSystem != null) {
            particleSystem.setPalette(palette);
        }
    }

    /**
     * Called only with an attached system; width and height are converted separately, so
     * non-square sprites keep their proportions.
     */
    private void adjustParticleSpriteSize() {
        if (sprite != null) {
            particleSystem.setParticleSpriteSize(Pixel.toDp(sprite.getWidth(), context),
                    Pixel.toDp(sprite.getHeight(), context));
        }
    }

}
