/*
 * Collects the settings of a tile layer and, on build, checks them and assembles the parts the
 * layer runs on. Setters only record values, and a renderer change moves every setting into a new
 * builder typed for that renderer. build() runs in three steps: createDefaults validates the
 * settings and creates the handler, product groups, tile manager, receiver, requester and
 * refresher in dependency order; the layer is constructed from this builder; updateWithLayer then
 * links the tile manager and refresher back to that layer. The getters expose both settings and
 * created parts, and the parts are set only once createDefaults has run.
 */
package com.weather.pangea.layer.tile;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.overlay.FeatureRequestGenerator;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.TileRenderer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Builds {@link TileLayer}s. A renderer, a data provider, a download calculator, the observed
 * and/or future products and the primary product type are required; products are grouped by
 * type, one group per type, and the primary type's group decides the times the layer shows.
 * Everything else has a default. Setting a renderer gives a builder typed for that renderer.
 *
 * @param <BaseRendererT> the renderers this kind of builder accepts
 * @param <RendererT> the renderer of the built layer
 */
public class TileLayerBuilder<BaseRendererT extends TileRenderer, RendererT extends BaseRendererT> {

    /**
     * Kept out of the copied settings because each builder takes it in its constructor; it
     * supplies the event bus and the tile cache size at build time.
     */
    private final PangeaConfig pangeaConfig;
    @Nullable
    private RendererT renderer;
    @Nullable
    private DataProvider<NativeBuffer> dataProvider;
    @Nullable
    private TileDownloadCalculator tileDownloadCalculator;
    @Nullable
    private TileRequester tileRequester;
    @Nullable
    private String id;
    @Nullable
    private Long refreshRate;
    @Nullable
    private Integer primaryProductType;
    /**
     * Both product lists start empty and are replaced, never edited, by their setters, so builders
     * made by setRenderer can share the same unmodifiable instance.
     */
    private Collection<ProductIdentifier> observedProducts = Collections.emptyList();
    private Collection<ProductIdentifier> futureProducts = Collections.emptyList();
    private ValidTimesFilterer pastValidTimeFilterer = IdentityValidTimeFilterer.getInstance();
    private ValidTimesFilterer futureValidTimeFilterer = IdentityValidTimeFilterer.getInstance();
    @Nullable
    private Long observedValidBackwards;
    @Nullable
    private Long observedValidForwards;
    @Nullable
    private Long futureValidBackwards;
    @Nullable
    private Long futureValidForwards;
    /**
     * Passed unchanged to the TileManager, which uses it both when state managers take new screen
     * bounds and when they are created.
     */
    private boolean displayPlaceholders = true;
    private boolean loadedIncludesPlaceholders;
    /**
     * Final and edited in place, so a renderer change copies its contents instead of sharing the
     * list; ResultReceiver takes its own copy when the layer is built.
     */
    private final List<TileResultCombiner> resultCombiners = new ArrayList<>();
    /**
     * Defaults to the whole world; no setter is shown, so it changes only through code that writes
     * the field, and it is handed to the default requester.
     */
    private LatLngBounds layerBounds = LatLngBounds.WORLD;

    // Created by createDefaults()
    private Handler handler;
    private EventBus eventBus;
    /**
     * Filled by createDefaults with the group of the primary type; the tile manager and the
     * default requester both depend on it.
     */
    private ProductTypeGroup primaryProductTypeGroup;
    /**
     * Groups of every type other than the primary one, in the order the types were first met in
     * the product lists.
     */
    private List<ProductTypeGroup> supportProductGroups = Collections.emptyList();
    private TileManager tileManager;
    private TileReceiver<NativeBuffer, String> tileReceiver;
    private ProductInfoRefresher productInfoRefresher;

    public TileLayerBuilder(PangeaConfig pangeaConfig) {
        // Checked here because every builder, including those made by setRenderer, needs it to
        // build.
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
    }

    /**
     * @return a builder with this builder's settings for the given renderer
     */
    public <NewRendererT extends BaseRendererT> TileLayerBuilder<BaseRendererT, NewRendererT> setRenderer(NewRendererT renderer) {
        Preconditions.checkNotNull(renderer, "renderer cannot be null");
        // A fresh builder is needed because the renderer type parameter changes; this builder is
        // left as it was and stays usable.
        TileLayerBuilder<BaseRendererT, NewRendererT> builder = new TileLayerBuilder<>(pangeaConfig);
        copyToBuilderForNewRenderer(renderer, builder);
        return builder;
    }

