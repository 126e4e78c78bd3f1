package com.weather.pangea.mapbox;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds the images a layer's style refers to by name to the map, and takes them off again.
 */
public class MapboxResourceHandler {

    private final Map<String, Bitmap> images;

    public MapboxResourceHandler() {
        this(Collections.<String, Bitmap>emptyMap());
    }

    /**
     * @param images the images by the name the style uses; copied
     */
    public MapboxResourceHandler(Map<String, Bitmap> images) {
        this.images = Collections.unmodifiableMap(new LinkedHashMap<>(
                Preconditions.checkNotNull(images, "images cannot be null")));
    }

    public void createResources(MapboxMap map) {
        for (Map.Entry<String, Bitmap> image : images.entrySet()) {
            map.addImage(image.getKey(), image.getValue());
        }
    }

    public void destroyResources(MapboxMap map) {
        for (String name : images.keySet()) {
            map.removeImage(name);
        }
    }
}
