// Stand-in for Mapbox Maps v11's ViewAnnotationManager (the SDK is not served here): inflates each view annotation
// and keeps its options, merging updates into them; the views are kept, not placed on a map.
package com.mapbox.maps.viewannotation;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.mapbox.maps.MapView;
import com.mapbox.maps.ViewAnnotationOptions;

import java.util.HashMap;
import java.util.Map;

public final class ViewAnnotationManager {
    private final MapView mapView;
    private final Map<View, ViewAnnotationOptions> annotations = new HashMap<>();

    public ViewAnnotationManager(MapView mapView) {
        this.mapView = mapView;
    }

    public View addViewAnnotation(@LayoutRes int resId, ViewAnnotationOptions options) {
        View view = LayoutInflater.from(mapView.getContext()).inflate(resId, null, false);
        annotations.put(view, options);
        return view;
    }

    /** Only what the update sets changes; the rest of the annotation's options stays. */
    public void updateViewAnnotation(View view, ViewAnnotationOptions update) {
        ViewAnnotationOptions old = annotations.get(view);
        if (old == null) {
            return;
        }
        annotations.put(view, new ViewAnnotationOptions.Builder()
                .visible(update.getVisible() != null ? update.getVisible() : old.getVisible())
                .variableAnchors(update.getVariableAnchors() != null ? update.getVariableAnchors() : old.getVariableAnchors())
                .annotatedFeature(update.getAnnotatedFeature() != null ? update.getAnnotatedFeature() : old.getAnnotatedFeature())
                .build());
    }

    public ViewAnnotationOptions getViewAnnotationOptions(View view) {
        return annotations.get(view);
    }

    public void removeViewAnnotation(View view) {
        annotations.remove(view);
    }
}
