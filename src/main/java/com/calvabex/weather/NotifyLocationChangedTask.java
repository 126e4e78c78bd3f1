package com.calvabex.weather;

import com.calvabex.presenter.WeatherModelUpdateListener;

/**
 * Tells one listener, on its own thread, that the weather location changed.
 */
public class NotifyLocationChangedTask extends Thread {
    private final WeatherModelUpdateListener mListener;

    public NotifyLocationChangedTask(WeatherModelUpdateListener listener) {
        super("NotifyLocationChangedTask");
        mListener = listener;
    }

    @Override
    public void run() {
        try {
            mListener.onLocationChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
