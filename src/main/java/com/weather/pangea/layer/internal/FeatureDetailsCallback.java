/*
 * Wraps a fetch callback so that both outcomes reach it on the given handler's thread. On success,
 * the fetched details map is first merged into the feature's properties, so the wrapped callback
 * sees a feature that is already updated.
 */
package com.weather.pangea.layer.internal;

import android.os.Handler;

import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.model.feature.Feature;

import java.util.Map;

/**
 * Callback that adds fetched details to a feature on the handler's thread before passing them on to the wrapped
 * callback.
 */
public class FeatureDetailsCallback<UserDataT> implements FetchCallback<Map<String, Object>, UserDataT> {

    private final Handler handler;
    private final FetchCallback<Map<String, Object>, ? super UserDataT> callback;
    private final Feature feature;

    public FeatureDetailsCallback(final Handler handler,
                                     final FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                     final Feature feature) {
        this.handler = handler;
        this.callback = callback;
        this.feature = feature;
    }


    @Override
    public void onError(final Throwable er, final UserDataT userData) {
        handler.post(() -> callback.onError(er, userData));
    }

    @Override
    public void onCompletion(final Map<String, Object> details, final UserDataT userData) {
        // Properties are added inside the posted runnable and before the wrapped callback runs, so
        // the feature changes on the handler's thread and the new details are present when
        // onCompletion fires.
        handler.post(() -> {
            feature.addProperties(details);
            callback.onCompletion(details, userData);
        });
    }
}
