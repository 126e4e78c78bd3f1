package com.weather.pangea.render.tile;

import android.graphics.Bitmap;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.GraphicsLayerRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * A {@link TileRenderer} that renders tiles using a {@link MapGraphics.ParticleSystem}.
 */
public class ParticleSystemRenderer implements TileRenderer, GraphicsLayerRenderer {

    /**
     * Duration scale handed to the generator: the zooming value is used between onZoomBegin and
     * onZoomEnd, and the normal value otherwise.
     */
    private static final float NORMAL_DURATION_SCALE = 1.0f;
    private static final float ZOOMING_DURATION_SCALE = 30.0f;
    private final GraphicsWrapper pangeaGraphics;
    /**
     * Lock that protects all other variables.
     */
    private final Object lock = new Object();
    private final ParticleSystemWrapper particleSystem;
    private final ParticleSystemBitmapManager bitmapManager;

    /**
     * Stays at -1 until setLevelOfDetail is called. addTiles only triggers an update for tiles at
     * this zoom, so it triggers none before then.
     */
    @GuardedBy("lock")
    private int levelOfDetail = -1;

    /**
     * Stays at -1 until setCurrentTime is called. addTiles also requires a tile's time to equal
     * this value before it triggers an update.
     */
    @GuardedBy("lock")
    private long currentTime = -1;

    /**
     * Constructs a new ParticleSystemRenderer that uses the given particleConfigAsset file
     * to create and update its particles.
     *
     * @param particleConfigAsset The filename of an asset that contains particle system configuration information.
     */
    public ParticleSystemRenderer(String particleConfigAsset) {
        // Creates its own graphics wrapper and bitmap manager. The package-private constructor
        // lets both be passed in.
        this(particleConfigAsset, new GraphicsWrapper(), new ParticleSystemBitmapManager());
    }

    ParticleSystemRenderer(String particleConfigAsset, GraphicsWrapper pangeaGraphics, ParticleSystemBitmapManager bitmapManager) {
        // The wrapper shares this graphics wrapper, so the particle system it creates in
        // initialize comes from the same graphics this renderer exposes.
        particleSystem = new ParticleSystemWrapper(particleConfigAsset, pangeaGraphics);
        this.pangeaGraphics = pangeaGraphics;
        this.bitmapManager = bitmapManager;
    }

    /**
     * Sets the color of the particles in the particle system.
     *
     * @param color An {@code Integer} representing a color packed into 4 bytes (see @{link android.graphics.Color}).
     */
    public void setColor(int color) {
        synchronized (lock) {
            particleSystem.getStyler().setColor(color);
        }
    }

    /**
     * Sets the sprite bitmap.
     *
     * @param spriteSheet The bitmap that will be used to sprite the particles.
     */
    public void setSprite(Bitmap spriteSheet) {
        synchronized (lock) {
            particleSystem.getStyler().setSpriteSheet(spriteSheet);
        }
    }

    /**
     * Sets the palette bitmap to be used to color the particles.
     *
     * @param palette The bitmap that will be used to color the particles.
     */
    public void setPalette(Bitmap palette) {
        synchronized (lock) {
            particleSystem.getStyler().setTemperaturePalette(palette);
        }
    }

    /**
     * Sets the duration of the particles.
     *
     * @param duration The duration of the particles in miliseconds.
     */
    public void setDuration(long duration) {
        synchronized (lock) {
            particleSystem.getGenerator().setDuration(duration);
        }
    }

    /**
     * Sets the number of particles to emit per second.  The number of particles that will be in
     * the scene at any given time is roughly emissionRate * (duration / 1000)
     *
     * @param emissionRate The number of particles to emit per second.
     */
    public void setEmissionRate(int emissionRate) {
        synchronized (lock) {
            particleSystem.getGenerator().setEmissionRate(emissionRate);
        }
    }

    /**
     * Sets the maximum number of particles to allow at a time.
     *
     * @param maxNumberOfParticles The maximum number of particles to render at one time.
     */
    public void setMaxNumberOfParticles(int maxNumberOfParticles) {
        synchronized (lock) {
            particleSystem.getGenerator().setMaxNumberOfParticles(maxNumberOfParticles);
        }
    }

