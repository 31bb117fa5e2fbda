package com.quaritra.compliance.androidv17.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flattens a BushTree into rows in depth-first order: each row's node, level (0 for roots) and
 * index text ("1", "1.2", ...), and each node id's row. Siblings follow the comparator, or the
 * order of the list the tree was built from. A node shows when the filter accepts it or any node
 * below it; shown siblings are numbered 1, 2, ... The default node, when set, is row 0 at level
 * 0 with an empty index, whatever the filter says.
 */
public class BushTreeMapper {

    public interface Filter {
        boolean accept(TreeNode node);
    }

    private BushTree<?> bushTree = new BushTree<>();
    private Comparator<Node<Object, TreeNode>> comparator;
    private Filter filter;
    private TreeNode defaultTreeNode;

    private Map<Integer, TreeNode> treeNodeMap = new HashMap<>();
    private Map<Integer, Integer> levelMap = new HashMap<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private Map<Object, Integer> positionMap = new HashMap<>();

    public BushTreeMapper() {
    }

    public BushTreeMapper(BushTree<?> bushTree) {
        setBushTree(bushTree);
    }

    public void setBushTree(BushTree<?> bushTree) {
        this.bushTree = bushTree;
        mapPositions();
    }

    /**
     * Used from the next mapping on.
     */
    public void setComparator(Comparator<Node<Object, TreeNode>> comparator) {
        this.comparator = comparator;
    }

    /**
     * Used from the next mapping on; null accepts every node.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setDefaultTreeNode(TreeNode defaultTreeNode) {
        this.defaultTreeNode = defaultTreeNode;
        mapPositions();
    }

    /**
     * Maps the rows again, for a changed filter. The maps are replaced whole, so a reader on
     * another thread sees either the old or the new rows.
     */
    @SuppressWarnings("unchecked")
    public synchronized void mapPositions() {
        Rows rows = new Rows();
        if (defaultTreeNode != null) {
            rows.add(defaultTreeNode, 0, "");
        }
        rows.addChildren((Node<Object, TreeNode>) (Node<Object, ?>) bushTree.getRoot(), 0, "");
        treeNodeMap = rows.nodes;
        levelMap = rows.levels;
        indexMap = rows.indexes;
        positionMap = rows.positions;
    }

    public synchronized Map<Integer, TreeNode> getTreeNodeMap() {
        return treeNodeMap;
    }

    public synchronized Map<Integer, Integer> getLevelMap() {
        return levelMap;
    }

    public synchronized Map<Integer, String> getIndexMap() {
        return indexMap;
    }

    public synchronized Map<Object, Integer> getPositionMap() {
        return positionMap;
    }

    /**
     * The index text of the node's row; null when it has no row.
     */
    public synchronized String getIndex(TreeNode node) {
        Integer position = positionMap.get(node.getId());
        return position == null ? null : indexMap.get(position);
    }

    private class Rows {
        final Map<Integer, TreeNode> nodes = new HashMap<>();
        final Map<Integer, Integer> levels = new HashMap<>();
        final Map<Integer, String> indexes = new HashMap<>();
        final Map<Object, Integer> positions = new HashMap<>();

        void add(TreeNode node, int level, String index) {
            int position = nodes.size();
            nodes.put(position, node);
            levels.put(position, level);
            indexes.put(position, index);
            positions.put(node.getId(), position);
        }

        void remove(TreeNode node) {
            int position = positions.remove(node.getId());
            nodes.remove(position);
            levels.remove(position);
            indexes.remove(position);
        }

        /**
         * Adds the shown children of parent and their subtrees; true when any was shown.
         */
        boolean addChildren(Node<Object, TreeNode> parent, int level, String parentIndex) {
            List<Node<Object, TreeNode>> children = new ArrayList<>(parent.getNodes().values());
            Collections.sort(children, comparator != null ? comparator : new Comparator<Node<Object, TreeNode>>() {
                @Override
                public int compare(Node<Object, TreeNode> first, Node<Object, TreeNode> second) {
                    return bushTree.getOrder(first.getValue().getId()) - bushTree.getOrder(second.getValue().getId());
                }
            });
            int shown = 0;
            for (Node<Object, TreeNode> child : children) {
                TreeNode node = child.getValue();
                String index = parentIndex + (shown + 1);
                add(node, level, index);
                boolean childrenShown = addChildren(child, level + 1, index + ".");
                if (childrenShown || filter == null || filter.accept(node)) {
                    shown++;
                } else {
                    remove(node);
                }
            }
            return shown > 0;
        }
    }
}
