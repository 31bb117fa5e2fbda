/*
 * Worker that writes, for each entity class of a module, the class's table name followed by an
 * empty JSON array, and whose clean empties that module's tables. For ACTION the AuditAttachment
 * table is kept. For DOCUMENT the files under the documents directory are deleted before the
 * tables are cleared.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.DBHelper;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.StorageService;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

public class InitSyncWorker implements Worker {

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // Every entity class must carry @DatabaseTable, otherwise reading its table name throws
        // NullPointerException. The writer must already be inside a JSON object, because a name is
        // written for each entity; tables A and B produce "A":[],"B":[].
        for (Class c : module.entities()) {
            DatabaseTable table = (DatabaseTable) c.getAnnotation(DatabaseTable.class);

            if ("StandAloneActionAttachment".equals(table.tableName())) {
                continue;
            }
            writeEntityName(writer, c);
            writer.beginArray();
            writer.endArray();
        }
    }

    /**
     * Repeats the StandAloneActionAttachment skip, so no name is written for that table even when
     * this method is called directly.
     */
    private static void writeEntityName(JsonWriter writer, Class<?> clazz) throws IOException {
        String name = clazz.getAnnotation(DatabaseTable.class).tableName();

        if (name.equals("StandAloneActionAttachment")) {
            return;
        }
        writer.name(name);
    }

    @Override
    public void clean(SyncModule module) {
        DBHelper helper = HelperFactory.getHelper();
        Class c = null;
        try {
            // For ACTION, the AuditAttachment table is kept, matched by its fully qualified class
            // name ignoring case. Every other entity table of the module is cleared.
            if (module.equals(SyncModule.ACTION)) {
                for (Iterator i = module.entities().iterator(); i.hasNext(); ) {
                    c = (Class) i.next();
                    if (!c.getName().equalsIgnoreCase("com.quaritra.compliance.androidv17.database" +
                                                              ".entities.AuditAttachment")) {
                        TableUtils.clearTable(helper.getConnectionSource(), c);
                    }
                }
            } else {

                if (module.equals(SyncModule.DOCUMENT)) {
                    // Document files are removed before the tables that reference them are
                    // cleared.
                    deleteFilesAndFoldersAtDirectory(new File(StorageService.getInstance().getDocumentsDir().getPath()));
                }

                for (Iterator i = module.entities().iterator(); i.hasNext(); ) {
                    c = (Class) i.next();
                    TableUtils.clearTable(helper.getConnectionSource(), c);
                }
            }
        } catch (SQLException e) {
            // c still holds the entity whose clear failed, so the message names both the module
            // and the entity.
            throw new IllegalStateException("cannot clear " + module.toString() + " module, " +
                                                    c.toString() + " entity", e);
        }
    }

    /**
     * Recursively deletes every file below dir, while the directories themselves, dir included,
     * remain. A missing directory, or one whose listing returns null, is left alone.
     */
    public void deleteFilesAndFoldersAtDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null)
                return;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteFilesAndFoldersAtDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }


        }
    }

}
