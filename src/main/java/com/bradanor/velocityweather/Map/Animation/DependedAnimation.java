package com.bradanor.velocityweather.Map.Animation;

/**
 * An animation that follows another one's frames (an overlay drawn over a product, for one). It
 * plays along but can't start an animation by itself.
 */
public class DependedAnimation extends Animation {
    public DependedAnimation(Animation parent) {
        super(parent.getFrameTimes(), parent.getNowDate());
    }
}