    /**
     * Sets the duration of the particle animation in milliseconds for the first stage
     * of the animation, fading in.
     *
     * @param fadeInDuration The time in milliseconds the particle should fade in.
     */
    public void setFadeInDuration(long fadeInDuration) {
        synchronized (lock) {
            particleSystem.getGenerator().setFadeInDuration(fadeInDuration);
        }
    }

    /**
     * Sets the duration of the particle animation in milliseconds for the last stage
     * of the animation, fading out.
     *
     * @param fadeOutDuration The time in milliseconds the particle should fade out.
     */
    public void setFadeOutDuration(long fadeOutDuration) {
        synchronized (lock) {
            particleSystem.getGenerator().setFadeOutDuration(fadeOutDuration);
        }
    }

    /**
     * Sets a multiplier to apply to the speed of the particles in the particle system.
     *
     * @param uvScale The multiplier to apply to the speed of the particles in the particle system.
     */
    public void setUVScale(float uvScale) {
        synchronized (lock) {
            particleSystem.getUpdater().setUvScale(uvScale);
        }
    }

    /**
     * Calling this method has no effect.
     *
     * @param slowParticleSpeed unused
     * @deprecated instead, use {@link ParticleSystemRenderer#setUVScale} to scale the entire
     *             particle system's speed
     */
    @Deprecated
    public void setSlowParticleSpeed(float slowParticleSpeed) {
    }

    /**
     * Sets a bound that can be applied to clip particles emitted into the system.
     *
     * @param clipBounds The @{link LatLngBounds} that will be used to clip particles emitted into the system.
     * @throws IllegalStateException if the system has already been initialized.
     */
    public void setBounds(LatLngBounds clipBounds) {
        synchronized (lock) {
            // Bounds can only change before initialize. They go to both the bitmap manager and the
            // generator, so the velocity bitmap's region and the emission clip area stay the same.
            Preconditions.checkState(!particleSystem.isInitialized(), "Must call setBounds() before initializing graphics.");
            bitmapManager.setBounds(clipBounds);
            particleSystem.getGenerator().setClipBounds(clipBounds);
        }
    }

    @Override
    public void onZoomBegin() {
        synchronized (lock) {
            particleSystem.getGenerator().setDurationScale(ZOOMING_DURATION_SCALE);
        }
    }

    @Override
    public void onZoomEnd() {
        synchronized (lock) {
            particleSystem.getGenerator().setDurationScale(NORMAL_DURATION_SCALE);
        }
    }

    @Override
    public void addTileWithPlaceholder(DataTile tile, DataTile placeholder) {
        //Do Nothing
    }

    @Override
    public void update(LatLngBounds clipBounds, int onTileLevelOfDetail) {
        //Do Nothing
    }

    @Override
    public void initialize(PangeaConfig config) {
        synchronized (lock) {
            // Throws on a second initialize. recreateGraphics calls destroyGraphics first, which
            // clears the particle system so this check passes.
            Preconditions.checkState(!particleSystem.isInitialized(), "render is already initialized");
            pangeaGraphics.initialize(config);
            particleSystem.initialize(config.getApplicationContext());
        }
    }

    @Override
    public MapGraphics getMapGraphics() {
        return pangeaGraphics.getMapGraphics();
    }

