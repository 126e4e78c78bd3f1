package com.weather.pangea.mapbox;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A node of a layer group tree: a single Mapbox style layer or a group of nodes. The tree's order
 * is the drawing order of its layers, bottom first.
 */
public abstract class LayerGroupNode {

    @Nullable
    private LayerGroup parent;

    @CheckForNull
    LayerGroup getParent() {
        return parent;
    }

    void setParent(@Nullable LayerGroup parent) {
        this.parent = parent;
    }

    /**
     * @return the style layer ids under this node, in drawing order
     */
    public abstract List<String> getIds();

    abstract void setVisible(boolean visible);
}
