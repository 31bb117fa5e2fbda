/*
 * Checks how BushTreeMapper flattens a BushTree of parent-linked nodes into numbered rows. A small
 * place list is fed through a mapper whose comparator orders siblings by name. rows reads the
 * index, node and level maps at each position, so every expected string shows order, dotted
 * outline number and depth together. The second test adds a filter and a default node to show
 * pruning and the extra top row.
 */
package com.quaritra.compliance.androidv17;

import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.Node;
import com.quaritra.compliance.androidv17.utils.TreeNode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BushTreeTest {

    /**
     * A root has a null parentId; toString gives the name that both the comparator and the filter
     * read.
     */
    private static class Place implements TreeNode {
        final Long id;
        final Long parentId;
        final String name;

        Place(long id, Long parentId, String name) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
        }

        @Override
        public Object getId() {
            return id;
        }

        @Override
        public Object getParentId() {
            return parentId;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The list is not in tree order: Japan precedes its parent Asia, and France precedes Belgium.
     * The expected rows therefore show that the mapper links and sorts the nodes itself.
     */
    private static final List<Place> PLACES = Arrays.asList(new Place(1, null, "Europe"), new Place(3, 1L, "France"),
            new Place(2, 1L, "Belgium"), new Place(4, 2L, "Brussels"), new Place(6, 5L, "Japan"), new Place(5, null, "Asia"));

    private static BushTreeMapper mapperByName() {
        BushTreeMapper mapper = new BushTreeMapper();
        mapper.setComparator(new Comparator<Node<Object, TreeNode>>() {
            @Override
            public int compare(Node<Object, TreeNode> first, Node<Object, TreeNode> second) {
                // String.compareTo is case sensitive; every name here starts with a capital, so
                // the order is alphabetical.
                return first.getValue().toString().compareTo(second.getValue().toString());
            }
        });
        return mapper;
    }

    private static List<String> rows(BushTreeMapper mapper) {
        List<String> rows = new ArrayList<>();
        // Positions run from 0 to one less than the node map's size, and the index and level maps
        // are read at the same position.
        for (int i = 0; i < mapper.getTreeNodeMap().size(); i++) {
            rows.add(mapper.getIndexMap().get(i) + " " + mapper.getTreeNodeMap().get(i) + " @" + mapper.getLevelMap().get(i));
        }
        return rows;
    }

    @Test
    public void depthFirstRowsFollowTheComparator() {
        BushTreeMapper mapper = mapperByName();
        mapper.setBushTree(new BushTree<>(PLACES));

        // Asia sorts before Europe, so it is root 1 and its only child Japan is 1.1. Under Europe,
        // Belgium precedes France, giving 2.1 and 2.2, and Brussels is 2.1.1 at depth 2.
        assertEquals(Arrays.asList("1 Asia @0", "1.1 Japan @1", "2 Europe @0", "2.1 Belgium @1", "2.1.1 Brussels @2",
                "2.2 France @1"), rows(mapper));
        // The position map goes from node id to row: Brussels, id 4, is the fifth row, position 4.
        assertEquals(Integer.valueOf(4), mapper.getPositionMap().get(4L));
        assertEquals("2.1.1", mapper.getIndex(PLACES.get(3)));
    }

    @Test
    public void filterKeepsMatchesWithTheirAncestorsBelowTheDefaultRow() {
        BushTreeMapper mapper = mapperByName();
        mapper.setFilter(new BushTreeMapper.Filter() {
            @Override
            public boolean accept(TreeNode node) {
                return node.toString().toLowerCase().contains("bru");
            }
        });
        mapper.setBushTree(new BushTree<>(PLACES));
        mapper.setDefaultTreeNode(new Place(-2, null, "All"));

        // Only Brussels matches "bru", yet its ancestors Europe and Belgium stay above it. Asia
        // and Japan are dropped and numbering restarts at 1. The default node takes row 0 with an
        // empty index, which pushes Brussels to position 3.
        assertEquals(Arrays.asList(" All @0", "1 Europe @0", "1.1 Belgium @1", "1.1.1 Brussels @2"), rows(mapper));
        assertEquals(Integer.valueOf(0), mapper.getPositionMap().get(-2L));
        assertEquals(Integer.valueOf(3), mapper.getPositionMap().get(4L));
    }
}
