package com.weather.pangea.dal;

/**
 * Asked by a {@link DataProvider} before each tile download, so tiles no longer wanted are
 * skipped.
 */
public interface TileRequestFilterer<UserDataT> {

    /**
     * @param userData the value passed to downloadTiles
     * @return false to skip the tile
     */
    boolean isDownloadNeeded(TileDownloadParameters parameters, UserDataT userData);
}
