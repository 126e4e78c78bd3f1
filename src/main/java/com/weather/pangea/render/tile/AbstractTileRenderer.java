/*
 * Renders tiles through a single MapTileLayer that the subclass builds in createLayer and that
 * initialize registers with a GraphicsWrapper. Level of detail, time, opacity and placeholder
 * transition time are kept in fields, so they can be set before initialize and are copied to the
 * layer when it is created; after that most setters also update the layer directly. Time changes
 * and placeholder tiles are queued as Runnables and reach the layer, in order, only when
 * applyBatchUpdates runs. All shared state is guarded by one lock object, which the queued
 * Runnables also take when they run.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.render.GraphicsLayerRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An abstract implementation of the {@link TileRenderer} interface.
 * It supports adding tiles to be rendered.
 */
public abstract class AbstractTileRenderer implements TileRenderer, GraphicsLayerRenderer {

    /**
     * Placeholder transition time in milliseconds; the layer receives it converted to seconds.
     */
    private static final int DEFAULT_TRANSITION_TIME = 200;
    /**
     * 1000 as a float, so dividing an int millisecond count by it gives fractional seconds, e.g.
     * 200 ms becomes 0.2.
     */
    private static final float SECONDS_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(1);

    private final Object lock = new Object();
    /**
     * Pending layer changes, filled under the lock by setCurrentTime, addTileWithPlaceholder and
     * queueBatchEntry and drained by applyBatchUpdates.
     */
    private final Collection<Runnable> batchChanges = new ArrayList<>();

    @Nullable
    private LatLngBounds screenBounds;
    /**
     * -1 means not set yet; these values are passed to the layer as they are.
     */
    private int levelOfDetail = -1;
    private long currentTime = -1;
    private long exactTime = -1;
    private float opacity = 1;
    private int placeholderTransitionTime = DEFAULT_TRANSITION_TIME;
    private boolean visible = true;

    /**
     * Null before initialize and after destroyLayer; most layer calls check for this.
     */
    private MapTileLayer renderLayer;

    private final PangeaCoordProvider pangeaCoordProvider;
    private final GraphicsWrapper graphicsWrapper;

    protected AbstractTileRenderer(PangeaCoordProvider pangeaCoordProvider) {
        this.pangeaCoordProvider = Preconditions.checkNotNull(pangeaCoordProvider, "pangeaCoordProvider cannot be null");
        this.graphicsWrapper = new GraphicsWrapper();
    }

    /**
     * Unlike the other constructor, neither argument is null-checked here.
     */
    protected AbstractTileRenderer(PangeaCoordProvider pangeaCoordProvider,
            GraphicsWrapper graphics) {
        this.pangeaCoordProvider = pangeaCoordProvider;
        this.graphicsWrapper = graphics;
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
        Preconditions.checkNotNull(bounds, "currentScreenBounds cannot be null");
        synchronized (lock) {
            this.screenBounds = bounds;
        }
    }

    @Override
    public void initialize(PangeaConfig config) {
        synchronized (lock) {
            // A second initialize without destroyLayer in between fails here.
            Preconditions.checkState(renderLayer == null, "renderer is already initialized");
            graphicsWrapper.initialize(config);

            renderLayer = createLayer();
            renderLayer.setLodToRender(levelOfDetail);
            renderLayer.setCurrentTime(currentTime, exactTime);
            // A renderer hidden before initialization starts its layer at opacity 0 while keeping
            // the stored opacity.
            renderLayer.setOpacity(visible ? opacity : 0);
            renderLayer.setPlaceholderTransitionTime(convertMillisecondsToSeconds(placeholderTransitionTime));
            graphicsWrapper.addLayer(renderLayer);
        }
        // Runs outside the lock, after the layer is already registered.
        postLayerInit();
    }

    @Override
    public MapGraphics getMapGraphics() {
        synchronized (lock) {
            return graphicsWrapper.getMapGraphics();
        }
    }

    @Override
    public void destroyGraphics() {
        // Removes the layer from the wrapper before destroying the wrapper itself.
        destroyLayer();
        graphicsWrapper.destroy();
    }

