package com.bradanor.velocityweather.Map.Animation;

/**
 * An animation that follows another one's frames (an overlay drawn over a product, for one). It
 * plays along but can't start an animation by itself.
 */
public class DependedAnimation extends Animation {
    private final Animation parent;

    public DependedAnimation(Animation parent) {
        super(parent.getFrameTimes(), parent.getNowDate());
        this.parent = parent;
    }

    public Animation getParent() {
        return parent;
    }
}
