/*
 * Draws vector tile sources on a Mapbox map and answers feature queries for them. Each source is a
 * list of url templates. When the map becomes available, updateSources creates one VectorSource
 * per list and asks the LayerGroupFiller for that source's style layers. It then adds all those
 * layers to one LayerGroup, which show, hide and the feature searches go through. Sources are
 * cached in sourceDataMap, keyed by their template list, so changing the templates only creates
 * the new lists and removes the dropped ones. Every map call is skipped while map is null, which
 * is the case before initialize's async callback and after destroy.
 */
package com.weather.pangea.mapbox.renderer.vector;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.LatLngConverter;
import com.weather.pangea.mapbox.LayerGroup;
import com.weather.pangea.mapbox.LayerGroupFiller;
import com.weather.pangea.mapbox.LayerGroupHolder;
import com.weather.pangea.mapbox.LayerGroupItem;
import com.weather.pangea.mapbox.LayerGroupNode;
import com.weather.pangea.mapbox.MapboxResourceHandler;
import com.weather.pangea.mapbox.internal.SourceFactory;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.render.Renderer;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A {@link Renderer} for vector features.
 */
public class VectorTileRenderer implements Renderer, LayerGroupHolder {
    /**
     * Upper cap for both levels of detail; for example, setMaxLevelOfDetail(25) stores 21.
     */
    private static final int MAXIMUM_ZOOM = 21;

    private static final String[] EMPTY_TEMPLATE_ARRAY = new String[0];

    private final MapView mapView;
    private final LayerGroupFiller layerGroupFiller;
    private final MapboxResourceHandler mapboxResourceHandler;
    private final SourceFactory sourceFactory;
    /**
     * One entry per vector source; the inner list holds that source's tile urls, and updateSources
     * keeps this order.
     */
    private final List<List<String>> sourceUrlTemplates = new ArrayList<>();
    /**
     * Keyed by the whole url list, so [a, b] and [b, a] count as different sources.
     */
    private final Map<List<String>, SourceData> sourceDataMap = new HashMap<>();
    private final VectorLayerSearcher vectorLayerSearcher;
    private final LayerGroup layerGroup;

    private int minLevelOfDetail;
    private int maxLevelOfDetail = MAXIMUM_ZOOM;
    private LatLngBounds coverageBounds = LatLngBounds.WORLD;
    private int touchPadding;

    /**
     * Set by the getMapAsync callback in initialize and cleared by destroy.
     */
    @Nullable
    private MapboxMap map;
    /**
     * Lets the async map callback tell that destroy already ran, so nothing is added to a map
     * after teardown.
     */
    private boolean destroyed;

    public VectorTileRenderer(MapView mapView, LayerGroupFiller layerGroupFiller, MapboxResourceHandler mapboxResourceHandler) {
        this(mapView, layerGroupFiller, mapboxResourceHandler, new SourceFactory(), new VectorLayerSearcher(), new LayerGroup());
    }

    VectorTileRenderer(MapView mapView, LayerGroupFiller layerGroupFiller, MapboxResourceHandler mapboxResourceHandler,
             SourceFactory sourceFactory, VectorLayerSearcher vectorLayerSearcher, LayerGroup layerGroup) {
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
        this.layerGroupFiller = Preconditions.checkNotNull(layerGroupFiller, "layerGroupFiller cannot be null");
        this.mapboxResourceHandler = Preconditions.checkNotNull(mapboxResourceHandler, "mapboxResourceHandler cannot be null");
        this.sourceFactory = sourceFactory;
        this.vectorLayerSearcher = vectorLayerSearcher;
        this.layerGroup = layerGroup;
    }

    /**
     * Equal template lists return early, so an unchanged set keeps its sources and layers.
     * Otherwise every list is checked to be non-empty before anything changes, so a bad argument
     * leaves the renderer as it was.
     */
    public void setSourceUrlTemplates(Collection<List<String>> sourceUrlTemplates) {
        if (this.sourceUrlTemplates.equals(sourceUrlTemplates)) {
            // Nothing to do
            return;
        }

        // Sanity check
        for (List<String> sourceTemplate : sourceUrlTemplates) {
            Preconditions.checkArgument(!sourceTemplate.isEmpty(), "Cannot have a source with no URLs");
        }

        // Children are cleared because updateSources adds back the layers of every source, kept or
        // new, in the combined order.
        layerGroup.clearChildren();

        removeOldSources(sourceUrlTemplates);

        this.sourceUrlTemplates.clear();
        this.sourceUrlTemplates.addAll(sourceUrlTemplates);

        if (null != map) {
            updateSources(map);
        }
    }

