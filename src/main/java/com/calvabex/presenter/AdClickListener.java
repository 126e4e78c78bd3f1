package com.calvabex.presenter;

/**
 * Touch and click events on an ad view, reported to the list that shows the ad.
 */
public interface AdClickListener {
    void adClicked();

    void actionDown();

    void actionUp();
}
