package com.weather.pangea.layer.image;

import com.weather.pangea.model.image.GeoImage;

import java.util.Collection;

/**
 * Told when the images for the current time change: new images arrived, or they were cleared
 * while new ones load or after a failure.
 */
interface ItemRetrievedListener {

    void onCurrentItemsUpdated(Collection<GeoImage> currentItems);
}
