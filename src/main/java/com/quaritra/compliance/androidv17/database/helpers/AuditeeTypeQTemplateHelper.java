/*
 * Gives one shared data-access object for AuditeeTypeQTemplate rows, keyed by Integer, created
 * lazily by getInstance and used to remove every row tied to one template.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeTypeQTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AuditeeTypeQTemplateHelper extends CMOBaseDaoImpl<AuditeeTypeQTemplate, Integer> {
    private AuditeeTypeQTemplateHelper(ConnectionSource cs, Class<AuditeeTypeQTemplate> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so concurrent first calls build only one helper from the connection source that
     * HelperFactory.getHelper() supplies; if construction throws, instance stays null and the next
     * call tries again.
     */
    public static synchronized AuditeeTypeQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeTypeQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeTypeQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeTypeQTemplateHelper) instance;
    }

    /**
     * Builds and prepares a DELETE whose WHERE clause is QTemplateID equal to templateId, so a
     * template with no rows deletes nothing; SQL errors come back as IllegalStateException.
     */
    public void deleteByTemplate(long templateId) {
        DeleteBuilder<AuditeeTypeQTemplate, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", templateId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditeeQTemplate entries", e);
        }
    }
}
