/*
 * Keeps one shared DAO for EventTemplate rows and selects the templates that apply to an audit, a
 * QTemplate or a group. Group scoping works two ways. The Audit overload gathers the group and its
 * ancestors through GroupHelper and matches GroupID against that set. The raw-SQL methods accept
 * templates with no GroupID, or whose GroupID is a ParentGroupID of the given group in
 * GroupSubGroups. QTemplate scoping goes through the EventTemplateQTemplate link table, either
 * restricting to linked templates or listing unlinked ones. SQLExceptions are rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.EventTemplate;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EventTemplateHelper extends CMOBaseDaoImpl<EventTemplate, String> {

    private static CMOBaseDaoImpl instance = null;

    private EventTemplateHelper(ConnectionSource connectionSource,
                                Class<EventTemplate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized EventTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateHelper(
                        HelperFactory.getHelper().getConnectionSource(), EventTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateHelper) instance;
    }


    /**
     * Get event templates limited by groups that apply to Audit
     *
     * @param audit
     * @return
     */
    public List<EventTemplate> getEventTemplatesByAuditGroups(Audit audit) {
        try {
            // With no audit group, only ungrouped templates match. When a group is set, the IN
            // clause never matches NULL, so ungrouped templates are then left out.
            if (audit.groupId == null) {
                return queryBuilder().where().isNull("GroupID").query();
            } else {
                Group group = GroupHelper.getInstance().queryForId(audit.groupId);
                List<Group> groups = GroupHelper.getInstance().getAncestors(group);
                // Assumes the list from getAncestors accepts add. The audit's own group is
                // appended so its templates match alongside inherited ones; for example, group 7
                // with ancestors 3 and 1 gives GroupID IN (3, 1, 7).
                groups.add(group);
                List<Long> groupIds = new ArrayList<>();
                for (Group grp : groups) {
                    groupIds.add(grp.groupId);
                }
                return queryBuilder().where().in("GroupID", groupIds).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId event templates limited by group id", e);
        }
    }

    /**
     * Get event templates limited by groups that apply to user
     * @param qTemplateId
     * @param groupId
     * @param autoInitiate
     * @return
     */
    public List<EventTemplate> getEventTemplatesByAuditGroups(long qTemplateId, Long groupId, boolean autoInitiate)
    {
        String query;
        // The constant 1=1 lets each optional filter below be appended with a leading AND,
        // whichever of them apply.
        query = "SELECT * FROM EventTemplate WHERE 1=1 ";

        // A qTemplateId of 0 disables the template filter. Otherwise, for example, id 12 with
        // autoInitiate true keeps only templates whose link row has QTemplateID = 12 and
        // AutoInitiate = 1.
        if (qTemplateId != 0)
        {
            if (autoInitiate)
            {
                query = query + " AND EventTemplateID IN (SELECT EventTemplateID FROM EventTemplateQTemplate WHERE QTemplateID = " + qTemplateId + " AND AutoInitiate = 1)";
            }
            else
            {
                query = query + " AND EventTemplateID IN (SELECT EventTemplateID FROM EventTemplateQTemplate WHERE QTemplateID = " + qTemplateId + ")";
            }
        }

        // A null or 0 groupId skips group scoping. The value is a Long, so it is concatenated as a
        // number, unquoted.
        if (groupId != null && groupId != 0)
        {
            query = query + " AND (GroupID IS NULL OR GroupID IN (SELECT ParentGroupID FROM GroupSubGroups WHERE GroupID = " + groupId + "))";
        }

        try
        {
            // The raw row mapper maps SELECT * columns onto EventTemplate fields, so the result
            // keeps the entity's full column layout.
            GenericRawResults<EventTemplate> rawResults = queryRaw(query, getRawRowMapper());
            return rawResults.getResults();
        } catch (SQLException ex) {
            throw new IllegalStateException("Can't query EventTemplate limited by group id, qtemplate id, and auto initiate", ex);
        }
    }

    /**
     * Get event templates without auto initiate by template
     * @return
     */
    public List<EventTemplate> getEventTemplateWitoutRestrictionsByTemplate()
    {
        String query;
        // Keeps templates that appear in no EventTemplateQTemplate row;
        // getEventTemplateIDWitoutRestrictionsByTemplate runs the same condition, so the two must
        // be kept in step.
        query = "SELECT * " +
                "FROM EventTemplate " +
                "WHERE EventTemplate.EventTemplateID NOT IN " +
                "(SELECT EventTemplateId FROM EventTemplateQTemplate )";
        try
        {
            GenericRawResults<EventTemplate> rawResults = queryRaw(query, getRawRowMapper());
            return rawResults.getResults();
        }
        catch (SQLException ex)
        {
            throw new IllegalStateException("Cant query SpecificRole by user", ex);
        }
    }

    /**
     * Get event template IDs without auto initiate by template
     * @return
     */
    public String[] getEventTemplateIDWitoutRestrictionsByTemplate()
    {
        String query;
        query = "SELECT EventTemplateID " +
                "FROM EventTemplate " +
                "WHERE EventTemplate.EventTemplateID NOT IN " +
                "(SELECT EventTemplateId FROM EventTemplateQTemplate )";
        try
        {
            // The untyped queryRaw returns each row as a String[] whose element 0 is the
            // EventTemplateID; no rows give a zero-length array.
            GenericRawResults<String[]> rawResults = queryRaw(query);
            List<String[]> rows = rawResults.getResults();
            String[] eventTemplateIds = new String[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                eventTemplateIds[i] = rows.get(i)[0];
            }
            return eventTemplateIds;
        }
        catch (SQLException ex)
        {
            throw new IllegalStateException("Cant query SpecificRole by user", ex);
        }
    }

    public List<EventTemplate> getByIdList(Collection<String> eventTemplateIds) {
        // An empty collection returns a new empty list without querying.
        if (eventTemplateIds.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            return queryBuilder()
                    .where()
                    .in("EventTemplateID", eventTemplateIds)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query event templates by id list", e);
        }
    }


    /**
     * Get event templates by id list, limited by group
     * @return
     */
    public List<EventTemplate> getByIdList(Collection<String> eventTemplateIds, Long groupId)
    {

        // This check is required: with no IDs, the builder would be empty and deleteCharAt(-1)
        // below would throw.
        if (eventTemplateIds.isEmpty()) {
            return new ArrayList<>();
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Builds a quoted, comma-separated list with a trailing comma; for example, ids O'Neil and
        // X become 'O''Neil','X',.
        for (String id : eventTemplateIds)
        {
            stringBuilder.append("'");
            // escape quotes so ids cannot break out of the SQL literal
            stringBuilder.append(id == null ? null : id.replace("'", "''"));
            stringBuilder.append("'");
            stringBuilder.append(",");
        }

        String query;
        query = "SELECT * FROM EventTemplate WHERE 1=1";

        // deleteCharAt removes the trailing comma left by the loop before the list is closed with
        // a parenthesis.
        query = query + " AND EventTemplateID IN (" + stringBuilder.deleteCharAt(stringBuilder.length()-1).toString() + ")";

        if (groupId != null && groupId != 0)
        {
            query = query + " AND (GroupID IS NULL OR GroupID IN (SELECT ParentGroupID FROM GroupSubGroups WHERE GroupID = " + groupId + "))";
        }

        try
        {
            GenericRawResults<EventTemplate> rawResults = queryRaw(query, getRawRowMapper());
            return rawResults.getResults();
        }
        catch (SQLException ex)
        {
            throw new IllegalStateException("Can't query EventTemplate limited by group id, qtemplate id, and auto initiate", ex);
        }
    }

    public EventTemplate getEventTemplate(String eventTemplateId) {
        try {
            // Returns null when no row has the ID.
            return queryBuilder().where()
                    .eq("EventTemplateID", eventTemplateId)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load EventTemplate", e);
        }
    }
}
