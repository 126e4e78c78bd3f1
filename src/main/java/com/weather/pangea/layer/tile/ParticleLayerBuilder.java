/*
 * Builds tile layers drawn by a particle-system renderer. Each overridden setter calls the parent
 * setter and then returns this builder under its narrowed type, so chained calls keep the particle
 * builder's methods. setRenderer is the exception: it returns a fresh builder typed for the new
 * renderer.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.render.tile.ParticleSystemRenderer;

/**
 * Builds tile layers drawn by a particle system, such as windstream. Its setters only narrow the
 * return type so calls can be chained.
 */
public class ParticleLayerBuilder<RendererT extends ParticleSystemRenderer>
        extends TileLayerBuilder<ParticleSystemRenderer, RendererT> {

    public ParticleLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    @Override
    public <NewRendererT extends ParticleSystemRenderer> ParticleLayerBuilder<NewRendererT> setRenderer(NewRendererT renderer) {
        // The null check runs before any builder is created, so a null renderer fails at once.
        Preconditions.checkNotNull(renderer, "renderer cannot be null");
        // A new builder is needed because the renderer type parameter changes and this builder's
        // type cannot. It gets this builder's config and is passed, with the renderer, to
        // copyToBuilderForNewRenderer before being returned.
        ParticleLayerBuilder<NewRendererT> builder = new ParticleLayerBuilder<>(getPangeaConfig());
        copyToBuilderForNewRenderer(renderer, builder);
        return builder;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setTileDownloadCalculator(TileDownloadCalculator calculator) {
        super.setTileDownloadCalculator(calculator);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setPastValidTimeFilterer(ValidTimesFilterer validTimesFilterer) {
        super.setPastValidTimeFilterer(validTimesFilterer);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setFutureValidTimeFilterer(ValidTimesFilterer validTimesFilterer) {
        super.setFutureValidTimeFilterer(validTimesFilterer);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> addResultCombiner(TileResultCombiner combiner) {
        super.addResultCombiner(combiner);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setPrimaryProductType(int type) {
        super.setPrimaryProductType(type);
        return this;
    }
}
