package com.quaritra.compliance.androidv17.database.miners;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.quaritra.compliance.androidv17.sync.Miner;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A base class for all miners dealing with audit related entities
 */

public abstract class AuditStructureMiner extends Miner {
    public AuditStructureMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Compose an SQL query to mine the data for the given audits.
     *
     * @param table        SQL table name to query
     * @param columnName   column that holds audit ids
     * @param auditIdList collection of audit ids to query
     * @return an SQL query with an IN clause
     */
    public static String getAuditQuery(String table, String columnName, Collection<String> auditIdList) {
        // columnName is appended as-is right after WHERE, so it must be a column of table; the IN
        // clause text comes entirely from Commons.createInClause.
        StringBuilder sb = new StringBuilder();
        sb.append(SqlQueryHelper.selectAll(table));
        sb.append(" WHERE ");
        sb.append(columnName);
        sb.append(Commons.createInClause(auditIdList));
        return sb.toString();
    }

    /**
     * The bundle caches the audit list for the whole sync; the first caller makes AuditMiner fill
     * it, and later miners reuse that same list.
     */
    public List<Audit> getAudits() {
        List<Audit> auditList = AuditHelper.getListFromBundle(bundle);
        if (auditList == null) { // AuditMiner has not put the audits to the bundle yet
            AuditMiner.putAuditsToBundle(bundle);
            auditList = AuditHelper.getListFromBundle(bundle);
        }
        // Still absent after AuditMiner filled the bundle: fail here rather than serialize a null
        // list.
        if (auditList == null) {
            throw new NullPointerException("no Audit map in the bundle");
        }
        return auditList;
    }

    /**
     * The audits argument is only used on the first call; once the bundle holds questions, they
     * are returned whatever audits are passed.
     */
    List<AuditQuestion> getAuditQuestions(List<Audit> audits) {
        if (AuditQuestionHelper.getListFromBundle(bundle) == null) {
            AuditQuestionHelper.putListToBundle(
                    bundle,
                    AuditQuestionHelper.getInstance().getForAuditList(audits)
            );
        }
        return AuditQuestionHelper.getListFromBundle(bundle);
    }

    /* general queries */

    /**
     * Get a list of actions of the audits younger than provided date
     *
     * @param modified a date of last modification
     * @return a list of {@link Action}
     */
    public List<Action> getActions(Date modified) {
        // The modified date only applies on the first call; later calls return the cached actions
        // even for a different date.
        List<Action> actions = ActionHelper.getListFromBundle(bundle);
        // check if the query has already been run
        if (actions == null) {
            List<Action> actionList = ActionHelper.getInstance().getByAuditListAndYoungerThanDate(getAudits(), modified);
            ActionHelper.putListToBundle(bundle, actionList);
            actions = ActionHelper.getListFromBundle(bundle);
        }
        if (actions == null) {
            throw new NullPointerException("no Actions in the bundle");
        }
        return actions;
    }
}
