// Stand-in for Mapbox Maps v11's CameraChanged event (the SDK is not served here): the camera moved; the map's
// getCameraState tells where to.
package com.mapbox.maps;

public final class CameraChanged {
    CameraChanged() {
    }
}
