// Stand-in for Mapbox Maps v11's CameraAnimationsPlugin (the SDK is not served here): a camera flight runs as an
// animator of the given duration (the animator's default without options) and sets the target camera when it
// ends, before the caller's listener hears of the end. Nothing is drawn in between.
package com.mapbox.maps.plugin.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

public final class CameraAnimationsPlugin {
    private final MapboxMap mapboxMap;

    public CameraAnimationsPlugin(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void flyTo(CameraOptions cameraOptions, MapAnimationOptions animationOptions, Animator.AnimatorListener animatorListener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        if (animationOptions != null && animationOptions.duration != null) {
            animator.setDuration(animationOptions.duration);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mapboxMap.setCamera(cameraOptions);
            }
        });
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.start();
    }
}
