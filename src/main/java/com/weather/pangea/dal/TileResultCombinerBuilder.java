package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Builds a {@link TileResultCombiner}. The primary product type must be one of the required
 * products.
 */
public class TileResultCombinerBuilder {

    @Nullable
    private DataCombiner dataCombiner;
    @Nullable
    private Integer primaryProductType;
    @Nullable
    private Integer replacementType;
    private final Set<Integer> requiredProducts = new LinkedHashSet<>();
    private final Set<Integer> optionalProducts = new LinkedHashSet<>();

    public TileResultCombinerBuilder setDataCombiner(DataCombiner dataCombiner) {
        this.dataCombiner = Preconditions.checkNotNull(dataCombiner, "dataCombiner cannot be null");
        return this;
    }

    public TileResultCombinerBuilder setPrimaryProductType(int primaryProductType) {
        this.primaryProductType = primaryProductType;
        return this;
    }

    /**
     * @param replacementType the product type the combined result is stored as
     */
    public TileResultCombinerBuilder setReplacementType(int replacementType) {
        this.replacementType = replacementType;
        return this;
    }

    public TileResultCombinerBuilder addRequiredProducts(int... productTypes) {
        for (int type : productTypes) {
            requiredProducts.add(type);
        }
        return this;
    }

    public TileResultCombinerBuilder addOptionalProducts(int... productTypes) {
        for (int type : productTypes) {
            optionalProducts.add(type);
        }
        return this;
    }

    /**
     * @throws IllegalStateException if the primary type is not set or not required, or the
     *     replacement type is not set
     */
    public TileResultCombiner build() {
        Preconditions.checkState(primaryProductType != null, "primaryProductType must be set");
        Preconditions.checkState(requiredProducts.contains(primaryProductType),
                "primary product type %s must be a required product", primaryProductType);
        Preconditions.checkState(replacementType != null, "replacementType must be set");
        return new TileResultCombiner(dataCombiner, primaryProductType, replacementType,
                Collections.unmodifiableSet(new LinkedHashSet<>(requiredProducts)),
                Collections.unmodifiableSet(new LinkedHashSet<>(optionalProducts)));
    }
}
