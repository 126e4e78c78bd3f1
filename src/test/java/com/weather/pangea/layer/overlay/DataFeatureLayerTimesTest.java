/*
 * Drives a DataFeatureLayer whose data provider only records each download call, and whose
 * renderer is given overlayUpdates, from which the latest overlays are read. The test subscribes
 * itself on a private bus to loading, loaded and failure events. It posts camera and time events,
 * supplies product info with valid times 1000, 2000 and 3000, and completes each captured request
 * by hand through its filterer and receiver, idling the main looper afterwards. takeSingle
 * requires each expected event exactly once and removes it, so the final emptiness check shows
 * nothing else was posted.
 */
package com.weather.pangea.layer.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import java.util.Map;

/**
 * A data feature layer as AdditionalPangeaLayers builds one: it downloads the features of the
 * product time for the map's time, shows them, swaps them when the time moves on and reports its
 * loading and failures on the map's bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataFeatureLayerTimesTest {

    private static final ProductIdentifier STORMS = new ProductIdentifier("storms");
    private static final LatLngBounds SCREEN = new LatLngBounds(new LatLng(20.0, -120.0), new LatLng(50.0, -70.0));

    /**
     * A bus built for this instance rather than the default one, so events from other tests cannot
     * reach the subscriber.
     */
    private final EventBus eventBus = EventBus.builder().build();
    private final List<Object> events = new ArrayList<>();
    private final List<List<Overlay>> overlayUpdates = new ArrayList<>();
    /**
     * Each entry is {request, filterer, receiver}, as stored by the fake provider; deliver reads
     * them back by these positions.
     */
    private final List<Object[]> downloads = new ArrayList<>();

    @Subscribe
    public void onEvent(LayerLoadingEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(LayerLoadedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(LayerFailureEvent event) {
        events.add(event);
    }

    @Test
    public void showsTheFeaturesOfTheCurrentProductTimeAndReportsLoadingAndFailures() {
        eventBus.register(this);
        DataFeatureLayer layer = new DataFeatureLayerBuilder(new PangeaConfig(RuntimeEnvironment.getApplication(),
                eventBus, new PangeaCoordProvider(), 20, 10))
                .setRenderer(new OverlayRecorder(overlayUpdates))
                .setDataProvider(new FakeFeatureProvider())
                .setProductIdentifier(STORMS)
                .build();
        layer.register();
        // The camera, then the time, then the product info; the request checked next is the latest
        // one recorded by the provider.
        eventBus.post(new CameraChangedEvent(new ScreenBounds(SCREEN, 3)));
        eventBus.post(new TimeChangedEvent(2500L, false));
        layer.updateProductInfo(Collections.singletonMap(STORMS, productInfo()));

        TileRequest request = lastRequest();
        // The map time 2500 maps to 2000, the latest valid time not after it; 3100 later maps to
        // 3000 the same way.
        assertEquals(2000L, request.getTilesToDownload().get(0).getRequestTime().getTime());
        // Starting the download posts loading exactly once, naming this layer.
        assertSame(layer, takeSingle(LayerLoadingEvent.class).getLayer());

        PointFeature storm = new PointFeature(new LatLng(35.0, -95.0), Collections.<String, Object>emptyMap());
        deliver(2000L, TileResult.Status.COMPLETE, Collections.<Feature>singletonList(storm));

        // Completing the download posts loaded once, and the renderer's latest overlays hold the
        // storm's position.
        assertSame(layer, takeSingle(LayerLoadedEvent.class).getLayer());
        assertEquals(Collections.singletonList(storm.getPosition()), positions(lastOverlays()));
        // The layer's current time stays the map time 2500, not the product time 2000 that was
        // fetched.
        assertEquals(Long.valueOf(2500L), layer.getCurrentTime());

        // Moving to 3100 asks for the 3000 features and drops those of 2000 at once.
        eventBus.post(new TimeChangedEvent(3100L, false));
        assertEquals(3000L, lastRequest().getTilesToDownload().get(0).getRequestTime().getTime());
        // A time change empties the overlays at once, before the new features arrive.
        assertTrue(lastOverlays().isEmpty());
        takeSingle(LayerLoadingEvent.class);

        deliver(3000L, TileResult.Status.FAILED, null);

        assertEquals(FailureType.TILE_RETRIEVAL, takeSingle(LayerFailureEvent.class).getFailureType());
        // A failure ends the loading.
        takeSingle(LayerLoadedEvent.class);
        // Nothing beyond the events taken above was posted.
        assertTrue(events.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private void deliver(long time, TileResult.Status status, Collection<Feature> features) {
        Object[] download = downloads.get(downloads.size() - 1);
        TileRequest request = (TileRequest) download[0];
        TileDownloadParameters parameters = new TileDownloadParameters(Tile.fromCoordinates(0, 0, 0), STORMS,
                productInfo(), request.getTilesToDownload().get(0).getRequestTime());
        // Guards that the captured request is for the expected product time.
        assertEquals(time, parameters.getTileRequestTime().getTime());
        assertTrue(((TileRequestFilterer<Object>) download[1]).isDownloadNeeded(parameters, "id"));
        ((TileReceiver<Collection<Feature>, Object>) download[2]).onCompletion(
                Collections.singletonList(new TileResult<>(parameters, status, features)), request, "id");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TileRequest lastRequest() {
        assertTrue("no download requested", !downloads.isEmpty());
        return (TileRequest) downloads.get(downloads.size() - 1)[0];
    }

    private List<Overlay> lastOverlays() {
        return overlayUpdates.get(overlayUpdates.size() - 1);
    }

    /**
     * Fails if the type is missing or appears twice; otherwise removes every event of that type
     * and returns it.
     */
    private <T> T takeSingle(Class<T> type) {
        T found = null;
        for (Object event : events) {
            if (type.isInstance(event)) {
                assertEquals("only one " + type.getSimpleName() + " expected", null, found);
                found = type.cast(event);
            }
        }
        assertTrue("no " + type.getSimpleName(), found != null);
        events.removeIf(type::isInstance);
        return found;
    }

    private static List<LatLng> positions(List<Overlay> overlays) {
        List<LatLng> positions = new ArrayList<>();
        for (Overlay overlay : overlays) {
            positions.add(overlay.getPosition());
        }
        return positions;
    }

    /**
     * A new instance on each call, with three valid times and a single data URL.
     */
    private static ProductInfo productInfo() {
        return new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl("http://127.0.0.1/storms").build())
                .setValidTimes(Arrays.asList(1000L, 2000L, 3000L))
                .build();
    }

    /**
     * downloadTiles only records the request, filterer and receiver and drops the calculator and
     * user data; the two fetch methods do nothing, so only the hand-driven downloads feed the
     * layer.
     */
    private final class FakeFeatureProvider implements FeatureDataProvider {
        @Override
        public <UserDataT> void downloadTiles(TileRequest request, TileRequestFilterer<? super UserDataT> filterer,
                                              TileReceiver<Collection<Feature>, ? super UserDataT> receiver,
                                              TileDownloadCalculator calculator, UserDataT userData) {
            downloads.add(new Object[] {request, filterer, receiver});
        }

        @Override
        public <UserDataT> void refreshProductInfo(Collection<ProductIdentifier> products,
                                                   FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback,
                                                   UserDataT userData) {
        }

        @Override
        public <UserDataT> void fetchFeatureDetails(Feature feature, ProductInfo productInfo,
                                                    FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                                    UserDataT userData) {
        }
    }
}
