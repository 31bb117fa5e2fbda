/*
 * Named container for passing mixed data together, with objects, lists, maps and BushTree
 * instances kept in four separate HashMaps. Each kind has its own namespace, so one name can hold
 * a value of each kind. Storing under a name again replaces the earlier value, and getters return
 * null for unknown names.
 */
package com.quaritra.compliance.androidv17.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBundle {

    private final Map<String, Object> objects;
    private final Map<String, List<?>> lists;
    private final Map<String, Map<?, ?>> maps;
    private final Map<String, BushTree> trees;

    public DataBundle() {
        objects = new HashMap<>();
        lists = new HashMap<>();
        maps = new HashMap<>();
        trees = new HashMap<>();
    }

    public void putObject(String name, Object object) {
        objects.put(name, object);
    }

    public Object getObject(String name) {
        return objects.get(name);
    }

    public void putList(String name, List<?> list) {
        lists.put(name, list);
    }

    /**
     * Returns a raw List, so callers cast elements back to the type they stored.
     */
    public List getList(String name) {
        return lists.get(name);
    }

    public void putMap(String name, Map<?,?> map) {
        maps.put(name, map);
    }

    public Map<?,?> getMap(String name) {
        return maps.get(name);
    }

    public void putBushTree(String name, BushTree bushTree) {
        trees.put(name, bushTree);
    }

    public BushTree getBushTree(String name) {
        return trees.get(name);
    }

}