    /**
     * Copies every setting to the builder and gives it the renderer.
     */
    protected <NewRendererT extends BaseRendererT> void copyToBuilderForNewRenderer(
            NewRendererT renderer, TileLayerBuilder<BaseRendererT, NewRendererT> builder) {
        // Only settings are copied; handler, groups, tile manager and the other created parts are
        // made anew when the returned builder builds.
        builder.renderer = renderer;
        builder.dataProvider = dataProvider;
        builder.tileDownloadCalculator = tileDownloadCalculator;
        builder.tileRequester = tileRequester;
        builder.id = id;
        builder.refreshRate = refreshRate;
        builder.primaryProductType = primaryProductType;
        builder.observedProducts = observedProducts;
        builder.futureProducts = futureProducts;
        builder.pastValidTimeFilterer = pastValidTimeFilterer;
        builder.futureValidTimeFilterer = futureValidTimeFilterer;
        builder.observedValidBackwards = observedValidBackwards;
        builder.observedValidForwards = observedValidForwards;
        builder.futureValidBackwards = futureValidBackwards;
        builder.futureValidForwards = futureValidForwards;
        builder.displayPlaceholders = displayPlaceholders;
        builder.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
        // Clearing first keeps the new builder's list an exact copy even if it already held
        // combiners.
        builder.resultCombiners.clear();
        builder.resultCombiners.addAll(resultCombiners);
        builder.layerBounds = layerBounds;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setDataProvider(DataProvider<NativeBuffer> dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setTileDownloadCalculator(TileDownloadCalculator calculator) {
        this.tileDownloadCalculator = Preconditions.checkNotNull(calculator, "calculator cannot be null");
        return this;
    }

    /**
     * Replaces the default requester.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setTileRequester(TileRequester tileRequester) {
        this.tileRequester = Preconditions.checkNotNull(tileRequester, "tileRequester cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setId(String id) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        return this;
    }

    /**
     * @param refreshRate how often the product info is fetched again, in milliseconds; null
     *     follows the products' own refresh times
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setRefreshRate(@Nullable Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * The product type whose times the layer shows.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setPrimaryProductType(int type) {
        this.primaryProductType = type;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setObservedProducts(Collection<ProductIdentifier> productIdentifiers) {
        // Copied before wrapping, so later changes to the caller's collection do not reach the
        // builder; duplicate types are accepted here and rejected only in createDefaults.
        this.observedProducts = Collections.unmodifiableList(new ArrayList<>(
                Preconditions.checkNotNull(productIdentifiers, "productIdentifiers cannot be null")));
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setFutureProducts(Collection<ProductIdentifier> productIdentifiers) {
        this.futureProducts = Collections.unmodifiableList(new ArrayList<>(
                Preconditions.checkNotNull(productIdentifiers, "productIdentifiers cannot be null")));
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setPastValidTimeFilterer(ValidTimesFilterer validTimesFilterer) {
        this.pastValidTimeFilterer = Preconditions.checkNotNull(validTimesFilterer, "validTimesFilterer cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidTimeFilterer(ValidTimesFilterer validTimesFilterer) {
        this.futureValidTimeFilterer = Preconditions.checkNotNull(validTimesFilterer, "validTimesFilterer cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setObservedValidBackwards(@Nullable Long observedValidBackwards) {
        this.observedValidBackwards = observedValidBackwards;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setObservedValidForwards(@Nullable Long observedValidForwards) {
        this.observedValidForwards = observedValidForwards;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidBackwards(@Nullable Long futureValidBackwards) {
        this.futureValidBackwards = futureValidBackwards;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidForwards(@Nullable Long futureValidForwards) {
        this.futureValidForwards = futureValidForwards;
        return this;
    }

    /**
     * Whether lower-detail tiles are drawn in place of tiles still loading; on by default.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setDisplayPlaceholders(boolean displayPlaceholders) {
        this.displayPlaceholders = displayPlaceholders;
        return this;
    }

    /**
     * Whether the layer counts as loaded once placeholders cover the screen; off by default.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setLoadedIncludesPlaceholders(boolean loadedIncludesPlaceholders) {
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> addResultCombiner(TileResultCombiner combiner) {
        // Combiners run in the order they are added, because ResultReceiver keeps this order when
        // it copies the list.
        resultCombiners.add(Preconditions.checkNotNull(combiner, "combiner cannot be null"));
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> clearResultCombiners() {
        resultCombiners.clear();
        return this;
    }

    public TileLayer<RendererT> build() {
        // The parts must exist before the layer is constructed, since the constructor receives
        // this builder and its getters.
        createDefaults();
        TileLayer<RendererT> layer = new TileLayer<>(this);
        // Done after construction because both the tile manager and the refresh task need the
        // finished layer.
        updateWithLayer(layer);
        return layer;
    }

    /**
     * Checks the required settings and creates the parts the layer is made of; the handler is
     * bound to the calling thread, which must have a Looper.
     */
    protected void createDefaults() {
        Preconditions.checkState(renderer != null, "Cannot build a tile layer without a renderer");
        Preconditions.checkState(dataProvider != null, "Cannot build a tile layer without a data provider");
        Preconditions.checkState(tileDownloadCalculator != null, "Cannot build a tile layer without a download calculator");
        Preconditions.checkState(primaryProductType != null, "Cannot build a tile layer without a primary product type");
        // A linked set keeps the first-seen order and drops repeats: observed types [1, 3] and
        // future types [3, 2] give {1, 3, 2}.
        Set<Integer> types = new LinkedHashSet<>();
        for (ProductIdentifier identifier : observedProducts) {
            types.add(identifier.getType());
        }
        for (ProductIdentifier identifier : futureProducts) {
            types.add(identifier.getType());
        }
        // With primary type 5 and the set {1, 3, 2}, this fails with an IllegalStateException
        // before any part is created.
        Preconditions.checkState(types.contains(primaryProductType),
                "The products must contain the primary product type %s", primaryProductType);
        // A random id is made only when none was set, and it must exist before the default
        // requester, which takes the id.
        if (id == null) {
            id = "TileLayer-" + UUID.randomUUID();
        }
        handler = new Handler();
        eventBus = pangeaConfig.getEventBus();
        List<ProductTypeGroup> supportGroups = new ArrayList<>();
        // With types {1, 3, 2} and primary type 3, the group for 3 becomes the primary group and
        // the support list is [group 1, group 2].
        for (Integer type : types) {
            checkProductInRequiredSets(type);
            // Each type gets its own request generator, because createRequestGenerator is called
            // once per type.
            ProductTypeGroup group = createProductTypeGroup(type, createRequestGenerator(),
                    pastValidTimeFilterer, futureValidTimeFilterer);
            if (type.equals(primaryProductType)) {
                primaryProductTypeGroup = group;
            } else {
                supportGroups.add(group);
            }
        }
        // The order of the next steps matters: the tile manager needs the primary group, the
        // receiver needs the tile manager, and the default requester needs both plus the support
        // groups.
        supportProductGroups = Collections.unmodifiableList(supportGroups);
        tileManager = createTileManager();
        // The receiver shares the handler, so downloaded results reach the tile manager on the
        // thread that built the layer.
        tileReceiver = new TileManager.ResultReceiver(tileManager, resultCombiners, handler);
        // A requester given through setTileRequester is kept, and then the layer bounds and
        // support groups are not used by this builder.
        if (tileRequester == null) {
            tileRequester = createTileRequester();
        }
        // A null refresh rate is passed on as is, matching the setter's rule of following the
        // products' own refresh times.
        productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
    }

    /**
     * Connects the parts to the built layer.
     */
    protected void updateWithLayer(TileLayer<?> layer) {
        tileManager.setLayer(layer);
        // The layer fills two constructor parameters of the refresh task, so it must be of both
        // types they expect; the refresher is also passed in so the task can reach it.
        productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(layer, eventBus, handler, dataProvider,
                layer, productInfoRefresher));
    }

    protected TileManager createTileManager() {
        // A cache size from the config below 1 is raised to 1 inside TileManager.
        return new TileManager(renderer, tileDownloadCalculator, primaryProductTypeGroup,
                pangeaConfig.getTileCacheSize(), displayPlaceholders, loadedIncludesPlaceholders);
    }

    protected TileRequester createTileRequester() {
        // Reads tileManager, tileReceiver and supportProductGroups, so it may only be called after
        // createDefaults has set them.
        return new RequestSupportTileRequester(id, tileManager, dataProvider, tileDownloadCalculator,
                primaryProductTypeGroup, supportProductGroups, tileReceiver, layerBounds);
    }

    protected RequestGenerator createRequestGenerator() {
        return new FeatureRequestGenerator();
    }

    /**
     * Each type may appear at most once among the observed and at most once among the future
     * products.
     */
    protected void checkProductInRequiredSets(Integer productType) {
        // Example: observed products holding two identifiers of type 4 fail here, while type 4
        // once in each list passes and forms one group.
        Preconditions.checkState(getProductCount(observedProducts, productType) <= 1,
                "Observed products must contain at most one of %s", productType);
        Preconditions.checkState(getProductCount(futureProducts, productType) <= 1,
                "Future products must contain at most one of %s", productType);
    }

    /**
     * @return the group of the type's observed and future product
     */
    protected ProductTypeGroup createProductTypeGroup(int productType, RequestGenerator requestGenerator,
                                                      ValidTimesFilterer pastValidTimesFilterer,
                                                      ValidTimesFilterer futureValidTimesFilterer) {
        // A type may be missing from one list, and then that side of the group gets null settings.
        ProductIdentifier observed = findIdentifier(observedProducts, productType);
        ProductIdentifier future = findIdentifier(futureProducts, productType);
        ProductSettings observedSettings = observed == null ? null
                : new ProductSettings(observed, pastValidTimesFilterer, observedValidBackwards, observedValidForwards, false);
        ProductSettings futureSettings = future == null ? null
                : new ProductSettings(future, futureValidTimesFilterer, futureValidBackwards, futureValidForwards, false);
        return new ProductTypeGroup(observedSettings, futureSettings, requestGenerator);
    }

    @CheckForNull
    protected ProductIdentifier findIdentifier(Collection<ProductIdentifier> identifiers, int productType) {
        // Returns the first match; checkProductInRequiredSets has already ensured there is at most
        // one per list.
        for (ProductIdentifier identifier : identifiers) {
            if (identifier.getType() == productType) {
                return identifier;
            }
        }
        return null;
    }

    protected int getProductCount(Collection<ProductIdentifier> identifiers, Integer productType) {
        int count = 0;
        for (ProductIdentifier identifier : identifiers) {
            // Compares as Integer objects through equals, so boxing the int type does not affect
            // the count.
            if (productType.equals(identifier.getType())) {
                count++;
            }
        }
        return count;
    }

    protected PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    @CheckForNull
    protected RendererT getRenderer() {
        return renderer;
    }

    @CheckForNull
    protected DataProvider<NativeBuffer> getDataProvider() {
        return dataProvider;
    }

    @CheckForNull
    public TileDownloadCalculator getTileDownloadCalculator() {
        return tileDownloadCalculator;
    }

    protected TileRequester getTileRequester() {
        return tileRequester;
    }

    protected TileManager getTileManager() {
        return tileManager;
    }

    protected TileReceiver<NativeBuffer, String> getTileReceiver() {
        return tileReceiver;
    }

    protected EventBus getEventBus() {
        return eventBus;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected String getId() {
        return id;
    }

    protected ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    public Collection<ProductIdentifier> getObservedProducts() {
        return observedProducts;
    }

    public Collection<ProductIdentifier> getFutureProducts() {
        return futureProducts;
    }

    @CheckForNull
    protected Long getObservedValidBackwards() {
        return observedValidBackwards;
    }

    /**
     * Unboxes the field, so it is meant for use after createDefaults has verified the type is set.
     */
    protected int getPrimaryProductType() {
        return primaryProductType;
    }

    protected ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    protected List<ProductTypeGroup> getSupportProductGroups() {
        return supportProductGroups;
    }

    protected LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    protected boolean getDisplayPlaceholders() {
        return displayPlaceholders;
    }

    protected boolean getLoadedIncludesPlaceholders() {
        return loadedIncludesPlaceholders;
    }
}
