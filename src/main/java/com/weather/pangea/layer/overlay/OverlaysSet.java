package com.weather.pangea.layer.overlay;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.overlay.Overlay;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlays an overlay layer has handed to its renderer, mirrored in the same order.
 */
class OverlaysSet {

    private final List<Overlay> overlays = new ArrayList<>();

    /**
     * @param eventBus the bus of the map the set's layer belongs to
     */
    OverlaysSet(EventBus eventBus) {
        Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    }

    synchronized void replaceOverlays(List<? extends Overlay> newOverlays) {
        overlays.clear();
        overlays.addAll(newOverlays);
    }

    synchronized void addOverlays(List<? extends Overlay> newOverlays) {
        overlays.addAll(newOverlays);
    }

    synchronized void removeOverlays(List<? extends Overlay> oldOverlays) {
        overlays.removeAll(oldOverlays);
    }
}
