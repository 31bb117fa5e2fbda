/*
 * Reads the rows that link auditees to auditee types, through one DAO that is created lazily and
 * shared by all callers. A caller gets it with getInstance, which builds the DAO on the
 * HelperFactory connection source and caches it. The query methods then filter AuditeeAuditeeType
 * rows by AuditeeTypeID, by one AuditeeID, or by a batch of AuditeeIDs. Every SQLException from
 * ORMLite is rethrown as an unchecked IllegalStateException, so callers handle no checked
 * exceptions.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditeeAuditeeTypeHelper extends CMOBaseDaoImpl<AuditeeAuditeeType, String> {

    public static final String TABLE_NAME = "AuditeeAuditeeType";

    /**
     * Typed as the base class and cast on return. Nothing in this class resets it, so the first
     * connection source used stays in force.
     */
    private static CMOBaseDaoImpl instance = null;

    private AuditeeAuditeeTypeHelper(ConnectionSource connectionSource, Class<AuditeeAuditeeType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that two threads arriving together cannot both see null and build two DAOs.
     * If construction throws, the field stays null and the next call tries again.
     */
    public synchronized static AuditeeAuditeeTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeAuditeeTypeHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeAuditeeType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeAuditeeTypeHelper) instance;
    }

    public List<AuditeeAuditeeType> getForAuditeeType(long auditeeTypeId) {
        try {
            return queryBuilder().where().eq("AuditeeTypeID", auditeeTypeId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query AuditeeAuditeeType entries by auditee type", e);
        }
    }

    public List<AuditeeAuditeeType> getForAuditeeId(String auditeeId) {
        try {
            return queryBuilder().where().eq("AuditeeID", auditeeId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query auditeeAuditeeType entry", e);
        }
    }

    /**
     * Collects each auditee's id and matches them all with one SQL IN clause. For auditees with
     * ids A1 and B2 the filter is AuditeeID IN ('A1','B2'). A null or empty list returns a new
     * empty list without touching the database.
     */
    public List<AuditeeAuditeeType> selectByAuditee(List<Auditee> auditees) {
        if (auditees == null || auditees.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> auditeeIds = new ArrayList<>();
        for (Auditee auditee : auditees) {
            auditeeIds.add(auditee.auditeeId);
        }
        try {
            return queryBuilder().where().in("AuditeeID", auditeeIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot select AuditeeAuditeeType entries by Auditee ids", e);
        }
    }
}
