/*
 * Tests a feature layer built through FeatureLayerBuilder and drawn by an OverlayRecorder. The
 * clustering test posts camera changes on a private EventBus and sets three points, then waits for
 * each full overlay set the layer hands to the renderer. It checks how the points group at zoom 3
 * and at zoom 10. The search test adds two points and checks an area lookup and the layer set on
 * each feature. The recorder appends to overlayUpdates and awaitOverlayUpdates counts those
 * entries in order, so each wait names the total number of updates expected so far in the test.
 */
package com.weather.pangea.layer.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A feature layer as AdditionalPangeaLayers builds one: its features are clustered in the
 * background at the map's zoom, styled into overlays and found by area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureLayerClusteringTest {

    /**
     * Visible area posted with every camera change; all test points lie inside it, since latitude
     * 20 to 50 and longitude -120 to -70 cover both (35, -95) and (45, -80).
     */
    private static final LatLngBounds SCREEN = new LatLngBounds(new LatLng(20.0, -120.0), new LatLng(50.0, -70.0));

    /**
     * Built here instead of taken from EventBus.getDefault(), so the layer sees only the events
     * this test instance posts.
     */
    private final EventBus eventBus = EventBus.builder().build();
    /**
     * Each entry is a copy of one setOverlays call, kept in call order; the index of an entry is
     * the count of updates before it.
     */
    private final List<List<Overlay>> overlayUpdates = new ArrayList<>();
    private final OverlayRecorder renderer = new OverlayRecorder(overlayUpdates);

    @Test
    public void nearbyPointsShareAClusterUntilTheMapZoomsIn() throws InterruptedException {
        FeatureLayer layer = new FeatureLayerBuilder(new PangeaConfig(RuntimeEnvironment.getApplication(),
                eventBus, new PangeaCoordProvider(), 20, 10))
                .setRenderer(renderer)
                .setClusteringDistance(40)
                .setMapTileSize(256)
                .build();
        layer.register();
        eventBus.post(new CameraChangedEvent(new ScreenBounds(SCREEN, 3)));
        // The camera change alone produces the first update, before any feature is set, so the
        // update carrying the features is the second.
        awaitOverlayUpdates(1);

        PointFeature first = point(35.0, -95.0);
        PointFeature second = point(35.1, -95.1);
        PointFeature far = point(45.0, -80.0);
        layer.setFeatures(Arrays.<Feature>asList(first, second, far));

        // At zoom 3 the first two lie within a pixel of each other: one cluster plus the far one.
        List<Overlay> clustered = awaitOverlayUpdates(2);
        // With 256 pixel tiles the world is 2048 pixels wide at zoom 3, so 0.1 degree of longitude
        // is 2048 / 360 * 0.1, about 0.57 pixels.
        assertEquals(2, clustered.size());
        // Only the far point's position is checked; where the merged cluster is placed is left
        // open.
        assertTrue(positions(clustered).contains(far.getPosition()));

        // At zoom 10 they are about 70 pixels apart, beyond the 40 pixel distance.
        eventBus.post(new CameraChangedEvent(new ScreenBounds(SCREEN, 10)));
        // The third update comes from the zoom change alone, with no new features; at zoom 10 the
        // world is 262144 pixels wide, so 0.1 degree of longitude is about 73 pixels.
        List<Overlay> separate = awaitOverlayUpdates(3);
        assertEquals(3, separate.size());
        assertTrue(positions(separate).containsAll(Arrays.asList(
                first.getPosition(), second.getPosition(), far.getPosition())));
        layer.destroy();
    }

    @Test
    public void findsOnlyTheFeaturesInTheAreaAndStampsTheLayerOnThem() {
        // No clustering distance or tile size is set, and no camera event is posted in this test.
        FeatureLayer layer = new FeatureLayerBuilder(new PangeaConfig(RuntimeEnvironment.getApplication(),
                eventBus, new PangeaCoordProvider(), 20, 10))
                .setRenderer(renderer)
                .build();
        PointFeature inside = point(35.0, -95.0);
        PointFeature outside = point(45.0, -80.0);
        layer.addAllFeatures(Arrays.<Feature>asList(inside, outside));

        // The box from (34, -96) to (36, -94) holds (35, -95) but not (45, -80).
        Collection<Feature> found = layer.findFeaturesAt(
                new LatLngBounds(new LatLng(34.0, -96.0), new LatLng(36.0, -94.0)));

        // Copied into a list so the comparison checks contents and order, whatever collection type
        // the layer returns.
        assertEquals(Collections.<Feature>singletonList(inside), new ArrayList<>(found));
        // Both features carry the layer, including the one outside the searched area.
        assertSame(layer, inside.getLayer());
        assertSame(layer, outside.getLayer());
    }

    /**
     * Polls for up to five seconds: idle runs the tasks waiting on the main looper and sleep gives
     * work on other threads time to finish.
     */
    private List<Overlay> awaitOverlayUpdates(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (overlayUpdates.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Exact count, so an extra update arriving early also fails the test; the returned entry
        // is the count-th update, counting from one.
        assertEquals(count, overlayUpdates.size());
        return overlayUpdates.get(count - 1);
    }

    private static PointFeature point(double latitude, double longitude) {
        return new PointFeature(new LatLng(latitude, longitude), Collections.<String, Object>emptyMap());
    }

    private static List<LatLng> positions(List<Overlay> overlays) {
        List<LatLng> positions = new ArrayList<>();
        for (Overlay overlay : overlays) {
            positions.add(overlay.getPosition());
        }
        return positions;
    }
}
