package com.weather.pangea;

import android.content.Context;
import android.content.res.AssetManager;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * The shared settings and services every layer of one map is built and initialized with: the
 * application context, the map's event bus, the map's coordinate projection, the tile cache size
 * and the touch padding.
 */
public class PangeaConfig {

    private final Context applicationContext;
    private final EventBus eventBus;
    private final PangeaCoordProvider coordProvider;
    private final int tileCacheSize;
    private final int touchPadding;

    /**
     * @param context any context; only its application context is kept
     * @param tileCacheSize the number of tiles a layer's cache holds
     * @param touchPadding the distance in screen pixels around a touch that still hits a feature
     */
    public PangeaConfig(Context context, EventBus eventBus, PangeaCoordProvider coordProvider,
                        int tileCacheSize, int touchPadding) {
        this.applicationContext = Preconditions.checkNotNull(context, "context cannot be null").getApplicationContext();
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.coordProvider = Preconditions.checkNotNull(coordProvider, "coordProvider cannot be null");
        Preconditions.checkArgument(tileCacheSize > 0, "tileCacheSize must be greater than zero");
        Preconditions.checkArgument(touchPadding >= 0, "touchPadding cannot be negative");
        this.tileCacheSize = tileCacheSize;
        this.touchPadding = touchPadding;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public AssetManager getAssetManager() {
        return applicationContext.getAssets();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public PangeaCoordProvider getCoordProvider() {
        return coordProvider;
    }

    public int getTileCacheSize() {
        return tileCacheSize;
    }

    public int getTouchPadding() {
        return touchPadding;
    }
}
