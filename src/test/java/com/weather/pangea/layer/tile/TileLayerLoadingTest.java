/*
 * Tests a TileLayer built through TileLayerBuilder with a fake data provider and a recording
 * renderer, and watches the events it posts on a private bus. Most tests use showLayer: it
 * registers the layer, posts a camera change, hands in product info with valid times 1000, 2000
 * and 3000, then posts a time. The layer then asks FakeDataProvider for tiles, which only stores
 * the request, filterer and receiver as a Download. A test then acts as the downloader through
 * Download.deliver and checks the loading state, the events and the tiles that reach the renderer.
 * The subscriber methods collect events and single takes them out one type at a time.
 */
package com.weather.pangea.layer.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.ZeroTileDownloadCalculator;
import com.weather.pangea.animation.FrameData;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.PastIntervalValidTimeFilterer;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.render.tile.BitmapDataTile;
import com.weather.pangea.render.tile.TileRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A tile layer built the way PangeaLayers builds one: its time and product handling, the
 * requests it makes, its loading state and the events it posts on the map's bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileLayerLoadingTest {

    /**
     * Tile edge in pixels; productInfo sets it as the tile width and height, and pixels sizes its
     * buffer from it.
     */
    private static final int TILE_SIZE = 4;
    /**
     * The only product the layers observe; the same identifier keys the product info maps given to
     * the layer and returned by the fake refresh.
     */
    private static final ProductIdentifier RADAR = new ProductIdentifier(new ProductKey("radar"),
            Collections.<String, String>emptyMap(), BitmapDataTile.PIXEL_DATA_TYPE);

    private final EventBus eventBus = EventBus.builder().build();
    /**
     * Filled in arrival order by the four subscriber methods; single removes each type it returns.
     */
    private final List<Object> events = new ArrayList<>();
    private final RecordingTileRenderer renderer = new RecordingTileRenderer();
    private final FakeDataProvider dataProvider = new FakeDataProvider();
    /**
     * Set in setUp because it needs the Robolectric application.
     */
    private PangeaConfig config;

    @Before
    public void setUp() {
        config = new PangeaConfig(RuntimeEnvironment.getApplication(), eventBus,
                new PangeaCoordProvider(), 20, 10);
        // Subscribes the onEvent methods; only the four event types they take are recorded, so the
        // camera, time and frame events the tests post never enter events.
        eventBus.register(this);
    }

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

    @Subscribe
    public void onEvent(LayerTimesChangedEvent event) {
        events.add(event);
    }

    @Test
    public void requestsTheShownProductTimeAndReportsLoadingUntilItsTileArrives() {
        TileLayer<RecordingTileRenderer> layer = buildLayer(new TileLayerBuilder<TileRenderer, TileRenderer>(config));
        // 2500 lies between the valid times 2000 and 3000.
        showLayer(layer, 2500L);

        LayerTimesChangedEvent timesEvent = single(LayerTimesChangedEvent.class);
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), new ArrayList<>(timesEvent.getObservedTimes()));
        // 2500 shows the latest product time before it.
        assertEquals(Long.valueOf(2000L), layer.getCurrentTime());
        Download download = dataProvider.lastDownload();
        // The first tile unit of the request carries the time the layer chose.
        assertEquals(2000L, download.request.getTilesToDownload().get(0).getRequestTime().getTime());
        assertSame(layer, single(LayerLoadingEvent.class).getLayer());
        assertEquals(LayerLoadingState.LOADING, layer.getLoadingState());

        // The parameters for tile 0/0/0 are built here from the request's first product unit.
        TileDownloadParameters world = download.parametersFor(Tile.fromCoordinates(0, 0, 0));
        // Before delivery the filterer still asks for the tile.
        assertTrue(download.filterer.isDownloadNeeded(world, "id"));
        // A complete result with a 64-byte buffer: 4 by 4 pixels at four bytes each.
        download.deliver(world, TileResult.Status.COMPLETE, pixels());

        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());
        assertSame(layer, single(LayerLoadedEvent.class).getLayer());
        assertEquals(1, renderer.addedTiles.size());
        // The rendered tile carries the request time, 2000.
        assertEquals(2000L, renderer.addedTiles.get(0).getCurrentTime());
        // A loaded tile is not downloaded again.
        assertFalse(download.filterer.isDownloadNeeded(world, "id"));
    }

    @Test
    public void goingBackToTheShownTimeAfterAFrameChangeEndsTheLoading() {
        TileLayer<RecordingTileRenderer> layer = buildLayer(new TileLayerBuilder<TileRenderer, TileRenderer>(config));
        showLayer(layer, 2000L);
        Download download = dataProvider.lastDownload();
        download.deliver(download.parametersFor(Tile.fromCoordinates(0, 0, 0)), TileResult.Status.COMPLETE, pixels());
        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());

        // An animation starts loading the next frame, then the time goes back to the shown one.
        eventBus.post(new FrameChangingEvent(new FrameData(3000L), null));
        assertEquals(LayerLoadingState.LOADING, layer.getLoadingState());
        eventBus.post(new TimeChangedEvent(2000L, false));

        // The tile of 2000 is already there, so nothing is left to load.
        assertEquals(Long.valueOf(2000L), layer.getCurrentTime());
        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());
    }

    @Test
    public void failedTileIsReportedAndOnlyRequestedAgainAfterRetry() {
        TileLayer<RecordingTileRenderer> layer = buildLayer(new TileLayerBuilder<TileRenderer, TileRenderer>(config));
        showLayer(layer, 2000L);
        Download download = dataProvider.lastDownload();
        TileDownloadParameters world = download.parametersFor(Tile.fromCoordinates(0, 0, 0));

        // A failure carries no data.
        download.deliver(world, TileResult.Status.FAILED, null);

        LayerFailureEvent failure = single(LayerFailureEvent.class);
        assertSame(layer, failure.getLayer());
        assertEquals(FailureType.TILE_RETRIEVAL, failure.getFailureType());
        // A failed tile ends the loading rather than holding it open.
        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());
        // The failed tile is not asked for again by this request's filterer.
        assertFalse(download.filterer.isDownloadNeeded(world, "id"));
        assertTrue(renderer.addedTiles.isEmpty());

        // Counted before the retry so the next check is relative to the requests already made.
        int requests = dataProvider.downloads.size();
        layer.retryFailed();

        // retryFailed makes exactly one new download request, and its filterer asks for the failed
        // tile again.
        assertEquals(requests + 1, dataProvider.downloads.size());
        assertTrue(dataProvider.lastDownload().filterer.isDownloadNeeded(world, "id"));
    }

    @Test
    public void timesFilteredAwayAreNotShownOrRequested() {
        // Only times at most 1500 ms older than the layer's latest time are kept.
        TileLayer<RecordingTileRenderer> layer = buildLayer(new TileLayerBuilder<TileRenderer, TileRenderer>(config)
                .setPastValidTimeFilterer(new PastIntervalValidTimeFilterer(1500L, IdentityValidTimeFilterer.getInstance())));
        // With 3000 the latest time, the cutoff is 3000 - 1500 = 1500, so 1000 is dropped and the
        // earliest kept time, 2000, is after 1200.
        showLayer(layer, 1200L);

        assertEquals(Arrays.asList(2000L, 3000L),
                new ArrayList<>(single(LayerTimesChangedEvent.class).getObservedTimes()));
        // No kept time is valid at 1200, so the layer shows nothing and requests nothing.
        assertEquals(null, layer.getCurrentTime());
        assertTrue(dataProvider.downloads.isEmpty());

        // 3100 selects 3000, the latest kept time before it.
        eventBus.post(new TimeChangedEvent(3100L, false));
        assertEquals(Long.valueOf(3000L), layer.getCurrentTime());
        assertEquals(3000L, dataProvider.lastDownload().request.getTilesToDownload().get(0).getRequestTime().getTime());
    }

    @Test
    public void productInfoIsRefreshedOnResumeAndRetriedAfterAFailure() {
        TileLayer<RecordingTileRenderer> layer = buildLayer(new TileLayerBuilder<TileRenderer, TileRenderer>(config));
        // Registered without showLayer: the layer has no camera area and no product info yet.
        layer.register();
        // Set before resume so the first refresh fails.
        dataProvider.failRefresh = true;

        layer.resume();
        // Runs the main-looper work that resume queued; the fake provider answers at once, so one
        // refresh and its failure are seen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, dataProvider.refreshes);
        LayerFailureEvent failure = single(LayerFailureEvent.class);
        assertEquals(FailureType.PRODUCT_INFO_RETRIEVAL, failure.getFailureType());

        // The retry comes after 30 seconds and succeeds; the layer then takes the new times.
        dataProvider.failRefresh = false;
        // idleFor moves the Robolectric clock and runs the tasks that fall due; the retry falls
        // within these 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, dataProvider.refreshes);
        assertEquals(Arrays.asList(1000L, 2000L, 3000L),
                new ArrayList<>(single(LayerTimesChangedEvent.class).getObservedTimes()));

        // From then on the product's own refresh time (two minutes) applies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(2, dataProvider.refreshes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, dataProvider.refreshes);

        layer.pause();
        // Five minutes would hold two more refresh periods, yet the count stays at 3 after pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(3, dataProvider.refreshes);
    }

    /**
     * Every layer here uses the shared fake provider and recording renderer, observes only RADAR
     * and takes pixel data as its primary type.
     */
    private TileLayer<RecordingTileRenderer> buildLayer(TileLayerBuilder<TileRenderer, TileRenderer> builder) {
        return builder.setRenderer(renderer)
                .setDataProvider(dataProvider)
                .setTileDownloadCalculator(new ZeroTileDownloadCalculator())
                .setObservedProducts(Collections.singletonList(RADAR))
                .setPrimaryProductType(BitmapDataTile.PIXEL_DATA_TYPE)
                .build();
    }

    private void showLayer(TileLayer<RecordingTileRenderer> layer, long time) {
        layer.register();
        // Area from (30, -100) to (40, -90) at zoom 3.
        eventBus.post(new CameraChangedEvent(new ScreenBounds(
                new LatLngBounds(new LatLng(30.0, -100.0), new LatLng(40.0, -90.0)), 3)));
        // Product info is handed in directly instead of through a provider refresh.
        layer.updateProductInfo(Collections.singletonMap(RADAR, productInfo()));
        // Posted last; the tests read the download the layer requested right after this returns.
        eventBus.post(new TimeChangedEvent(time, false));
    }

    private static ProductInfo productInfo() {
        // Each call builds a new object with the same values; the 120000 ms refresh time is the
        // two minutes the scheduling test waits for.
        return new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder()
                        .setDataUrl("http://127.0.0.1/radar/{z}/{x}/{y}")
                        .setTileWidth(TILE_SIZE)
                        .setTileHeight(TILE_SIZE)
                        .setRefreshTimeMs(120_000L)
                        .build())
                .setValidTimes(Arrays.asList(1000L, 2000L, 3000L))
                .build();
    }

    private static NativeBuffer pixels() {
        return NativeBuffer.allocate(TILE_SIZE * TILE_SIZE * 4);
    }

    /**
     * Fails if the type was posted never or more than once since the last call for it.
     */
    private <T> T single(Class<T> type) {
        T found = null;
        for (Object event : events) {
            if (type.isInstance(event)) {
                assertEquals("only one " + type.getSimpleName() + " expected", null, found);
                found = type.cast(event);
            }
        }
        assertTrue("no " + type.getSimpleName(), found != null);
        // Removing the type lets a test call single again for it after more events arrive.
        events.removeIf(type::isInstance);
        return found;
    }

    /**
     * One captured downloadTiles call, kept so a test can reply to it later.
     */
    private static final class Download {
        TileRequest request;
        TileRequestFilterer<? super String> filterer;
        TileReceiver<NativeBuffer, ? super String> receiver;

        TileDownloadParameters parametersFor(Tile tile) {
            // Uses the first product unit of the first tile unit, the one the layer requested for
            // RADAR.
            com.weather.pangea.dal.ProductDownloadUnit unit = request.getTilesToDownload().get(0).getProducts().get(0);
            return new TileDownloadParameters(tile, unit.getProductIdentifier(), productInfo(), unit.getRequestTime());
        }

        void deliver(TileDownloadParameters parameters, TileResult.Status status, NativeBuffer data) {
            // Always passes "id" as user data, the same value the tests give to isDownloadNeeded;
            // the value the layer passed to downloadTiles is not kept.
            receiver.onCompletion(Collections.singletonList(new TileResult<>(parameters, status, data)), request, "id");
            // Runs main-looper work queued by the receiver, so state and events can be checked
            // right after deliver returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static final class FakeDataProvider implements DataProvider<NativeBuffer> {
        final List<Download> downloads = new ArrayList<>();
        int refreshes;
        boolean failRefresh;

        /**
         * Only records the call and never replies; the casts assume String user data, matching the
         * "id" that Download uses.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <UserDataT> void downloadTiles(TileRequest request, TileRequestFilterer<? super UserDataT> filterer,
                                              TileReceiver<NativeBuffer, ? super UserDataT> receiver,
                                              TileDownloadCalculator calculator, UserDataT userData) {
            Download download = new Download();
            download.request = request;
            download.filterer = (TileRequestFilterer<? super String>) filterer;
            download.receiver = (TileReceiver<NativeBuffer, ? super String>) receiver;
            downloads.add(download);
        }

        @Override
        public <UserDataT> void refreshProductInfo(Collection<ProductIdentifier> products,
                                                   FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback,
                                                   UserDataT userData) {
            // Counts every call and answers at once, with an error or with fresh product info for
            // RADAR.
            refreshes++;
            if (failRefresh) {
                callback.onError(new java.io.IOException("offline"), userData);
            } else {
                callback.onCompletion(Collections.singletonMap(RADAR, productInfo()), userData);
            }
        }

        Download lastDownload() {
            // Fails the test with a message if the layer requested no download.
            assertFalse("no download requested", downloads.isEmpty());
            return downloads.get(downloads.size() - 1);
        }
    }
}
