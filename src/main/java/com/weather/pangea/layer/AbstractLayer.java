package com.weather.pangea.layer;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.Renderer;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.CheckForNull;

/**
 * Base of the layers drawn by one renderer. It passes initialization, destruction and visibility
 * to the renderer; a layer without timed product data keeps the defaults here: always loaded, no
 * current time, no products, nothing to pause, refresh, trim or retry.
 */
public abstract class AbstractLayer<RendererT extends Renderer> implements Layer {

    private final String id;
    protected final RendererT renderer;

    protected AbstractLayer(String id, RendererT renderer) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
    }

    @Override
    public String getId() {
        return id;
    }

    public RendererT getRenderer() {
        return renderer;
    }

    @Override
    public void initialize(PangeaConfig config) {
        renderer.initialize(config);
    }

    @Override
    public void register() {
        // Nothing to listen to
    }

    @Override
    public void unregister() {
        // Nothing to listen to
    }

    @Override
    public void update() {
        // Nothing to apply
    }

    @Override
    public void destroy() {
        renderer.destroy();
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return LayerLoadingState.LOADED;
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        return null;
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return Collections.emptyList();
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void pause() {
        // Nothing runs in the background
    }

    @Override
    public void resume() {
        // Nothing runs in the background
    }

    @Override
    public void refresh() {
        // Nothing to fetch
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
        // Nothing cached
    }

    @Override
    public void retryFailed() {
        // Nothing fetched
    }

    public void show() {
        renderer.show();
    }

    public void hide() {
        renderer.hide();
    }

    public boolean isVisible() {
        return renderer.isVisible();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id='" + id + "'}";
    }
}
