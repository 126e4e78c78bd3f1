/*
 * Maps each Icon to the id of an image registered on a MapboxMap, so equal icons share one map
 * image. On a cache miss it renders the icon's bitmap, adds it to the map under a random id ending
 * in "_image" and caches that id. When the cache disposes an entry, the image is removed from the
 * map again.
 */
package com.weather.pangea.mapbox.renderer.overlay;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.util.internal.WeakLoadingCache;

import java.util.UUID;

import javax.annotation.Nonnull;

class SymbolCache {
    private MapboxMap mapboxMap;
    /**
     * loadData and dispose read the mapboxMap field, so they act on whichever map the most recent
     * getImage call passed in.
     */
    private final WeakLoadingCache<Icon, String> cache = new WeakLoadingCache<Icon, String>() {
        @Override
        protected String loadData(@Nonnull Icon icon) {
            Bitmap iconImage = icon.render();
            String imageId = UUID.randomUUID() + "_image";
            mapboxMap.addImage(imageId, iconImage);
            return imageId;
        }

        @Override
        protected void dispose(String imageId) {
            mapboxMap.removeImage(imageId);
        }
    };

    String getImage(Icon icon, MapboxMap mapboxMap) {
        // The map must be stored before getOrLoad, because a cache miss calls loadData, which adds
        // the image to this map.
        this.mapboxMap = mapboxMap;
        return cache.getOrLoad(icon).second;
    }

    void destroy(){
        cache.destroy();
    }

    void reset(){
        cache.reset();
    }
}
