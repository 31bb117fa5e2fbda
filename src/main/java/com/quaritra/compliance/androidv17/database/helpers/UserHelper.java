/*
 * Looks up User rows through an ORMLite DAO, either with query-builder filters or with raw SQL
 * strings that join Users to user-group, auditee, role, job-title and company alert tables.
 * getInstance lazily builds one shared DAO from HelperFactory's connection source with object
 * caching turned off, and every other member relies on that DAO's queryBuilder, queryRaw and
 * getRawRowMapper. Several methods first gather user ids through other helpers and then fetch the
 * users with one IN query. Group ids -1 and -2 are treated as special values in every group
 * filter. Most failures become IllegalStateException, but the email and responsible-user queries
 * print the stack trace and return null or an empty list instead.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserJobTitle;
import com.quaritra.compliance.androidv17.database.entities.UserRole;
import com.quaritra.compliance.androidv17.database.entities.UserUserGroup;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User database object helper.
 */
public class UserHelper extends CMOBaseDaoImpl<User, Long> {
    /**
     * Serves two roles: the table name inside every raw query, and the key used to store and read
     * a User in a DataBundle.
     */
    public static final String TABLE_NAME = "Users";
    /**
     * Declared with the base type, so getInstance casts it back to UserHelper before returning it.
     */
    private static CMOBaseDaoImpl instance;

