/*
 * Data access for Action rows through ORMLite, kept as one lazily built instance on the shared
 * connection source. Most methods build a query with the query builder or raw SQL, run it, and
 * rethrow SQLException as IllegalStateException. getActionWithObligationId instead prints the
 * stack trace and returns null. Several methods first ask AuditQuestionHelper for audit question
 * ids and then filter actions by those ids. getActions is the widest path. It filters by due date,
 * user, group, auditee and deletion flag, adds attachment counts from a raw join query, applies
 * status filter items through canActionBeAdded, and groups the results by category id.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionStatus;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilter;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilterItem;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ActionHelper extends CMOBaseDaoImpl<Action, String> {

    private static final String TAG = ActionHelper.class.getSimpleName();
    /**
     * Holds the single instance. It is typed as the base class, so getInstance casts it back to
     * ActionHelper.
     */
    private static CMOBaseDaoImpl instance = null;

    private static final String COLUMN_AUDIT_QUESTION_ID = "AuditQuestionID";
    private static final String COLUMN_IS_DELETED = "IsDeleted";
    private static final String COLUMN_DUE_DATE = "DueDate";
    private static final String COLUMN_GROUP_ID = "GroupID";
    private static final String COLUMN_AUDITEE_ID = "AuditeeID";
    private static final String COLUMN_RESPONSIBLE_USER_ID = "ResponsibleUserID";
    private static final String COLUMN_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * Map key that getActions uses for actions with no category id, or with a category id that has
     * no ActionCategory row.
     */
    public static final long NULL_CATEGORY_ID = -1;

    public ActionHelper(ConnectionSource connectionSource, Class<Action> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Builds the instance on the first call from HelperFactory's connection source. The method is
     * synchronized, so concurrent first calls create only one instance. If the DAO cannot be
     * built, the call throws IllegalStateException and instance stays null, so the next call tries
     * again.
     */
    public synchronized static ActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionHelper(HelperFactory.getHelper().getConnectionSource(), Action.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ActionHelper) instance;
    }

    //region bundled data
    //object
    public static void putObjectToBundle(DataBundle bundle, Action action) {
        // The single-object methods and the list methods both use the key "Actions".
        bundle.putObject("Actions", action);
    }

    public static Action getObjectFromBundle(DataBundle bundle) {
        // Unchecked cast: a value of another type stored under "Actions" fails here with
        // ClassCastException.
        return (Action) bundle.getObject("Actions");
    }

    // list
    public static void putListToBundle(DataBundle bundle, List<Action> actionsList) {
        bundle.putList("Actions", actionsList);
    }

    public static List<Action> getListFromBundle(DataBundle bundle) {
        return (List<Action>) bundle.getList("Actions");
    }
    //endregion bundled data

    public long count(AuditQuestion auditQuestion) {
        try {
            // Counts only rows not flagged deleted. countActionsOfAuditQuestion counts deleted
            // rows as well.
            return queryBuilder().where().
                    eq(COLUMN_AUDIT_QUESTION_ID, auditQuestion.auditQuestionId).
                    and().
                    eq(COLUMN_IS_DELETED, false).
                    countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count actions", e);
        }
    }

    public List<Action> select(AuditQuestion auditQuestion) {
        try {
            // Returns deleted actions too; selectActionHavingIsDeletedFalse leaves them out.
            return queryBuilder().where().
                    eq(COLUMN_AUDIT_QUESTION_ID, auditQuestion.auditQuestionId).
                    query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions", e);
        }
    }

    public List<Action> selectActionHavingIsDeletedFalse(AuditQuestion auditQuestion) {

        try {
            List<Action> actions = queryBuilder().where().
                    eq(COLUMN_AUDIT_QUESTION_ID, auditQuestion.auditQuestionId).
                    and().
                    eq(COLUMN_IS_DELETED, false).
                    query();

            // Turns a null result into an empty list, so callers can iterate without a null check.
            if (actions == null) {
                return new ArrayList<>();
            } else {
                return actions;
            }

        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions", e);
        }
    }

    /**
     * Gathers two id lists: the ids of every stored audit question, and the ids of the questions
     * that belong to the given audits. It then selects actions by combining both lists in one
     * where clause.
     */
    public List<Action> getByAuditListAndYoungerThanDate(List<Audit> audits, Date dateTime) {
        AuditQuestionHelper auditQuestionHelper = AuditQuestionHelper.getInstance();

        List<AuditQuestion> auditQuestions = auditQuestionHelper.queryForAll();
        // With no audit questions at all, returns an empty list without querying actions.
        if (auditQuestions == null) return new ArrayList<>();

        List<String> auditQuestionIds = new ArrayList<>();
        for (AuditQuestion auditQuestion : auditQuestions) {
            auditQuestionIds.add(auditQuestion.auditQuestionId);
        }

        // Reuses the variable for the questions of the selected audits. A null or empty result
        // leaves the second id list empty.
        auditQuestions = auditQuestionHelper.getForAuditList(audits);
        List<String> auditQuestionIdsWSelectedAudits = new ArrayList<>();
        if (auditQuestions != null && auditQuestions.size() > 0) {
            for (AuditQuestion auditQuestion :
                    auditQuestions) {
                auditQuestionIdsWSelectedAudits.add(auditQuestion.auditQuestionId);
            }
        }

        try {
            // ORMLite joins these infix clauses left to right, giving ((no question or question id
            // not among all ids) and modified after dateTime) or question id among the selected
            // audits' ids. In effect this returns actions not tied to any stored question that
            // changed after dateTime, plus every action on a selected audit's questions, whatever
            // its modified time.
            return queryBuilder().where().
                    isNull(COLUMN_AUDIT_QUESTION_ID).or().
                    notIn(COLUMN_AUDIT_QUESTION_ID, auditQuestionIds).and().
                    gt(COLUMN_MODIFIED_DATE_TIME, dateTime).or().
                    in(COLUMN_AUDIT_QUESTION_ID, auditQuestionIdsWSelectedAudits).
                    query();
        } catch (Exception e) {
            throw new IllegalStateException("cannot getByAuditQuestionId actions", e);
        }
    }

    /**
     * Builds an optional AND chain of filters. The three lists must be non-null, because isEmpty
     * is called on each; an empty list skips that filter. firstParamAdded records whether a clause
     * already exists.
     */
    public List<Action> getActionListForWidget(List<Long> groupList, List<String> auditeeList,
                                               List<Long> categoryList, long responsableUserId,
                                               Date dateFrom, Date dateTo) {
        boolean firstParamAdded = false;
        Where<Action, String> where = queryBuilder().where();
        try {
            //filter param GroupID

            if (!groupList.isEmpty()) {
                where.in(COLUMN_GROUP_ID, groupList);
                firstParamAdded = true;
            }

            //filter param AuditeeID
            if (!auditeeList.isEmpty()) {
                // and() needs a clause before it, so it is added only once an earlier filter has
                // put one in place.
                if (firstParamAdded) where.and();
                where.in(COLUMN_AUDITEE_ID, auditeeList);
                firstParamAdded = true;
            }

            //filter param ActionCategoryID
            if (!categoryList.isEmpty()) {
                if (firstParamAdded) where.and();
                where.in("ActionCategoryID", categoryList);
                firstParamAdded = true;
            }

            //filter param ResposibleUserID
            if (responsableUserId != -1 && responsableUserId != -2) {

                // -1 and -2 skip the user filter. -5 is replaced by the userId of
                // CmoApplication.getInstance().getLoggedInUser().
                if (responsableUserId == -5) {
                    responsableUserId = CmoApplication.getInstance().getLoggedInUser().userId;
                }

                if (firstParamAdded) where.and();
                where.eq(COLUMN_RESPONSIBLE_USER_ID, responsableUserId);
                firstParamAdded = true;
            }

            //filter param Display actions between two Dates
            if (dateFrom != null && dateTo != null) {
                // IsDeleted is filtered only together with the date range. Without both dates,
                // deleted actions are returned too.
                if (firstParamAdded) where.and();
                where.between(COLUMN_DUE_DATE, dateFrom, dateTo);
                where.and().eq(COLUMN_IS_DELETED, false);
                firstParamAdded = true;
            }

            // When no filter applied, where() holds no clause, so a fresh builder runs an
            // unfiltered query that returns every action, deleted ones included.
            return firstParamAdded ? where.query() : queryBuilder().query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit list", e);
        }
    }

    /**
     * Returns non-deleted actions due between the two dates, keyed by category id. The special
     * values are: responsibleUserId -1 or -2 skips the user logic; groupId -2 skips the group
     * filter; and the fixed id string compared below skips the auditee filter. excludedActionIds
     * removes listed actions, and actionStatusFilter narrows the results further unless it counts
     * as the default.
     */
    public Map<Long, List<Action>> getActions(long responsibleUserId, BushTree groupList,
                                              long groupId, String auditeeId,
                                              Date dateFrom, Date dateTo,
                                              List<String> excludedActionIds, ActionStatusFilter actionStatusFilter) {

        // statusDefault is true when no filter is given, the filter has no id, or its id equals
        // the same fixed id that skips the auditee filter. In that case no status filtering takes
        // place.
        boolean statusDefault = false;
        if (actionStatusFilter == null || actionStatusFilter.actionStatusFilterId == null ||
                actionStatusFilter.actionStatusFilterId.equals("7743cf90-dd11-4be9-b915-41cc047bc062"))
            statusDefault = true;

        try {

            // Results are distinct and sorted by ascending due date. Each list in the returned map
            // keeps this order, because actions are appended in query order.
            Where<Action, String> where = queryBuilder().distinct().orderBy(COLUMN_DUE_DATE, true).where();

            //filter param ResponsibleUserID
            if (responsibleUserId == -1 || responsibleUserId == -2) {
                where.between(COLUMN_DUE_DATE, dateFrom, dateTo);

            } else {
                // For a specific user, the clause is: due date in range and (the question belongs
                // to any stored audit, or (the action has no question or an unknown one, and this
                // user is responsible)). So actions on stored audits are shown whatever their
                // responsible user.
                AuditHelper auditHelper = AuditHelper.getInstance();
                AuditQuestionHelper questionHelper = AuditQuestionHelper.getInstance();
                List<AuditQuestion> questions = questionHelper.getForAuditList(auditHelper.queryForAll());
                // A null result counts as no questions, which leaves questionIds empty.
                if (questions == null) questions = new ArrayList<>();

                List<String> questionIds = new ArrayList<>();

                for (AuditQuestion question : questions) {
                    questionIds.add(question.auditQuestionId);
                }

                where.and(
                        where.between(COLUMN_DUE_DATE, dateFrom, dateTo),
                        where.or(
                                // actions attached to questions of the stored audits
                                where.in(COLUMN_AUDIT_QUESTION_ID, questionIds),

                                // actions not related to any audits should be available to the responsable user
                                where.and(
                                        where.or(
                                                where.isNull(COLUMN_AUDIT_QUESTION_ID),
                                                where.notIn(COLUMN_AUDIT_QUESTION_ID, questionIds)
                                        ),
                                        where.eq(COLUMN_RESPONSIBLE_USER_ID, responsibleUserId)
                                )
                        ));
            }
            //filter param GroupID
            if (groupId != -2) {
                where.and().in(COLUMN_GROUP_ID, Commons.getListFromBushTreeNode(groupList, groupId));
            }

            //filter param AuditeeID
            if (!"7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId))
                where.and().eq(COLUMN_AUDITEE_ID, auditeeId);

            where.and().eq(COLUMN_IS_DELETED, false);

            //filter Not In Action Ids
            if (excludedActionIds != null && !excludedActionIds.isEmpty()) {
                where.and().notIn("ActionID", excludedActionIds);
            }
            //ActionStatusFilterItemHelper
            List<ActionStatusFilterItem> actionStatusFilterItems = null;
            // Loaded once, before the loop, because canActionBeAdded checks every action against
            // the same list.
            if (!statusDefault) {
                actionStatusFilterItems = getStatusFilterItemListForID(actionStatusFilter.actionStatusFilterId);
            }


            //query
            ActionCategoryHelper actionCategoryHelper = ActionCategoryHelper.getInstance();

            List<Action> actionList = where.query();
            Map<Long, List<Action>> actionsMap = new HashMap<>();

            //-----------Extract Attachments counters-----------------------------------------------
            HashMap<String, Integer> countersMap = getAttachesCountersMap();
            for (Action action : actionList) {

                // Only actions with at least one non-deleted attachment or hyperlink appear in the
                // map. Others keep whatever attachmentsCount the entity already held.
                if (countersMap.containsKey(action.actionId))
                    action.attachmentsCount = countersMap.get(action.actionId);

                //-------- Check the status count to display only filtered Items -----------------------
                if (!statusDefault) {
                    // Skipped actions are left out of the map entirely, including the
                    // NULL_CATEGORY_ID bucket.
                    if (!canActionBeAdded(action, actionStatusFilterItems)) {
                        continue;
                    }
                }

                // Actions with no category, or whose category id has no ActionCategory row, go
                // under NULL_CATEGORY_ID; the rest go under their category id. The category lookup
                // runs as one queryForId per categorised action.
                if (action.actionCategoryId == null) {
                    if (!actionsMap.containsKey(NULL_CATEGORY_ID)) {
                        actionsMap.put(NULL_CATEGORY_ID, new ArrayList<Action>());
                    }

                    actionsMap.get(NULL_CATEGORY_ID).add(action);
                } else {
                    ActionCategory category = actionCategoryHelper.queryForId(action.actionCategoryId);
                    if (category == null) {
                        Timber.w("found action with unknown category id (" + action.actionCategoryId + ")");
                        if (!actionsMap.containsKey(NULL_CATEGORY_ID)) {
                            actionsMap.put(NULL_CATEGORY_ID, new ArrayList<Action>());
                        }

                        actionsMap.get(NULL_CATEGORY_ID).add(action);
                    } else {
                        if (!actionsMap.containsKey(category.actionCategoryId)) {
                            actionsMap.put(category.actionCategoryId, new ArrayList<Action>());
                        }

                        actionsMap.get(category.actionCategoryId).add(action);
                    }
                }
            }
            return actionsMap;
        } catch (Exception e) {
            // Catches any Exception, not only SQLException, and wraps it.
            throw new IllegalStateException("cannot get actions", e);
        }
    }

    /**
     * Checks one action against the status filter items in order. For a status that can be
     * overdue, the timing flags decide first. Overdue means the due date has passed. Scheduled
     * means the expected completion (now plus pending days) falls before the due date. Pending
     * covers the rest. Then the request-extension mode, the status code match and isRequestOnly
     * must all hold. Example: with pending 3 and the due date 5 days ahead, completion is before
     * the due date, so a scheduled-only item accepts the action and a pending-only item rejects
     * it.
     */
    private boolean canActionBeAdded(Action action, List<ActionStatusFilterItem> actionStatusFilterItems) {
        int exitLoop = 0;
        boolean answer = true;
        for (int j = 0; j < actionStatusFilterItems.size(); j++) {
            ActionStatusFilterItem actionStatusFilterItem = actionStatusFilterItems.get(j);
            ActionStatusHelper actionStatusHelper = ActionStatusHelper.getInstance();
            List<ActionStatus> actionStatusList = actionStatusHelper.getByActionStatusId(actionStatusFilterItem.actionStatusId);
            // When no ActionStatus row matches the item's status id, this item changes nothing and
            // answer keeps its previous value.
            if (actionStatusList.size() > 0) {
                if (actionStatusList.get(0).canBeOverdue) {
                    boolean statusIsOverdue = actionStatusFilterItem.isOverdue;
                    boolean statusIsPending = actionStatusFilterItem.isPending;
                    boolean statusIsScheduled = actionStatusFilterItem.isScheduled;
                    boolean responsableCompletionDateExist = action.pending != null;
                    // pending is a day count. A null value counts as 0 days, but
                    // responsableCompletionDateExist still records that it was missing.
                    int numberOfDays = responsableCompletionDateExist ? action.pending.intValue() : 0;
                    // The cast to long comes before the multiplication so large day counts don't
                    // overflow int. For example, 30 days gives 2,592,000,000 ms, which is beyond
                    // the int range.
                    long daysInMilis = (long) numberOfDays * 24 * 60 * 60 * 1000;
                    long responsableCompletionDate = daysInMilis + System.currentTimeMillis();

                    // With all three timing flags set, the timing check accepts any action.
                    if (statusIsOverdue && statusIsPending && statusIsScheduled) {
                        answer = true;
                    } else {
                        if (statusIsOverdue && statusIsPending) {
                            answer = !responsableCompletionDateExist || responsableCompletionDate >= action.dueDate.getTime();
                        } else if (statusIsOverdue && statusIsScheduled) {
                            answer = (action.dueDate.getTime() < System.currentTimeMillis()) || (responsableCompletionDateExist && responsableCompletionDate < action.dueDate.getTime());
                        } else if (statusIsOverdue == false && statusIsPending && statusIsScheduled) {
                            answer = action.dueDate.getTime() >= System.currentTimeMillis();
                        } else if (statusIsOverdue) {
                            answer = action.dueDate.getTime() < System.currentTimeMillis();
                        } else if (statusIsPending) {
                            answer = action.dueDate.getTime() >= System.currentTimeMillis() && (!responsableCompletionDateExist || responsableCompletionDate >= action.dueDate.getTime());
                        } else if (statusIsScheduled) {
                            answer = responsableCompletionDateExist && responsableCompletionDate < action.dueDate.getTime();
                        } else if (action.actionId != null) {
                            // no timing flag set: accept and skip the remaining checks for this item
                            answer = true;
                            continue;
                        } else {
                            answer = false;
                        }
                    }

                    // Mode 1 keeps only actions without a request transition, mode 2 only those
                    // with one; any other value leaves answer unchanged.
                    if (answer && actionStatusFilterItem.RequestExtensionFilteringMode != null) {
                        if (actionStatusFilterItem.RequestExtensionFilteringMode == 1) {
                            answer = action.requestTransitionId == null;
                        } else if (actionStatusFilterItem.RequestExtensionFilteringMode == 2) {
                            answer = action.requestTransitionId != null;
                        }
                    }
                }

                if (answer) {
                    // When the status cannot be overdue, answer here is whatever earlier items
                    // left it at, starting from true. The action's status code must then equal the
                    // item's status id.
                    answer = action.actionStatusCode == actionStatusFilterItem.actionStatusId;
                }

                if (answer && actionStatusFilterItem.isRequestOnly) {
                    answer = action.requestTransitionId != null;
                }

            }

            // Stops at the first matching item only when there are several. Because exitLoop is
            // set just before break, the exitLoop check below never fires on its own.
            if (actionStatusFilterItems.size() > 1 && answer) {
                answer = action.actionId != null;
                if (answer) {
                    exitLoop = 1;
                    break;
                }
            }

            if (exitLoop == 1)
                break;

        }
        // With an empty item list the loop does not run, and the action is accepted.
        return answer;
    }

    /**
     * Filters all status filter items in memory by filter id instead of querying for them. Each
     * item needs a non-null filter id, because equals is called on it.
     */
    private List<ActionStatusFilterItem> getStatusFilterItemListForID(String actionStatusFilterId) {
        List<ActionStatusFilterItem> statuses = new ArrayList<>();
        List<ActionStatusFilterItem> allFilterItems = ActionStatusFilterItemHelper.getInstance().getActionStatuses();
        for (int i = 0; i < allFilterItems.size(); i++) {
            String filterIDFromList = allFilterItems.get(i).actionStatusFilterId;
            if (filterIDFromList.equals(actionStatusFilterId)) {
                statuses.add(allFilterItems.get(i));
            }

        }
        return statuses;
    }

    /**
     * Deleted actions are counted too. A failed query is rethrown as IllegalStateException.
     */
    public long countActionsOfAuditQuestion(AuditQuestion auditQuestion) {
        try {
            return queryBuilder().where().
                    eq(COLUMN_AUDIT_QUESTION_ID, auditQuestion.auditQuestionId).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count actions", e);
        }
    }

    public List<Action> getByRelatedAudit(String auditId) {
        AuditQuestionHelper auditQuestionHelper = AuditQuestionHelper.getInstance();
        // The returned list is iterated without a null check. An audit with no questions yields an
        // empty id list for the IN clause.
        List<AuditQuestion> relatedQuestions = auditQuestionHelper.getByAudit(auditId);
        List<String> auditQuestionIds = new ArrayList<>();
        for (AuditQuestion auditQuestion : relatedQuestions) {
            auditQuestionIds.add(auditQuestion.auditQuestionId);
        }

        try {
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, auditQuestionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions", e);
        }
    }

    /**
     * Runs the raw join query and maps each action id to its attachment count plus its hyperlink
     * count. A null count means that side had no rows, so counts of (2, null) give 2.
     */
    private HashMap<String, Integer> getAttachesCountersMap() {

        // The column types follow the three selected columns in order: action id, attachment
        // count, hyperlink count.
        DataType[] columnTypes = new DataType[3];
        columnTypes[0] = DataType.STRING;
        columnTypes[1] = DataType.INTEGER;
        columnTypes[2] = DataType.INTEGER;

        GenericRawResults<Object[]> rawResults;
        try {
            String query = getAttachesCountersQuery();
            rawResults = queryRaw(query, columnTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get count of action Attachments", e);
        }
        HashMap<String, Integer> result = new HashMap<>();

        if (rawResults == null) {
            return result;
        }
        for (Object[] row : rawResults) {
            int attachmentCount = row[1] == null ? 0 : Integer.parseInt(row[1].toString());
            int hyperlinkCount = row[2] == null ? 0 : Integer.parseInt(row[2].toString());
            result.put(row[0].toString(), attachmentCount + hyperlinkCount);
        }
        return result;
    }


    /**
     * Counts one action with two separate queries. getActions uses the batched map from
     * getAttachesCountersMap instead.
     */
    public int countAttachments(Action action) {
        try {
            return countActionAttachments(action) + countActionHyperlink(action);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count Attachments for action", e);
        }
    }

    private static String getAttachesCountersQuery() {
        // Left-joins per-action counts of non-deleted attachments and of non-deleted hyperlinks
        // onto Actions. It keeps only actions where at least one of the two counts exists,
        // referring to them by the aliases count1 and count2.
        return "select a."
                .concat("ActionID, sa.cnt as count1, ah.cnt as count2\n").
                        concat("from Actions as a\n").
                        concat("left join (\n").
                        concat("\tselect count(ActionAttachmentID) as cnt, ActionID\n").
                        concat("\tfrom ActionAttachments\n").
                        concat("where IsDeleted = 0\tgroup by ActionID\n").
                        concat(") as sa on a.ActionID = sa.ActionID\n").
                        concat("left join (\n").
                        concat("\tselect count(ActionHyperlinkID) as cnt, ActionID\n").
                        concat("\tfrom ActionHyperlinks\n").
                        concat("where IsDeleted = 0\tgroup by ActionID\n").
                        concat(") as ah on ah.ActionID = a.ActionID\n").
                        concat("where count1 is not null or count2 is not null");
    }

    /**
     * Rejects a null or empty id before querying. It returns null when no row matches, because
     * queryForFirst finds nothing.
     */
    @Override
    public Action queryForId(String actionId) {
        if (Strings.isNullOrEmpty(actionId)) {
            throw new IllegalArgumentException("action id is empty");
        }
        try {
            return queryBuilder().where().eq("ActionID", actionId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Action by id", e);
        }
    }

    private int countActionAttachments(Action action) throws SQLException {
        // Narrows the helper's long count to int; countActionHyperlink does the same.
        return (int) ActionAttachmentHelper.getInstance().countByAction(action);
    }

    private int countActionHyperlink(Action action) throws SQLException {
        return (int) ActionHyperlinkHelper.getInstance().count(action);
    }

    public List<Action> getStandaloneActions() {
        try {
            // Actions with no audit question, deleted ones included.
            return queryBuilder().where().isNull(COLUMN_AUDIT_QUESTION_ID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("canoot get standalone actions", e);
        }
    }

    public List<String> queryForAllIds() {
        List<String> list = new ArrayList<>();
        // Loads full rows only to collect their ids.
        List<Action> actions = queryForAll();
        for (Action action : actions) {
            list.add(action.actionId);
        }
        return list;
    }

    public List<Action> getByRelatedFindingsId(String findingId) {
        try {
            // Actions link to findings through the AuditQuestionNCID column.
            return queryBuilder().where().eq("AuditQuestionNCID", findingId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Actions", e);
        }
    }

    public List<Action> getByRelatedFinding(Finding item) {
        return getByRelatedFindingsId(item.findingId);
    }

    /**
     * Maps the ids of actions whose IsNew is 0 to their ModifiedDateTime, read as a long-based
     * date. If any row has a null id or time, the whole call fails.
     */
    public Map<String, Date> getAllActionsModifiedDateTime() {

        DataType[] columnTypes = new DataType[2];
        columnTypes[0] = DataType.STRING;
        columnTypes[1] = DataType.DATE_LONG;

        GenericRawResults<Object[]> rawResults;
        try {
            String query = getAllActionsModifiedDateTimeQuery();
            rawResults = queryRaw(query, columnTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Audits modified date/time", e);
        }
        HashMap<String, Date> result = new HashMap<>();

        if (rawResults == null) {
            return result;
        }
        for (Object[] row : rawResults) {
            if (row[0] == null || row[1] == null) {
                // The iteration is abandoned partway, so the raw results are closed here before
                // throwing.
                IOUtils.closeQuietly(rawResults);
                throw new IllegalStateException("cannot get Actions modified date/time");
            }
            result.put(row[0].toString(), (Date) row[1]);
        }
        return result;
    }


    public List<Action> getActionByActionText(DefaultAction defaultAction) {
        try {
            // A failed query is rethrown as IllegalStateException.
            return queryBuilder().where().eq("ActionText", defaultAction.defaultActionText).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions", e);
        }
    }

    public List<Action> searchInActionsWithStr(String searchWord, String auditId) {

        try {

            // The % wildcards match the search word anywhere in the action text, and any % or _
            // inside the word also act as wildcards. Results are limited to questions of the given
            // audit. Both values are bound as parameters.
            return queryRaw("SELECT * FROM Actions WHERE ActionText LIKE ? AND AuditQuestionID IN (SELECT AuditQuestionID FROM AuditQuestion WHERE AuditID = ?)", getRawRowMapper(), "%" + searchWord + "%", auditId).getResults();

        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    public List<Action> getActionsByDate(Date dateFrom, Date dateTo) {
        // Non-deleted actions with a due date in range, distinct and ordered by ascending due
        // date.
        Where<Action, String> where = queryBuilder().distinct().orderBy(COLUMN_DUE_DATE, true).where();
        try {

            //filter param Display actions between two Dates
            where.between(COLUMN_DUE_DATE, dateFrom, dateTo);
            where.and().eq(COLUMN_IS_DELETED, false);
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions", e);
        }
    }

    /**
     * Actions linked to the given obligation.
     *
     * @param obligationId the obligation id
     * @return List<Action>
     */

    public List<Action> getActionWithObligationId(String obligationId) {
        // A failed query prints the stack trace and returns null, so callers see null rather than
        // an exception.
        try {
            return queryBuilder().where().eq("ObligationID", obligationId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //default actions
    public List<Action> getDefaultAutoRaisedActionsForAnswer(long answerIdFk, String auditQuestionID) {
        // Returns the question's auto-raised actions whose default action is linked to the given
        // answer. answerIdFk is joined into the SQL text as a number, while the question id is
        // bound as a parameter.
        String query = "SELECT * FROM Actions WHERE AuditQuestionID = ? AND IsAutoRaised = 1 AND DefaultActionID IN (SELECT DefaultActionID from AnswerDefaultAction WHERE AnswerID = " + answerIdFk + ")";
        try {
            return queryRaw(query, getRawRowMapper(), auditQuestionID).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't query AutoRaised Actions based on answer", e);
        }
    }

    public List<Action> getAutoRaisedActionsForQuestion(String auditQuestionIdFK, long questionIdFK) {
        // Returns the question's auto-raised actions whose default action is linked to none of the
        // question's answers. questionIdFK is joined into the SQL text as a number.
        String query = "SELECT * FROM Actions WHERE AuditQuestionID = ?"
                + " AND IsAutoRaised = 1 AND DefaultActionID NOT IN (SELECT DefaultActionID FROM AnswerDefaultAction WHERE AnswerID IN (SELECT AnswerID FROM Answer WHERE QuestionID = " + questionIdFK + "))";
        try {
            return queryRaw(query, getRawRowMapper(), auditQuestionIdFK).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't query AutoRaised Actions based on question", e);
        }
    }

    private String getAllActionsModifiedDateTimeQuery() {
        return "SELECT "
                .concat("ActionID, ModifiedDateTime FROM Actions WHERE IsNew = 0");
    }
}