    @Override
    public void recreateGraphics(PangeaConfig config) {
        // Holds the lock across destroy and initialize so no other thread sees the renderer
        // without a layer in between; the lock is reentrant, so the nested synchronized blocks
        // proceed, and postLayerInit then runs while still holding it.
        synchronized (lock) {
            destroyGraphics();
            initialize(config);
        }
    }

    protected void destroyLayer() {
        synchronized (lock) {
            if (renderLayer != null) {
                graphicsWrapper.removeLayer(renderLayer);
                renderLayer.destroy();
                renderLayer = null;
            }
        }
    }

    @Override
    public long getCurrentTime() {
        synchronized (lock) {
            return currentTime;
        }
    }

    @Override
    public long getDisplayTime() {
        // The exact time is not reported here; subclasses read it through getExactTime.
        return getCurrentTime();
    }

    @Override
    public void show() {
        synchronized (lock) {
            visible = true;
            updateLayersOpacityIfCan(opacity);
        }
    }

    @Override
    public void hide() {
        synchronized (lock) {
            // Opacity is zeroed before visible is cleared because updateLayersOpacityIfCan skips
            // the layer once visible is false; show sets visible first for the same reason.
            updateLayersOpacityIfCan(0);
            visible = false;
        }
    }

    @Override
    public boolean isVisible() {
        synchronized (lock) {
            return visible;
        }
    }

    protected long getExactTime() {
        synchronized (lock) {
            return exactTime;
        }
    }

    @Override
    public void setCurrentTime(long tileTime, long exactTime) {
        synchronized (lock) {
            this.currentTime = tileTime;
            this.exactTime = exactTime;
            // The fields change at once so getters report the new time, but the layer sees it only
            // on the next applyBatchUpdates.
            batchChanges.add(new TimeSetter(tileTime, exactTime));
        }
    }

    /**
     * Updates the fields without queuing a layer change, so the layer keeps its current time until
     * something else sets it.
     */
    protected void setLocalCurrentTime(long tileTime, long exactTime) {
        synchronized (lock) {
            this.currentTime = tileTime;
            this.exactTime = exactTime;
        }
    }

    @Override
    public void removeTime(long time) {
        synchronized (lock) {
            if (renderLayer != null) {
                renderLayer.removeTime(time);
            }
        }
    }

    @Override
    public float getOpacity() {
        synchronized (lock) {
            return opacity;
        }
    }

    @Override
    public void setOpacity(float opacity) {
        synchronized (lock) {
            // While hidden the layer stays at 0 and only the stored value changes, e.g.
            // setOpacity(0.5) then show() gives the layer 0.5; no range check is made here.
            updateLayersOpacityIfCan(opacity);
            this.opacity = opacity;
        }
    }

    private void updateLayersOpacityIfCan(float opacity) {
        synchronized (lock) {
            if (renderLayer != null && visible) {
                renderLayer.setOpacity(opacity);
            }
        }
    }

    @Override
    public int getPlaceholderTransitionTime() {
        synchronized (lock) {
            return placeholderTransitionTime;
        }
    }

    @Override
    public void setPlaceholderTransitionTime(int placeholderTransitionTime) {
        synchronized (lock) {
            this.placeholderTransitionTime = placeholderTransitionTime;
            if (renderLayer != null) {
                // Converted at the layer boundary, e.g. 350 ms becomes 0.35 seconds.
                renderLayer.setPlaceholderTransitionTime(convertMillisecondsToSeconds(placeholderTransitionTime));
            }
        }
    }

    @Override
    public void addTiles(Iterable<DataTile> tiles) {
        Preconditions.checkNotNull(tiles, "dataTiles cannot be null");
        synchronized (lock) {
            // Throws if called before initialize or after destroyLayer.
            checkGraphicsInitialized();
            for (DataTile tile : tiles) {
                Preconditions.checkNotNull(tile, "dataTile cannot be null");
                // Non-null tiles that are not MapTileWrapper instances are skipped silently, while
                // null entries throw.
                if (tile instanceof MapTileWrapper) {
                    renderLayer.addMapTile(((MapTileWrapper) tile).getMapTile());
                }
            }
        }
    }

