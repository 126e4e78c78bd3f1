// Stand-in for Mapbox Maps v11's LayerPosition (the SDK is not served here): where a layer goes in the style's
// layer order, above or below a named layer or at an index (0 is the bottom).
package com.mapbox.maps;

public final class LayerPosition {
    final String above;
    final String below;
    final Integer at;

    public LayerPosition(String above, String below, Integer at) {
        this.above = above;
        this.below = below;
        this.at = at;
    }
}
