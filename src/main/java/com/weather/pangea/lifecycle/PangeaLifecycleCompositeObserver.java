/*
 * Fans Android lifecycle events out to a set of PangeaLifecycleObserver instances: ON_CREATE
 * becomes start, ON_START resume, ON_STOP pause and ON_DESTROY destroy, each forwarded to every
 * attached observer. The composite also implements PangeaLifecycleObserver, so it can itself be
 * attached to another composite. attachObserver replays the lifecycle's current state onto a late
 * observer so it does not miss events that already fired.
 */
package com.weather.pangea.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.weather.pangea.internal.Preconditions;

import java.util.Collection;
import java.util.HashSet;

import static androidx.lifecycle.Lifecycle.Event.ON_CREATE;
import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;
import static androidx.lifecycle.Lifecycle.Event.ON_START;
import static androidx.lifecycle.Lifecycle.Event.ON_STOP;
import static androidx.lifecycle.Lifecycle.State.CREATED;
import static androidx.lifecycle.Lifecycle.State.STARTED;

public class PangeaLifecycleCompositeObserver implements LifecycleObserver, PangeaLifecycleObserver {
  /**
   * A HashSet, so attaching the same observer twice keeps a single entry that receives each event
   * once; iteration order is unspecified.
   */
  private final Collection<PangeaLifecycleObserver> observers = new HashSet<PangeaLifecycleObserver>();

  private final Lifecycle lifecycle;

  public PangeaLifecycleCompositeObserver(Lifecycle lifecycle) {
    this.lifecycle = Preconditions.checkNotNull(lifecycle, "lifecycle cannot be null");
  }

  @Override
  @OnLifecycleEvent(ON_CREATE)
  public void start() {
    for (PangeaLifecycleObserver observer : observers) {
      observer.start();
    }
  }

  @Override
  @OnLifecycleEvent(ON_START)
  public void resume() {
    for (PangeaLifecycleObserver observer : observers) {
      observer.resume();
    }
  }

  @Override
  @OnLifecycleEvent(ON_STOP)
  public void pause() {
    for (PangeaLifecycleObserver observer : observers) {
      observer.pause();
    }
  }

  @Override
  @OnLifecycleEvent(ON_DESTROY)
  public void destroy() {
    for (PangeaLifecycleObserver observer : observers) {
      observer.destroy();
    }
  }

  public void attachObserver(PangeaLifecycleObserver observer) {
    observers.add(Preconditions.checkNotNull(observer, "observer can not be null"));

    // Replay applies only from CREATED on, and a DESTROYED lifecycle gets none. The new observer
    // gets start, then resume if STARTED or later, otherwise pause; e.g. attached while CREATED
    // but not STARTED it sees start then pause. The replay runs even if the observer was already
    // in the set.
    if (lifecycle.getCurrentState().isAtLeast(CREATED)) {
      // The observer was added after the creation of the lifecycle observers is done
      // So we need to mimic what happens in the lifecycle
      observer.start();

      if (lifecycle.getCurrentState().isAtLeast(STARTED)) {
        observer.resume();
      } else {
        observer.pause();
      }
    }
  }

  /**
   * Removing an absent or null observer leaves the set unchanged, and no lifecycle call is made on
   * the detached observer.
   */
  public void detachObserver(PangeaLifecycleObserver observer) {
    observers.remove(observer);
  }
}
