/*
 * Reads audit status rows and looks them up by status code. getStatuses queries a fixed list of
 * codes on every call. getStatusByCode fills a static map from all rows on its first call and
 * answers from that map afterwards without rereading the table.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecificAuditStatusHelper extends CMOBaseDaoImpl<SpecificAuditStatus, Long> {

    private static CMOBaseDaoImpl instance;


    private static final String COLUMN_AUDIT_STATUS_CODE = "AuditStatusCode";
    /**
     * Filled once by getStatusByCode and shared by every caller. Being public and static, any code
     * can read or replace it, and setting it to null makes the next lookup reload from the table.
     */
    public static Map<Long, SpecificAuditStatus> statuses;

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private SpecificAuditStatusHelper(ConnectionSource connectionSource, Class<SpecificAuditStatus> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized SpecificAuditStatusHelper getInstance() {
        if(instance == null) {
            try {
                instance = new SpecificAuditStatusHelper(HelperFactory.getHelper().getConnectionSource(), SpecificAuditStatus.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SpecificAuditStatusHelper) instance;
    }

    public List<SpecificAuditStatus> getStatuses() {
        try {
        List<Integer> statusCodes = Arrays.asList(1, 2, 3, 4, 5);
        // Returns only rows whose AuditStatusCode is one of the listed values; rows with any other
        // code are left out.
        return queryBuilder().where().in(COLUMN_AUDIT_STATUS_CODE, statusCodes).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get statuses", e);
        }
    }

    /**
     * Synchronized on the DAO instance, so concurrent first lookups through getInstance build the
     * map once. A code held by no row returns null; when two rows share a code, the one put last
     * replaces the earlier one.
     */
    public synchronized SpecificAuditStatus getStatusByCode(long code) {
        if(statuses == null) {
            statuses = new HashMap<Long, SpecificAuditStatus>();
            for(SpecificAuditStatus status:queryForAll()) {
                statuses.put(status.auditStatusCode, status);
            }
        }
        return statuses.get(code);
    }
}
