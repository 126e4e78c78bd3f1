package com.sybemex.forecastsdk.models;

/**
 * The device's own position, kept by BSDeviceManager. The user can turn its use off; it then
 * stays known but is left out of the location lists.
 */
public class BSDeviceLocationModel extends BSLocationModel {
    public static final String DEVICE_UUID = "device";

    private boolean userEnabled;

    public BSDeviceLocationModel(String nickName, double latitude, double longitude, boolean userEnabled) {
        super(DEVICE_UUID, nickName, latitude, longitude, null);
        this.userEnabled = userEnabled;
    }

    @Override
    public boolean isDeviceLocation() {
        return true;
    }

    public boolean getUserEnabled() {
        return userEnabled;
    }

    public void setUserEnabled(boolean userEnabled) {
        this.userEnabled = userEnabled;
    }

    public void updatePosition(double latitude, double longitude) {
        setCoordinates(latitude, longitude);
    }
}
