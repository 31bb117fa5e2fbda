/*
 * Finds the users who may be made responsible for an action, and opens the screens for a
 * question's controls during an audit. Every method is static and reads the current company and
 * logged-in user from CmoApplication, so callers need a signed-in session first.
 * getAllResponsibleUsersWithGroupIDAndAuditeeID builds the candidate list with ORMLite query
 * builders, and getResponsibilities wraps it either as users or as the companies of those users.
 * getUserFromGroupIdAuditeeId reaches a similar set through hand-built SQL. showControls picks
 * between going straight to a new control and showing a pick dialog, and both paths end in
 * starting EditControlsActivity with an intent from the same builder.
 */
package com.quaritra.compliance.androidv17.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserRole;
import com.quaritra.compliance.androidv17.database.entities.UserUserGroup;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeUserGroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserUserGroupHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.androidv17.gui.activities.EditControlsActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ControlsListAdapter;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point for business logic related to Controls
 */
public class ControlService {

    /**
     * The constructor is private because the class holds no state and is used only through its
     * static methods.
     */
    private ControlService() {
    }

    /**
     * Result type depends on the company setting: when the current company is company-responsible,
     * the candidate users are replaced by the companies they belong to.
     */
    public static List<ResponsibleWrapper> getResponsibilities(DataBundle parent) {
        Company currentCompany = CmoApplication.getInstance().getCompany();
        List<User> users = getAllResponsibleUsersWithGroupIDAndAuditeeID(parent);

        // Keying by userId collapses duplicate users, so each user id is passed only once to the
        // company lookup.
        Map<Long, User> usersMap = new HashMap<>();
        if (users != null) {
            for (User user : users) {
                usersMap.put(user.userId, user);
            }
        }

        // For example, candidates with ids 5, 7 and 5 give the key set {5, 7}, and selectByUsersID
        // is asked for the companies of those two users only.
        return currentCompany.isCompanyResponsible()
                ? ResponsibleWrapper.fromCompaniesList(CompanyHelper.getInstance().selectByUsersID(new ArrayList<>(usersMap.keySet())))
                : ResponsibleWrapper.fromUsersList(users);
    }

