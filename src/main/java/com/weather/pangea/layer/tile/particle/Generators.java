/*
 * Writes the Generators element of the particle configuration, which controls random placement of
 * new particles and whether past positions are generated. The placement area comes from a bounds
 * box and is written as a center point plus half-width and half-height extents. The box defaults
 * to the bounds of tile 0, 0, 0. A null box writes RandomPosition as disabled, with no child
 * elements.
 */
package com.weather.pangea.layer.tile.particle;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;

import java.io.IOException;

import javax.annotation.Nullable;

import org.xmlpull.v1.XmlSerializer;

/**
 * Contains all of the attributes in the "Generators" section in the
 * Particle Config.
 */
class Generators {
    private static final String GENERATORS_TAG = "Generators";
    private static final String RANDOM_POSITION_TAG = "RandomPosition";
    private static final String PAST_POSITION_TAG = "PastPosition";
    private static final String RANDOM_POSITION_CENTER_TAG = "Center";
    private static final String RANDOM_POSITION_EXTENT_TAG = "Extent";

    /**
     * A static default shared by every instance, computed once when the class loads.
     */
    private static final LatLngBounds DEFAULT_POSITION_BOUNDS = Tile.fromCoordinates(0, 0, 0).getBounds();
    @Nullable
    private LatLngBounds positionBounds = DEFAULT_POSITION_BOUNDS;
    private boolean pastPositionsEnabled = true;

    /**
     * Adds XML elements/attributes to the provided XML serializer based on the
     * current object values.
     * @param serializer XML serializer
     * @throws IOException if there is an IO error
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(ParticleConfigBuilder.NAMESPACE, GENERATORS_TAG);

        serializer.startTag(ParticleConfigBuilder.NAMESPACE, RANDOM_POSITION_TAG);
        // The enabled attribute is written as literal text here rather than through
        // addEnabledAttribute.
        if (positionBounds == null) {
            serializer.attribute(ParticleConfigBuilder.NAMESPACE, "enabled", "false");
        } else {
            serializer.attribute(ParticleConfigBuilder.NAMESPACE, "enabled", "true");
            serializer.startTag(ParticleConfigBuilder.NAMESPACE, RANDOM_POSITION_CENTER_TAG);
            LatLng center = positionBounds.getCenter();
            serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.x", String.valueOf(center.getLongitude()));
            serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.y", String.valueOf(center.getLatitude()));
            serializer.endTag(ParticleConfigBuilder.NAMESPACE, RANDOM_POSITION_CENTER_TAG);

            serializer.startTag(ParticleConfigBuilder.NAMESPACE, RANDOM_POSITION_EXTENT_TAG);
            // The extents are half the box size, so together with the center they span the whole
            // box. Example: width 360 and height 170 give extents 180.0 and 85.0.
            serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.x", String.valueOf(positionBounds.getWidth() / 2.0));
            serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.y", String.valueOf(positionBounds.getHeight() / 2.0));
            serializer.endTag(ParticleConfigBuilder.NAMESPACE, RANDOM_POSITION_EXTENT_TAG);
        }
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, RANDOM_POSITION_TAG);

        // Always written; the flag only sets its enabled attribute.
        serializer.startTag(ParticleConfigBuilder.NAMESPACE, PAST_POSITION_TAG);
        ParticleConfigBuilder.addEnabledAttribute(serializer, pastPositionsEnabled);
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, PAST_POSITION_TAG);

        serializer.endTag(ParticleConfigBuilder.NAMESPACE, GENERATORS_TAG);
    }

    void setPositionBounds(@Nullable LatLngBounds positionBounds) {
        this.positionBounds = positionBounds;
    }

    void setPastPositionsEnabled(boolean pastPositionsEnabled) {
        this.pastPositionsEnabled = pastPositionsEnabled;
    }
}
