// Stand-in for Mapbox Maps v11's CompassPlugin (the SDK is not served here): no compass is drawn.
package com.mapbox.maps.plugin.compass;

public final class CompassPlugin {
    public void setVisibility(boolean visible) {
    }
}
