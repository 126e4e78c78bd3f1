// Stand-in for Mapbox Maps v11's Style (the SDK is not served here): the ids of a loaded style's layers, in drawing
// order (the first is the bottom), and of its sources. Nothing is fetched or drawn, so a style starts empty.
package com.mapbox.maps;

import java.util.ArrayList;
import java.util.List;

public final class Style {
    private final List<String> layerIds = new ArrayList<>();
    /** Sources come in only through a source's bindTo, which no line calls yet, so this stays empty for now. */
    private final List<String> sourceIds = new ArrayList<>();

    Style() {
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    /** Layer.bindTo goes through here. Adding an id that the style holds already fails, as in Mapbox. */
    public void addStyleLayer(String layerId, LayerPosition position) {
        if (layerIds.contains(layerId)) {
            throw new IllegalStateException("Layer " + layerId + " already exists.");
        }
        layerIds.add(indexFor(position), layerId);
    }

    public void moveStyleLayer(String layerId, LayerPosition position) {
        if (layerIds.remove(layerId)) {
            layerIds.add(indexFor(position), layerId);
        }
    }

    public void removeStyleLayer(String layerId) {
        layerIds.remove(layerId);
    }

    public boolean styleLayerExists(String layerId) {
        return layerIds.contains(layerId);
    }

    public List<StyleObjectInfo> getStyleLayers() {
        return infos(layerIds);
    }

    public void removeStyleSource(String sourceId) {
        sourceIds.remove(sourceId);
    }

    public List<StyleObjectInfo> getStyleSources() {
        return infos(sourceIds);
    }

    /**
     * Above a layer goes right after it, below a layer goes at its place, at an index goes there. A missing
     * reference layer, an index out of range or no position at all puts the layer on top.
     */
    private int indexFor(LayerPosition position) {
        int index = -1;
        if (position != null) {
            if (position.above != null) {
                int above = layerIds.indexOf(position.above);
                index = above < 0 ? -1 : above + 1;
            } else if (position.below != null) {
                index = layerIds.indexOf(position.below);
            } else if (position.at != null) {
                index = position.at;
            }
        }
        return index < 0 || index > layerIds.size() ? layerIds.size() : index;
    }

    private static List<StyleObjectInfo> infos(List<String> ids) {
        List<StyleObjectInfo> infos = new ArrayList<>();
        for (String id : ids) {
            infos.add(new StyleObjectInfo(id));
        }
        return infos;
    }
}
