/*
 * Turns raw map touches into feature-specific events on the same EventBus. Each short or long
 * touch is resolved at its center coordinate through LayerVectorOverlayFinder, and a hit is
 * re-posted as an overlay or vector event that carries the original touch event. Touches are only
 * received between register and unregister.
 */
package com.weather.pangea.map;

import com.weather.pangea.event.MapLongTouchEvent;
import com.weather.pangea.event.MapTouchEvent;
import com.weather.pangea.event.OverlayLongTouchedEvent;
import com.weather.pangea.event.OverlayTouchedEvent;
import com.weather.pangea.event.VectorLongTouchedEvent;
import com.weather.pangea.event.VectorTouchedEvent;
import com.weather.pangea.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class OverlayTouchHandler {
  private final EventBus eventBus;
  private final LayerVectorOverlayFinder vectorOverlayFinder;

  OverlayTouchHandler(EventBus eventBus, LayerVectorOverlayFinder vectorOverlayFinder) {
    this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    this.vectorOverlayFinder = Preconditions.checkNotNull(vectorOverlayFinder, "vectorOverlayFinder cannot be null");
  }

  void register() {
    eventBus.register(this);
  }

  void unregister() {
    eventBus.unregister(this);
  }

  /**
   * Runs on the main thread. A null result posts nothing; when the result holds an overlay, the
   * overlay event is posted and the vector is not checked.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTouch(MapTouchEvent event) {
    TouchedFeatureResult result = vectorOverlayFinder.findTouchedAt(event.getCenterLatLng());

    if (result == null) {
      return;
    }

    if (result.getOverlay() != null) {
      eventBus.post(new OverlayTouchedEvent(result.getOverlay(), event));
    } else if (result.getVector() != null) {
      eventBus.post(new VectorTouchedEvent(result.getVector(), event));
    }
  }

  /**
   * Same flow as onTouch but for long touches, posting the long-touch variants with the same
   * overlay-first precedence.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLongTouch(MapLongTouchEvent event) {
    TouchedFeatureResult result = vectorOverlayFinder.findTouchedAt(event.getCenterLatLng());

    if (result == null) {
      return;
    }

    if (result.getOverlay() != null) {
      eventBus.post(new OverlayLongTouchedEvent(result.getOverlay(), event));
    } else if (result.getVector() != null) {
      eventBus.post(new VectorLongTouchedEvent(result.getVector(), event));
    }
  }
}
