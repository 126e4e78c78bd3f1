// Stand-in for Mapbox Maps v11's CameraChangedCallback (the SDK is not served here).
package com.mapbox.maps;

public interface CameraChangedCallback {
    void run(CameraChanged cameraChanged);
}
