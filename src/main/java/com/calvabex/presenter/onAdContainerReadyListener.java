package com.calvabex.presenter;

import android.view.View;

/**
 * Told when a list row's ad container is laid out and can take an ad.
 */
public interface onAdContainerReadyListener {
    void onAdContainerReady(View adContainer);
}
