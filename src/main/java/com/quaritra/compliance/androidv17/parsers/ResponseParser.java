/*
 * Streams a sync response whose top-level JSON object maps table names to row data and writes the
 * rows to the local database. Each name is looked up in DatabaseModel.ENTITIES for an entity
 * class, a DAO is built for it, and the value is deserialized into instances and saved. Array
 * values are read and saved in chunks, with table indexes turned off for EntityWithIndexes types
 * and turned back on afterward. One special boolean key sets a static flag on SyncTask instead of
 * naming a table. Unknown names are recorded in SyncErrorsStat and skipped.
 */
package com.quaritra.compliance.androidv17.parsers;

import android.util.JsonReader;
import android.util.JsonToken;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.DatabaseModel;
import com.quaritra.compliance.androidv17.database.entities.EntityWithIndexes;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncErrorsStat;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.sync.SyncTask;
import com.quaritra.compliance.androidv17.sync.ValuesInterpreter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class ResponseParser {

    public static final String TAG = ResponseParser.class.getSimpleName();

    /**
     * The reader decodes the stream as UTF-8 and is closed in finally even when parsing throws,
     * which also closes the wrapped stream. Reflection and IO exceptions reach the caller
     * unchanged.
     */
    public void parse(final InputStream inputStream) throws IllegalAccessException, InstantiationException, IOException {
        final JsonReader jr = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            long time = System.currentTimeMillis();
            readTables(jr);
            Timber.i(CmoApplication.TAG, "parsed respond JSON data in " + (System.currentTimeMillis() - time) + " ms");
        } finally {
            jr.close();
        }
    }

    private void readTables(final JsonReader jr) throws IllegalAccessException, InstantiationException, IOException {
        // One serializer serves the whole response. Its isArrayEnded state drives the chunk loop
        // for the array being read.
        final JsonSerializer jsonSerializer = new JsonSerializer(new ValuesInterpreter());

        jr.beginObject();
        while (jr.hasNext()) {
            String tableName = jr.nextName();
            // A boolean value is consumed here. Any other value still goes through the entity
            // lookup below, which skips it if no entity is registered under this name.
            if (tableName.equals("HideEmailFeedbackLinkOnMobile") && jr.peek() == JsonToken.BOOLEAN) {
                String currentValue = String.valueOf(jr.nextBoolean());
                // The boolean is turned into the string "true" or "false" and stored that way, so
                // readers of the flag compare strings.
                if (currentValue.contains("true")) {
                    SyncTask.isHideEmailFeedbackLinkOnMobile = "true";
                } else if (currentValue.contains("false")) {
                    SyncTask.isHideEmailFeedbackLinkOnMobile = "false";
                }
                continue;
            }
            Timber.d("reading table's <" + tableName + "> data from JSON");
            Timber.d("check.entities", "\tentity: " + tableName);
            // skipValue is needed before continue, so the reader sits on the next key. Without it
            // the next nextName call would land on this value and fail.
            if (!DatabaseModel.ENTITIES.containsKey(tableName)) {
                Timber.d(CmoApplication.TAG, tableName + " does not exist in the model");
                SyncErrorsStat.getInstance().registerMissingEntity(tableName);
                jr.skipValue();
                continue;
            }
            final Class<?> entityClass = DatabaseModel.ENTITIES.get(tableName);
            final CMOBaseDaoImpl dao;
            try {
                // A DAO is created per table name. If creation fails, the value is skipped so the
                // stream stays aligned and later tables still load.
                dao = new CMOBaseDaoImpl<>(HelperFactory.getHelper().getConnectionSource(), entityClass, false);
            } catch (SQLException e) {
                Timber.e("failed to found dao associated with entity " + entityClass.getSimpleName(), e);
                jr.skipValue();
                continue;
            }
            if (jr.peek() == JsonToken.BEGIN_ARRAY) {
                // Indexes are dropped once for the whole array, not per chunk. The finally below
                // restores them even if a chunk fails to save, but only when disabling fully
                // succeeded.
                boolean isIndexesDisabled = disableTableIndexes(entityClass, dao);

                try {
                do {
                    // Each pass returns the next chunk of the array, and the loop runs until the
                    // serializer reports the closing bracket.
                    Collection collection = jsonSerializer.deserializeArray(jr, entityClass);
                    // Rows of audit, document, competence and bulletin module entities, and
                    // NonCompliance matched by full class name, are upserted. All other types use
                    // plain create, so a duplicate id there fails the batch.
                    boolean isUpdatableRows = SyncModule.AUDIT.entities().contains(entityClass) ||
                            SyncModule.DOCUMENT.entities().contains(entityClass) ||
                            SyncModule.COMPETENCE.entities().contains(entityClass) ||
                            SyncModule.BULLETIN.entities().contains(entityClass) ||
                            (entityClass.getName().equalsIgnoreCase("com.quaritra.compliance.androidv17.database.entities.NonCompliance"));
                    saveRows(entityClass, collection, dao, isUpdatableRows);
                    collection.clear();
                } while (!jsonSerializer.isArrayEnded());
                } finally {
                if (isIndexesDisabled) {
                    enableTableIndexes(entityClass, dao);
                }
                }
            } else {
                // A non-array value is deserialized in one go, and each object is upserted on its
                // own, with no batch and no index handling.
                final Collection objects = jsonSerializer.deserialize(jr, entityClass);
                for (Object object : objects) {
                    dao.createOrUpdate(object);
                }
            }
        }
        jr.endObject();
    }

    /**
     * Returns true only when the entity implements EntityWithIndexes and every disable query ran.
     * Any exception yields false, so the caller will not attempt to re-enable.
     */
    private boolean disableTableIndexes(final Class<?> entityClass, final CMOBaseDaoImpl dao) {
        if (!EntityWithIndexes.class.isAssignableFrom(entityClass)) {
            return false;
        }
        try {
            // The throwaway instance exists only to build the SQL, which requires the entity to
            // have an accessible no-argument constructor.
            EntityWithIndexes entityWithIndexes = (EntityWithIndexes) entityClass.newInstance();
            List<String> indexesQuery = entityWithIndexes.getDisableIndexesQuery(dao.getTableInfo().getTableName());
            for (String query : indexesQuery) {
                // Each raw query result is closed at once to release its cursor. Only the side
                // effect of the statement is wanted.
                dao.queryRaw(query).close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void enableTableIndexes(final Class<?> entityClass, final CMOBaseDaoImpl dao) {
        try {
            EntityWithIndexes entityWithIndexes = (EntityWithIndexes) entityClass.newInstance();
            List<String> indexesQuery = entityWithIndexes.getEnableIndexesQuery(dao.getTableInfo().getTableName());
            for (String query : indexesQuery) {
                dao.queryRaw(query).close();
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot enable index for table " + entityClass.getAnnotation(DatabaseTable.class).tableName());
        }
    }

    private void saveRows(final Class<?> entityClass, final Collection<?> list, final CMOBaseDaoImpl dao, final boolean updatableRows) {
        if (list.size() > 0) {
            Timber.d("saving of deserialized objects of type " + entityClass.getSimpleName() + " started");
        }
        if (dao != null) {
            final Set idList = new HashSet();
            final String[] lastId = new String[1];
            try {
                // The whole chunk runs inside one callBatchTasks call. lastId is a one-element
                // array so the anonymous Callable can record the id of the row being written.
                dao.callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        for (Object object : list) {
                            Object id = dao.extractId(object);
                            // The id is recorded before the write, so after a failure lastId names
                            // the row that failed. A null id is recorded as "NULL".
                            lastId[0] = id == null ? "NULL" : id.toString();
                            if (updatableRows) {
                                dao.createOrUpdate(object);
                            } else {
                                dao.create(object);
                            }
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                String errorText = "\tsaving data to db failed";
                if (lastId[0] != null && lastId[0].length() > 0) {
                    errorText = errorText + ". ID: " + lastId[0];
                }
                Timber.w(errorText, e);
                throw new IllegalStateException(errorText, e);
            }
            Timber.d("\t\t saved some " + entityClass.getSimpleName());
        } else {
            Timber.e("\tdao " + entityClass.getSimpleName() + " not found");
        }
        if (list.size() > 0) {
            Timber.d("\t\tsaving of deserialized objects of type " + entityClass.getSimpleName() + " finished");
        }
    }

    // true if the first annotated id field is a plain id rather than a generated one
    private boolean checkIfClsNeedId(final Class<?> cls) {
        // getFields sees only public fields, inherited ones included, and reflection gives no
        // guaranteed order, so "first" depends on the runtime's field order.
        for (Field field : cls.getFields()) {
            final DatabaseField annotation = field.getAnnotation(DatabaseField.class);
            if (annotation == null) continue;
            if (annotation.id()) return true;
            if (annotation.generatedId()) return false;
        }
        return false;
    }

}