    private void removeOldSources(Collection<List<String>> sourceUrlTemplates) {
        if (null == map) {
            return;
        }

        // Only lists absent from the new set are removed; for example, old [[a],[b]] and new
        // [[b],[c]] remove [a] and keep [b]'s cached source for reuse.
        Collection<List<String>> removedTemplateIds = new ArrayList<>(this.sourceUrlTemplates);
        removedTemplateIds.removeAll(sourceUrlTemplates);

        for (List<String> removedTemplateId : removedTemplateIds) {
            SourceData sourceData = sourceDataMap.remove(removedTemplateId);
            sourceData.removeFromMap(map);
        }
    }

    /**
     * Level values are read only when updateSources creates a source, so changing them later does
     * not affect sources that already exist.
     */
    public void setMinLevelOfDetail(int minLevelOfDetail) {
        Preconditions.checkArgument(minLevelOfDetail >= 0, "minLevelOfDetail cannot be negative");
        this.minLevelOfDetail = Math.min(minLevelOfDetail, MAXIMUM_ZOOM);
    }

    public void setMaxLevelOfDetail(int maxLevelOfDetail) {
        Preconditions.checkArgument(maxLevelOfDetail >= 0, "maxLevelOfDetail cannot be negative");
        this.maxLevelOfDetail = Math.min(maxLevelOfDetail, MAXIMUM_ZOOM);
    }

    /**
     * Like the levels, the bounds are passed only to sources created afterwards.
     */
    public void setCoverageBounds(LatLngBounds coverageBounds) {
        this.coverageBounds = coverageBounds;
    }

    @Override
    public LayerGroup getLayerGroup() {
        return layerGroup;
    }

    /**
     * Emptying the cache makes updateSources create a new source, with a new random id, and new
     * layers for every template list after the map resources are rebuilt.
     */
    @Override
    public void reset() {
        layerGroup.clearChildren();
        sourceDataMap.clear();
        if(null != map){
            mapboxResourceHandler.createResources(map);
            updateSources(map);
        }
    }

    @Override
    public void onZoomBegin() {
        // Do nothing
    }

    @Override
    public void onZoomEnd() {
        // Do nothing
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
        // Do nothing
    }

    /**
     * The flag is cleared so that a renderer can be initialized again after destroy. Sources are
     * built only once the map is delivered asynchronously.
     */
    @Override
    public void initialize(PangeaConfig config) {
        touchPadding = config.getTouchPadding();
        destroyed = false;
        mapView.getMapAsync(map -> {
            if (destroyed) {
                return;
            }
            VectorTileRenderer.this.map = map;
            mapboxResourceHandler.createResources(VectorTileRenderer.this.map);
            updateSources(VectorTileRenderer.this.map);
        });
    }


    /**
     * The flag is set before the null check, so a map callback still pending from initialize is
     * ignored. Layers are removed before their sources.
     */
    @Override
    public void destroy() {
        destroyed = true;
        if (null == map) {
            return;
        }

        layerGroup.remove();
        mapboxResourceHandler.destroyResources(map);
        for (SourceData sourceData : sourceDataMap.values()) {
            sourceData.removeFromMap(map);
        }
        map = null;
    }

    /**
     * Searches one layer at a time from the end of the ordered list toward the start, and returns
     * the first feature of the first layer that has any hit. It returns null when there is no map
     * or nothing is found.
     */
    @CheckForNull
    public Feature getVectorTouchedAt(LatLng target) {
        if (null == map) {
            return null;
        }
        RectF tapRegion = getSearchArea(target, map);

        List<LayerGroupNode> layers = layerGroup.getOrderedItems();
        for (ListIterator<LayerGroupNode> iterator = layers.listIterator(layers.size()); iterator.hasPrevious(); ){
            LayerGroupItem vectorLayer = (LayerGroupItem) iterator.previous();
            List<Feature> vectors = vectorLayerSearcher.findVectors(map, tapRegion,
                    Collections.singletonList(vectorLayer.getLayer().getId()));
            if (!vectors.isEmpty()) {
                return vectors.get(0);
            }
        }

        return null;
    }

    /**
     * Searches every layer in list order and concatenates the results, so one layer's features
     * appear together.
     */
    public List<Feature> getVectorsAt(LatLng latLng) {
        if (null == map) {
            return Collections.emptyList();
        }
        List<Feature> allVectors = new ArrayList<>();
        RectF tapRect = getSearchArea(latLng, map);

        for (LayerGroupNode item : layerGroup.getOrderedItems()) {
            Layer vectorLayer = ((LayerGroupItem)item).getLayer();
            List<Feature> vectorsForLayer = vectorLayerSearcher
                    .findVectors(map, tapRect, Collections.singletonList(vectorLayer.getId()));
            allVectors.addAll(vectorsForLayer);
        }

        return allVectors;
    }

