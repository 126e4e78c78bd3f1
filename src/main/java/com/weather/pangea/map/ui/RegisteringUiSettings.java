package com.weather.pangea.map.ui;

/**
 * UI settings with methods for registering and unregistering.
 */
public interface RegisteringUiSettings extends PangeaUiSettings {
  /**
   * Paired with unregister, which undoes what this sets up.
   */
  void register();

  void unregister();
}
