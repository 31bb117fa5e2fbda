/*
 * Singleton ORMLite DAO for AuditConfidentialUser rows. It is created lazily on HelperFactory's
 * connection source and can remove either every row or one audit's rows.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditConfidentialUser;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AuditConfidentialUserHelper extends CMOBaseDaoImpl<AuditConfidentialUser, String> {

    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation; a SQLException becomes an IllegalStateException and leaves
     * instance null, so a later call tries again.
     */
    public static synchronized AuditConfidentialUserHelper getInstance() {
        if (instance == null) {
            try {
				instance = new AuditConfidentialUserHelper(HelperFactory.getHelper().getConnectionSource(), AuditConfidentialUser.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create DAO", e);
			}
        }
        return (AuditConfidentialUserHelper) instance;
    }

    private AuditConfidentialUserHelper(ConnectionSource connectionSource, Class<AuditConfidentialUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Reads every row into memory and passes the whole collection to delete, so time and memory
     * grow with the table size.
     */
    public void deleteAll() {
        this.delete(this.queryForAll());
    }



    /**
     * Removes the audit's rows with one DELETE filtered on AuditID, without loading them first.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditConfidentialUser, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }
}
