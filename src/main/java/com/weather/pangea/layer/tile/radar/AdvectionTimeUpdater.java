package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.TileTimeFinder;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Class that tracks tile cache updates and can return {@link AdvectionTime} given a mutated cache.
 * It is required that {@link #updateTime()} or {@link #updateTime(long, long)} be called in the following scenarios
 *  <ul>
 *    <li>When the display time changes</li>
 *    <li>When more data is loaded</li>
 *    <li>When the data LOD changes</li>
 *  </ul>
 * {@link #updateScreenBounds(ScreenBounds, int, int)} triggers an update already.
 */
class AdvectionTimeUpdater {
  /**
   * This sentinel has no exact time, so updateTime() recomputes from the loaded tiles whenever
   * currentTime is reset to it.
   */
  private static final AdvectionTime NO_DATA_TIME = new AdvectionTime(-1L, -1L, -1L);
  private final TileTimeFinder timeFinder;
  private final ProductTypeGroup productTypeGroup;
  private @Nullable ScreenBounds screenBounds;
  /**
   * -1 means not yet set. updateTime() returns null until both levels, both times and the screen
   * bounds are set.
   */
  private int motionLod = -1;
  private int dataLod = -1;
  private long displayTime = -1L;
  private long exactTime = -1L;
  private AdvectionTime currentTime = NO_DATA_TIME;
  private boolean refreshAfterDataChanges;

  AdvectionTimeUpdater(TileTimeFinder timeFinder, ProductTypeGroup productTypeGroup) {
    this.timeFinder = Preconditions.checkNotNull(timeFinder, "timeFinder cannot be null");
    this.productTypeGroup = Preconditions.checkNotNull(productTypeGroup, "productTypeGroup cannot be null");
  }

  @CheckForNull
  AdvectionTime updateScreenBounds(ScreenBounds screenBounds, int dataLod, int motionLod) {
    this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    this.dataLod = dataLod;
    this.motionLod = motionLod;
    // Loaded tiles differ per bounds, so the cached before/next times are dropped.
    currentTime = NO_DATA_TIME;

    return updateTime();
  }

  /**
   * Sets whether or not the time should be recalculated when a new tile is available and
   * there is already something to display. If set to true, a newly loaded time that is closer
   * to the exact time replaces the current before/next time.
   * @param refreshAfterDataChanges whether to recalculate when closer data is loaded
   */
  void setRefreshAfterDataChanges(boolean refreshAfterDataChanges) {
    this.refreshAfterDataChanges = refreshAfterDataChanges;
  }

  int getMotionLod() {
    return motionLod;
  }

  @CheckForNull
  AdvectionTime setMotionLod(int motionLod) {
    this.motionLod = motionLod;
    currentTime = NO_DATA_TIME;
    return updateTime();
  }

  int getDataLod() {
    return dataLod;
  }

  @CheckForNull
  AdvectionTime setDataLod(int dataLod) {
    this.dataLod = dataLod;
    currentTime = NO_DATA_TIME;
    return updateTime();
  }

  @CheckForNull
  AdvectionTime updateTime(long displayTime, long exactTime) {
    // Must run before the fields are overwritten, because it compares against the previous values.
    final boolean requiresRefresh = doesTimeRequiresRefresh(displayTime, exactTime);
    this.displayTime = displayTime;
    this.exactTime = exactTime;
    if(requiresRefresh) {
      currentTime = NO_DATA_TIME;
    }
    return updateTime();
  }

  @CheckForNull
  AdvectionTime onDataChange(long tileTime) {
    // Returns null when the new tile changes nothing. With refresh enabled, only a closer time
    // forces a recompute. Otherwise a recompute happens only while nothing is shown.
    if(refreshAfterDataChanges) {
      if(!currentTime.isTimeCloser(tileTime)) {
        return null;
      }
    } else {
      if (currentTime.hasSomethingToShow()) {
        return null;
      }
    }
    currentTime = NO_DATA_TIME;
    return updateTime();

  }

  /**
   * Recomputation is deferred to the next updateTime() call.
   */
  public void invalidate() {
    currentTime = NO_DATA_TIME;
  }

  /**
   * Updates the time and returns the current advection time
   * @return The current advection time, or null if nothing should be shown yet
   */
  @CheckForNull
  AdvectionTime updateTime() {
    if(!shouldShowSomething(screenBounds)) {
      return null;
    }

    // A cached result keeps its before/next times, and only the exact time moves. For example,
    // (10, 15, 20) with exact 18 becomes (10, 18, 20).
    if(currentTime.hasSomethingToShow()) {
      if(currentTime.getExactTime() != exactTime) {
        currentTime = new AdvectionTime(currentTime.getBeforeTime(), exactTime, currentTime.getNextTime());
      } // else no changes
      return currentTime;
    }

    // Loaded areas are searched at the larger of the two levels.
    final int loadedAreasLevel = Math.max(dataLod, motionLod);
    final Long beforeTime = timeFinder.findLoadedTimeAtOrBefore(screenBounds.getBounds(),loadedAreasLevel, exactTime);
    final Long afterTime = timeFinder.findLoadedTimeAtOrAfter(screenBounds.getBounds(), loadedAreasLevel, exactTime);

    // Returns the sentinel, not null, so callers can tell "not loaded yet" apart from "not ready
    // to show".
    if(beforeTime == null && afterTime == null) {
      // Requested time not loaded yet
      return currentTime;
    } else if(beforeTime != null && afterTime != null) {
      // An exact match at or before needs no second time, so next is -1. For example, before 20
      // with exact 20 gives (20, 20, -1).
      currentTime = new AdvectionTime(beforeTime, exactTime, beforeTime.equals(exactTime) ? -1L : afterTime);
    } else {
      // Only one side is loaded; use it if it can represent the exact time
      final Long displayedTime = ObjectUtils.findFirstNonNull(beforeTime, afterTime);

      // If the single side cannot represent the exact time, currentTime stays the sentinel.
      if (productTypeGroup.canTimeRepresent(displayedTime, exactTime)) {
        currentTime = new AdvectionTime(displayedTime, exactTime, -1L);
      }
    }

    return currentTime;
  }

  private boolean shouldShowSomething(@Nullable ScreenBounds screenBounds) {
    return motionLod != -1 && dataLod != -1 && displayTime != -1L && exactTime != -1L && screenBounds != null;
  }

  /**
   * A refresh is needed when the display time changes or the exact time crosses to the other side
   * of it. For example, display 100 with exact 90 then 95 keeps the brackets, but 90 then 110
   * resets them.
   */
  private boolean doesTimeRequiresRefresh(long newDisplayTime, long newExactTime) {
    if(newDisplayTime != displayTime) {
      return true;
    }
    return timeCompare(displayTime, exactTime) != timeCompare(newDisplayTime, newExactTime);

  }

  private int timeCompare(long t1, long t2) {
    if(t1 == t2) {
      return 0;
    } else {
      return t1 < t2 ? -1 : 1;
    }
  }

}
