/*
 * Gives the controller its current animations whenever prepareAnimation collects frames.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.util.List;

public interface AnimationControllerDataSource {
    List<Animation> getAnimations(AnimationController controller);
}
