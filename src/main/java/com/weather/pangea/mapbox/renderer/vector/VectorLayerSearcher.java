/*
 * Turns what Mapbox has rendered in a screen rectangle into the SDK's feature objects. findVectors
 * queries the rendered features of the given style layers and passes each one to convert. A point
 * keeps its exact position. Every other geometry is reduced to the box around all its coordinates,
 * which addToExtent finds by walking nested coordinate lists. toMap copies the JSON properties
 * into an ordered map.
 */
package com.weather.pangea.mapbox.renderer.vector;

import android.graphics.RectF;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the vector features Mapbox has drawn in a screen area and turns them into the SDK's
 * features: a point geometry gives a {@link PointFeature}, any other geometry a {@link Feature}
 * covering the bounds of its coordinates. Properties keep their JSON values as strings, numbers
 * and booleans.
 */
class VectorLayerSearcher {

    /**
     * @param layerIds the style layers to search; none gives no features
     */
    List<Feature> findVectors(MapboxMap map, RectF area, Collection<String> layerIds) {
        // An empty id list returns at once, without querying the map.
        if (layerIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<com.mapbox.services.commons.geojson.Feature> rendered =
                map.queryRenderedFeatures(area, layerIds.toArray(new String[0]));
        List<Feature> features = new ArrayList<>(rendered.size());
        for (com.mapbox.services.commons.geojson.Feature mapboxFeature : rendered) {
            Feature feature = convert(mapboxFeature);
            // convert returns null for features it cannot place, and those are dropped.
            if (feature != null) {
                features.add(feature);
            }
        }
        return features;
    }

    static Feature convert(com.mapbox.services.commons.geojson.Feature mapboxFeature) {
        Geometry<?> geometry = mapboxFeature.getGeometry();
        if (geometry == null) {
            return null;
        }
        Map<String, Object> properties = toMap(mapboxFeature.getProperties());
        if (geometry instanceof Point) {
            Position position = ((Point) geometry).getCoordinates();
            // LatLng takes latitude first, while a GeoJSON position stores longitude and latitude
            // separately.
            return new PointFeature(new LatLng(position.getLatitude(), position.getLongitude()), properties);
        }
        // The extent starts inverted, so the first position sets all four sides.
        double[] extent = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        addToExtent(geometry.getCoordinates(), extent);
        // With no positions the extent stays inverted, south above north, and the feature is
        // dropped.
        if (extent[0] > extent[2]) {
            return null;
        }
        // Example: a line through (lng 10, lat 20) and (lng 12, lat 18) gives extent 18, 10, 20,
        // 12, that is bounds from (18, 10) to (20, 12).
        return new Feature(new LatLngBounds(new LatLng(extent[0], extent[1]), new LatLng(extent[2], extent[3])),
                properties);
    }

    /**
     * Walks positions nested in lists to any depth; extent is south, west, north, east.
     */
    private static void addToExtent(Object coordinates, double[] extent) {
        if (coordinates instanceof Position) {
            Position position = (Position) coordinates;
            extent[0] = Math.min(extent[0], position.getLatitude());
            extent[1] = Math.min(extent[1], position.getLongitude());
            extent[2] = Math.max(extent[2], position.getLatitude());
            extent[3] = Math.max(extent[3], position.getLongitude());
        } else if (coordinates instanceof Iterable) {
            for (Object item : (Iterable<?>) coordinates) {
                addToExtent(item, extent);
            }
        }
    }

    private static Map<String, Object> toMap(JsonObject json) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // A feature without properties gets an empty map rather than null.
        if (json == null) {
            return properties;
        }
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    properties.put(entry.getKey(), primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    properties.put(entry.getKey(), primitive.getAsNumber());
                } else {
                    properties.put(entry.getKey(), primitive.getAsString());
                }
            } else if (!value.isJsonNull()) {
                // Objects and arrays are kept as their JSON text; JSON nulls are left out of the
                // map entirely.
                properties.put(entry.getKey(), value.toString());
            }
        }
        return properties;
    }
}
