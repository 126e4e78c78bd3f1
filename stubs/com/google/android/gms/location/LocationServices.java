// Stand-in for Play services' LocationServices (play-services-location: served, but its fused location answers only
// through the Google Play services app, which this host lacks): hands out a client that reads Android's own
// location manager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
