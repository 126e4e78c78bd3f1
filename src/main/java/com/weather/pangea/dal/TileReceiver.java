package com.weather.pangea.dal;

import java.util.Collection;

/**
 * Receives the results of a {@link DataProvider#downloadTiles} call.
 */
public interface TileReceiver<DataT, UserDataT> {

    /**
     * @param results the results of the tiles downloaded, one per tile
     * @param request the request the tiles were downloaded for
     * @param userData the value passed to downloadTiles
     */
    void onCompletion(Collection<TileResult<DataT>> results, TileRequest request, UserDataT userData);
}
