/*
 * Writes the FollowCameraView element of the particle configuration, holding whether particles
 * follow the camera and the region they are clipped to. The nested ClippingRegion element is
 * written only while following is on. A world-sized region is written as disabled, with the
 * placeholder bounds instead of its own.
 */
package com.weather.pangea.layer.tile.particle;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Encapsulates all of the attributes in the "FollowCameraView" section of the
 * Particle config (including the nested "ClippingRegion" attributes).
 */
class CameraView {
    private static final String XML_TAG = "FollowCameraView";
    private static final String CLIPPING_REGION_TAG = "ClippingRegion";
    /**
     * Written in place of the region when clipping is off, so that the ClippingRegion element
     * still carries bounds attributes.
     */
    private static final LatLngBounds DISABLED_CLIPPING_BOUNDS = new LatLngBounds(new LatLng(0.0, 0.0), new LatLng(0.0, 0.0));

    private boolean followCamera = true;
    /**
     * World bounds mean no clipping, and addToXml compares against LatLngBounds.WORLD to decide.
     */
    private LatLngBounds clippingRegion = LatLngBounds.WORLD;

    /**
     * Adds XML elements/attributes to the provided XML serializer based on the
     * current object values.
     * @param serializer XML serializer
     * @throws IOException if there is an IO error
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);
        ParticleConfigBuilder.addEnabledAttribute(serializer, followCamera);
        if (followCamera) {
            // Clipping counts as enabled for any region other than the whole world.
            final boolean enabled = !clippingRegion.equals(LatLngBounds.WORLD);
            final LatLngBounds clippingBounds = enabled ? clippingRegion : DISABLED_CLIPPING_BOUNDS;

            serializer.startTag(ParticleConfigBuilder.NAMESPACE, CLIPPING_REGION_TAG);
            ParticleConfigBuilder.addEnabledAttribute(serializer, enabled);
            addBoundsAttributes(serializer, clippingBounds);
            serializer.endTag(ParticleConfigBuilder.NAMESPACE, CLIPPING_REGION_TAG);
        }
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);
    }

    /**
     * Packs the bounds into one four-part value. x is the southwest longitude, y the northeast
     * latitude, z the northeast longitude and w the southwest latitude. Example: southwest
     * latitude 10 and longitude -20 with northeast latitude 30 and longitude 40 give x -20.0, y
     * 30.0, z 40.0 and w 10.0.
     */
    private void addBoundsAttributes(XmlSerializer serializer, LatLngBounds bounds) throws IOException {
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.x", String.valueOf(bounds.getSouthWest().getLongitude()));
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.y", String.valueOf(bounds.getNorthEast().getLatitude()));
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.z", String.valueOf(bounds.getNorthEast().getLongitude()));
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value.w", String.valueOf(bounds.getSouthWest().getLatitude()));
    }

    void setClippingRegion(LatLngBounds clippingRegion) {
        this.clippingRegion = Preconditions.checkNotNull(clippingRegion, "clippingRegion cannot be null");
    }

    void setFollowCamera(boolean followCamera) {
        this.followCamera = followCamera;
    }
}
