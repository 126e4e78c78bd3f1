package com.weather.pangea.layer;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.model.tile.ProductIdentifier;

import java.util.Collection;

import javax.annotation.CheckForNull;

/**
 * A layer of a map. The map initializes it with its config, registers it on the map's event bus
 * while it is shown, calls {@link #update()} on every frame and destroys it when it is removed.
 */
public interface Layer {

    String getId();

    void initialize(PangeaConfig config);

    /**
     * Starts listening to the map's events.
     */
    void register();

    void unregister();

    /**
     * Applies pending changes; called on every frame.
     */
    void update();

    void destroy();

    LayerLoadingState getLoadingState();

    /**
     * @return the time of the data shown, or null if the layer shows no timed data
     */
    @CheckForNull
    Long getCurrentTime();

    /**
     * @return the products whose data the layer shows
     */
    Collection<ProductIdentifier> getProducts();

    /**
     * @return true if the layer changes with the map's animation time
     */
    boolean isAnimating();

    /**
     * Stops background work, e.g. while the app is in the background.
     */
    void pause();

    void resume();

    /**
     * Fetches the layer's data again.
     */
    void refresh();

    void trimCacheWithPolicy(CleanupPolicy policy);

    /**
     * Requests again the data that failed to load.
     */
    void retryFailed();
}
