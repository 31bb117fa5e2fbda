/*
 * Pairs a class with an entity name taken from its ORMLite annotations. A class-level
 * DatabaseField column name takes precedence over a DatabaseTable table name. The name is null
 * when neither annotation is present.
 */
package com.quaritra.compliance.androidv17.annotations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

public class EntityDescriptor {

    private final Class<?> cls;
    private final String entityName;

    public EntityDescriptor(Class<?> cls) {
        this.cls = cls;
        if (cls.getAnnotation(DatabaseField.class) != null) {
            entityName = Objects.requireNonNull(cls.getAnnotation(DatabaseField.class)).columnName();
        } else if (cls.getAnnotation(DatabaseTable.class) != null) {
            entityName = Objects.requireNonNull(cls.getAnnotation(DatabaseTable.class)).tableName();
        } else {
            entityName = null;
        }
    }

    public Class<?> getCls() {
        return cls;
    }

    public String getEntityName() {
        return entityName;
    }


}
