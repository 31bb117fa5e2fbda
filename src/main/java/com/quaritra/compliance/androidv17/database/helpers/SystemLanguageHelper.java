package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.SystemLanguage;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for SystemLanguage rows, looked up by their LanguageID column.
 */
public class SystemLanguageHelper extends CMOBaseDaoImpl<SystemLanguage, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized SystemLanguageHelper getInstance() {
        if (instance == null) {
            try {
                instance = new SystemLanguageHelper(HelperFactory.getHelper().getConnectionSource(),
                        SystemLanguage.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SystemLanguageHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private SystemLanguageHelper(ConnectionSource connectionSource, Class<SystemLanguage> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns SystemLanguage instance by language identifier.
     * @param languageId language id.
     * @return SystemLanguage instance by language identifier.
     */
    public SystemLanguage getSystemLanguage(Long languageId) {
        try {
            // If several rows share the LanguageID, the first returned is used. No match returns
            // null rather than throwing.
            SystemLanguage systemLanguage = queryBuilder().where()
                    .eq("LanguageID", languageId)
                    .queryForFirst();
            return systemLanguage;
        } catch (SQLException e) {
            throw new IllegalStateException("failed to get SystemLanguage by language id", e);
        }
    }
}
