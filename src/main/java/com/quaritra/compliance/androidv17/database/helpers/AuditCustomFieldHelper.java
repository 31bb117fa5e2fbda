/*
 * Singleton ORMLite DAO for AuditCustomField rows, the custom field values stored per audit. Reads
 * filter on AuditID, in one case together with CustomFieldID. clearByAudit and deleteByAudit each
 * issue one DELETE for an audit's rows. Error handling differs by method: selectByAuditId and the
 * deletes throw IllegalStateException, while selectByAuditMap and selectByCustomFieldIdAndAuditId
 * print the stack trace and return null.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditCustomFieldHelper extends CMOBaseDaoImpl<AuditCustomField, String> {

    private static CMOBaseDaoImpl instance;

    private AuditCustomFieldHelper(ConnectionSource connectionSource, Class<AuditCustomField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AuditCustomFieldHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditCustomFieldHelper(HelperFactory.getHelper().getConnectionSource(), AuditCustomField.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditCustomFieldHelper) instance;
    }

    public List<AuditCustomField> selectByAudit(Audit audit) {
        return selectByAuditId(audit.auditId);
    }

    public List<AuditCustomField> selectByAuditId(String auditId) {
        try {
            return queryBuilder().where().
                    eq("AuditID", auditId).
                    query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get custom fields by audit id", e);
        }
    }

	/**
	 * Runs one IN query over the ids of all given audits. An empty list skips the query and
	 * returns null, and so does a SQLException. A null list throws NullPointerException, which the
	 * SQLException handler does not catch.
	 */
	public List<AuditCustomField> selectByAuditMap(List<Audit> auditList) {
		try {
			if (!auditList.isEmpty()) {
				List<String> auditIds = new ArrayList<>();
				for (Audit audit : auditList) {
					auditIds.add(audit.auditId);
				}
				return queryBuilder().where().in("AuditID", auditIds).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * queryForFirst gives null when no row has this audit and field pair, so null can mean either
     * no row or a failed query. The audit id comes first in the parameters, in the reverse of the
     * method name's order.
     */
    public AuditCustomField selectByCustomFieldIdAndAuditId(String auditId, long customFieldId) {
        try {
            return queryBuilder().where()
                    .eq("AuditID", auditId)
                    .and().eq("CustomFieldID", customFieldId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads auditId from the Audit itself, so a null audit throws NullPointerException before the
     * delete is built; deleteByAudit issues the same DELETE from a plain id.
     */
    public void clearByAudit(Audit audit) {
        try {
            DeleteBuilder<AuditCustomField, String> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("AuditID", audit.auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot clear custom fields", e);
        }
    }

    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditCustomField, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }
}
