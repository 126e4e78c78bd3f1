/*
 * Chooses which tile times to request for an advection layer, and builds a new request when the
 * screen bounds, product info or animation play state change, or when the current time changes and
 * no next time is given. Each of these triggers calls markStale and then requestNewDataIfStale.
 * While animating, getDownloadTimes returns every valid time: newest first, then oldest, then the
 * middle ones shuffled. Otherwise it returns the current time, the time after it, the newest time
 * and the oldest time. Play state arrives as sticky events on the event bus, so it is only tracked
 * between register and unregister.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.event.AnimationPlayStateChangedEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.AbstractTileRequester;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class AdvectionTileRequester extends AbstractTileRequester {
  private final EventBus eventBus;
  /**
   * Set only by onAnimationPlayStateChanged. It stays false until the first play-state event
   * arrives.
   */
  private boolean isAnimating;

  public AdvectionTileRequester(String id, TileManager tileManager, DataProvider<NativeBuffer> dataProvider,
                                TileDownloadCalculator tileDownloadCalculator, ProductTypeGroup primaryProductGroup,
                                Collection<ProductTypeGroup> supportProductGroups,final TileReceiver<NativeBuffer, String> tileReceiver, final EventBus eventBus, final LatLngBounds maxLayerBounds) {
    super(id, tileManager, dataProvider, tileDownloadCalculator, primaryProductGroup, supportProductGroups, tileReceiver, maxLayerBounds);
    this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");

  }

  @Override
  public void register() {
    super.register();
    // This runs after super.register, so a sticky play-state event delivered during this call
    // reaches a requester that is already registered. unregister does the same steps in reverse
    // order.
    eventBus.register(this);
  }

  @Override
  public void unregister() {
    eventBus.unregister(this);
    super.unregister();
  }

  @Override
  public void onProductInfoUpdated() {
    super.onProductInfoUpdated();
    markStale();
  }

  /**
   * The advection tile requester requests fresh tiles whenever the bounds update.
   * @param screenBounds The new screen bounds
   */
  @Override
  public void updateScreenBounds(ScreenBounds screenBounds) {
    super.updateScreenBounds(screenBounds);
    markStale();
    requestNewDataIfStale();
  }

  @Override
  protected List<Long> getDownloadTimes() {
    return isAnimating ? getAnimatingTimes() : getNonAnimatingTimes();
  }

  @Override
  public void updateCurrentTime(long currentTime, @Nullable Long nextTime) {
    if(!isNewTime(currentTime, nextTime)) {
      return;
    }
    super.updateCurrentTime(currentTime, nextTime);
    // A new time forces a request here only when the caller gave no next time.
    if(this.nextTime == null) {
      markStale();
      requestNewDataIfStale();
    }
  }

  /**
   * Returns at most two times: the tile display time for displayTime and, if that differs from
   * displayTime, the valid time on the other side of displayTime. For example, with valid times
   * 10, 20 and 30, a displayTime of 25 and a display time of 20, 20 is below 25, so getTimeAfter
   * adds 30 and the result is [20, 30]. An exact match adds nothing more, and a null display time
   * gives an empty list.
   */
  @Override
  protected List<Long> getTimesForRequest(long displayTime) {
    final List<Long> times = new ArrayList<>(2);
    final Long advectionTime = primaryProductGroup.getTileDisplayTime(displayTime);
    if(advectionTime != null) {
      times.add(advectionTime);
      final int compare = advectionTime.compareTo(displayTime);
      if(compare > 0) {
        final Long beforeTime = primaryProductGroup.getTimeBefore(displayTime);
        if(beforeTime != null) {
          times.add(beforeTime);
        }
      } else if(compare < 0) {
        final Long afterTime = primaryProductGroup.getTimeAfter(displayTime);
        if(afterTime != null) {
          times.add(afterTime);
        }
      }
    }
    return times;
  }

  @Subscribe(sticky = true)
  public void onAnimationPlayStateChanged(AnimationPlayStateChangedEvent event) {
    isAnimating = event.isPlaying();
    markStale();
    requestNewDataIfStale();
  }

  private List<Long> getAnimatingTimes() {
    final List<Long> allValidTimes = primaryProductGroup.getAllValidTimes();
    final List<Long> times = new ArrayList<>(allValidTimes.size());

    // For valid times [10, 20, 30, 40, 50] the list starts 50, 10, followed by 20, 30 and 40 in
    // binaryShuffle order. With exactly two times the middle sublist is empty, and one time or
    // none is copied as is.
    if(allValidTimes.size() > 1) {
      times.add(allValidTimes.get(allValidTimes.size() - 1));
      times.add(allValidTimes.get(0));

      times.addAll(CollectionUtils.binaryShuffle(allValidTimes.subList(1, allValidTimes.size() - 1)));
    } else {
      times.addAll(allValidTimes);
    }

    return times;
  }

  private List<Long> getNonAnimatingTimes() {
    // LinkedHashSet to ensure distinct and insertion-ordered
    final Collection<Long> times = new LinkedHashSet<>(4);
    // TreeSet to ensure sorted order
    final NavigableSet<Long> allValidTimes = new TreeSet<>(primaryProductGroup.getAllValidTimes());

    // The LinkedHashSet drops repeats but keeps the first position of each time. For example, with
    // valid times 10, 20 and 30 and a current time of 20, the adds are 20, 30, 30 and 10, which
    // gives [20, 30, 10]. If nothing is higher than the current time, only the newest and oldest
    // times follow it.
    times.add(currentTime);
    Long after = allValidTimes.higher(currentTime); // next time after current
    if(after != null) times.add(after);

    times.add(allValidTimes.last()); // latest valid time
    times.add(allValidTimes.first()); // earliest valid time
    return new ArrayList<>(times);
  }
}
