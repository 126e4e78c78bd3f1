/*
 * Drives the map SDK's radar tile layer under Robolectric on a private EventBus. Resuming the
 * layer calls FolderTiles.refreshProductInfo, which turns the tile folder's time folders into the
 * product's valid times. Those times come back to onTimes as a LayerTimesChangedEvent and fill the
 * times list, which animate then steps through. Each TimeChangedEvent makes the layer call
 * downloadTiles, which reads the matching files, and the layer passes the resulting data tiles to
 * NoDrawing, which records them. The main looper is idled after each post so the layer's queued
 * work finishes before anything is printed. The call order is register, camera event, resume, then
 * the time steps.
 */
package com.calvabex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.PangeaLayers;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.render.tile.BitmapDataTile;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The map SDK's radar layer as a map screen uses it: built through PangeaLayers with a data
 * provider that reads the tiles of the folder given as -Dtiles (default samples/radar, laid out as
 * {time in ms}/{z}/{x}/{y}, one pixel of four bytes a tile), shown over a region at a zoom and
 * stepped through its times. Prints what the layer asks for and gets back at each time (see the
 * README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadarLayerExample {

    /**
     * The only product key FolderTiles reports info under; its product code appears in each
     * printed request.
     */
    private static final ProductIdentifier RADAR = new ProductIdentifier("radar");
    /**
     * The area on screen: latitudes 30 to 45 and longitudes -100 to -80.
     */
    private static final LatLngBounds REGION = new LatLngBounds(new LatLng(30, -100), new LatLng(45, -80));
    /**
     * Where the product claims data. It encloses REGION on every side (24 ≤ 30, 45 ≤ 50, -125 ≤
     * -100, -80 ≤ -66).
     */
    private static final LatLngBounds COVERAGE = new LatLngBounds(new LatLng(24, -125), new LatLng(50, -66));
    private static final int ZOOM = 1;

    /**
     * Filled only by onTimes. If no times event arrives before the loop in animate, the loop runs
     * zero frames.
     */
    private final List<Long> times = new ArrayList<>();

    @Test
    public void animate() throws Exception {
        // A bus built here rather than the default one, so only this layer and this test share its
        // events.
        EventBus bus = EventBus.builder().build();
        // Registering this object is what lets onTimes receive the layer's times events.
        bus.register(this);
        PangeaConfig config = new PangeaConfig(RuntimeEnvironment.getApplication(), bus, new PangeaCoordProvider(),
                20, 10);
        // Kept in a local variable so takeTiles can be read after each frame.
        NoDrawing renderer = new NoDrawing();
        // The radar renderer draws through the native library, which is absent: one that draws nothing stands in.
        TileLayer<NoDrawing> layer = PangeaLayers.radarLayer(config.getApplicationContext(), config)
                .setRenderer(renderer)
                .setDataProvider(new FolderTiles(Path.of(System.getProperty("tiles", "samples/radar"))))
                .setObservedProducts(Collections.singletonList(RADAR))
                .build();
        // The layer must be registered before the camera event is posted, because a plain EventBus
        // post reaches only subscribers that are already registered.
        layer.register();
        ScreenBounds screen = new ScreenBounds(REGION, ZOOM);
        System.out.println("screen: " + screen);
        // Tells the layer the visible area. downloadTiles later reads that area back from
        // request.getScreenBounds.
        bus.post(new CameraChangedEvent(screen));
        // Resuming fetches the product times; each frame of the animation then sets the time.
        layer.resume();
        // Runs the work that resume queued on the main looper, so onTimes has filled times before
        // the loop reads it.
        shadowOf(Looper.getMainLooper()).idle();
        for (long time : times) {
            System.out.println("== " + Instant.ofEpochMilli(time));
            bus.post(new TimeChangedEvent(time, false));
            // Lets the tile download and the hand-over to NoDrawing finish before this frame is
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            // takeTiles empties the renderer's list, so each line names only the tiles handed over
            // since the previous frame.
            System.out.println("   layer shows " + Instant.ofEpochMilli(layer.getCurrentTime()) + ", "
                    + layer.getLoadingState() + ", tiles handed to drawing: " + renderer.takeTiles());
        }
        // Teardown reverses setup: pause undoes resume, unregister undoes register, and destroy
        // comes last.
        layer.pause();
        layer.unregister();
        layer.destroy();
    }

    @Subscribe
    public void onTimes(LayerTimesChangedEvent event) {
        // Clearing first makes a later event replace the list rather than append duplicate times.
        times.clear();
        times.addAll(event.getObservedTimes());
        System.out.println("radar times: " + times.stream().map(Instant::ofEpochMilli).collect(Collectors.toList()));
    }

    /**
     * The caller's data provider: product times are the folder's time folders, a tile is its file.
     */
    private static final class FolderTiles implements DataProvider<NativeBuffer> {

        private final Path folder;
        /**
         * Set by refreshProductInfo and read by downloadTiles, so tiles can be read only after
         * product info has been fetched once.
         */
        private ProductInfo info;

        FolderTiles(Path folder) {
            this.folder = folder;
        }

        @Override
        public <UserDataT> void refreshProductInfo(Collection<ProductIdentifier> products,
                FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback, UserDataT userData) {
            // Every entry in the folder must be named by a number. Long.valueOf throws
            // NumberFormatException otherwise, and only IOException is caught here.
            try (Stream<Path> timeFolders = Files.list(folder)) {
                // Tiles are declared 1×1, one pixel each. Valid times are sorted ascending, so
                // folders named 600 and 0 give [0, 600].
                info = new ProductInfoBuilder()
                        .setMetaData(new ProductMetaDataBuilder().setDataUrl(folder.toUri().toString())
                                .setTileWidth(1).setTileHeight(1).setCoverageBounds(COVERAGE).build())
                        .setValidTimes(timeFolders.map(time -> Long.valueOf(time.getFileName().toString()))
                                .sorted().collect(Collectors.toList()))
                        .build();
                // Answers under RADAR alone, whatever products were asked for.
                callback.onCompletion(Collections.singletonMap(RADAR, info), userData);
            } catch (IOException e) {
                // An unreadable folder is reported through onError with the caller's userData.
                callback.onError(e, userData);
            }
        }

        @Override
        public <UserDataT> void downloadTiles(TileRequest request, TileRequestFilterer<? super UserDataT> filterer,
                TileReceiver<NativeBuffer, ? super UserDataT> receiver, TileDownloadCalculator calculator,
                UserDataT userData) {
            // Collects every wanted tile first, so the filterer is consulted and the receiver
            // called once over the whole set.
            List<TileDownloadParameters> wanted = new ArrayList<>();
            for (TileDownloadUnit unit : request.getTilesToDownload()) {
                for (ProductDownloadUnit product : unit.getProducts()) {
                    // The level of detail depends only on info and the screen bounds. A negative
                    // value means nothing is shown at this zoom, so the product is skipped.
                    int lod = calculator.getTargetLevelOfDetail(info, request.getScreenBounds());
                    if (lod < 0) {
                        continue;
                    }
                    // Adds every tile covering the screen bounds at that level, stamped with the
                    // product's request time, which read uses as the time folder.
                    for (Tile tile : Tile.tilesInBounds(request.getScreenBounds().getBounds(), lod)) {
                        wanted.add(new TileDownloadParameters(tile, product.getProductIdentifier(), info,
                                product.getRequestTime()));
                    }
                }
            }
            // Adds whatever off-screen tiles the calculator picks for RADAR.
            wanted.addAll(calculator.getTargetOffscreenDownloads(request, Collections.singletonMap(RADAR, info)));
            List<TileResult<NativeBuffer>> results = new ArrayList<>();
            for (TileDownloadParameters tile : wanted) {
                // Reads only the tiles the filterer still needs, so tiles the layer already holds
                // are not read again.
                if (filterer.isDownloadNeeded(tile, userData)) {
                    results.add(read(tile));
                }
            }
            // The receiver is called once, even when the results list is empty.
            receiver.onCompletion(results, request, userData);
        }

        private TileResult<NativeBuffer> read(TileDownloadParameters wanted) {
            Tile tile = wanted.getTile();
            // The path follows the folder layout. Time 600 with tile zoom 1, x 0, y 1 gives
            // folder/600/1/0/1.
            Path file = folder.resolve(wanted.getTileRequestTime().getTime() + "/" + tile.getZoom() + "/"
                    + tile.getX() + "/" + tile.getY());
            // Printed without a newline; the outcome below completes the line.
            System.out.print("   asked for " + wanted.getProductIdentifier().getProductKey().getProductCode() + " "
                    + tile.getZoom() + "/" + tile.getX() + "/" + tile.getY() + ", got back ");
            try {
                byte[] bytes = Files.readAllBytes(file);
                // The buffer is sized to the file. put leaves its position at the end, and rewind
                // moves it back to 0 so the layer reads from the first byte.
                NativeBuffer data = NativeBuffer.allocate(bytes.length);
                data.getBuffer().put(bytes).rewind();
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes) {
                    // Two lowercase hex digits per byte, so bytes 0x0a and 0xff print as 0aff, and
                    // a four-byte pixel as eight characters.
                    hex.append(String.format("%02x", b));
                }
                System.out.println(hex + " (" + file + ")");
                return new TileResult<>(wanted, TileResult.Status.COMPLETE, data);
            } catch (NoSuchFileException e) {
                // A missing file becomes NO_DATA with no buffer, so a gap in the data is reported
                // apart from a read failure.
                System.out.println("no data");
                return new TileResult<>(wanted, TileResult.Status.NO_DATA, null);
            } catch (IOException e) {
                // Any other read error is reported as FAILED.
                System.out.println("failure " + e);
                return new TileResult<>(wanted, TileResult.Status.FAILED, null);
            }
        }
    }

    /**
     * Draws nothing (the native renderer is absent, see the README): it keeps the shown time and
     * notes the tiles the layer hands over, each holding the radar pixels (data type 1).
     */
    private static final class NoDrawing implements TileRenderer {

        /**
         * Each entry is "z/x/y" for one tile handed over since the last takeTiles.
         */
        private final List<String> tiles = new ArrayList<>();
        /**
         * -1 until the layer calls setCurrentTime.
         */
        private long time = -1;
        private int levelOfDetail = -1;

        /**
         * Sorting makes the printed list independent of the order the layer handed the tiles over.
         * Clearing starts the next frame's list.
         */
        String takeTiles() {
            Collections.sort(tiles);
            String taken = String.join(" ", tiles);
            tiles.clear();
            return taken;
        }

        @Override
        public DataTile createTile(ProductInfo productInfo, Tile tile, long tileTime) {
            // Both sizes come from the product metadata, 1 and 1 for FolderTiles' info.
            int width = productInfo.getMetaData().getTileWidth();
            int height = productInfo.getMetaData().getTileHeight();
            // Overrides setData and markDataEmpty so every call uses PIXEL_DATA_TYPE, whatever
            // type the caller passes.
            return new BitmapDataTile(width, height, tile.getX(), tile.getY(), tile.getZoom(), tileTime, null) {
                @Override
                public void setData(int graphicsDataType, NativeBuffer data) {
                    super.setData(PIXEL_DATA_TYPE, data);
                }

                @Override
                public void markDataEmpty(int graphicsDataType) {
                    super.markDataEmpty(PIXEL_DATA_TYPE);
                }
            };
        }

        @Override
        public void addTiles(Iterable<DataTile> dataTiles) {
            for (DataTile tile : dataTiles) {
                tiles.add(tile.getZoom() + "/" + tile.getX() + "/" + tile.getY());
                // Marks each tile as added once it is recorded.
                tile.markAdded();
            }
        }

        // Nothing is drawn, so the rest only keeps what the layer reads back.
        @Override public void addTileWithPlaceholder(DataTile dataTile, DataTile placeHolderTile) { }
        @Override public void applyBatchUpdates() { }
        @Override public int getLevelOfDetail() { return levelOfDetail; }
        @Override public void setLevelOfDetail(int lod) { levelOfDetail = lod; }
        @Override public void onTileRemoved(DataTile removedDataTile) { }
        @Override public int getPlaceholderTransitionTime() { return 0; }
        @Override public void setPlaceholderTransitionTime(int placeholderTransitionTime) { }
        @Override public float getOpacity() { return 1f; }
        @Override public void setOpacity(float opacity) { }
        /**
         * Both the current and display time return the tile time last given to setCurrentTime;
         * exactTime is not kept.
         */
        @Override public long getCurrentTime() { return time; }
        @Override public long getDisplayTime() { return time; }
        @Override public void setCurrentTime(long tileTime, long exactTime) { time = tileTime; }
        @Override public void removeTime(long removedTime) { }
        @Override public void initialize(PangeaConfig pangeaConfig) { }
        @Override public void update(LatLngBounds bounds, int zoom) { }
        @Override public void onZoomBegin() { }
        @Override public void onZoomEnd() { }
        @Override public void destroy() { }
    }
}
