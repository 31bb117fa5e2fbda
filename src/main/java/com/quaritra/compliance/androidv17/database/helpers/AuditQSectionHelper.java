/*
 * Stores and reads AuditQSection rows, adding timestamp handling on top of the base DAO. Each
 * create, update and createOrUpdate first calls getHasMandatoryFields() on the section. The update
 * and createOrUpdate forms without a date stamp the current time, while the overloads taking a
 * Date let a caller apply one time to many rows. createdDateTime is only filled while it is still
 * null, so an existing creation time survives later saves. Reads select by AuditID for one audit
 * or for a list of audits.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditQSectionHelper extends CMOBaseDaoImpl<AuditQSection, String> {

    private static CMOBaseDaoImpl instance = null;

    private AuditQSectionHelper(ConnectionSource connectionSource, Class<AuditQSection> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
        // Turns on ORMLite's object cache for this DAO. Rows loaded by id can then come back as
        // the same in-memory instance instead of a fresh copy.
        setObjectCache(true);
    }

    public static synchronized AuditQSectionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditQSectionHelper(HelperFactory.getHelper().getConnectionSource(), AuditQSection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (AuditQSectionHelper) instance;
    }

    /**
     * On SQLException this prints the stack trace and returns null. getByAuditId runs the same
     * query but throws IllegalStateException instead.
     */
    public List<AuditQSection> selectByAudit(Audit audit) {
        try {
            return queryBuilder().where().eq("AuditID", audit.auditId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty list returns null without querying, and so does a query failure after printing the
     * trace. A null list throws at isEmpty().
     */
    public List<AuditQSection> selectByAuditList(List<Audit> audits) {
        try {
            if (!audits.isEmpty()) {
                List<String> auditIds = new ArrayList<>();
                for (Audit item : audits) {
                    auditIds.add(item.auditId);
                }
                return queryBuilder().where().in("AuditID", auditIds).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets only modifiedDateTime, never createdDateTime, then writes through the base update and
     * returns the count that update reports.
     */
    public int update(AuditQSection auditQSection, Date dateTime) {
        auditQSection.getHasMandatoryFields();
        auditQSection.modifiedDateTime = dateTime;
        return super.update(auditQSection);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(AuditQSection auditQSection) {
        return createOrUpdate(auditQSection, new java.util.Date());
    }

    /**
     * Example: a new section with createdDateTime null, saved at time T, gets both created and
     * modified set to T. Saving it again at T2 keeps created at T and sets modified to T2.
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(AuditQSection auditQSection, java.util.Date dateTime) {
        auditQSection.getHasMandatoryFields();
        if (auditQSection.createdDateTime == null) {
            auditQSection.createdDateTime = dateTime;
        }
        auditQSection.modifiedDateTime = dateTime;
        return super.createOrUpdate(auditQSection);
    }

    public List<AuditQSection> getByAuditId(String auditId) {
        try {
            return queryBuilder().where().eq("AuditID", auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get sections", e);
        }
    }

    public void deleteByAudit(String auditId) {
        DeleteBuilder deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditorQSectionAuditQSection entries", e);
        }
    }

    /**
     * No timestamps are set here, unlike in update and createOrUpdate.
     */
    @Override
    public int create(AuditQSection auditQSection) {
        auditQSection.getHasMandatoryFields();
        return super.create(auditQSection);
    }

    @Override
    public int update(AuditQSection auditQSection) {
        return update(auditQSection, new java.util.Date());
    }
}
