/*
 * Links the tapped overlay to the tap event, which keeps the touched position.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.overlay.Overlay;

/**
 * Posted when a tap on the map hits an overlay.
 */
public class OverlayTouchedEvent {

    private final Overlay overlay;
    private final MapTouchEvent touchEvent;

    /**
     * Both values are required, so a handler can always read the overlay and the touch position.
     */
    public OverlayTouchedEvent(Overlay overlay, MapTouchEvent touchEvent) {
        this.overlay = Preconditions.checkNotNull(overlay, "overlay cannot be null");
        this.touchEvent = Preconditions.checkNotNull(touchEvent, "touchEvent cannot be null");
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public MapTouchEvent getTouchEvent() {
        return touchEvent;
    }
}
