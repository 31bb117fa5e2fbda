/*
 * Removes the links between auditees and question templates. getInstance lazily builds one shared
 * DAO keyed by Integer. deleteByTemplate then issues a single DELETE for every AuditeeQTemplate
 * row with the given QTemplateID.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeQTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AuditeeQTemplateHelper extends CMOBaseDaoImpl<AuditeeQTemplate, Integer> {

    private static CMOBaseDaoImpl instance = null;

    public synchronized static AuditeeQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeQTemplateHelper) instance;
    }

    private AuditeeQTemplateHelper(ConnectionSource connectionSource, Class<AuditeeQTemplate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * prepare() captures the where clause set just before it, so the condition must be added to
     * the builder first. A template with no links deletes nothing and does not throw.
     */
    public void deleteByTemplate(long id) {
        DeleteBuilder<AuditeeQTemplate, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", id);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditeeQTemplate entries", e);
        }
    }
}
