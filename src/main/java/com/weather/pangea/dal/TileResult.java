package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The outcome of downloading one tile: its status and, when complete, its data.
 */
public class TileResult<DataT> {

    public enum Status {
        /** The data was downloaded. */
        COMPLETE,
        /** The download failed; it may be tried again. */
        FAILED,
        /** The server has no data for this tile. */
        NO_DATA,
        /** The data is not available now; it may be tried again. */
        UNAVAILABLE
    }

    private final TileDownloadParameters tileDownloaded;
    private final Status status;
    @Nullable
    private final DataT tileData;

    /**
     * @param tileData the data; needed when the status is COMPLETE
     */
    public TileResult(TileDownloadParameters tileDownloaded, Status status, @Nullable DataT tileData) {
        this.tileDownloaded = Preconditions.checkNotNull(tileDownloaded, "tileDownloaded cannot be null");
        this.status = Preconditions.checkNotNull(status, "status cannot be null");
        Preconditions.checkArgument(status != Status.COMPLETE || tileData != null, "a complete result needs data");
        this.tileData = tileData;
    }

    public TileDownloadParameters getTileDownloaded() {
        return tileDownloaded;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return the data; null unless the status is COMPLETE
     */
    @CheckForNull
    public DataT getTileData() {
        return tileData;
    }

    @Override
    public String toString() {
        return "TileResult{tileDownloaded=" + tileDownloaded + ", status=" + status + '}';
    }
}
