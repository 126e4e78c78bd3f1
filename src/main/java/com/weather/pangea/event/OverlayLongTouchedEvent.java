/*
 * Links the overlay a long press landed on to the long-touch event, which keeps the pressed
 * position.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.overlay.Overlay;

/**
 * Posted when a long press on the map hits an overlay.
 */
public class OverlayLongTouchedEvent {

    private final Overlay overlay;
    private final MapLongTouchEvent touchEvent;

    /**
     * Both values are required, so a handler can always read the overlay and the touch position.
     */
    public OverlayLongTouchedEvent(Overlay overlay, MapLongTouchEvent touchEvent) {
        this.overlay = Preconditions.checkNotNull(overlay, "overlay cannot be null");
        this.touchEvent = Preconditions.checkNotNull(touchEvent, "touchEvent cannot be null");
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public MapLongTouchEvent getTouchEvent() {
        return touchEvent;
    }
}
