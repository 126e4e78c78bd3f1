package com.weather.pangea.layer.tile.radar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Holds a representation of how a time is represented in the advection layer
 */
class AdvectionTime {
  /**
   * -1 marks an absent time in each field.
   */
  private final long beforeTime;
  private final long exactTime;
  private final long nextTime;

  /**
   *
   * @param beforeTime the time before the exact time
   * @param exactTime the requested exact time
   * @param nextTime the time after the exact time
   */
  AdvectionTime(long beforeTime, long exactTime, long nextTime) {
    this.beforeTime = beforeTime;
    this.exactTime = exactTime;
    this.nextTime = nextTime;
  }

  public long getBeforeTime() {
    return beforeTime;
  }

  public long getExactTime() {
    return exactTime;
  }

  public long getNextTime() {
    return nextTime;
  }

  /**
   * NO_DATA_TIME and any time built without an exact time report false here.
   */
  public boolean hasSomethingToShow() {
    return exactTime != -1L;
  }

  /**
   * The exact time is left out because it is drawn from these one or two loaded times. Absent (-1)
   * sides are skipped.
   */
  public List<Long> getTimesInRendering() {
    final List<Long> times= new ArrayList<>(2);
    if(beforeTime != -1L) {
      times.add(beforeTime);
    }
    if(nextTime != -1L) {
      times.add(nextTime);
    }
    return times;
  }

  /**
   * Helper method to determine if an advection layer should update if a new time is added to a tile cache
   * @param newTime the new time added to the cache
   * @return true if the new time is closer to the displayed time than one or both of the existing before/next times and
   *         thus should be updated
   */
  boolean isTimeCloser(long newTime) {
    // With nothing shown, any loaded time is an improvement.
    if(!hasSomethingToShow()) {
      return true;
    }
    if(beforeTime == exactTime) {
      // Nothing to gain by being advected if the after/before is exactly the time in question
      return false;
    }

    // With only one side loaded, beforeTime may lie after the exact time. A new time counts as
    // closer when it lies on the exact-time side of it. For example, before 10 and exact 20 accept
    // 15 and also 30.
    if(nextTime == -1L) {
      if(beforeTime < exactTime) {
        return newTime > beforeTime;
      } else {
        return newTime < beforeTime;
      }
    } else {
      // A new time must fall strictly inside one of the two brackets, before..exact or
      // exact..next. The exact time itself counts.
      return (newTime > beforeTime && newTime <= exactTime) || (newTime < nextTime && newTime >= exactTime);
    }
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AdvectionTime that = (AdvectionTime) o;

    if (beforeTime != that.beforeTime) return false;
    if (exactTime != that.exactTime) return false;
    return nextTime == that.nextTime;

  }

  @Override
  public int hashCode() {
    // Folds each long the same way Long.hashCode does. This stays consistent with equals over all
    // three fields.
    int result = (int) (beforeTime ^ (beforeTime >>> 32));
    result = 31 * result + (int) (exactTime ^ (exactTime >>> 32));
    result = 31 * result + (int) (nextTime ^ (nextTime >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "AdvectionTime{" +
        "beforeTime=" + beforeTime +
        ", exactTime=" + exactTime +
        ", nextTime=" + nextTime +
        '}';
  }
}
