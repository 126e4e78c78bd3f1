package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Merges the downloaded data of several products for one tile into the data a renderer uses.
 */
public interface DataCombiner {

    /**
     * @param results the complete results, keyed by product type
     * @return the combined data, or null if there is none
     */
    @CheckForNull
    NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results);
}
