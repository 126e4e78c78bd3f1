/*
 * Keeps one TimeRasterDisplay per RequestTime, created lazily through the subclass's
 * createDisplay, and decides which display is shown and which is prefetched. Times passed to
 * setTimes before markInitialized are only stored; markInitialized then shows the pending visible
 * time and prefetches the pending prefetch time. Bounds, product info and opacity are cached on
 * the renderer and pushed both to every existing display and to each newly created one, so later
 * displays start in the same state. A listener and product info must be set before any display is
 * created, or the state checks in getOrCreateDisplay fail.
 */
package com.weather.pangea.render.raster;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.util.ObjectUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * Renderer for native raster tiles, keeping one display per request time.
 */
public abstract class AbstractNativeRasterRenderer<TimeDisplayT extends TimeRasterDisplay> implements NativeRasterRenderer {
    /**
     * Entries are added only in getOrCreateDisplay and removed by either removeTime overload,
     * which also destroys the display.
     */
    private final Map<RequestTime, TimeDisplayT> timeDisplayMap = new ConcurrentHashMap<>();

    @Nullable
    private ScreenBounds currentBounds;
    @Nullable
    private ProductInfo currentProductInfo;

    private boolean initialized;
    private NativeRasterRendererListener listener;

    /**
     * Stays -1 until setCurrentTime is called; it is only stored and returned, never passed to
     * displays.
     */
    private long currentTime = -1;
    private float opacity = 1;
    private boolean visible = true;

    /**
     * The times whose displays are shown and prefetched; while uninitialized these are pending
     * values that markInitialized applies.
     */
    @Nullable
    private RequestTime visibleTime;
    @Nullable
    private RequestTime prefetchTime;

    /**
     * Called when the rendering canvas zoom begins
     */
    @Override
    public void onZoomBegin() {
        // No-op
    }

    /**
     * Called when the rendering canvas zoom ends
     */
    @Override
    public void onZoomEnd() {
        // No-op
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
        // Converts bounds and zoom once and gives the same ScreenBounds object to every display;
        // getOrCreateDisplay applies it to displays created later.
        currentBounds = new ScreenBounds(bounds, zoom);
        for (TimeDisplayT display : timeDisplayMap.values()) {
            display.setBounds(currentBounds);
        }
    }

    @Override
    public void show() {
        // show restores the stored opacity on every display, while hide sets them to 0 without
        // changing the stored value, so a later show brings back the previous opacity.
        visible = true;
        updateDisplaysOpacity(getOpacity());
    }

