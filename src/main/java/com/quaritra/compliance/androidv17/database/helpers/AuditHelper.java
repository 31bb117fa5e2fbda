/*
 * ORMLite DAO for Audit rows, shared through a lazily created singleton on HelperFactory's
 * connection source. Static helpers store audits in a DataBundle under the key "Audit". It reads
 * audits by sync status, by id, and through group, auditee, region, template and date filters, and
 * createOrUpdate stamps modifiedDateTime on each save. Both filter methods build one Where step by
 * step, using andNeeded to decide whether an AND must join the next clause. Both then pass it
 * through addDatesCondition, which can wrap everything built so far in a final AND.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditHelper extends CMOBaseDaoImpl<Audit, String> {
    private static CMOBaseDaoImpl instance;

    /**
     * This constructor is public, so code can create instances outside the singleton.
     */
    public AuditHelper(ConnectionSource connectionSource, Class<Audit> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AuditHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditHelper(HelperFactory.getHelper().getConnectionSource(), Audit.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditHelper) instance;
    }

    public static void putObjectToBundle(DataBundle dataBundle, Audit entity) {
        dataBundle.putObject("Audit", entity);
    }

    public static Audit getObjectFromBundle(DataBundle dataBundle) {
        return (Audit) dataBundle.getObject("Audit");
    }

    public static void putListToBundle(DataBundle dataBundle, List<Audit> entities) {
        dataBundle.putList("Audit", entities);
    }

    /**
     * The cast to List<Audit> is unchecked; a list stored under this key with another element type
     * fails only when one of its elements is used as an Audit.
     */
    public static List<Audit> getListFromBundle(DataBundle dataBundle) {
        return (List<Audit>) dataBundle.getList("Audit");
    }

    public List<Audit> getByStatus(int status) {
        try {
            return queryBuilder().where().eq("SyncStatusCode", status).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId audits by sync status code", e);
        }
    }

    /**
     * Sets SyncStatusCode on every Audit row, since the statement has no WHERE clause; the int is
     * concatenated into the SQL as a quoted literal.
     */
    public void setStatus(int status) {
        try {
            executeRaw("UPDATE Audit" +
                    " SET SyncStatusCode='" + status + "';");
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId audits by sync status code", e);
        }
    }

    /**
     * A plain save always replaces modifiedDateTime with the current time; the two-argument
     * overload keeps a time chosen by the caller.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(Audit data) {
        return createOrUpdate(data, new Date());
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(Audit data, Date modifiedDateTime) {
        data.modifiedDateTime = modifiedDateTime;
        return super.createOrUpdate(data);
    }

    /**
     * Each non-empty list adds an IN clause and a non-null tempId adds an equality, joined by AND
     * in that order; empty lists add nothing. For example, groups [1,2] and tempId 7 give GroupID
     * IN (1,2) AND QTemplateID = 7. If neither a filter nor a date applies, andNeeded stays false
     * and the method runs an unfiltered query, because the Where then holds no clause. A null list
     * throws NullPointerException.
     */
    public List<Audit> getEventListForWidget(List<Long> selectedGroups, List<String> selectedAuditees, List<Long> selectedRegions, Long tempId, Date startDate, Date endDate) {
        Where<Audit, String> where = queryBuilder().where();

        try {
            boolean andNeeded = false;
            if (!selectedGroups.isEmpty()) {
                where.in("GroupID", selectedGroups);
                andNeeded = true;
            }
            if (!selectedAuditees.isEmpty()) {
                if (andNeeded) {
                    where.and();
                }
                where.in("AuditeeID", selectedAuditees);
                andNeeded = true;
            }
            if (!selectedRegions.isEmpty()) {
                if (andNeeded) {
                    where.and();
                }
                where.in("AuditeeTypeID", selectedRegions);
                andNeeded = true;
            }
            if (tempId != null) {
                if (andNeeded) {
                    where.and();
                }
                where.eq("QTemplateID", tempId);
                andNeeded = true;
            }

            andNeeded = addDatesCondition(startDate, endDate, where, andNeeded);

            return andNeeded ? where.query() : queryBuilder().query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit list", e);
        }
    }

    /**
     * A groupId of -2 means no group filter. A null status, or -2 in either status code, means
     * no status filter.
     */
    public List<Audit> getAuditsModern(BushTree selectedGroup, long groupId, String auditeeId, SpecificAuditStatus status, Date startDate, Date endDate) {
        Where<Audit, String> where = queryBuilder().where();


        try {
            boolean andNeeded = false;
            if (groupId != -2) {
                where.in("GroupID", Commons.getListFromBushTreeNode(selectedGroup, groupId));
                andNeeded = true;
            }
            // this id stands for "all auditees"
            if (!"7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId)) {
                if (andNeeded) {
                    where.and();
                }
                where.eq("AuditeeID", auditeeId);
                andNeeded = true;
            }
            // Both codes must differ from -2, but only specificAuditStatusId goes into the filter.
            if (status != null &&
                    status.auditStatusCode != -2 &&
                    status.specificAuditStatusId != -2) {
                if (andNeeded) {
                    where.and();
                }
                where.eq("SpecificStatusID", status.specificAuditStatusId);
                andNeeded = true;
            }

            andNeeded = addDatesCondition(startDate, endDate, where, andNeeded);

            return andNeeded ? where.query() : queryBuilder().query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit list", e);
        }

    }

    /**
     * Builds (date range) OR AuditDate IS NULL. or(where, where) combines the last two clauses on
     * the stack. Example: startDate only gives AuditDate >= start OR AuditDate IS NULL.
     */
    private Boolean addDatesCondition(Date startDate, Date endDate, Where<Audit, String> where, Boolean andNeeded) throws SQLException {
        if (startDate != null || endDate != null) {
            if (startDate != null && endDate != null) {
                where.ge("AuditDate", startDate).and()
                        .le("AuditDate", endDate);
            } else if (startDate != null) {
                where.ge("AuditDate", startDate);
            } else {
                where.le("AuditDate", endDate);
            }
            // audits without a date also match
            where.isNull("AuditDate");
            where.or(where, where);
            // The clause stack now holds the earlier filters as one clause and the date OR clause;
            // and(where, where) pops both, giving filters AND (date range OR AuditDate IS NULL).
            if (andNeeded) {
                where.and(where, where);
            }
            // Returns true whenever a date clause was added, which tells callers to run
            // where.query().
            andNeeded = true;
        }
        return andNeeded;
    }

    /**
     * Each row is read as (AuditID as string, ModifiedDateTime as DATE_LONG), so that column must
     * hold epoch milliseconds. A null in either column closes the results and fails the whole call
     * instead of skipping the row.
     */
    public Map<String, Date> getAllAuditsModifiedDateTime() {
        GenericRawResults<Object[]> rawResults;
        DataType[] dataTypes = new DataType[]{DataType.STRING, DataType.DATE_LONG};
        try {
            String query = getAllAuditsModifiedDateTimeQuery();
            rawResults = queryRaw(query, dataTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Audits modified date/time", e);
        }

        Map<String, Date> result = new HashMap<>();
        if (rawResults == null) {
            return result;
        }
        for (Object[] resultArray : rawResults) {
            if ((resultArray[0] == null) || (resultArray[1] == null)) {
                IOUtils.closeQuietly(rawResults);
                throw new IllegalStateException("cannot get Audits modified date/time");
            }

            result.put(resultArray[0].toString(), (Date) resultArray[1]);
        }
        return result;
    }

    /**
     * Overwrites auditName with a fixed string and modifiedDateTime with now, then saves with
     * update rather than createOrUpdate, so no new row is inserted.
     */
    public void changeTitleAndModifiedTime(String auditID) {
        Audit audit = queryForId(auditID);
        audit.auditName = "zuzu";
        audit.modifiedDateTime = new Date();
        update(audit);
    }

    /**
     * Among completed audits matching the group, auditee and template, returns the one with the
     * latest CompletedDateTime, by sorting descending and taking the first row. It returns null
     * when none exists or the query fails.
     */
    public Audit getAuditByGroupAuditeeQtemplateID(Long groupID, String auditeeID, long qTemplateID) {
        try {
            QueryBuilder<Audit, String> qb = queryBuilder();
            qb.where().eq("GroupID", groupID).and()
            .eq("AuditeeID", auditeeID).and().eq("QTemplateID", qTemplateID).and()
            .isNotNull("CompletedDateTime");                    
            qb.orderBy("CompletedDateTime", false);
            return qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts this audit's rows whose WorkflowActionResponsibleParty is set; a failed query also
     * returns 0.
     */
    public long countWorkflowResponsibleParty(Audit audit) {
        try {
            QueryBuilder<Audit, String> qb = queryBuilder();
            qb.selectColumns("WorkflowActionResponsibleParty");
            qb.where().eq("AuditID", audit.auditId).and().isNotNull("WorkflowActionResponsibleParty");
            return qb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * queryForFirst gives null for an unknown id, and the qTemplateId access then throws
     * NullPointerException rather than the IllegalStateException below.
     */
    public long getQTemplateByAuditID(String auditID) {
        try {
            return queryBuilder().where()
                    .eq("AuditID", auditID)
                    .queryForFirst().qTemplateId;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }        
    }

    /**
     * IsNew = 0 limits the map to audits that are not flagged as new.
     */
    private String getAllAuditsModifiedDateTimeQuery() {
        return
                "SELECT " +
                        "AuditID, " +
                        "ModifiedDateTime" +
                        " FROM Audit" +
                        " WHERE IsNew = 0";
    }

}
