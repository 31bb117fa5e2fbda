/*
 * Reads the auto-sync settings through one lazily created, shared data-access object, treating the
 * first stored row as the settings.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AutoSyncSettings;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AutoSyncSettingsHelper extends CMOBaseDaoImpl<AutoSyncSettings, Integer> {
    private AutoSyncSettingsHelper(ConnectionSource cs, Class<AutoSyncSettings> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    private static CMOBaseDaoImpl instance;

    /**
     * A failed construction leaves instance null, so the next call retries.
     */
    public static synchronized AutoSyncSettingsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AutoSyncSettingsHelper(HelperFactory.getHelper().getConnectionSource(), AutoSyncSettings.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AutoSyncSettingsHelper) instance;
    }

    /**
     * Loads all rows and returns the first, or null when the table is empty; SQLException is
     * passed to the caller instead of being wrapped.
     */
    public AutoSyncSettings getSettings() throws SQLException {
        List<AutoSyncSettings> settings = queryForAll();
        if (!settings.isEmpty()) {
            return settings.get(0);
        }
        return null;
    }

}
