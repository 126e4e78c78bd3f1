package com.weather.pangea.mapbox;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered group of style layers and nested groups that is shown, hidden and removed as one.
 * Nodes added later draw above earlier ones.
 */
public class LayerGroup extends LayerGroupNode {

    private final List<LayerGroupNode> children = new ArrayList<>();
    private boolean visible = true;

    /**
     * Appends the node on top of the group; a node already in another group is moved here. A node
     * added to a hidden group is hidden too.
     */
    public synchronized void add(LayerGroupNode node) {
        Preconditions.checkNotNull(node, "node cannot be null");
        Preconditions.checkArgument(node != this, "a group cannot contain itself");
        LayerGroup oldParent = node.getParent();
        if (oldParent != null) {
            oldParent.removeChild(node);
        }
        children.add(node);
        node.setParent(this);
        if (!visible) {
            node.setVisible(false);
        }
    }

    public synchronized void clearChildren() {
        for (LayerGroupNode child : children) {
            child.setParent(null);
        }
        children.clear();
    }

    /**
     * Takes the group, with its children, out of its parent group.
     */
    public void remove() {
        LayerGroup parent = getParent();
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    /**
     * @return the leaves of the tree, bottom first
     */
    public synchronized List<LayerGroupNode> getOrderedItems() {
        List<LayerGroupNode> items = new ArrayList<>();
        for (LayerGroupNode child : children) {
            if (child instanceof LayerGroup) {
                items.addAll(((LayerGroup) child).getOrderedItems());
            } else {
                items.add(child);
            }
        }
        return Collections.unmodifiableList(items);
    }

    @Override
    public synchronized List<String> getIds() {
        List<String> ids = new ArrayList<>();
        for (LayerGroupNode child : children) {
            ids.addAll(child.getIds());
        }
        return ids;
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public synchronized boolean isVisible() {
        return visible;
    }

    @Override
    synchronized void setVisible(boolean visible) {
        this.visible = visible;
        for (LayerGroupNode child : children) {
            child.setVisible(visible);
        }
    }

    private synchronized void removeChild(LayerGroupNode node) {
        if (children.remove(node)) {
            node.setParent(null);
        }
    }
}
