/*
 * Declares how tile requesting is fed the current time, screen bounds and product changes, and how
 * it is registered and refreshed.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.geom.ScreenBounds;

import javax.annotation.Nullable;

public interface TileRequester {

    void updateCurrentTime(long time, @Nullable Long runTime);

    void updateScreenBounds(ScreenBounds screenBounds);

    void onProductInfoUpdated();

    void requestNewData();

    void register();

    void unregister();

    void requestNewDataIfStale();
}
