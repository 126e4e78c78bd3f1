package com.calvabex.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls always last a fixed 300 ms. The duration a caller passes is ignored.
 */
public class FixedSpeedScroller extends Scroller {
	
  private final int mDuration = 300;

  /**
   * {@code Scroller} constructor.
   *
   * @param context The context.
   */
  public FixedSpeedScroller(final Context context) {
    super(context);
  }

  /**
   * {@code Scroller} constructor.
   *
   * @param context The context.
   * @param interpolator The interpolator.
   */
  public FixedSpeedScroller(final Context context, final Interpolator interpolator) {
    super(context, interpolator);
  }

  /**
   * {@code Scroller} constructor.
   *
   * @param context The context.
   * @param interpolator The interpolator.
   * @param flywheel The flywheel.
   */
  public FixedSpeedScroller(final Context context, final Interpolator interpolator,
      final boolean flywheel) {
    super(context, interpolator, flywheel);
  }  

	/**
	 * Both startScroll overloads pass mDuration, so ViewPager-style callers that compute their own
	 * durations still get 300 ms.
	 */
	@Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    super.startScroll(startX, startY, dx, dy, mDuration);
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy) {
    super.startScroll(startX, startY, dx, dy, mDuration);
  }	
}
