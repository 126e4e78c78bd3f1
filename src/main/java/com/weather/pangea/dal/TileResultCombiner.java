package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Joins the results of the products one tile needs into one result, stored under the replacement
 * product type. Made by {@link TileResultCombinerBuilder}.
 */
public class TileResultCombiner {

    @Nullable
    private final DataCombiner dataCombiner;
    private final int primaryProductType;
    private final int replacementType;
    private final Set<Integer> requiredProducts;
    private final Set<Integer> optionalProducts;

    TileResultCombiner(@Nullable DataCombiner dataCombiner, int primaryProductType, int replacementType,
                       Set<Integer> requiredProducts, Set<Integer> optionalProducts) {
        this.dataCombiner = dataCombiner;
        this.primaryProductType = primaryProductType;
        this.replacementType = replacementType;
        this.requiredProducts = requiredProducts;
        this.optionalProducts = optionalProducts;
    }

    /**
     * @return the product type the combined result stands for
     */
    public int getReplacementType() {
        return replacementType;
    }

    /**
     * @param results the results so far for one tile and time, keyed by product type
     * @return null while a required product has no result yet. Otherwise a result for the primary
     *     product's tile: the first required product that did not complete gives its status;
     *     when all completed, the data is the data combiner's output from the required products
     *     and those optional ones that completed (without a data combiner, the primary product's
     *     data), and a combiner output of null gives NO_DATA.
     */
    @CheckForNull
    public TileResult<NativeBuffer> combine(Map<Integer, TileResult<NativeBuffer>> results) {
        for (Integer type : requiredProducts) {
            if (!results.containsKey(type)) {
                return null;
            }
        }
        TileResult<NativeBuffer> primary = results.get(primaryProductType);
        if (primary == null) {
            return null;
        }
        for (Integer type : requiredProducts) {
            TileResult<NativeBuffer> result = results.get(type);
            if (result.getStatus() != TileResult.Status.COMPLETE) {
                return new TileResult<>(primary.getTileDownloaded(), result.getStatus(), null);
            }
        }
        Map<Integer, TileResult<NativeBuffer>> complete = new HashMap<>();
        for (Map.Entry<Integer, TileResult<NativeBuffer>> entry : results.entrySet()) {
            boolean wanted = requiredProducts.contains(entry.getKey()) || optionalProducts.contains(entry.getKey());
            if (wanted && entry.getValue().getStatus() == TileResult.Status.COMPLETE) {
                complete.put(entry.getKey(), entry.getValue());
            }
        }
        NativeBuffer data = dataCombiner == null ? primary.getTileData() : dataCombiner.combineData(complete);
        return data == null
                ? new TileResult<NativeBuffer>(primary.getTileDownloaded(), TileResult.Status.NO_DATA, null)
                : new TileResult<>(primary.getTileDownloaded(), TileResult.Status.COMPLETE, data);
    }
}
