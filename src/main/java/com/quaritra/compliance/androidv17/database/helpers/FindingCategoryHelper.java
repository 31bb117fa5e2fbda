/*
 * Works out which finding categories apply to a question template, a question, a user or an audit,
 * and passes categories through a DataBundle under one key. Category ids come from other helpers'
 * link tables (QTemplateFindingCategoryHelper, QuestionFindingCategoryHelper,
 * FindingCategoryRoleRestrictionHelper). This DAO then fetches the FindingCategory rows with an IN
 * query on CategoryID. User-based lookups go through the user's specific roles, so a user whose
 * roles allow no category gets an empty list. Database errors become IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.FindingCategory;
import com.quaritra.compliance.androidv17.database.entities.FindingCategoryRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.miners.AuditStructureMiner;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FindingCategoryHelper extends CMOBaseDaoImpl<FindingCategory, Long> {
    private static FindingCategoryHelper instance;

    /**
     * Instances of FindingCategoryHelper should be obtained with getInstance
     * @param connectionSource source for dao creation
     * @param dataClass FindingCategory.class
     * @throws SQLException if cannot build dao
     */
    private FindingCategoryHelper(ConnectionSource connectionSource, Class<FindingCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Builds the shared instance on the first call under the class lock. A construction failure is
     * rethrown as IllegalStateException and leaves instance null, so a later call tries again.
     */
    public static synchronized FindingCategoryHelper getInstance(){
        try {
            if(instance == null){
                instance = new FindingCategoryHelper(HelperFactory.getHelper().getConnectionSource(),
                        FindingCategory.class);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get dao", e);
        }
        return instance;
    }

    /**
     * Stores the category under the key NonComplianceCategory. getObjectFromBundle reads the same
     * key and casts, so the value stored there must be a FindingCategory.
     */
    public static void putObjectToBundle(DataBundle bundle, FindingCategory object){
        bundle.putObject("NonComplianceCategory", object);
    }
    public static FindingCategory getObjectFromBundle(DataBundle bundle){
        return (FindingCategory)bundle.getObject("NonComplianceCategory");
    }
    /**
     * The list accessors use the same key, and getListFromBundle casts without checking the
     * element types.
     */
    public static void putListToBundle(DataBundle bundle, List<FindingCategory> list){
        bundle.putList("NonComplianceCategory", list);
    }
    public static List<FindingCategory> getListFromBundle(DataBundle bundle){
        return (List<FindingCategory>) bundle.getList("NonComplianceCategory");
    }

    /**
     * Gathers the category ids linked to the template; link rows with categoryId 4 and 9 give the
     * query CategoryID IN (4, 9). A template with no links returns an empty list before any IN
     * query is built.
     */
    public List<FindingCategory> get(long qTemplateID){
        List<QTemplateFindingCategory> templateCategories = QTemplateFindingCategoryHelper.getInstance()
                .getByQTemplateId(qTemplateID);

        List<Long> ids = new ArrayList<>();

        for (QTemplateFindingCategory templateCategory: templateCategories){
            ids.add(templateCategory.categoryId);
        }

        try {
            if (ids.isEmpty()) {
                return new ArrayList<>();
            }

            return queryBuilder()
                    .where()
                    .in("CategoryID", ids)
                    .query();

        } catch (SQLException e) {
            throw new IllegalStateException("cannot query allowed finding categories", e);
        }
    }

    /**
     * A category is returned only if it is linked to the question and is also allowed by one of
     * the user's roles. extractAllowedCategories computes that intersection.
     */
    public List<FindingCategory> getByQuestionAndUser(long questionID, User user){
        List<QuestionFindingCategory> questionFindingCategories =
                QuestionFindingCategoryHelper.getInstance().getByQuestionId(questionID);

        List<FindingCategoryRoleRestriction> roleRestrictions =
                FindingCategoryRoleRestrictionHelper.getInstance().getByUser(user);

        return extractAllowedCategories(questionFindingCategories, roleRestrictions);
    }

    private List<FindingCategory> extractAllowedCategories(List<QuestionFindingCategory> questionFindingCategories,
                                                           List<FindingCategoryRoleRestriction> restrictions){
        List<Long> allowedCategoryIds = new ArrayList<>();

        // If either input is empty, the intersection is empty, so no query runs.
        if (questionFindingCategories.isEmpty() || restrictions.isEmpty()){
            return new ArrayList<>();
        }

        // For each question category, the inner loop stops at the first restriction with the same
        // id, so each question link adds its id at most once. For example, question categories 3,
        // 5, 7 and restrictions for 5, 7, 9 give the ids 5 and 7.
        for (QuestionFindingCategory questionCategory : questionFindingCategories) {
            for (FindingCategoryRoleRestriction restriction : restrictions) {
                if(questionCategory.findingCategoryId == restriction.findingCategoryID){
                    allowedCategoryIds.add(questionCategory.findingCategoryId);
                    break;
                }
            }
        }

        if(allowedCategoryIds.isEmpty()){
            return new ArrayList<>();
        }

        return queryForIds(allowedCategoryIds);
    }

    private List<FindingCategory> queryForIds(List<Long> ids){
        try {
            return queryBuilder().where().in("CategoryID", ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get finding categories by id list", e);
        }
    }

    /**
     * Runs the raw SQL built by AuditStructureMiner for this one audit and maps rows with the
     * DAO's raw row mapper. On SQLException an IllegalStateException is thrown, as in the other
     * queries of this helper.
     */
    public List<FindingCategory> select(Audit audit) {
        // getAuditQuery takes a list of audit ids, so this audit's id is wrapped in a one-element
        // list.
        List<String> auditIds = new ArrayList<>();
        auditIds.add(audit.auditId);
        String query = AuditStructureMiner.getAuditQuery("NonComplianceCategory", "AuditID", auditIds);
        try {
            GenericRawResults<FindingCategory> rawResults = queryRaw(query, getRawRowMapper());
            return rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query finding categories for audit", e);
        }
    }

    /**
     * Takes a Set, so each id appears only once in the IN clause. getByUser calls it only with a
     * non-empty set.
     */
    public List<FindingCategory> queryByIDs(Set<Long> categoryIDs) {
        try {
            return queryBuilder()
                    .where()
                    .in("CategoryID", categoryIDs)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't query by IDs", e);
        }
    }

    /**
     * Loads the User by id through UserHelper, then applies the same role-based filter as
     * getByUser.
     */
    public List<FindingCategory> getByUserId(long userId) {
        User user = UserHelper.getInstance().queryForId(userId);
        return getByUser(user);
    }

    /**
     * Collects the category id of every restriction on the user's roles into a set, so a category
     * allowed by two roles is queried only once. If there are no restrictions, an empty list is
     * returned without a query.
     */
    public List<FindingCategory> getByUser(User user) {
        List<FindingCategoryRoleRestriction> restrictions = FindingCategoryRoleRestrictionHelper.getInstance().getByUser(user);
        if (restrictions.isEmpty()) {
            return new ArrayList<>();
        }

        Set<Long> ids = new HashSet<>();
        for (FindingCategoryRoleRestriction restriction : restrictions) {
            ids.add(restriction.findingCategoryID);
        }

        return queryByIDs(ids);
    }
}
