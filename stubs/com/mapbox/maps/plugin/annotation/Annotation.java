// Stand-in for Mapbox Maps v11's Annotation (the SDK is not served here): a marker or shape drawn over the map.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.geojson.Geometry;

public abstract class Annotation<T extends Geometry> {
}
