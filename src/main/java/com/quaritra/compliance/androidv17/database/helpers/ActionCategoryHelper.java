/*
 * Looks up ActionCategory rows in three ways: by ID, by the category set on an action, or by the
 * categories linked to an audit template and a question. All lookups go through one lazily created
 * DAO. For the template and question lookup, the IDs come first from QTemplateActionCategoryHelper
 * and QuestionActionCategoryHelper, and this table is then queried with an IN clause. When there
 * is no value to narrow the search, both selectForAction and select fall back to every category.
 * Two static methods move a category through a DataBundle under a fixed key.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateActionCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionActionCategory;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActionCategoryHelper extends CMOBaseDaoImpl<ActionCategory,Long> {
    /**
     * Typed as the base DAO and cast back in getInstance. It stays null until a construction
     * succeeds, so a failed attempt is tried again later.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Column name used by every ID filter in this helper. It must match the ActionCategory table's
     * column.
     */
    private static final String COLUMN_ACTION_CATEGORY_ID="ActionCategoryID";


    private ActionCategoryHelper(ConnectionSource connectionSource, Class<ActionCategory> dataClass) throws SQLException
    {
        super(connectionSource,dataClass);
    }

    public static synchronized ActionCategoryHelper getInstance()
    {
        if(instance==null)
        {
            try {
                instance=new ActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(),ActionCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO",e);
            }
        }
        return(ActionCategoryHelper)instance;
    }

    /**
     * Stores the category under the key "ActionCategory". getObjectFromBundle reads the same key,
     * so the two must change together.
     */
    public static void putObjectToBundle(DataBundle bundle,ActionCategory category){
        bundle.putObject("ActionCategory",category);
    }

    public static ActionCategory getObjectFromBundle(DataBundle bundle){
        return (ActionCategory)bundle.getObject("ActionCategory");
    }


    public List<ActionCategory> getAllActionCategories() throws SQLException {
        return queryForAll();
    }

    /**
     * Returns the categories whose ID is in the list. IDs with no matching row are simply absent
     * from the result.
     */
    public List<ActionCategory> getByIdList(List<Long> list)
    {
        try
        {
            QueryBuilder<ActionCategory, Long> queryBuilder = queryBuilder();
            Where<ActionCategory, Long> where = queryBuilder.where();
                where.in(COLUMN_ACTION_CATEGORY_ID,list);
                return queryBuilder.query();
        } catch (SQLException e)
        {
            throw new IllegalStateException("cannot get action categories");
        }
    }

    /*
     * Selects the action category of the given action; all categories when the action has none.
     */
    public List<ActionCategory> selectForAction(Action action){

        QueryBuilder<ActionCategory, Long> queryBuilder = queryBuilder();

        try {

            if (action.actionCategoryId == null) {
                return queryBuilder.query();
            } else {
                Where<ActionCategory, Long> where = queryBuilder.where();
                where.eq(COLUMN_ACTION_CATEGORY_ID,action.actionCategoryId);
                return queryBuilder.query();
            }

        } catch (SQLException e) {

            // Unlike the other lookups here, this one logs the failure and returns null, so
            // callers must handle a null list.
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Merges the category IDs linked to the template and to the question, then loads those
     * categories. For example, if the template links 3 and 5 and the question links 5, the IDs are
     * [3, 5, 5], and the IN clause matches categories 3 and 5 once each.
     */
    public List<ActionCategory> select(long templateId, long questionId)
    {


        try {
            QTemplateActionCategoryHelper categoryHelper = QTemplateActionCategoryHelper.getInstance();
            QuestionActionCategoryHelper questionCategoryHelper = QuestionActionCategoryHelper.getInstance();
            List<QTemplateActionCategory> qTemplateActionCategories = categoryHelper.selectForTemplateID(templateId);
            List<QuestionActionCategory> questionActionCategories = questionCategoryHelper.selectForQID(questionId);
            List<Long> categoryIds = new ArrayList<>();
            for (QTemplateActionCategory qTemplateActionCategory : qTemplateActionCategories) {
                categoryIds.add(qTemplateActionCategory.actionCategoryId);
            }
            for (QuestionActionCategory questionActionCategory : questionActionCategories) {
                categoryIds.add(questionActionCategory.actionCategoryID);
            }
            // If neither source has any links, the result is every category rather than an empty
            // list.
            if(categoryIds.size() > 0) {
                QueryBuilder<ActionCategory, Long> queryBuilder = queryBuilder();
                Where<ActionCategory, Long> where = queryBuilder.where();
                where.in(COLUMN_ACTION_CATEGORY_ID, categoryIds);
                return queryBuilder.query();
            }
            else{
                return queryBuilder().query();
            }

        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId template",e);
        }
    }



    /**
     * Returns the first row with this ID, or null when none matches, as ORMLite's queryForFirst
     * does.
     */
    public ActionCategory getActionCategoryById(Long actionCategoryId)
    {
        QueryBuilder<ActionCategory,Long> queryBuilder = queryBuilder();
        Where<ActionCategory, Long> where = queryBuilder.where();
        try {
            where.eq(COLUMN_ACTION_CATEGORY_ID,actionCategoryId);
            return where.queryForFirst();
        } catch (SQLException e)
        {
            throw new IllegalStateException("Cant query CustomDashboardWidget by CustomDashboardWidgetID", e);
        }
    }

}
