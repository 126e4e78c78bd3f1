/*
 * Renders a list of overlays managed by the caller: each change is applied to the renderer and
 * then mirrored into an OverlaysSet. Hit tests are answered by the renderer with the configured
 * opacity threshold, and only while it is visible. After register, camera events arriving on the
 * main thread update the renderer's bounds and zoom and are posted again as a
 * LayerCameraChangedEvent for this layer.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverlayLayer extends AbstractLayer<OverlayRenderer> implements OverlayFinder {

    private final float opacityThreshold;
    private final EventBus eventBus;
    /**
     * Mirrors the renderer's overlays; every change method updates it after the renderer, and
     * destroy empties it.
     */
    private final OverlaysSet overlaysSet;

    /**
     * Create a layer that renders static Overlays.
     * <p>
     * Note that this constructor is package access, as it should not be called directly. Use
     * {@link OverlayLayerBuilder} to create an {@link OverlayLayer}.
     *
     * @param builder the builder/factory for creating a new {@link OverlayLayer}.
     */
    OverlayLayer(final OverlayLayerBuilder builder) {
        super(Preconditions.checkNotNull(builder.getLayerId()), Preconditions.checkNotNull(builder.getRenderer()));
        this.opacityThreshold = builder.getOpacityThreshold();
        this.eventBus = builder.getPangeaConfig().getEventBus();
        this.overlaysSet = builder.getOverlaysSet();
    }

    public void setOverlays(final List<? extends Overlay> overlays) {
        this.renderer.setOverlays(overlays);
        // A full replace, so overlays not in the new list leave the set as well.
        this.overlaysSet.replaceOverlays(overlays);
    }

    public void addOverlay(final Overlay overlay) {
        this.renderer.addOverlay(overlay);
        this.overlaysSet.addOverlays(Collections.singletonList(overlay));
    }

    public void addAllOverlays(final List<? extends Overlay> overlays) {
        this.renderer.addAllOverlays(overlays);
        this.overlaysSet.addOverlays(overlays);
    }

    public void removeOverlay(final Overlay overlay) {
        this.renderer.removeOverlay(overlay);
        this.overlaysSet.removeOverlays(Collections.singletonList(overlay));
    }

    public void removeAllOverlays(final List<? extends Overlay> overlays) {
        this.renderer.removeAllOverlays(overlays);
        this.overlaysSet.removeOverlays(overlays);
    }

    public void clearOverlays() {
        this.renderer.clearOverlays();
        // Clearing is done as a replace with an empty list.
        this.overlaysSet.replaceOverlays(Collections.emptyList());
    }

    @CheckForNull
    @Override
    public Overlay findOverlayTouchedAt(LatLng pointLatLng) {
        // Returns null while the renderer is hidden, whatever lies at the point.
        if (this.renderer.isVisible()) {
            return this.renderer.getOverlayTouchedAt(pointLatLng, this.opacityThreshold);
        } else {
            return null;
        }
    }

    @Override
    public List<Overlay> findOverlaysAt(final LatLng pointLatLng) {
        if (this.renderer.isVisible()) {
            return this.renderer.getOverlaysAt(pointLatLng, this.opacityThreshold);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void register() {
        // Needed for camera events; with the sticky subscription the last sticky camera event is
        // delivered at once.
        this.eventBus.register(this);
    }

    @Override
    public void unregister() {
        this.eventBus.unregister(this);
    }

    @Override
    public void destroy() {
        // The mirror set is emptied before the base class is torn down.
        this.overlaysSet.replaceOverlays(Collections.emptyList());
        super.destroy();
    }

    @Override
    public void update() {
        this.renderer.processUpdates();
    }

    /**
     * Responds to camera changes to update location-specific state for this layer.
     *
     * @param event the event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraChange(final CameraChangedEvent event) {
        final ScreenBounds screenBounds = event.getScreenBounds();
        // Only the renderer is updated; unlike FeatureLayer no feature selection or re-render
        // happens here.
        this.renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
        this.eventBus.post(new LayerCameraChangedEvent(this, event.getScreenBounds()));
    }
}
