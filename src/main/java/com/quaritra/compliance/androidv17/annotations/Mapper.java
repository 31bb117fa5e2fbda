/*
 * Builds reflection maps from ORMLite entity classes. createFieldMap keys each DatabaseField field
 * of a class, skipping generated-id fields, by its SyncUpSerializedName value or else its column
 * name, and makes each field accessible. createNotNullMap records, for each given field, whether
 * its DatabaseField forbids null.
 */
package com.quaritra.compliance.androidv17.annotations;

import com.quaritra.compliance.androidv17.interfaces.SyncUpSerializedName;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.google.common.base.Strings;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class Mapper {
    public static final String TAG = Mapper.class.getSimpleName();

    public static Map<String, Field> createFieldMap(Class<?> cls) {
        Field[] fields = Commons.getAnnotatedDeclaredFields(cls, DatabaseField.class, true);
        Map<String, Field> fieldMap = new HashMap<>();
        for (Field field : fields) {
            // Generated-id fields are left out, so the map never holds the auto-assigned key.
            if (!Objects.requireNonNull(field.getAnnotation(DatabaseField.class)).generatedId()) {
                field.setAccessible(true);
                final String serializedName;
                String syncUpFieldName = null;
                if (field.isAnnotationPresent(SyncUpSerializedName.class)) {
                    syncUpFieldName = Objects.requireNonNull(field.getAnnotation(SyncUpSerializedName.class)).value();
                }
                String filedName = Objects.requireNonNull(field.getAnnotation(DatabaseField.class)).columnName();
                // When both names are missing this only logs; the field is still stored under the
                // null or empty key, and another field with the same key overwrites it.
                if (Strings.isNullOrEmpty(syncUpFieldName) && Strings.isNullOrEmpty(filedName)) {
                    Timber.e("column name for field " + field.getName() + " of table " + cls.getSimpleName() + " not specified");
                }
                // A non-null SyncUpSerializedName value wins even when empty; only null falls back
                // to the column name.
                serializedName = syncUpFieldName != null ? syncUpFieldName : filedName;
                fieldMap.put(serializedName, field);
            }
        }
        return fieldMap;
    }

    /**
     * Every field passed must carry DatabaseField, as the values from createFieldMap do, or
     * requireNonNull throws.
     */
    public static Map<Field, Boolean> createNotNullMap(Collection<Field> fields) {
        Map<Field, Boolean> notNullMap = new HashMap<>();
        for (Field field : fields) {
            boolean notNull = !Objects.requireNonNull(field.getAnnotation(DatabaseField.class)).canBeNull();
            notNullMap.put(field, notNull);
        }
        return notNullMap;
    }
}
