/*
 * Looks up per-auditee custom field values through one DAO that is created lazily and shared.
 * After getInstance, a caller can fetch one value by custom field and auditee, or every value for
 * one auditee. A caller can also fetch the values for a batch of auditees that changed after a
 * given time, which supports incremental work keyed on modification time. Each query wraps
 * SQLException in IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeCustomField;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditeeCustomFieldHelper extends CMOBaseDaoImpl<AuditeeCustomField, String> {

    public static final String TAG = AuditHyperlinkHelper.class.getSimpleName();

    private static CMOBaseDaoImpl instance = null;

    private AuditeeCustomFieldHelper(ConnectionSource connectionSource, Class<AuditeeCustomField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation; a failed construction leaves the instance null, so a later call
     * retries.
     */
    public synchronized static AuditeeCustomFieldHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeCustomFieldHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeCustomField.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditeeCustomFieldHelper) instance;
    }

    /**
     * Builds an IN list from the auditees' ids and keeps only rows whose ModifiedDateTime is
     * strictly later than modifiedDate, so a row stamped exactly at modifiedDate is left out. A
     * null or empty auditee list returns an empty list with no query.
     */
    public List<AuditeeCustomField> selectByAuditee(List<Auditee> auditees, Date modifiedDate) {
        if (auditees == null || auditees.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> auditeeIds = new ArrayList<>();
        for (Auditee auditee : auditees) {
            auditeeIds.add(auditee.auditeeId);
        }
        try {
            List<AuditeeCustomField> list = queryBuilder().where()
                    .in("AuditeeID", auditeeIds)
                    .and()
                    .gt("ModifiedDateTime", modifiedDate)
                    .query();

            // Ensures the caller always gets a list it can iterate without a null check.
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot select AuditeeCustomField entries by Auditee ids", e);
        }
    }

    /**
     * queryForFirst gives the first matching row, or null when the auditee has no value for that
     * custom field. If several rows match, the database decides which one comes first.
     */
    public AuditeeCustomField getByTmplIdAndAuditee(long customFieldId, String auditeeId) {
        try {
            return queryBuilder().where()
                    .eq("CustomFieldID", customFieldId)
                    .and()
                    .eq("AuditeeID", auditeeId)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find custom fields", e);
        }
    }

    /**
     * Returns every value for the auditee with no date cut-off, unlike selectByAuditee.
     */
    public List<AuditeeCustomField> getByAuditee(String auditeeId) {
        try {
            return queryBuilder().where()
                    .eq("AuditeeID", auditeeId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditeeId custom fields for Auditee", e);
        }
    }
}
