// Stand-in for Mapbox Maps v11's OnMapClickListener (the SDK is not served here); true consumes the click.
package com.mapbox.maps.plugin.gestures;

import com.mapbox.geojson.Point;

public interface OnMapClickListener {
    boolean onMapClick(Point point);
}
