package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The tile layers' default requester. It downloads the current display time first and the next
 * frame's after it, each time the time, the screen or the product times change, and can build the
 * same request for any area and time so the data can be downloaded ahead.
 */
public class RequestSupportTileRequester extends AbstractTileRequester {

    public RequestSupportTileRequester(String id, TileManager tileManager, DataProvider<NativeBuffer> dataProvider,
                                       TileDownloadCalculator tileDownloadCalculator, ProductTypeGroup primaryProductGroup,
                                       Collection<ProductTypeGroup> supportProductGroups,
                                       TileReceiver<NativeBuffer, String> tileReceiver, LatLngBounds maxLayerBounds) {
        super(id, tileManager, dataProvider, tileDownloadCalculator, primaryProductGroup, supportProductGroups,
                tileReceiver, maxLayerBounds);
    }

    @Override
    public void updateCurrentTime(long time, @Nullable Long nextTime) {
        if (!isNewTime(time, nextTime)) {
            return;
        }
        super.updateCurrentTime(time, nextTime);
        markStale();
        requestNewDataIfStale();
    }

    @Override
    public void updateScreenBounds(ScreenBounds screenBounds) {
        super.updateScreenBounds(screenBounds);
        markStale();
        requestNewDataIfStale();
    }

    @Override
    public void onProductInfoUpdated() {
        // The layer asks for the stale data once it has applied the new times.
        markStale();
    }

    /**
     * @return the request for the data shown at the time, or null if there is none
     */
    @CheckForNull
    public TileRequest createTileRequest(ScreenBounds screenBounds, long time) {
        Long displayTime = primaryProductGroup.getTileDisplayTime(time);
        if (displayTime == null) {
            return null;
        }
        return createRequest(screenBounds, Collections.singletonList(displayTime));
    }

    @Override
    protected List<Long> getDownloadTimes() {
        List<Long> times = new ArrayList<>(2);
        times.add(currentTime);
        if (nextTime != null && nextTime != currentTime) {
            times.add(nextTime);
        }
        return times;
    }

    @Override
    protected List<Long> getTimesForRequest(long displayTime) {
        return Collections.singletonList(displayTime);
    }
}
