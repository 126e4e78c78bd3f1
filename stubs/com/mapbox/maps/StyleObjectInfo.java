// Stand-in for Mapbox Maps v11's StyleObjectInfo (the SDK is not served here): one layer or source of a style.
package com.mapbox.maps;

public final class StyleObjectInfo {
    private final String id;

    StyleObjectInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
