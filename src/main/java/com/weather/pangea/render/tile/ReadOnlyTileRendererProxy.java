/*
 * Exposes another TileRenderer read-only: getters and createTile pass straight through to the
 * delegate, while each method here that would change state, from initialize and destroy to adding
 * tiles and setting time, level of detail, opacity or transition time, does nothing. Holders can
 * thus read the delegate's state without touching its lifecycle or content.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;

public class ReadOnlyTileRendererProxy implements TileRenderer {
    private final TileRenderer delegate;

    public ReadOnlyTileRendererProxy(TileRenderer delegate) {
        // The delegate is required; every forwarding call below depends on it.
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
    }
    @Override
    public void addTileWithPlaceholder(DataTile loadedTile, DataTile placeholderTile) {
        //Do Nothing
    }

    @Override
    public void update(LatLngBounds clipBounds, int onTileLevelOfDetail) {
        //Do Nothing
    }

    /**
     * Not forwarded, so the delegate's lifecycle stays with whoever owns it.
     */
    @Override
    public void initialize(PangeaConfig appConfig) {
        //Do Nothing
    }

    @Override
    public int getLevelOfDetail() {
        return delegate.getLevelOfDetail();
    }

    @Override
    public void setLevelOfDetail(int lod) {
        //Do Nothing
    }

    @Override
    public void removeTime(long coolOffTime) {
        //Do Nothing
    }

    /**
     * Does not destroy the delegate.
     */
    @Override
    public void destroy() {
        //Do Nothing
    }

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile currentTile, long currentTime) {
        // Forwarded so tiles match the delegate's tile type, though adding them through this proxy
        // is ignored.
        return delegate.createTile(productInfo, currentTile, currentTime);
    }

    @Override
    public void addTiles(Iterable<DataTile> dataTiles) {
        //Do Nothing
    }

    @Override
    public void applyBatchUpdates() {
        //Do Nothing
    }

    @Override
    public void onZoomBegin() {
        //Do Nothing
    }

    @Override
    public void onZoomEnd() {
        //Do Nothing
    }

    @Override
    public void onTileRemoved(DataTile dataTile) {
        //Do Nothing
    }

    @Override
    public int getPlaceholderTransitionTime() {
        return delegate.getPlaceholderTransitionTime();
    }

    @Override
    public void setPlaceholderTransitionTime(int placeholderTransitionTime) {
        //Do Nothing
    }

    @Override
    public float getOpacity() {
        return delegate.getOpacity();
    }

    @Override
    public void setOpacity(float opacity) {
        //Do Nothing
    }

    @Override
    public long getCurrentTime() {
        return delegate.getCurrentTime();
    }

    @Override
    public long getDisplayTime() {
        return delegate.getDisplayTime();
    }

    /**
     * Ignored; getCurrentTime and getDisplayTime keep reporting the delegate's own values.
     */
    @Override
    public void setCurrentTime(long currentTime, long displayStartTime) {
        //Do Nothing
    }
}