    @Override
    public void addTileWithPlaceholder(DataTile tile, DataTile parentTile) {
        Preconditions.checkNotNull(tile, "cannot add null MapTile");
        Preconditions.checkNotNull(parentTile, "cannot add tile with null parent tile");

        // The pair is queued only if both tiles are MapTileWrapper instances, otherwise nothing
        // happens; the layer check runs now, but the tile reaches the layer only on
        // applyBatchUpdates.
        if (tile instanceof MapTileWrapper && parentTile instanceof MapTileWrapper) {
            synchronized (lock) {
                checkGraphicsInitialized();
                batchChanges.add(new PlaceholderAdder(((MapTileWrapper) tile).getMapTile(),
                        ((MapTileWrapper) parentTile).getMapTile()));
            }
        }
    }

    @Override
    public void applyBatchUpdates() {
        synchronized (lock) {
            // Runs queued changes in the order they were added, then empties the queue; if a
            // Runnable throws, clear is not reached and every entry stays queued.
            for (Runnable runnable : batchChanges) {
                runnable.run();
            }
            batchChanges.clear();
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
            // Setting the same level again leaves the layer untouched.
            if (this.levelOfDetail != levelOfDetail) {
                this.levelOfDetail = levelOfDetail;
                if (renderLayer != null) {
                    renderLayer.setLodToRender(levelOfDetail);
                }
            }
        }
    }

    @Override
    public void onTileRemoved(DataTile tile) {
        // No-op
    }

    protected MapRect getProjectedScreenBounds() {
        synchronized (lock) {
            // Before the first update this returns an empty rect at the origin rather than null.
            return screenBounds == null ? new MapRect(0, 0, 0, 0)
                    : pangeaCoordProvider.getProjectedRectForLatLngBounds(screenBounds);
        }
    }

    protected MapRect projectBounds(LatLngBounds bounds) {
        Preconditions.checkNotNull(bounds, "bounds cannot be null");
        return pangeaCoordProvider.getProjectedRectForLatLngBounds(bounds);
    }

    @Nonnull
    @Override
    public MapTileLayer getGraphicsLayer() {
        synchronized (lock) {
            checkGraphicsInitialized();
            return renderLayer;
        }
    }

    @Override
    public boolean isRenderNeeded() {
        synchronized (lock) {
            // False when there is no layer; otherwise the layer decides.
            return renderLayer != null && renderLayer.needsUpdate();
        }
    }

    protected PangeaCoordProvider getPangeaCoordProvider() {
        return pangeaCoordProvider;
    }

    @Override
    public void onZoomBegin() {
        //no-op
    }

    @Override
    public void onZoomEnd() {
        //no-op
    }

    private void checkGraphicsInitialized() {
        Preconditions.checkState(renderLayer != null,
                "cannot modify layer before initializing graphics" + " or after destroying the graphics");
    }

    private float convertMillisecondsToSeconds(int time) {
        return time / SECONDS_IN_MILLISECONDS;
    }

    /**
     * Hook run after initialize registers the layer, for subclass setup that needs it; empty by
     * default.
     */
    protected void postLayerInit() {
        // no-op
    }

    /**
     * Lets subclasses add their own changes to the same queue, run in order alongside the time and
     * placeholder changes.
     */
    protected void queueBatchEntry(Runnable runnable) {
        synchronized (lock) {
            batchChanges.add(runnable);
        }
    }

    /**
     * Called once per initialize, under the lock; the result is configured with the stored
     * settings and added to the graphics wrapper.
     */
    protected abstract MapTileLayer createLayer();

    @Override
    public void destroy() {
        //no-op
    }

    private class PlaceholderAdder implements Runnable {
        private final MapTile mapTile;
        private final MapTile parentMapTile;

        PlaceholderAdder(MapTile mapTile, MapTile parentMapTile) {
            this.mapTile = mapTile;
            this.parentMapTile = parentMapTile;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // Projects the screen bounds as they are when the batch runs, not as they were
                // when the tile was queued.
                renderLayer.addMapTileWithPlaceholder(mapTile, parentMapTile, getProjectedScreenBounds());
            }
        }
    }

    private class TimeSetter implements Runnable {
        private final long tileTime, exactTime;

        TimeSetter(long tileTime, long exactTime) {
            this.tileTime = tileTime;
            this.exactTime = exactTime;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // Skips the change if the layer was destroyed after queuing; initialize gives a
                // new layer the stored time anyway.
                if (renderLayer != null) {
                    renderLayer.setCurrentTime(tileTime, exactTime);
                }
            }
        }
    }


}
