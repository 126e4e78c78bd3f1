package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Base of the tile requesters. It keeps the layer's current and next display times and the screen
 * bounds, and, when its data is marked stale, requests the data of the times that
 * {@link #getDownloadTimes()} picks from the data provider, for the part of the screen inside the
 * layer's bounds. The tile manager filters out the tiles it already has. Subclasses decide when
 * data goes stale.
 */
public abstract class AbstractTileRequester implements TileRequester {

    private final String id;
    private final TileManager tileManager;
    private final DataProvider<NativeBuffer> dataProvider;
    private final TileDownloadCalculator tileDownloadCalculator;
    protected final ProductTypeGroup primaryProductGroup;
    private final Collection<ProductTypeGroup> supportProductGroups;
    private final TileReceiver<NativeBuffer, String> tileReceiver;
    private final LatLngBounds maxLayerBounds;

    /**
     * -1 while there is no time to show.
     */
    protected long currentTime = -1;
    @Nullable
    protected Long nextTime;
    @Nullable
    private ScreenBounds screenBounds;
    private boolean registered;
    private boolean stale = true;

    protected AbstractTileRequester(String id, TileManager tileManager, DataProvider<NativeBuffer> dataProvider,
                                    TileDownloadCalculator tileDownloadCalculator, ProductTypeGroup primaryProductGroup,
                                    Collection<ProductTypeGroup> supportProductGroups,
                                    TileReceiver<NativeBuffer, String> tileReceiver, LatLngBounds maxLayerBounds) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        this.tileManager = Preconditions.checkNotNull(tileManager, "tileManager cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        this.tileDownloadCalculator = Preconditions.checkNotNull(tileDownloadCalculator, "tileDownloadCalculator cannot be null");
        this.primaryProductGroup = Preconditions.checkNotNull(primaryProductGroup, "primaryProductGroup cannot be null");
        this.supportProductGroups = new ArrayList<>(Preconditions.checkNotNull(supportProductGroups, "supportProductGroups cannot be null"));
        this.tileReceiver = Preconditions.checkNotNull(tileReceiver, "tileReceiver cannot be null");
        this.maxLayerBounds = Preconditions.checkNotNull(maxLayerBounds, "maxLayerBounds cannot be null");
    }

    /**
     * @return the display times to download, most wanted first
     */
    protected abstract List<Long> getDownloadTimes();

    /**
     * @return the product times whose data is needed to show the display time
     */
    protected abstract List<Long> getTimesForRequest(long displayTime);

    @Override
    public void register() {
        registered = true;
    }

    @Override
    public void unregister() {
        registered = false;
    }

    @Override
    public void updateCurrentTime(long time, @Nullable Long nextTime) {
        this.currentTime = time;
        this.nextTime = nextTime;
    }

    @Override
    public void updateScreenBounds(ScreenBounds screenBounds) {
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    @Override
    public void onProductInfoUpdated() {
        // The subclass decides whether new times make the data stale.
    }

    @Override
    public void requestNewData() {
        stale = false;
        ScreenBounds bounds = screenBounds;
        if (!registered || bounds == null || currentTime < 0) {
            return;
        }
        TileRequest request = createRequest(bounds, getDownloadTimes());
        if (request != null) {
            dataProvider.downloadTiles(request, tileManager, tileReceiver, tileDownloadCalculator, id);
        }
    }

    @Override
    public void requestNewDataIfStale() {
        if (stale) {
            requestNewData();
        }
    }

    protected void markStale() {
        stale = true;
    }

    protected boolean isNewTime(long time, @Nullable Long nextTime) {
        return time != currentTime || !ObjectUtils.equalsWithNull(nextTime, this.nextTime);
    }

    /**
     * Builds one download unit per display time, in the given order of priority, holding the
     * products of every group for the times that display time needs.
     *
     * @return the request, or null if the bounds are outside the layer or nothing is to download
     */
    @CheckForNull
    protected TileRequest createRequest(ScreenBounds bounds, List<Long> displayTimes) {
        LatLngBounds requestBounds = bounds.getBounds().getIntersection(maxLayerBounds);
        if (requestBounds == null) {
            return null;
        }
        List<TileDownloadUnit> units = new ArrayList<>();
        int priority = 0;
        for (Long displayTime : displayTimes) {
            for (Long time : getTimesForRequest(displayTime)) {
                List<ProductDownloadUnit> products = new ArrayList<>(primaryProductGroup.createDownloadRequest(time));
                if (products.isEmpty()) {
                    continue;
                }
                for (ProductTypeGroup group : supportProductGroups) {
                    products.addAll(group.createDownloadRequest(time));
                }
                units.add(new TileDownloadUnit(products.get(0).getRequestTime(), products, priority));
            }
            priority++;
        }
        if (units.isEmpty()) {
            return null;
        }
        return new TileRequestBuilder(id, new ScreenBounds(requestBounds, bounds.getZoom()))
                .addAllTilesToDownload(units)
                .build();
    }
}
