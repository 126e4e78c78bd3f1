/*
 * The start, resume, pause and destroy callbacks that PangeaLifecycleCompositeObserver forwards
 * from an Android lifecycle.
 */
package com.weather.pangea.lifecycle;

public interface PangeaLifecycleObserver {
  void start();

  void resume();

  void pause();

  void destroy();
}
