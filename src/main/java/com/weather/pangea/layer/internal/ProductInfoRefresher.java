package com.weather.pangea.layer.internal;

import android.os.Handler;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.Nullable;

/**
 * Runs a layer's product info refresh task while the layer is resumed: once on resume, then again
 * every refresh interval, on the handler's thread. The interval is the layer's refresh rate when
 * one is set, otherwise the shortest refresh time of the products seen so far; without either,
 * nothing is repeated. A failed refresh is retried after {@link #RETRY_DELAY_MS}, or sooner if the
 * interval is shorter.
 */
public class ProductInfoRefresher implements Runnable {

    static final long RETRY_DELAY_MS = 30_000L;

    private final Handler handler;
    @Nullable
    private final Long refreshRate;
    @Nullable
    private Runnable refreshTask;
    private long productRefreshTime = -1;
    private boolean running;

    /**
     * @param refreshRate the interval in milliseconds, or null to follow the products' refresh
     *     times; zero or less turns repeating off
     */
    public ProductInfoRefresher(Handler handler, @Nullable Long refreshRate) {
        this.handler = Preconditions.checkNotNull(handler, "handler cannot be null");
        this.refreshRate = refreshRate;
    }

    public void setRefreshTask(ProductInfoRefreshTask refreshTask) {
        this.refreshTask = Preconditions.checkNotNull(refreshTask, "refreshTask cannot be null");
    }

    /**
     * Takes the product's refresh time into account; a shorter interval takes effect at once.
     */
    public void addProductInfo(ProductInfo productInfo) {
        long refreshTime = productInfo.getMetaData().getRefreshTimeMs();
        if (refreshTime > 0 && (productRefreshTime < 0 || refreshTime < productRefreshTime)) {
            productRefreshTime = refreshTime;
            if (running && refreshRate == null) {
                handler.removeCallbacks(this);
                scheduleNext(getRefreshInterval());
            }
        }
    }

    /**
     * Refreshes now and starts repeating; does nothing if already resumed.
     */
    public void resume() {
        if (running) {
            return;
        }
        running = true;
        run();
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(this);
    }

    /**
     * Refreshes now; while resumed, the next repeat counts from now.
     */
    public void refresh() {
        handler.removeCallbacks(this);
        fetch();
        if (running) {
            scheduleNext(getRefreshInterval());
        }
    }

    void markRefreshFailed() {
        if (!running) {
            return;
        }
        long interval = getRefreshInterval();
        handler.removeCallbacks(this);
        scheduleNext(interval > 0 ? Math.min(interval, RETRY_DELAY_MS) : RETRY_DELAY_MS);
    }

    @Override
    public void run() {
        fetch();
        if (running) {
            scheduleNext(getRefreshInterval());
        }
    }

    long getRefreshInterval() {
        return refreshRate != null ? refreshRate : productRefreshTime;
    }

    private void fetch() {
        Runnable task = refreshTask;
        Preconditions.checkState(task != null, "the refresh task must be set before refreshing");
        task.run();
    }

    private void scheduleNext(long delay) {
        if (delay > 0) {
            handler.postDelayed(this, delay);
        }
    }
}
