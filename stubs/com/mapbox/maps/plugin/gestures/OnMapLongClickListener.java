// Stand-in for Mapbox Maps v11's OnMapLongClickListener (the SDK is not served here); true consumes the long click.
package com.mapbox.maps.plugin.gestures;

import com.mapbox.geojson.Point;

public interface OnMapLongClickListener {
    boolean onMapLongClick(Point point);
}
