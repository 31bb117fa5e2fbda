/*
 * Lazily builds one shared, Long-keyed DAO for QTemplateUser rows and adds one operation that
 * deletes every row of a given template by its QTemplateID column. Construction happens only in
 * getInstance, against the connection source of HelperFactory.getHelper() at the first call.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateUser;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Database helper class used to manage the QTemplateUser table in a database.
 *
 */
public class QTemplateUserHelper extends CMOBaseDaoImpl<QTemplateUser, Long> {
    /**
     * Null until getInstance first succeeds; a failed construction leaves it null, so the next
     * call retries.
     */
    private static CMOBaseDaoImpl instance = null;

    private QTemplateUserHelper(ConnectionSource connectionSource, Class<QTemplateUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QTemplateUserHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateUserHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateUser.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateUserHelper) instance;
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateUser, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            // A template that matches nothing deletes nothing; a SQLException becomes an unchecked
            // IllegalStateException.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateUser entries", e);
        }
    }
}
