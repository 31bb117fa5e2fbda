package com.quaritra.compliance.androidv17.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A forest of TreeNode items linked by getId/getParentId. An item whose parent is not among the
 * items is a root. Nodes are keyed by the item's id.
 */
public class BushTree<T extends TreeNode> {
    private final Node<Object, T> root = new Node<>(null);
    private final Map<Object, Integer> order = new HashMap<>();

    public BushTree() {
    }

    public BushTree(List<? extends T> items) {
        Map<Object, Node<Object, T>> nodes = new HashMap<>();
        for (T item : items) {
            nodes.put(item.getId(), new Node<Object, T>(item));
            order.put(item.getId(), order.size());
        }
        for (T item : items) {
            Node<Object, T> parent = item.getParentId() == null ? null : nodes.get(item.getParentId());
            (parent == null ? root : parent).getNodes().put(item.getId(), nodes.get(item.getId()));
        }
    }

    /**
     * The node of the item with this id, searched through the whole tree; null when absent.
     */
    public Node<Object, T> getNode(Object id) {
        return root.getNode(id);
    }

    /**
     * The node above the roots; it holds no item.
     */
    Node<Object, T> getRoot() {
        return root;
    }

    /**
     * Position of the item with this id in the list the tree was built from.
     */
    int getOrder(Object id) {
        return order.get(id);
    }
}