    public UserHelper(ConnectionSource connectionSource, Class<User> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls create only one DAO. If construction throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized UserHelper getInstance() {
        if (instance == null) {
            try {
                // With the object cache off, each query builds new User objects, so changes made
                // to one returned user are not seen through another.
                instance = new UserHelper(HelperFactory.getHelper().getConnectionSource(), User.class);

                // turn off caching of the objects
                instance.setObjectCache(false);

            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }

        return (UserHelper) instance;
    }

    /**
     * Pairs with getObjectFromBundle; both use TABLE_NAME as the key, so only one User can sit in
     * a bundle at a time.
     */
    public static void putObjectToBundle(DataBundle dataBundle, User user) {
        dataBundle.putObject(TABLE_NAME, user);
    }

    /**
     * The cast throws ClassCastException if something other than a User was stored under
     * TABLE_NAME.
     */
    public static User getObjectFromBundle(DataBundle dataBundle) {
        return (User) dataBundle.getObject(TABLE_NAME);
    }

    /**
     * Returns only the first matching row, or null when none matches. fromDatabase is set on a
     * found user so later code can tell it was loaded rather than newly built.
     */
    public User getUser(String loginName) {
        try {
            User result = queryBuilder().where().like("LoginName", loginName).queryForFirst();
            if (result != null)
                result.fromDatabase = true;
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("failed to get user by login name", e);
        }
    }

    /**
     * Matches OriginalUserID exactly with eq, so at most the first row holding that original id is
     * returned.
     */
    public User getOriginalUser(long originalUserId) {
        try {
            User result = queryBuilder().where().eq("OriginalUserID", originalUserId).queryForFirst();

            if (result != null)
                result.fromDatabase = true;

            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get original user by userId", e);
        }
    }

    /**
     * Compares UserID using like with the id value and returns the first hit or null, marking a
     * found user as loaded from the database.
     */
    public User getUserBaseOnID(Long ID) {
        try {
            User result = queryBuilder().where().like("UserID", ID).queryForFirst();
            if (result != null)
                result.fromDatabase = true;
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("failed to get user by login name", e);
        }
    }

    /**
     * Passes no role clause and a type of 0, so only users whose Type column equals 0 come back.
     */
    public List<User> getUsersByGroupAndAuditee(long groupId, String auditeeId) {

        try {
            return queryRaw(buildQuery(groupId, auditeeId, null, 0), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get user list", e);
        }
    }

    /**
     * Picks users that have a creator but no original user id recorded.
     */
    public List<User> getAllUsersWithOriginalUserIDsNullAndCreatedByUserIDNotNull() {

        try {
            return queryBuilder().where().isNull("OriginalUserID").and().isNotNull("CreatedByUserID").query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get users", e);
        }
    }

    /**
     * get list of users that will be displayed in user drop down list
     * <p/>
     * if allowCreateEvent = false - only users that are allowed to be action responsibles
     * otherwise only users that are allowed to created issue are displayed
     *
     * @param groupId          - if null no group value provided
     * @param auditeeId
     * @param allowCreateEvent
     * @param type             - if null no type filter is applied
     * @return list of matching users
     */
    public List<User> getUsers(Long groupId, String auditeeId, boolean allowCreateEvent, Integer type) {

        // Builds an IN subquery on SpecificRole. With allowCreateEvent it yields "SpecificRoleCode
        // IN (SELECT SpecificRoleID FROM SpecificRole WHERE RoleCode IN (SELECT RoleCode FROM
        // SpecificRole WHERE AllowCreateEvent = 1))", so any specific role that shares a role code
        // with a create-event role qualifies. Otherwise it checks AllowToBeActionResponsible = 1
        // directly.
        StringBuilder userRoleClause = new StringBuilder();
        userRoleClause.append("SpecificRoleCode");
        userRoleClause.append(" IN (SELECT ");
        userRoleClause.append("SpecificRoleID");
        userRoleClause.append(" FROM ");
        userRoleClause.append("SpecificRole");
        userRoleClause.append(" WHERE ");
        if (allowCreateEvent) {
            userRoleClause.append("RoleCode");
            userRoleClause.append(" IN (SELECT ");
            userRoleClause.append("RoleCode");
            userRoleClause.append(" FROM ");
            userRoleClause.append("SpecificRole");
            userRoleClause.append(" WHERE ");
            userRoleClause.append("AllowCreateEvent");
            userRoleClause.append(" = 1)");
        } else {
            userRoleClause.append("AllowToBeActionResponsible");
            userRoleClause.append(" = 1");
        }
        // Closes the outer SpecificRole subquery for both branches.
        userRoleClause.append(")");

        try {
            // buildQuery puts this clause inside the AuditeeUserGroup subquery, so it filters
            // group assignments by role rather than the users themselves.
            return queryRaw(buildQuery(groupId, auditeeId, userRoleClause.toString(),type), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get users");
        }
    }


    /**
     * Returns distinct, non-self-assessment users whose group links pass the job title, group
     * subtree, auditee, role and type filters, sorted by name. Only jobTitleId and auditeeId go
     * through "?" placeholders; the group ids, specificRoleId and type are written into the SQL as
     * numbers. jobTitleId and specificRoleId must not be null, because equals and unboxing are
     * applied to them.
     */
    public List<User> getUsers(Long groupId, String auditeeId, Integer type, String jobTitleId, Long specificRoleId) {
        StringBuilder query = new StringBuilder();
        // values bound to the "?" placeholders, in order
        List<String> arguments = new ArrayList<>();


        query.append("SELECT U.*");
        query.append(" FROM ");
        query.append(UserHelper.TABLE_NAME);
        query.append(" U");
        query.append(" JOIN ");
        query.append("UserUserGroup");
        query.append(" UUG ON UUG.");
        query.append("UserID");
        query.append(" = U.");
        query.append("UserID");
        // The self-assessment condition sits in the join's ON clause; for an inner join it removes
        // those users just as a WHERE would.
        query.append(" AND U.");
        query.append("IsSelfAssessment");
        query.append(" = 0");

        // When jobTitleId equals the fixed id in this condition, no job-title join is added and
        // nothing is bound. Otherwise only users holding that job title remain, and jobTitleId
        // becomes the first bound argument.
        if (!jobTitleId.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            query.append(" JOIN ");
            query.append("UserJobTitle");
            query.append(" UJT ON UJT.");
            query.append("UserID");
            query.append(" = U.");
            query.append("UserID");
            query.append(" AND UJT.");
            query.append("JobTitleID");
            query.append(" = ?");
            arguments.add(jobTitleId);
        }

        // No WHERE has been written yet, so this AND extends the ON condition of the last join
        // added, which is either the group join or the job-title join.
        query.append(" AND UUG.");
        query.append("UserGroupID");
        query.append(" IN ( SELECT ");
        query.append("UserGroupID");
        query.append(" FROM ");
        query.append("AuditeeUserGroup");
        // Opens the AuditeeUserGroup subquery with an always-true condition so that every optional
        // filter below can begin with AND.
        query.append(" WHERE 1 = 1 ");

        // if a group was specified, include the group and all its descendants
        if (groupId != null && -2 != groupId && -1 != groupId) {
            GroupHelper groupHelper = GroupHelper.getInstance();
            List<Group> rootGroups = new ArrayList<>();
            List<Group> descendants = new ArrayList<>();
            Group group = groupHelper.queryForId(groupId);
            rootGroups.add(group);

            BushTree<Group> tree = new BushTree<>(rootGroups);
            BushTreeMapper groupMapper = new BushTreeMapper(tree);

            for (int i = 0; i < groupMapper.getTreeNodeMap().size(); i++) {
                descendants.add((Group) groupMapper.getTreeNodeMap().get(i));
            }
            // Joins the ids with ", " and then trims the trailing separator. For nodes 5, 8 and 9,
            // the string "5, 8, 9, " becomes "5, 8, 9".
            String splitString = "";
            for (Group descendant : descendants) {
                splitString += descendant.groupId + ", ";
            }

            // With no nodes the string stays empty and the filter becomes "GroupID IN ()".
            if (descendants.size() > 0) {
                splitString = splitString.substring(0, splitString.length() - 2);
            }

            query.append(" AND ")
                    .append("GroupID")
                    .append(" IN (")
                    .append(splitString)
                    .append(") ");


        }

        // Skipped for null or empty auditeeId. Otherwise auditeeId is bound after jobTitleId,
        // which matches the order of the "?" marks in the SQL.
        if (!Strings.isNullOrEmpty(auditeeId)) {
            query.append(" AND ");
            query.append("AuditeeID");
            query.append(" = ?");
            arguments.add(auditeeId);
        }


        // -1 and -2 mean any action-responsible role. Any other id narrows the match to that
        // single SpecificRoleID, and that role must also allow being action responsible.
        if (specificRoleId != -2 && specificRoleId != -1) {
            query.append(" AND ");
            query.append("SpecificRoleCode");
            query.append(" IN (SELECT ");
            query.append("SpecificRoleID");
            query.append(" FROM ");
            query.append("SpecificRole");
            query.append(" WHERE ");
            query.append("AllowToBeActionResponsible");
            query.append(" = 1");
            query.append(" AND ");
            query.append("SpecificRoleID");
            query.append(" = ");
            query.append(specificRoleId);
            query.append(")");
        } else {
            query.append(" AND ");
            query.append("SpecificRoleCode");
            query.append(" IN (SELECT ");
            query.append("SpecificRoleID");
            query.append(" FROM ");
            query.append("SpecificRole");
            query.append(" WHERE ");
            query.append("AllowToBeActionResponsible");
            query.append(" = 1)");
        }

        // Also requires the group id to appear in AuditeeUserGroup. The first "GROUP BY (1))"
        // closes the AUG subquery opened here. The second closes the outer AuditeeUserGroup
        // subquery opened with " IN ( SELECT" above.
        query.append(" AND ");
        query.append("UserGroupID");
        query.append(" IN (SELECT AUG.");
        query.append("UserGroupID");
        query.append(" FROM ");
        query.append("AuditeeUserGroup");
        query.append(" AUG");
        query.append(" GROUP BY (1)) GROUP BY (1))");

        // Appended after the group subquery closes, so the Type test also lands in the last join's
        // ON clause.
        if (type != null) {
            query.append(" AND  ");
            query.append("Type");
            query.append(" = ");
            query.append(type);
        }

        // Grouping by user id returns one row per distinct UserID. Sorting is
        // case-insensitive on trimmed first name followed by trimmed last name.
        query.append(" GROUP BY (U.").append("UserID").append(") ORDER BY " + "UPPER(TRIM(U.FirstName) || TRIM(U.LastName))");

        try
        {
        // The bound arguments array holds zero, one or two strings, in the order their
        // placeholders were appended.
        return queryRaw(query.toString(), getRawRowMapper(), arguments.toArray(new String[0])).getResults();
        } catch (SQLException e) {

            throw new IllegalStateException("cannot get users", e);
        }
    }

    /**
     * Collects the user ids of every UserRole with this specific role into a set, which drops
     * duplicates, then loads those users in one IN query. When there are no role rows, it returns
     * an empty list without querying.
     */
    public List<User> getUsersBySpecificRole(long specificroleId) {
        List<UserRole> userRoles = UserRoleHelper.getInstance().getBySpecificRoleId(specificroleId);
        if (userRoles != null && !userRoles.isEmpty()) {
            Set<Long> userRolesIds = new HashSet<>();
            for (UserRole userRole : userRoles) {
                userRolesIds.add(userRole.userId);
            }
            try {
                return queryBuilder().where().in("UserID", userRolesIds).query();
            } catch (SQLException e) {
                throw new IllegalStateException("cannot get users by specific role id", e);
            }
        }
        return new ArrayList<User>();
    }

    /**
     * Returns the intersection of two groups: users with the job title and users in any group
     * linked to the auditee. For example, job-title users {1, 2, 3} and group users {2, 3, 7}
     * leave {2, 3}.
     */
    public List<User> getUsersByJobTitleAndAuditeeId(String jobtitleId, String auditeeId) {
        List<UserJobTitle> userJobTitles = UserJobTitleHelper.getInstance().getByJobTitleId(jobtitleId);
        if (userJobTitles != null && !userJobTitles.isEmpty()) {
            Set<Long> jobTitleUserIds = new HashSet<>();
            for (UserJobTitle userJobTitle : userJobTitles) {
                jobTitleUserIds.add(userJobTitle.userId);
            }

            List<AuditeeUserGroup> auditeeUserGroups = AuditeeUserGroupHelper.getInstance().getByAuditeeId(auditeeId);
            List<UserUserGroup> userUserGroups = UserUserGroupHelper.getInstance().getByAuditeeGroups(auditeeUserGroups);
            Set<Long> userUserGroupsIds = new HashSet<>();
            for (UserUserGroup userUserGroup : userUserGroups) {
                userUserGroupsIds.add(userUserGroup.userId);
            }

            // retainAll keeps only the ids present in both sets, changing jobTitleUserIds in
            // place.
            jobTitleUserIds.retainAll(userUserGroupsIds);

            try {
                // When the intersection is empty, an empty list is returned and no IN query is
                // run.
                if (jobTitleUserIds.size() != 0)
                    return queryBuilder().where().in("UserID", jobTitleUserIds).query();
                return new ArrayList<>();
            } catch (SQLException e) {
                throw new IllegalStateException("cannot get users by ids", e);
            }
        }
        return new ArrayList<User>();
    }

    /**
     * Treats the custom field's value as a bracketed, comma-separated list of specific role ids,
     * for example "[3,5]". That becomes "3,5", then ["3", "5"], then role ids 3 and 5. Each entry
     * must be a bare integer, because Long.parseLong rejects surrounding spaces.
     */
    public List<User> getUsersFromAudoAssignGroupCustomField(long customFieldId) {
        CustomField customField = CustomFieldHelper.getInstance().getCustomField(customFieldId);

        if (customField != null) {
            List<Long> roles = new ArrayList<>();
            String rolesList = customField.customFieldValues.replace("[", "").replace("]", "");
            String[] role = rolesList.split(",");
            // "[]" turns into "", which splits to one empty string, so the trim test catches it.
            // Input made only of commas, such as ",,", splits to an empty array and is caught by
            // the length test.
            if (role.length == 0 || rolesList.trim().isEmpty()) {
                return new ArrayList<>();
            }
            for (String s : role) {
                roles.add(Long.parseLong(s));
            }
            // Users holding any of the parsed roles are gathered into a set of ids and loaded
            // together. When no UserRole matches, or the custom field is missing, the result is an
            // empty list.
            List<UserRole> userRoles = UserRoleHelper.getInstance().getBySpecificRolesIds(roles);
            if (userRoles != null && !userRoles.isEmpty()) {
                Set<Long> userRolesIds = new HashSet<>();
                for (UserRole userRole : userRoles) {
                    userRolesIds.add(userRole.userId);
                }
                try {
                    return queryBuilder().where().in("UserID", userRolesIds).query();
                } catch (SQLException e) {
                    throw new IllegalStateException("cannot get users", e);
                }
            }
            return new ArrayList<User>();
        }
        return new ArrayList<User>();
    }


    /**
     * Finds users to notify about completed audits. Their UserRole must carry a SpecificRoleID
     * listed as a RoleCode in CompanyAlerts with CompletedAudit = 1. They must also be in a user
     * group of the auditee whose SpecificRoleCode is in the same set. Finally, they must have
     * EmailReminder = 1 and an email.
     */
    public List<User> getCheckedEmailToUsers(long groupId, String auditeeId) {
        StringBuilder query = getPreparedQueryBuilder();
        query.append(" INNER JOIN ");
        query.append("UserRole");
        query.append(" UR ON U.");
        query.append("UserID");
        query.append(" = UR.");
        query.append("UserID");
        query.append(" AND UR.");
        query.append("SpecificRoleID");
        query.append(" IN (SELECT ");
        query.append("RoleCode");
        query.append(" FROM ");
        query.append("CompanyAlerts");
        query.append(" WHERE ");
        query.append("CompletedAudit");
        query.append(" = 1) INNER JOIN ");
        query.append("UserUserGroup");
        query.append(" UUG ON U.");
        query.append("UserID");
        query.append(" = UUG.");
        query.append("UserID");
        query.append(" AND UUG.");
        query.append("UserGroupID");
        query.append(" IN (SELECT ");
        query.append("UserGroupID");
        query.append(" FROM ");
        query.append("AuditeeUserGroup");
        query.append(" WHERE UPPER(");
        query.append("AuditeeID");
        query.append(") = UPPER(");
        // Both sides are wrapped in UPPER, so the auditee id matches regardless of letter case.
        query.append(Commons.getQuotedString(auditeeId));
        query.append(") AND ");
        query.append("SpecificRoleCode");
        query.append(" IN (SELECT ");
        query.append("RoleCode");
        query.append(" FROM ");
        query.append("CompanyAlerts");
        query.append(" WHERE ");
        query.append("CompletedAudit");
        query.append(" = 1");

        // if a group was specified
        if (!(groupId == -2) && !(groupId == -1)) {

            query.append(" AND ");
            query.append("GroupID");
            query.append(" = ");
            query.append(groupId);

        }

        // The "))" closes the CompanyAlerts subquery and then the AuditeeUserGroup subquery, which
        // ends the join condition before the WHERE.
        query.append(")) WHERE U.").append("EmailReminder");
        query.append(" = 1");
        query.append(" AND (U.").append("Email");
        query.append(" IS NOT NULL AND U.").append("Email");
        // Grouping by UserID gives one row per user, even when several roles or groups match.
        query.append(" <> \"\") GROUP BY U.");
        query.append("UserID");

        try {
            // On SQLException this method returns null rather than an empty list, so callers must
            // check for null.
            return queryRaw(query.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Selects nine columns in this order: UserID, FirstName, LastName, LoginName, CompanyID,
     * Email, EmailReminder, FirstName, LastName. The positional GROUP BY and ORDER BY at the end
     * depend on that order.
     */
    private List<User> getEmailToUserList(long groupId, String auditeeId, Long offset) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT U.");
        query.append("UserID");
        query.append(" AS ");
        query.append("UserID");
        query.append(", U.");
        query.append("FirstName");
        query.append(" AS ");
        query.append("FirstName");
        query.append(", U.");
        query.append("LastName");
        query.append(" AS ");
        query.append("LastName");
        query.append(", U.");
        query.append("LoginName");
        query.append(" AS ");
        query.append("LoginName");
        query.append(", U.");
        query.append("CompanyID");
        query.append(" AS ");
        query.append("CompanyID");
        query.append(", U.");
        query.append("Email");
        query.append(" AS ");
        query.append("Email");
        query.append(", U.");
        query.append("EmailReminder");
        query.append(", U.");
        query.append("FirstName");
        query.append(", U.");
        query.append("LastName");
        query.append(" FROM Users U");
        query.append(" INNER JOIN ");
        query.append("UserUserGroup");
        query.append(" UUG ON U.");
        query.append("UserID");
        query.append(" = UUG.");
        query.append("UserID");
        query.append("  AND UUG.");
        query.append("UserGroupID");
        query.append(" IN (SELECT ");
        query.append("UserGroupID");
        query.append(" FROM ");
        query.append("AuditeeUserGroup");
        query.append(" WHERE UPPER(");
        query.append("AuditeeID");
        query.append(") = UPPER(");
        // The auditee id is written into the SQL as a quoted string, and both sides are compared
        // in upper case.
        query.append(Commons.getQuotedString(auditeeId));
        query.append(") ");

        // if a group was specified
        if (!(groupId == -2) && !(groupId == -1)) {

            query.append("AND GroupID = ");
            query.append(groupId);
        } else {
            query.append("AND GroupID IS NULL");
        }

        // Keeps only group assignments whose role is listed in CompanyEmailRecipientRole. The "))"
        // closes that subquery and the AuditeeUserGroup subquery.
        query.append(" AND ");
        query.append("SpecificRoleCode");
        query.append(" IN (SELECT SpecificRoleID FROM ");
        query.append("CompanyEmailRecipientRole");
        query.append("  )) ");

        query.append(" WHERE U.");
        query.append("EmailReminder");
        query.append(" = 1 AND ");
        query.append(" (U.");
        query.append("Email");
        query.append(" IS NOT NULL ");
        query.append(" AND U.");
        query.append("Email");
        query.append(" <> '') ");


        // Position 1 is UserID, so each user appears once. Positions 8 and 9 are the repeated
        // FirstName and LastName columns, so results sort by first name and then last name.
        query.append("GROUP BY 1 ORDER BY 8, 9 ");

        // A null offset returns every row. Otherwise the query returns pages of 100 rows; for
        // example, offset 200 yields rows 201 to 300.
        if (offset != null) {
            query.append(" LIMIT 100 OFFSET ");
            query.append(offset);

        }

        try {
            return queryRaw(query.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On SQLException this method returns an empty list, never null, which
        // getEmailableUsersCount relies on.
        return new ArrayList<>();
    }

    /**
     * Takes offset first and passes it last to the private query, which always limits the result
     * to one page of at most 100 users.
     */
    public List<User> getEmailableUsers(long offset, long groupId, String auditeeId) {
        return getEmailToUserList(groupId, auditeeId, offset);
    }

    /**
     * Counts by loading the full unpaged list and taking its size. An empty list also gives 0.
     */
    public long getEmailableUsersCount(long groupId, String auditeeId) {
        List<User> users = getEmailToUserList(groupId, auditeeId, null);
        if (!users.isEmpty())
            return users.size();
        return 0;
    }

    /**
     * Collects users holding an action-responsible role, optionally narrowed by location and by
     * the audit template's responsible roles. The user from CmoApplication.getLoggedInUser() is then
     * added through UNION, which also removes duplicates.
     */
    public List<User> selectResponsibleUsers(String locationID, Audit audit) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        query.append(TABLE_NAME);
        query.append(".* FROM ");
        query.append(TABLE_NAME);
        query.append(" WHERE ");
        query.append(TABLE_NAME);
        query.append(".");
        query.append("UserID");
        query.append(" IN (SELECT DISTINCT ");
        query.append("UserID");
        query.append(" FROM ");
        query.append("UserRole");
        query.append(" WHERE ");
        query.append("SpecificRoleID");
        query.append(" IN (SELECT DISTINCT ");
        query.append("SpecificRoleID");
        query.append(" FROM ");
        query.append("SpecificRole");
        query.append(" WHERE ");
        query.append("AllowToBeActionResponsible");
        query.append(" = 1))");

        // For a non-null locationID, the user must belong to a user group linked to that auditee,
        // compared case-insensitively.
        if (locationID != null) {
            query.append(" AND ");
            query.append(TABLE_NAME);
            query.append(".");
            query.append("UserID");
            query.append(" IN (SELECT ");
            query.append("UserID");
            query.append(" FROM ");
            query.append("UserUserGroup");
            query.append(" WHERE ");
            query.append("UserGroupID");
            query.append(" IN (SELECT ");
            query.append("UserGroupID");
            query.append(" FROM ");
            query.append("AuditeeUserGroup");
            query.append(" WHERE UPPER(");
            query.append("AuditeeID");
            query.append(") = UPPER(");
            query.append(Commons.getQuotedString(locationID));
            query.append(")))");
        }

        // The audit's qTemplateId is written into the SQL as a number, and the user's role must be
        // one of that template's responsible roles for actions.
        if (audit != null) {
            query.append(" AND ");
            query.append(TABLE_NAME);
            query.append(".");
            query.append("UserID");
            query.append(" IN  (SELECT DISTINCT ");
            query.append("UserID");
            query.append(" FROM ");
            query.append("UserRole");
            query.append(" WHERE ");
            query.append("SpecificRoleID");
            query.append(" IN (SELECT DISTINCT ");
            query.append("SpecificRoleID");
            query.append(" FROM ");
            query.append("QTemplateResponsibleRolesToAction");
            query.append(" WHERE ");
            query.append("QTemplateID");
            query.append(" = ");
            query.append(audit.qTemplateId);
            query.append("))");
        }

        // Reads the logged-in user from the application object at call time. When there is none,
        // no UNION is added and the result may leave out the current user.
        User user = CmoApplication.getInstance().getLoggedInUser();
        if (user != null) {
            query.append(" UNION ");

            // UNION needs this SELECT to produce the same columns as "Users.*" in the first part.
            query.append(SqlQueryHelper.selectAll(UserHelper.TABLE_NAME));
            query.append(" WHERE ");
            query.append(UserHelper.TABLE_NAME);
            query.append(".");
            query.append("UserID");
            query.append(" = ");
            query.append(user.userId);
        }

        try {
            // On SQLException this method returns null, as getCheckedEmailToUsers does.
            return queryRaw(query.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Starts every query that uses it with "SELECT DISTINCT U.* FROM Users U", aliasing the table
     * as U, so the caller's joins and filters must refer to U.
     */
    private StringBuilder getPreparedQueryBuilder() {

        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT U.*").append(" FROM ").append(TABLE_NAME).append(" U");
        return query;
    }

    /**
     * Produces users linked through UserUserGroup to a group found in AuditeeUserGroup. That
     * subquery can be narrowed by an exact GroupID, the auditee id and an optional role clause.
     * Type is then tested on the user row outside the subquery. Unlike the five-argument getUsers,
     * groupId matches one group only, and every value is written into the SQL text instead of
     * being bound.
     */
    private String buildQuery(final Long groupId, final String auditeeId, final String userRoleClause, final Integer type) {
        StringBuilder query = getPreparedQueryBuilder();
        query.append(" JOIN ");
        query.append("UserUserGroup");
        query.append(" UUG ON UUG.");
        query.append("UserID");
        query.append(" = U.");
        query.append("UserID");
        query.append(" WHERE UUG.");
        query.append("UserGroupID");
        query.append(" IN (SELECT ");
        query.append("UserGroupID");
        query.append(" FROM ");
        query.append("AuditeeUserGroup");
        query.append(" WHERE ");
        query.append("UserGroupID");
        query.append(" IN (SELECT AUG.");
        query.append("UserGroupID");
        query.append(" FROM ");
        query.append("AuditeeUserGroup");
        query.append(" AUG GROUP BY(1))");


        // if a group was specified
        if (groupId != null && -2 != groupId && -1 != groupId) {
            query.append(" AND ");
            query.append("GroupID");
            query.append(" = ");
            query.append(groupId);
        }

        // The auditee filter is skipped when auditeeId equals either of the two fixed ids in this
        // condition. Otherwise AuditeeID must equal the quoted auditeeId exactly, without the case
        // folding used in the email queries.
        if (!"7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId) && !"238976ce-684e-486d-afe8-2075d6ee9366".equals(auditeeId)) {
            query.append(" AND ");
            query.append("AuditeeID");
            query.append(" = ");
            query.append(Commons.getQuotedString(auditeeId));
        }

        if (userRoleClause != null) {
            query.append(" AND ").append(userRoleClause);
        }
        // GROUP BY(1) deduplicates the subquery's UserGroupID values, and the ")" closes the IN
        // opened after WHERE.
        query.append(" GROUP BY(1)) ");
        // Applied after the subquery closes, so Type filters the Users rows.
        // getUsersByGroupAndAuditee always passes 0 here.
        if (type != null) {
            query.append(" AND  ");
            query.append("Type");
            query.append(" = ");
            query.append(type);
        }
        return query.toString();
    }

    /**
     * Loads every user linked to the given user group through UserUserGroup. Ids go into a list,
     * so a repeated id only repeats a value inside the IN clause, and no user is returned twice.
     * With no links, it returns an empty list without querying.
     */
    public List<User> getByUserUserGroupId(String userGroupId) {
        List<UserUserGroup> userUserGroups = UserUserGroupHelper.getInstance().getUserUserGroupsByUserGroupId(userGroupId);
        if (userUserGroups != null && !userUserGroups.isEmpty()) {
            List<Long> userIds = new ArrayList<>();
            for (UserUserGroup userUserGroup : userUserGroups) {
                userIds.add(userUserGroup.userId);
            }
            try {
                return queryBuilder().where().in("UserID", userIds).query();
            } catch (SQLException e) {
                throw new IllegalStateException("cannot getByAuditQuestionId users", e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Works the same way as getUserBaseOnID but takes a primitive long. It returns the first row
     * whose UserID matches through like, or null, and marks a found user as loaded from the
     * database.
     */
    public User getUserById(long usersId) {
        try {
            User result = queryBuilder().where().like("UserID", usersId).queryForFirst();
            if (result != null)
                result.fromDatabase = true;
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("failed to get user by login name", e);
        }
    }
}
