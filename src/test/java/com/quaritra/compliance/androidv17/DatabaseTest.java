/*
 * Checks, under Robolectric and the app's own start, that the database opened at launch has a
 * table for every entity in DatabaseModel and that a saved row outlives the helper. Table names
 * are read from sqlite_master and compared case-insensitively with the names ORMLite derives for
 * each entity class. An Audit is then written through AuditHelper, the shared helper is released
 * and set again, and the row is read back.
 */
package com.quaritra.compliance.androidv17;

import android.database.Cursor;

import com.quaritra.compliance.androidv17.database.DatabaseModel;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.table.DatabaseTableConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void appStartCreatesEveryEntityTableAndSavedRowsOutliveTheHelper() {
        CmoApplication app = (CmoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CmoApplication.getInstance());
        assertTrue("the app's start opened the database", new File(DBHelper.getDbFilePath()).exists());

        Set<String> tables = new HashSet<>();
        try (Cursor cursor = HelperFactory.getHelper().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                // Lowercasing with a fixed locale keeps the comparison independent of the JVM's
                // default locale.
                tables.add(cursor.getString(0).toLowerCase(Locale.US));
            }
        }
        DatabaseType databaseType = HelperFactory.getHelper().getConnectionSource().getDatabaseType();
        // The size floor keeps the loop below from passing on an empty or near-empty entity map.
        assertTrue(DatabaseModel.ENTITIES.size() > 100);
        for (Class<?> entity : DatabaseModel.ENTITIES.values()) {
            // The expected name is the one ORMLite derives for the class under this database type.
            String table = DatabaseTableConfig.extractTableName(databaseType, entity);
            assertTrue("no table " + table, tables.contains(table.toLowerCase(Locale.US)));
        }

        Audit audit = new Audit();
        audit.auditName = "Fire exits";
        audit.qTemplateName = "Safety walk";
        audit.modifiedDateTime = new Date(1500000000000L);
        AuditHelper.getInstance().create(audit);

        // Releasing and setting the helper again sends the read below through a new helper, so the
        // audit must come back from the database file.
        HelperFactory.releaseHelper();
        assertNull(HelperFactory.getHelper());
        HelperFactory.setHelper(app);

        Audit stored = AuditHelper.getInstance().queryForId(audit.auditId);
        assertNotNull(stored);
        // A different instance with equal fields shows the row was rebuilt from storage.
        assertNotSame(audit, stored);
        assertEquals("Fire exits", stored.auditName);
        assertEquals("Safety walk", stored.qTemplateName);
        assertEquals(audit.modifiedDateTime, stored.modifiedDateTime);
    }
}
