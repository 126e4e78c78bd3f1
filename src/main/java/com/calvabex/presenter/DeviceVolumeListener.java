/*
 * Single-method callback that signals a volume update without passing any value.
 */
package com.calvabex.presenter;

public interface DeviceVolumeListener {
    void onVolumeUpdate();
}
