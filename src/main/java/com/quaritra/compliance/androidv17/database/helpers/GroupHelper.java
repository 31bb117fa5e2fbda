/*
 * Reads group rows and the hierarchy that links each group to its parent. The shared instance from
 * getInstance serves single and multi-group lookups, name lookups, walks up the parent chain, and
 * raw SQL selections of the groups tied to a template. Static helpers move a group, a list of
 * groups or a group tree in and out of a DataBundle under the one key "Groups". The hierarchy
 * methods load every group through queryForAll and work on an in-memory map or tree, so their cost
 * grows with the whole table rather than with the depth asked for.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Node;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupHelper extends CMOBaseDaoImpl<Group, Long> {
    /**
     * Public, so code can build a separate object besides the shared one from getInstance.
     */
    public GroupHelper(ConnectionSource connectionSource, Class<Group> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    /**
     * Declared as the base type and cast on return. It is null until the first successful
     * getInstance call.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized GroupHelper getInstance() {
        if (instance == null) {
            try {
                instance = new GroupHelper(HelperFactory.getHelper().getConnectionSource(), Group.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return ((GroupHelper) instance);
    }

    public static void putObjectToBundle(DataBundle b, Group obj) {
        b.putObject("Groups", obj);
    }

    /**
     * The cast throws ClassCastException if something other than a Group was stored under
     * "Groups".
     */
    public static Group getObjectFromBundle(DataBundle b) {
        return (Group) b.getObject("Groups");
    }

    public static void putListToBundle(DataBundle b, List<Group> list) {
        b.putList("Groups", list);
    }

    /**
     * Because of erasure this list cast is unchecked. A list holding other types fails only when
     * one of its elements is read as a Group.
     */
    public static List<Group> getListFromBundle(DataBundle b) {
        return (List<Group>) b.getList("Groups");
    }

    public static void putBushTreeToBundle(DataBundle b, BushTree<Group> tree) {
        b.putBushTree("Groups", tree);
    }

    public static BushTree<Group> getBushTreeFromBundle(DataBundle b) {
        return (BushTree<Group>) b.getBushTree("Groups");
    }

    /**
     * Builds its answer in one of three ways. The IDs null, -1 and -2 give an empty list without
     * touching the database. Without descendants, the list holds only the result of the single-ID
     * lookup. With descendants, the group itself comes first, followed by the value of each node
     * the tree lists under that ID. For example, groupId 5 without descendants returns a
     * one-element list holding group 5.
     */
    public List<Group> queryForId(Long groupId, boolean withDescendants) {
        List<Group> answer = new ArrayList<>();
        if (groupId == null || groupId == -2 || groupId == -1) {
            return answer;
        }
        if (!withDescendants) {
            answer.add(queryForId(groupId));
            return answer;
        }
        // The map and the tree each call queryForAll, so this branch reads the whole Groups table
        // twice.
        HashMap<Long, Group> groups = getAllGroupsMap();
        answer.add(groups.get(groupId));
        BushTree<Group> tree = new BushTree<Group>(queryForAll());
        Node<Object, Group> node = tree.getNode(groupId);
        for (Node<Object, Group> group : node.getNodes().values()) {
            answer.add(group.getValue());
        }
        return answer;
    }

    /**
     * Uses the finding's groupId field as the primary key for the lookup.
     */
    public Group getByFinding(Finding finding) {
        return queryForId(finding.groupId);
    }

    /**
     * Returns the ancestors nearest first. Take group 9 whose parent is 4, where group 4's parent
     * is 1 and group 1's parent ID has no row: the result is [4, 1]. The group passed in must
     * itself exist in the table, or IllegalStateException is thrown.
     */
    List<Group> getAncestors(Group group) {
        HashMap<Long, Group> groupMap = getAllGroupsMap();
        if (!groupMap.containsKey(group.groupId))
            throw new IllegalStateException("error with " + group.groupId);
        List<Group> res = new ArrayList<Group>();
        // The walk stops at the first parentGroupId that has no row, and that is how the top of
        // the chain is found.
        while (groupMap.containsKey(group.parentGroupId)) {
            group = groupMap.get(group.parentGroupId);
            res.add(group);
        }
        return res;
    }

    /**
     * Keyed by groupId, so a later row with the same ID would replace an earlier one in the map.
     */
    private HashMap<Long, Group> getAllGroupsMap() {
        List<Group> list = queryForAll();
        HashMap<Long, Group> groupMap = new HashMap<Long, Group>();
        if (list.isEmpty()) return groupMap;
        for (Group grp : list) {
            groupMap.put(grp.groupId, grp);
        }
        return groupMap;
    }

    /**
     * Returns null both when no group has the ID and when the query fails. A failure is only
     * printed.
     */
    public String getGroupNameFromGroupId(Long groupId) {
        try {
            Group group = queryBuilder().where().eq("GroupID", groupId).queryForFirst();
            if (group != null)
                return group.groupName;
            else
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Group> getChildGroupsID(long parentGroup) {
        // The parent ID is written into the SQL text as a quoted literal. Only the GroupID column
        // is selected, so that column is all the row mapper receives.
        String query = "SELECT GroupID FROM Groups WHERE ParentGroupID='" + parentGroup + "'";
        try {
            GenericRawResults<Group> rawResults = queryRaw(query,
                    getRawRowMapper());
            return rawResults.getResults();
        } catch (SQLException e) {
            // On failure the stack trace is printed and null is returned, not an empty list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The type argument picks where the group links come from. Type 1 uses the GroupID stored on
     * the QTemplate row. It adds the GroupSubGroups children when that row's AllowSubGroups column
     * is 1 in the database. Type 2 uses the GroupQTemplate link table and adds sub-groups only
     * when the in-memory qTemplate.allowSubGroups is true. Any other type adds no WHERE clause and
     * returns every group.
     */
    public List<Group> getGroupsWithQTemplate(QTemplate qTemplate, int type) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ");
            sql.append("Groups");
            if (type == 1) {
                sql.append(" WHERE (GroupID IN (SELECT GroupID FROM QTemplate WHERE QTemplateID = ");
                sql.append(qTemplate.qTemplateId);
                sql.append(")) ");
                sql.append("OR (GroupID IN (SELECT GroupID FROM GroupSubGroups WHERE ParentGroupID IN (SELECT GroupID FROM QTemplate WHERE QTemplateID = ");
                sql.append(qTemplate.qTemplateId);
                sql.append(" AND AllowSubGroups = 1)))");
            } else if (type == 2) {
                sql.append(" WHERE (GroupID IN (SELECT GroupID FROM GroupQTemplate WHERE QTemplateID = ");
                sql.append(qTemplate.qTemplateId);
                sql.append("))");
                // For example, qTemplateId 7 with type 2 and allowSubGroups false produces SELECT
                // * FROM Groups WHERE (GroupID IN (SELECT GroupID FROM GroupQTemplate WHERE
                // QTemplateID = 7)).
                if (qTemplate.allowSubGroups) {
                    sql.append(" OR (GroupID IN (SELECT GroupID FROM GroupSubGroups WHERE ParentGroupID IN (SELECT GroupID FROM GroupQTemplate WHERE QTemplateID = ");
                    sql.append(qTemplate.qTemplateId);
                    sql.append(")))");
                }
            }

            // Rows are mapped by this DAO's raw row mapper, so the columns from SELECT * must
            // match the Group mapping.
            GenericRawResults<Group> rawResults = queryRaw(sql.toString(),
                    getRawRowMapper());
            return rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Group list for qTemplate", e);
        }
    }
}