    /**
     * @param parent data bundle holding the selected group, auditee and specific role
     * @return list of users that may be made responsible for an action
     **/
    public static List<User> getAllResponsibleUsersWithGroupIDAndAuditeeID(DataBundle parent) {
        // Both lookups dereference the application's company and logged-in user, so calling this
        // with no one signed in fails here.
        Long companyId = CmoApplication.getInstance().getCompany().companyId;
        Long currentUserId = CmoApplication.getInstance().getLoggedInUser().userId;

        final Group group = GroupHelper.getObjectFromBundle(parent);
        final Auditee auditee = AuditeeHelper.getObjectFromBundle(parent);
        final SpecificRole specificRole = SpecificRoleHelper.getObjectFromBundle(parent);

        final CompanyHelper companyHelper = CompanyHelper.getInstance();
        final UserHelper userHelper = UserHelper.getInstance();
        final UserRoleHelper userRoleHelper = UserRoleHelper.getInstance();
        final SpecificRoleHelper specificRoleHelper = SpecificRoleHelper.getInstance();
        final UserUserGroupHelper userUserGroupHelper = UserUserGroupHelper.getInstance();
        final AuditeeUserGroupHelper auditeeUserGroupHelper = AuditeeUserGroupHelper.getInstance();
        final Boolean isShowAllUsers = true;
        final Boolean allowToBeActionResponsible = true;
        final Boolean isSelfAssessmentFalse = false;
        List<User> result = null;

        // With neither a group nor an auditee selected, candidates come from three sources that
        // are merged and then filtered. With either one selected, candidates are the members of
        // the user groups linked to that group tree or auditee.
        if (group == null && auditee == null) {
            // Selects the current company together with its direct child companies. Each builder
            // used as an in() subquery selects a single column, which ORMLite requires for IN
            // subqueries.
            final QueryBuilder<Company, Long> parentOrCurrentCompanyIdQuery = companyHelper.queryBuilder()
                    .selectColumns("CompanyID");
            try {
                final Where<Company, Long> where = parentOrCurrentCompanyIdQuery.where();
                where.or(
                        where.eq("CompanyID", companyId),
                        where.isNotNull("ParentCompanyID").and().eq("ParentCompanyID", companyId)
                );
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform parentOrCurrentCompanyIDQuery", e);
            }

            final QueryBuilder<UserRole, Long> currentUserRolesQuery = userRoleHelper.queryBuilder()
                    .selectColumns("SpecificRoleID");
            try {
                currentUserRolesQuery.where()
                        .eq("UserID", currentUserId);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform currentUserRolesQuery", e);
            }

            // This EXISTS subquery is not tied to the outer user row. It is true exactly when the
            // logged-in user holds some role with IsShowAllUsers set, so it switches sources on or
            // off for the whole query.
            final QueryBuilder<SpecificRole, Long> specificRoleBySpecificRoleIdQuery = specificRoleHelper.queryBuilder();
            try {
                specificRoleBySpecificRoleIdQuery.where().in("SpecificRoleID", currentUserRolesQuery)
                        .and().eq("IsShowAllUsers", isShowAllUsers);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform specificRoleBySpecificRoleIDQuery", e);
            }

            // First source: every user in the company tree, but only if the logged-in user has a
            // show-all role.
            final QueryBuilder<User, Long> companyTreeUsersQuery = userHelper.queryBuilder();
            final List<User> firstResult;
            try {
                 firstResult = companyTreeUsersQuery.where()
                        .in("CompanyID", parentOrCurrentCompanyIdQuery)
                        .and()
                        .exists(specificRoleBySpecificRoleIdQuery)
                        .query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userSubQuery", e);
            }

            // The next four subqueries chain outward: the current user's groups, then the auditees
            // linked to those groups, then every group linked to those auditees, then the users in
            // those groups.
            final QueryBuilder<UserUserGroup, Integer> userGroupIDByCurrentUserIdQuery = userUserGroupHelper.queryBuilder().selectColumns("UserGroupID");
            try {
                 userGroupIDByCurrentUserIdQuery.where()
                        .eq("UserID", currentUserId);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userGroupIDByCurrentUserIDQuery", e);
            }

            final QueryBuilder<AuditeeUserGroup, Long> auditeeUserGroupByCurrentUserGroupIdQuery = auditeeUserGroupHelper.queryBuilder().selectColumns("AuditeeID");
            try {
                 auditeeUserGroupByCurrentUserGroupIdQuery.where()
                        .in("UserGroupID", userGroupIDByCurrentUserIdQuery);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform auditeeUserGroupByCurrentUserGroupIDQuery", e);
            }

            final QueryBuilder<AuditeeUserGroup, Long> userGroupIDByAuditeeIdQuery = auditeeUserGroupHelper.queryBuilder().selectColumns("UserGroupID");
            try {
                 userGroupIDByAuditeeIdQuery.where()
                        .in("AuditeeID", auditeeUserGroupByCurrentUserGroupIdQuery);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userGroupIDByAuditeeIDQuery", e);
            }

            final QueryBuilder<UserUserGroup, Integer> userIDByUserGroupIdQuery = userUserGroupHelper.queryBuilder().selectColumns("UserID");
            try {
                 userIDByUserGroupIdQuery.where()
                        .in("UserGroupID", userGroupIDByAuditeeIdQuery);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userIDByUserGroupIDQuery", e);
            }

            final QueryBuilder<User, Long> userIDByUserIDAndSpecificRoleQuery = userHelper.queryBuilder();
            final List<User> groupSharedUsers;
            try {
                 // Second source: users who share auditees through groups, used only when the
                 // logged-in user lacks a show-all role, so at most one of the first and second
                 // sources is ever non-empty.
                 groupSharedUsers = userIDByUserIDAndSpecificRoleQuery.where()
                        .in("UserID", userIDByUserGroupIdQuery)
                        .and()
                        .not()
                        .exists(specificRoleBySpecificRoleIdQuery)
                        .query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userIDByUserIDAndSpecificRoleQuery", e);
            }

            final QueryBuilder<User, Long> createdUsersByCurrentUser = userHelper.queryBuilder();
            final List<User> secondResult;
            try {
                 // Third source: users whose CreatedByUserID is the logged-in user, added whatever
                 // their roles.
                 secondResult = createdUsersByCurrentUser.where()
                        .eq("CreatedByUserID", currentUserId)
                        .query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform createdUsersByCurrentUser", e);
            }

            // A user found by more than one source keeps the object from the last put, so
            // firstResult wins over the others.
            final Map<Long, User> userMap = new HashMap<>();

            // merge the three lists, keyed by user id
            for (User user : groupSharedUsers) {
                userMap.put(user.userId, user);
            }

            for (User user : secondResult) {
                userMap.put(user.userId, user);
            }

            for (User user : firstResult) {
                userMap.put(user.userId, user);
            }

            // A user qualifies if any of their roles has AllowToBeActionResponsible set.
            final QueryBuilder<SpecificRole, Long> responsibleRoleIdsQuery = specificRoleHelper.queryBuilder()
                    .selectColumns("SpecificRoleID");
            final QueryBuilder<UserRole, Long> responsibleUserIdsQuery = userRoleHelper.queryBuilder()
                    .selectColumns("UserID");
            try {
                 responsibleRoleIdsQuery.where().eq("AllowToBeActionResponsible", allowToBeActionResponsible);
                 responsibleUserIdsQuery.where().in("SpecificRoleID", responsibleRoleIdsQuery);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleQuery", e);
            }
            final QueryBuilder<User, Long> usersQueryBuilder = userHelper.queryBuilder();

            try {
                 // The final filter keeps only users of the current company itself, so
                 // child-company users from the first source are dropped here. Users marked as
                 // self-assessment are excluded too.
                 result = usersQueryBuilder.where()
                        .in("UserID", userMap.keySet())
                        .and()
                        .eq("CompanyID", companyId)
                        .and()
                        .in("UserID", responsibleUserIdsQuery)
                        .and().eq("IsSelfAssessment", isSelfAssessmentFalse)
                        .query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform usersQuery", e);
            }

        } else {
            // The where clause on AuditeeUserGroup is built step by step. Each condition after the
            // first needs and() before it, which is why the auditee step checks whether a group
            // condition came first.
            final QueryBuilder<UserUserGroup, Integer> usersSubQuery = userUserGroupHelper
                    .queryBuilder()
                    .selectColumns("UserID");
            final QueryBuilder<AuditeeUserGroup, Long> auditeeUserGroupSubQuery = auditeeUserGroupHelper
                    .queryBuilder()
                    .selectColumns("UserGroupID");
            final Where<AuditeeUserGroup, Long> auditeeWhere = auditeeUserGroupSubQuery.where();

            // All groups are loaded once so the descendant walk below can run in memory, with no
            // query per level.
            final List<Group> allGroups = GroupHelper.getInstance().queryForAll();
            List<Long> willAskedFor = new ArrayList<>();

            //include selected group id and all the "below"
            if (group != null) {
                List<Long> previous = new ArrayList<>();
                previous.add(group.groupId);
                willAskedFor = getAllChildren(previous, allGroups, willAskedFor);
                try {
                    auditeeWhere.in("GroupID", willAskedFor);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            // With only an auditee selected, the auditee condition is the first term, so no and()
            // is added before it.
            if (auditee != null) {
                if (group != null) {
                    auditeeWhere.and();
                }
                try {
                    auditeeWhere.eq("AuditeeID", auditee.auditeeId);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            final QueryBuilder<SpecificRole, Long> specRoleSubQuery = specificRoleHelper.queryBuilder();
            specRoleSubQuery.selectColumns("SpecificRoleID");
            try {
                specRoleSubQuery.where().eq("AllowToBeActionResponsible", allowToBeActionResponsible);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }

            // A role from the bundle narrows the match to that one role code. With no role given,
            // any role that allows action responsibility is accepted.
            try {
                if (specificRole != null) {
                    auditeeWhere.and().eq("SpecificRoleCode", specificRole.specificRoleId);
                } else {
                    auditeeWhere.and().in("SpecificRoleCode", specRoleSubQuery);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }

            try {
                usersSubQuery.where().in("UserGroupID", auditeeUserGroupSubQuery);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }

            QueryBuilder<User, Long> usersQB = userHelper.queryBuilder();

            try {
                usersQB.where().in("UserID", usersSubQuery).
                        and().eq("IsSelfAssessment", isSelfAssessmentFalse);
                // Only users in the matched groups who are not self-assessment users are returned.
                result = usersQB.query();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        // Every returned user is flagged as loaded from the database. An empty or null result is
        // returned unchanged.
        if (result != null && !result.isEmpty()) {
            for (User u : result) {
                u.fromDatabase = true;
            }
        }
        return result;
    }

    /**
     * Performs a breadth-first walk down parentGroupId links and collects each level into
     * willAskedFor, which is filled in place and returned. For groups 2 and 4 under 1, and group 3
     * under 2, starting from [1] gives [1], then [2, 4], then [3], and stops on the empty level,
     * returning [1, 2, 4, 3].
     */
    private static List<Long> getAllChildren(List<Long> isInQuery, List<Group> allGroups, List<Long> willAskedFor) {

        if (isInQuery == null || isInQuery.size() == 0) {
            return willAskedFor;
        } else {
            willAskedFor.addAll(isInQuery);

            List<Long> result = new ArrayList<>();

            for (Long parent : isInQuery) {
                for (Group group : allGroups) {
                    if (parent.equals(group.parentGroupId)) {
                        result.add(group.groupId);
                    }
                }

            }

            return getAllChildren(result, allGroups, willAskedFor);
        }
    }

    /**
     * Raw-SQL counterpart of the candidate lookup, ordered by first name plus last name with case
     * ignored. It returns an empty list at once when no auditee is in the bundle.
     */
    public static List<User> getUserFromGroupIdAuditeeId(DataBundle parent) {
        Auditee selectedAuditee = AuditeeHelper.getObjectFromBundle(parent);
        Group selectedGroup = GroupHelper.getObjectFromBundle(parent);
        Company selectedCompany = CmoApplication.getInstance().getCompany();
        com.quaritra.compliance.androidv17.database.entities.User currentUser = CmoApplication.getInstance().getLoggedInUser();
        List<com.quaritra.compliance.androidv17.database.entities.User> result = new ArrayList<>();

        if (selectedAuditee == null) {
            return result;
        }

        String auditeeSelectedId = selectedAuditee.auditeeId;

        // The default query unions the same three sources as the builder branch: the company tree
        // under a show-all role, users sharing auditees via groups without that role, and users
        // created by the logged-in user. It then keeps current-company, action-responsible,
        // non-self-assessment users.
        String query = "SELECT U.UserID AS UserID, U.FirstName AS FirstName, U.LastName AS LastName, " +
                "U.LoginName AS LoginName, U.CompanyID AS CompanyID, U.Email AS Email " +
                "FROM Users As U WHERE U.UserID  IN (SELECT U.UserID FROM [Users] AS U " +
                "WHERE  ( U.CompanyID  IN (SELECT CompanyID FROM Company WHERE CompanyID = :Company " +
                "OR (ParentCOmpanyID IS NOT NULL AND ParentCompanyID = :Company)) " +
                "  AND EXISTS (SELECT * FROM SpecificRole WHERE  SpecificRoleID  IN    " +
                "(SELECT SpecificRoleID FROM UserRole WHERE  UserID = :UserID)    AND IsShowAllUsers = 1)) " +
                "UNION " +
                "SELECT U.UserID FROM [Users] AS U WHERE " +
                "( U.UserID  IN   " +
                "(SELECT UserID FROM UserUserGroup WHERE  UserGroupID IN (SELECT UserGroupID FROM AuditeeUserGroup " +
                "WHERE AuditeeID IN  (SELECT AuditeeID FROM AuditeeUserGroup  WHERE  UserGroupID IN " +
                "(SELECT UserGroupID FROM UserUserGroup WHERE UserID = :UserID))))  " +
                " AND (NOT EXISTS (SELECT * FROM SpecificRole  WHERE SpecificRoleID  IN " +
                "(SELECT SpecificRoleID FROM UserRole WHERE  UserID = :UserID)  AND IsShowAllUsers = 1)))" +
                "  UNION SELECT UserID FROM Users WHERE CreatedByUserID = " + currentUser.userId + ") AND " +
                "(U.CompanyID = " + selectedCompany.companyId + ") AND (EXISTS (SELECT * FROM SpecificRole " +
                "WHERE SpecificRoleID IN   (SELECT SpecificRoleID FROM UserRole WHERE UserID = U.UserID) " +
                "AND AllowToBeActionResponsible = 1)) AND U.IsSelfAssessment = 0 " +
                "ORDER BY UPPER(TRIM(U.FirstName) || TRIM(U.LastName))";

        // At this point the auditee is non-null, so the default query is kept only when the
        // auditee has a null id and there is either no group or the group id is -2. A group id of
        // -2 is handled the same as no group.
        if ((selectedGroup == null || selectedGroup.groupId == -2) && (selectedAuditee == null || auditeeSelectedId == null)) {
            // Empty conditions.
        } else {
            // "WHERE 1 = 1" lets each later condition start with AND, whichever conditions end up
            // added.
            query = "SELECT U.UserID AS UserID, U.FirstName AS FirstName, U.LastName AS LastName, " +
                    "U.LoginName AS LoginName, U.CompanyID AS CompanyID, U.Email AS Email " +
                    "FROM Users As U JOIN UserUserGroup As UR ON UR.UserID = U.UserID AND U.IsSelfAssessment = 0 " +
                    "WHERE UR.UserGroupID IN (SELECT UserGroupID FROM AuditeeUserGroup " +
                    "WHERE 1 = 1 ";

            // The group form appends whatever getChildGroupsID returns straight after "GroupID
            // IN", so that text has to be a valid SQL list or subquery.
            if (selectedGroup != null && selectedGroup.groupId != -2) {
                query = "SELECT U.UserID AS UserID, U.FirstName AS FirstName, U.LastName AS LastName, " +
                        "U.LoginName AS LoginName, U.CompanyID AS CompanyID, U.Email AS Email " +
                        "FROM Users As U JOIN UserUserGroup As UR ON UR.UserID = U.UserID AND U.IsSelfAssessment = 0 " +
                        "WHERE UR.UserGroupID IN (SELECT UserGroupID FROM AuditeeUserGroup " +
                        "WHERE 1 = 1  AND GroupID IN " + GroupHelper.getInstance().getChildGroupsID(selectedGroup.groupId);
            }

            if (auditeeSelectedId != null) {
                // escape quotes so the id stays inside the SQL string literal
                query += " AND AuditeeID = '" + auditeeSelectedId.replace("'", "''") + "'";
            }

            // Restricts the linked groups to roles that allow action responsibility, as the
            // builder branch does when no specific role is given.
            query += " AND SpecificRoleCode IN (SELECT SpecificRoleID FROM SpecificRole where " +
                    "AllowToBeActionResponsible = 1) ";

            // The closing parentheses end the AuditeeUserGroup subquery. The outer GROUP BY (1)
            // groups on UserID, so a user who belongs to several matching groups shows up only
            // once in spite of the join.
            query += " AND UserGroupID IN " +
                    "(SELECT  AUG.UserGroupID FROM AuditeeUserGroup AUG GROUP BY (1)) GROUP BY " +
                    "(1))" +
                    "GROUP BY (1) ORDER BY UPPER(TRIM(U.FirstName) || TRIM(U.LastName))";
        }

        UserHelper helper = UserHelper.getInstance();
        try {
            // Rows are mapped into User objects by the helper's raw row mapper. Any failure is
            // rethrown as unchecked, with the full SQL text in the message.
            return helper.queryRaw(query, helper.getRawRowMapper()).getResults();
        } catch (Exception e) {
            throw new IllegalStateException("cannot get responsible users: \n" + query, e);
        }
    }

    /**
     * Soft delete: the row stays in the table, marked deleted with a fresh modification time, and
     * the isDeleted filter used by showControls hides it from the control list.
     */
    public static void deleteControl(ReduceRiskControl control) {
        control.modifiedDateTime = new Date();
        control.isDeleted = true;

        ReduceRiskControlHelper.getInstance().update(control);
    }

    public static void showControls(
            final AuditQuestion question,
            AuditBundle bundle,
            final Context context
    ) {
        // New controls can be created only while the audit is still open.
        final boolean createNewEnabled = !bundle.getAudit().isCompleted();
        final List<ReduceRiskControl> controls = ReduceRiskControlHelper.getInstance()
                .selectControlHavingIsDeletedFalse(question);

        final EditControlsActivity.Builder builder = new EditControlsActivity.Builder();
        // The builder carries the audit's question, ids and class categories into every intent
        // built from it, whether for a new control or an existing one.
        builder.setAuditQuestion(question)
                .setFromAudit(true)
                .setAuditId(bundle.getAudit().auditId)
                .setGroupId(bundle.getAudit().groupId)
                .setAuditeeId(bundle.getAudit().auditeeId)
                .setAuditQuestion(question)
                .setAuditClassCategories(bundle.getAuditClassCategories());

        // The question template is looked up by the audit's qTemplateId, and its unique template
        // id is passed on to the edit screen.
        final QTemplate template = QTemplateHelper.getInstance().queryForId(bundle.getAudit().qTemplateId);
        builder.setAuditUniqueQTemplateId(template.uniqueTemplateId);

        // With no live controls and creation allowed, the pick dialog is skipped and the
        // new-control screen opens at once. A completed audit with no controls still gets the
        // dialog, holding an empty list and only Cancel.
        if (controls.isEmpty() && createNewEnabled) {
            onNewControlClicked(context, builder);
        } else {
            showControlsDialog(builder, context, createNewEnabled, controls);
        }
    }

    private static void onNewControlClicked(Context context, EditControlsActivity.Builder builder) {
        // setNew(true) marks the intent as creating a control, not editing one.
        Intent intent = builder.setNew(true).buildIntent(context);
        context.startActivity(intent);
    }

    private static void showControlsDialog(
            final EditControlsActivity.Builder builder,
            final Context context,
            boolean createNewEnabled,
            final List<ReduceRiskControl> controls
    ) {
        final CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());
        // The title names the control through the custom-name formatter, so the label follows the
        // configured name for controls.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(formatter.format(R.string.performAuditScreenPickAction, CustomNames.CONTROL))
                .setAdapter(
                        new ControlsListAdapter(context, controls),
                        (dialog, position) -> {
                            // The tapped list position is used as an index into controls, so the
                            // adapter has to show the items in the same order as that list.
                            final EditControlsActivity.Builder controlBuilder = builder.setControlId(controls.get(position).reduceRiskControlId);
                            Intent intent = controlBuilder.buildIntent(context);
                            context.startActivity(intent);
                        }
                )
                .setNegativeButton(android.R.string.cancel, null);
        // The New button is added only when creation is allowed, and it opens the same new-control
        // screen as the direct path.
        if (createNewEnabled) {
            dialogBuilder.setPositiveButton(R.string.commonNew, (dialog, which) -> onNewControlClicked(context, builder));
        }
        dialogBuilder.show();
    }
}