    /**
     * Builds a square of side 2 × touchPadding around the point on screen; for example, padding 10
     * at (100, 200) gives left 90, top 190, right 110, bottom 210.
     */
    private RectF getSearchArea(LatLng target, MapboxMap mapboxMap) {
        PointF screenLocation = mapboxMap.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(target));
        return new RectF(screenLocation.x - touchPadding, screenLocation.y - touchPadding,
                screenLocation.x + touchPadding, screenLocation.y + touchPadding);
    }

    /**
     * The top comes from the north-east corner and the bottom from the south-west one, because
     * screen y grows downward. All layer ids are searched in a single query.
     */
    public List<Feature> getVectorsAt(LatLngBounds latLngBounds) {
        if (null == map) {
            return Collections.emptyList();
        }
        Projection projection = map.getProjection();
        PointF northeast = projection.toScreenLocation(LatLngConverter.convertToMapbox(latLngBounds.getNorthEast()));
        PointF southwest = projection.toScreenLocation(LatLngConverter.convertToMapbox(latLngBounds.getSouthWest()));
        RectF rectF = new RectF(southwest.x, northeast.y, northeast.x, southwest.y);
        return vectorLayerSearcher.findVectors(map, rectF, layerGroup.getIds());
    }

    @Override
    public void show() {
        layerGroup.show();
    }

    @Override
    public void hide() {
        layerGroup.hide();
    }

    @Override
    public boolean isVisible() {
        return layerGroup.isVisible();
    }

    /**
     * Reuses the cached source for each template list and creates any missing one, adding it to
     * the map with the current levels and bounds. The layers of all listed sources are then passed
     * to CollectionUtils.interleave and added to the group in that order.
     */
    private void updateSources(MapboxMap map) {
        Collection<SourceData> sourceDataList = new ArrayList<>(sourceUrlTemplates.size());
        for (List<String> sourceUrlTemplate : sourceUrlTemplates) {
            SourceData sourceData = sourceDataMap.get(sourceUrlTemplate);
            if (null == sourceData) {
                String sourceId = UUID.randomUUID().toString();
                // The empty array is only a type hint for toArray, which returns a new String[]
                // sized to the list.
                String[] urlTemplateArray = sourceUrlTemplate.toArray(EMPTY_TEMPLATE_ARRAY);
                VectorSource vectorSource = sourceFactory.createVectorSource(
                        sourceId, minLevelOfDetail, maxLevelOfDetail, coverageBounds, urlTemplateArray);
                map.addSource(vectorSource);
                Collection<Layer> layers = layerGroupFiller.createLayers(vectorSource.getId(), minLevelOfDetail, maxLevelOfDetail);
                sourceData = new SourceData(layers, sourceId);
                sourceDataMap.put(sourceUrlTemplate, sourceData);
            }

            sourceDataList.add(sourceData);
        }

        List<LayerGroupItem> allLayers = getAllLayers(sourceDataList);

        for(LayerGroupItem item : allLayers) {
            layerGroup.add(item);
        }
    }

    private List<LayerGroupItem> getAllLayers(Collection<SourceData> sourceDataList) {
        Collection<Collection<LayerGroupItem>> allLayerGroups = new ArrayList<>(sourceDataList.size());
        for (SourceData sourceData : sourceDataList) {
            allLayerGroups.add(sourceData.layers);
        }
        return CollectionUtils.interleave(allLayerGroups);
    }

    /**
     * Keeps the layers made for one source, wrapped as group items in an unmodifiable list,
     * together with the source id needed to remove that source later.
     */
    private static class SourceData {
        final List<LayerGroupItem> layers;
        final String vectorSourceId;

        SourceData(Collection<Layer> layers, String vectorSourceId) {
            List<LayerGroupItem> layerList = new ArrayList<>(layers.size());
            for(Layer layer : layers){
                layerList.add(new LayerGroupItem(layer));
            }
            this.layers = Collections.unmodifiableList(layerList);
            this.vectorSourceId = vectorSourceId;
        }

        /**
         * Removes only the source; its layers are removed through the layer group.
         */
        void removeFromMap(MapboxMap mapboxMap) {
            mapboxMap.removeSource(vectorSourceId);
        }
    }
}
