package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class which holds the indexes of the entity if an entity extend this class.
 */
public abstract class EntityWithIndexes {

    /**
     * Appended to index names. For example, table "Document" with column "AuditID" gives
     * "Document_AuditID_idx".
     */
    public static final String INDEX_SUFFIX = "_idx";

    /**
     * Cached per instance from the first tableName passed in. Later calls with another name reuse
     * the old names. Transient, so Gson skips it when serialising entities.
     */
    private transient HashMap<Field, String> indexes;

    /**
     * @param tableName the table name
     * @return the list of queries which drop the indexes of the entity
     * if entity has any.
     */
    public List<String> getDisableIndexesQuery(String tableName) {
        // Fills the cache. getEnableIndexesQuery returns an empty list until this has run on the
        // same instance.
        if (indexes == null) {
            indexes = collectTableIndexes(tableName);
        }

        if (indexes.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> disableIndexes = new ArrayList<>();
        for (String indexName : indexes.values()) {
            disableIndexes.add("drop index if exists " + "\"" + indexName + "\"");
        }

        return disableIndexes;
    }

    /**
     * @param tableName the table name
     * @return the list of queries which create the indexes of the entity
     * if entity has any.
     */
    public List<String> getEnableIndexesQuery(String tableName) {
        // Builds queries only from the cache filled by getDisableIndexesQuery, so call that first
        // on this instance.
        if (indexes == null || indexes.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> enableIndexes = new ArrayList<>();
        // Iterates a HashMap, so the order of the statements is not fixed.
        for (Map.Entry<Field, String> index : indexes.entrySet()) {
            enableIndexes.add("create index " +
                    "\"" + index.getValue() + "\"" +
                    " on \"" + tableName +
                    "\" (\"" + index.getKey().getName() + "\")");
        }

        return enableIndexes;
    }

    private HashMap<Field, String> collectTableIndexes(String tableName) {
        indexes = new HashMap<>();

        // getFields returns only public fields, including inherited ones. A non-public annotated
        // field gets no index here.
        Field[] entityFields = this.getClass().getFields();
        for (Field field : entityFields) {
            if (field.isAnnotationPresent(DatabaseField.class)) {
                DatabaseField columnField = field.getAnnotation(DatabaseField.class);

                if (columnField != null && columnField.index()) {
                    indexes.put(field, tableName + "_" + columnField.columnName() + INDEX_SUFFIX);
                }
            }
        }
        return indexes;
    }

}