    @Override
    public boolean isRenderNeeded() {
        synchronized (lock) {
            // A particle system that was created but reported invalid never renders. A hidden
            // system never renders either.
            return particleSystem.isParticleSystemUsable() && particleSystem.isEnabled();
        }
    }

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long currentTime) {
        ProductMetaData metadata = productInfo.getMetaData();
        // Sized from the product metadata and keyed by tile x, y, zoom and time. The bitmap
        // manager later matches tiles on these values.
        return new BitmapDataTile(
                metadata.getTileWidth(),
                metadata.getTileHeight(),
                tile.getX(),
                tile.getY(),
                tile.getZoom(),
                currentTime,
                null);
    }

    @Override
    public void removeTime(long currentTime) {
        synchronized (lock) {
            bitmapManager.removeTime(currentTime);
        }
    }

    @Override
    public void addTiles(@Nonnull Iterable<DataTile> dataTiles) {
        // Checked before taking the lock, so a null iterable fails without touching renderer
        // state.
        Preconditions.checkNotNull(dataTiles, "dataTile cannot be null");
        boolean needsBitmapUpdate = false;
        synchronized (lock) {
            // Throws if initialize has not run or destroyGraphics has cleared the particle system.
            checkGraphicsInitialized();
            for (DataTile dataTile : dataTiles) {
                bitmapManager.addTile(dataTile);
                // Only tiles at the displayed zoom and time need a new velocity bitmap. Other
                // tiles are stored and used when the zoom or time changes to theirs.
                needsBitmapUpdate |= dataTile.getZoom() == this.levelOfDetail && dataTile.getCurrentTime() == this.currentTime;
            }
        }

        if (needsBitmapUpdate) {
            // Runs after the loop releases the lock. applyBatchUpdates takes the lock itself.
            applyBatchUpdates();
        }
    }

    @Override
    public void applyBatchUpdates() {
        synchronized (lock) {
            // Does nothing while the particle system is missing or invalid.
            if (!particleSystem.isParticleSystemUsable()) {
                return;
            }
            Bitmap currentBitmap = bitmapManager.getCurrentBitmap();

            // With no bitmap from the manager, the previously set UVT stays in place.
            if (currentBitmap != null) {
                particleSystem.getUpdater().setUvt(currentBitmap, bitmapManager.getCurrentBitmapBounds());
            }
        }
    }

    @Override
    public void destroyGraphics() {
        synchronized (lock) {
            particleSystem.destroy();
            pangeaGraphics.destroy();
        }
    }

    @Override
    public void recreateGraphics(PangeaConfig config) {
        synchronized (lock) {
            // Both calls take the same lock again, which Java monitors allow. This way no other
            // locked call can run between teardown and setup.
            destroyGraphics();
            initialize(config);
        }
    }

    @Override
    public void destroy() {
        //NOP
    }

    @Override
    public long getCurrentTime() {
        synchronized (lock) {
            return currentTime;
        }
    }

    @Override
    public long getDisplayTime() {
        // Display time is the same as current time. The displayTime argument of setCurrentTime is
        // ignored.
        return getCurrentTime();
    }

    @Override
    public void setCurrentTime(long currentTime, long displayTime) {
        synchronized (lock) {
            this.currentTime = currentTime;
            // The bitmap manager has to know the new time so its current bitmap follows the
            // displayed time.
            bitmapManager.setCurrentTime(getCurrentTime());
        }
    }

    @Override
    public int getLevelOfDetail() {
        synchronized (lock) {
            return levelOfDetail;
        }
    }

    @Override
    public void setLevelOfDetail(int levelOfDetail) {
        synchronized (lock) {
            this.levelOfDetail = levelOfDetail;
            bitmapManager.setLevelOfDetail(levelOfDetail);
            // A negative level of detail clears the UVT. ParticleUpdater.setUvt disables the
            // particle system when given a null bitmap.
            if (levelOfDetail < 0) {
                particleSystem.getUpdater().setUvt(null, bitmapManager.getCurrentBitmapBounds());
            }
        }
    }

    @Override
    public void onTileRemoved(DataTile removedDataTile) {
        //Do Nothing
    }

    @CheckForNull
    @Override
    public MapTileLayer getGraphicsLayer() {
        // This renderer has no tile layer. Its output comes from the particle system in
        // getMapGraphics.
        return null;
    }

    @Override
    public float getOpacity() {
        return 1;
    }

    @Override
    public int getPlaceholderTransitionTime() {
        return 0;
    }

    @Override
    public void setOpacity(float opacity) {
        //Do Nothing
    }

    @Override
    public void setPlaceholderTransitionTime(int placeholderTransitionTime) {
        //Do Nothing
    }

    private void checkGraphicsInitialized() {
        Preconditions.checkState(particleSystem.isInitialized(), "cannot modify layer before initializing graphics or after destroying the graphics");
    }

    @Override
    public void show() {
        // The wrapper remembers the enabled state even before initialize and applies it to the
        // system created there.
        particleSystem.enable();
    }

    @Override
    public void hide() {
        particleSystem.disable();
    }

    @Override
    public boolean isVisible() {
        return particleSystem.isEnabled();
    }
}
