/*
 * Implemented by the weather page's host; no method has a default, so an implementer must handle
 * every click and visibility change. The click methods that take a String receive the link to
 * open.
 */
package com.calvabex.presenter;

import android.view.View;

import com.calvabex.model.StationForecast;

/**
 * Clicks and visibility changes of the weather page's data-bound layout.
 */
public interface DataBindingCallback {
    void onViewMoreClicked(View button);

    void onDoneButtonClicked();

    void onSearchLocationClicked();

    void onRadarClick(String link);

    void onDopplerClick(String link);

    void onVideoForecastClicked(StationForecast stationForecast);

    void onMapCenterClick(String link);

    void onNotificationBellIconClick();

    void onHandleVisibilityOfViewMoreButton(int visible);

    void onHandleVisibilityOfWeeklyForecast(int visible);

    void onHandleVisibilityOfHourlyForecast(int visible);
}
