// Stand-in for Mapbox common's Cancelable (Mapbox Maps v11 is not served here): ends a subscription.
package com.mapbox.common;

public interface Cancelable {
    void cancel();
}