    @Override
    public void hide() {
        visible = false;
        updateDisplaysOpacity(0);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isTimeLoaded(RequestTime time) {
        // False both when no display exists for the time and when its display is not yet loaded.
        TimeRasterDisplay display = timeDisplayMap.get(time);
        return display != null && display.isLoaded();
    }

    @Override
    public void destroy() {
        for (TimeDisplayT display : timeDisplayMap.values()) {
            display.destroy();
        }
    }

    @Override
    public void setTimes(@Nullable RequestTime visibleTime, @Nullable RequestTime prefetchTime) {
        // Before markInitialized no display is touched; each call simply overwrites the pending
        // times.
        if (initialized) {
            // The visible time is applied first so that setPrefetchTime compares the old prefetch
            // time against the new visible time.
            setVisibleTime(visibleTime);
            // Equal times drop the prefetch so one display is not asked both to show and to
            // prefetch; e.g. setTimes(t1, t1) shows t1 and clears any earlier prefetch time.
            if (ObjectUtils.equalsWithNull(visibleTime, prefetchTime)) {
                prefetchTime = null;
            }
            setPrefetchTime(prefetchTime);
        } else {
            this.visibleTime = visibleTime;
            this.prefetchTime = prefetchTime;
        }
    }

    private void setPrefetchTime(@Nullable RequestTime prefetchTime) {
        // An unchanged prefetch time, including null to null, does nothing.
        if (!ObjectUtils.equalsWithNull(prefetchTime, this.prefetchTime)) {
            // The old prefetch display is hidden only if it is not now the visible one; e.g. going
            // from (t1, t2) to (t2, t3) keeps t2 shown and prefetches t3.
            if (this.prefetchTime != null && !this.prefetchTime.equals(visibleTime)) {
                getOrCreateDisplay(this.prefetchTime).hide();
            }
            this.prefetchTime = prefetchTime;
            if (this.prefetchTime != null) {
                getOrCreateDisplay(this.prefetchTime).prefetch();
            }
        }
    }

    private void setVisibleTime(@Nullable RequestTime visibleTime) {
        // An unchanged visible time does nothing; otherwise the old display is hidden before the
        // new one is shown, and a null time leaves nothing shown.
        if (!ObjectUtils.equalsWithNull(visibleTime, this.visibleTime)) {
            if (this.visibleTime != null) {
                getOrCreateDisplay(this.visibleTime).hide();
            }
            this.visibleTime = visibleTime;
            if (this.visibleTime != null) {
                getOrCreateDisplay(this.visibleTime).show();
            }
        }
    }

    @Override
    public void removeTime(RequestTime time) {
        // Destroys the display for exactly this request time, then clears matching times so a
        // later setTimes does not recreate a display for it just to hide it.
        TimeRasterDisplay display = timeDisplayMap.remove(time);
        if (display != null) {
            display.destroy();
        }

        if (time.equals(visibleTime)) {
            visibleTime = null;
        }

        if (time.equals(prefetchTime)) {
            prefetchTime = null;
        }
    }

    @Override
    public void setProductInfo(ProductInfo productInfo) {
        // Stored so displays created later receive it; getOrCreateDisplay refuses to create
        // displays until this is set.
        currentProductInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");

        for (TimeDisplayT display : timeDisplayMap.values()) {
            display.setProductInfo(productInfo);
        }
    }

    private TimeRasterDisplay getOrCreateDisplay(RequestTime time) {
        // Both checks run on every call, even when the display already exists.
        Preconditions.checkState(listener != null, "Cannot use renderer until listener has been set");
        Preconditions.checkState(currentProductInfo != null, "Cannot display a time without a product info");
        TimeDisplayT display = timeDisplayMap.get(time);
        if (display == null) {
            display = createDisplay(time, listener, currentProductInfo);
            // A new display takes the renderer's opacity, or 0 while the renderer is hidden,
            // matching what show and hide set on existing displays.
            display.setOpacity(isVisible() ? getOpacity() : 0);
            timeDisplayMap.put(time, display);
            if (currentBounds != null) {
                display.setBounds(currentBounds);
            }
        }
        return display;
    }

    /**
     * Sets the renderer to an initialized state and displays the pending visible and prefetch times. Needs to be
     * called by the subclass once it is initialized.
     */
    protected void markInitialized() {
        initialized = true;

        if (visibleTime != null) {
            getOrCreateDisplay(visibleTime).show();
        }

        // Same rule as setTimes: a prefetch time equal to the visible time is not prefetched
        // separately.
        if (prefetchTime != null && !prefetchTime.equals(visibleTime)) {
            getOrCreateDisplay(prefetchTime).prefetch();
        }
    }

    @Override
    public void setListener(NativeRasterRendererListener listener) {
        this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public long getDisplayTime() {
        return currentTime;
    }

    @Override
    public void setCurrentTime(long tileTime, long exactTime) {
        // Only the tile time is kept and exactTime is ignored, so getDisplayTime and
        // getCurrentTime return the same value.
        currentTime = tileTime;
    }

    @Override
    public void removeTime(long time) {
        // Removes every display whose request time's getTime equals the given value, not just the
        // first; iterator.remove drops entries during the loop.
        Iterator<Map.Entry<RequestTime, TimeDisplayT>> iterator = timeDisplayMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<RequestTime, TimeDisplayT> entry = iterator.next();
            if (entry.getKey().getTime() == time) {
                entry.getValue().destroy();
                iterator.remove();
            }
        }

        if (visibleTime != null && visibleTime.getTime() == time) {
            visibleTime = null;
        }

        if (prefetchTime != null && prefetchTime.getTime() == time) {
            prefetchTime = null;
        }
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    @Override
    public void setOpacity(float opacity) {
        // Values outside 0.0 to 1.0 are rejected, and NaN fails both comparisons so it is rejected
        // too.
        Preconditions.checkArgument(opacity >= 0.0f && opacity <= 1.0f, "opacity must be between 0.0 and 1.0");
        this.opacity = opacity;

        // While hidden the value is only stored and takes effect on the next show.
        if (isVisible()) {
            updateDisplaysOpacity(opacity);
        }
    }

    /**
     * Returns the map's live values view, so callers see displays added or removed later.
     */
    protected Iterable<TimeDisplayT> getDisplays() {
        return timeDisplayMap.values();
    }

    private void updateDisplaysOpacity(float opacity) {
        for (TimeDisplayT display : timeDisplayMap.values()) {
            display.setOpacity(opacity);
        }
    }

    /**
     * Called only from getOrCreateDisplay, once per request time missing from the map, with the
     * listener and product info current at that moment; the caller applies opacity and bounds
     * afterwards.
     */
    protected abstract TimeDisplayT createDisplay(RequestTime time, NativeRasterRendererListener listener, ProductInfo productInfo);

}
