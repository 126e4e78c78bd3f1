/*
 * Receives the controller's events: during prepareAnimation, onAnimationPrepare, then loading
 * start, one loading-progress call per animation, then loading finish; a progress change follows
 * every shown frame.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.time.ZonedDateTime;

public interface AnimationControllerListener {
    void onAnimationPrepare(AnimationController controller);

    void onAnimationStart(AnimationController controller);

    void onAnimationStop(AnimationController controller);

    /**
     * @param minutesFromStart the shown frame's distance from the start date, the unit of
     *                         setAnimationProgress
     */
    void onAnimationProgressChanged(AnimationController controller, ZonedDateTime displayDate, int minutesFromStart);

    void onAnimationLoadingStart(AnimationController controller);

    /**
     * pending counts down from total - 1 to 0 as each animation's onPrepare returns; with three
     * animations it is 2, 1, then 0.
     */
    void onAnimationLoadingProgressChanged(AnimationController controller, int pending, int total);

    void onAnimationLoadingFinish(AnimationController controller);
}
