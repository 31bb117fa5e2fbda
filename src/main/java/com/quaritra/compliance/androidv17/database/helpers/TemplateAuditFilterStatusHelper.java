/*
 * Manages the audit filter status rows attached to templates, mainly removing all of one
 * template's rows at once. getInstance creates the shared DAO with ORMLite's object cache turned
 * off. deleteByTemplate issues a single DELETE filtered by template id.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.TemplateAuditFilterStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class TemplateAuditFilterStatusHelper extends CMOBaseDaoImpl<TemplateAuditFilterStatus, Long> {


    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized TemplateAuditFilterStatusHelper getInstance() {
        if(instance == null) {
            try {
                instance = new TemplateAuditFilterStatusHelper(HelperFactory.getHelper().getConnectionSource(),
                        TemplateAuditFilterStatus.class);
                // With the object cache off, each query builds fresh objects from the database
                // instead of returning instances remembered from earlier reads.
                instance.setObjectCache(false);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (TemplateAuditFilterStatusHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws java.sql.SQLException if the DAO cannot be created
     */
    private TemplateAuditFilterStatusHelper(ConnectionSource connectionSource, Class<TemplateAuditFilterStatus> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Deletes TemplateAuditFilterStatus entries by template identifier.
     * @param templateId template identifier
     */
    public void deleteByTemplate(long templateId) {
        DeleteBuilder<TemplateAuditFilterStatus, Long> deleteBuilder = deleteBuilder();
        try {
            // The where clause has to be set on the builder before prepare(), which captures it
            // into the statement. Deleting for a template with no rows removes nothing and raises
            // no error, and the returned row count is not used.
            deleteBuilder.where()
                    .eq("TemplateID", templateId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete TemplateAuditFilterStatus entries", e);
        }
    }
}
