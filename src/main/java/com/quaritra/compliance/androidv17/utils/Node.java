/*
 * A tree in which each node holds a value and its children are keyed by K. Callers build it by
 * adding to the map from getNodes, then look up any descendant by key, with no parent links kept.
 */
package com.quaritra.compliance.androidv17.utils;

import java.util.HashMap;
import java.util.Map;

public class Node<K, V> {

    private final Map<K, Node<K, V>> nodes = new HashMap<>();
    private final V value;

    public Node(final V value) {
        this.value = value;
    }

    /**
     * Checks the direct children first, then searches each child's subtree depth-first in HashMap
     * iteration order and returns the first match, or null. A deeper match in an earlier subtree
     * wins over a shallower one in a later subtree.
     */
    public Node<K, V> get(K key) {
        if (nodes.containsKey(key)) {
            return nodes.get(key);
        } else {
            for (Node<K, V> node : nodes.values()) {
                Node<K, V> requested = node.get(key);
                if (requested != null) {
                    return requested;
                }
            }
            return null;
        }
    }

    public V getValue() {
        return value;
    }

    /**
     * Same lookup order as get: direct children, then each subtree in turn.
     */
    public Node<K, V> getNode(K key) {
        Node<K, V> node = nodes.get(key);
        if (node != null) {
            return node;
        } else {
            for (Node<K, V> childNode : nodes.values()) {
                node = childNode.getNode(key);
                if (node != null) {
                    return node;
                }
            }
        }

        return node;
    }

    /**
     * Returns the live map, not a copy, so changes to it change the tree.
     */
    public Map<K, Node<K, V>> getNodes() {
        return nodes;
    }

}
