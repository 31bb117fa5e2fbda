/*
 * Accesses ReduceRiskControlCategory rows, with string keys, and moves a category or category list
 * through a DataBundle under the "ReduceRiskControlCategory" key. A shared instance is created
 * lazily under the class lock, though the public constructor allows others. Two raw SQL queries
 * read only the id, name and parent id columns, one for all categories sorted by name and one for
 * a single category id, while a query-builder lookup finds an id by name. All three lookups print
 * SQLException and fall back to null or 0 instead of throwing.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ReduceRiskControlCategoryHelper extends CMOBaseDaoImpl<ReduceRiskControlCategory, String> {

    /**
     * Set by the first successful getInstance; a failed construction leaves it null so the next
     * call retries.
     */
    private static CMOBaseDaoImpl instance;

    public static final String COLUMN_AUDIT_QUESTION_ID = "AuditQuestionID";

    public ReduceRiskControlCategoryHelper(ConnectionSource connectionSource, Class<ReduceRiskControlCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ReduceRiskControlCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ReduceRiskControlCategoryHelper(HelperFactory.getHelper().getConnectionSource(), ReduceRiskControlCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ReduceRiskControlCategoryHelper) instance;
    }

    /**
     * The same key serves the single object and the list, through DataBundle's separate object and
     * list methods; the list getter casts unchecked.
     */
    public static void putObjectToBundle(DataBundle dataBundle, ReduceRiskControlCategory reduceRiskControlCategory) {
        dataBundle.putObject("ReduceRiskControlCategory", reduceRiskControlCategory);
    }

    public static ReduceRiskControlCategory getObjectFromBundle(DataBundle dataBundle) {
        return (ReduceRiskControlCategory) dataBundle.getObject("ReduceRiskControlCategory");
    }

    public static List<ReduceRiskControlCategory> getListFromBundle(DataBundle dataBundle) {
        return ((List<ReduceRiskControlCategory>) dataBundle.getList("ReduceRiskControlCategory"));
    }

    public static void putListToBundle(DataBundle dataBundle, List<ReduceRiskControlCategory> reduceRiskControlCategoryList) {
        dataBundle.putList("ReduceRiskControlCategory", reduceRiskControlCategoryList);
    }

    /**
     * Only three columns are selected, so the raw row mapper fills those fields and the rest of
     * each entity keeps its default; rows come sorted by CategoryName, and null is returned on
     * SQLException.
     */
    public List<ReduceRiskControlCategory> getCategoriesForFilter() {
        StringBuilder getCategoriesSql = new StringBuilder();
        getCategoriesSql
                .append("SELECT ").append("CategoryID").append(", ")
                .append("CategoryName").append(", ")
                .append("ParentCategoryID").append(" ")
                .append("FROM ").append("ReduceRiskControlCategory")
                .append(" ORDER BY ")
                .append("CategoryName");

        List<ReduceRiskControlCategory> result = null;
        try {
            result = queryRaw(getCategoriesSql.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e){
            e.printStackTrace();
        }
        return result;
    }

    public ReduceRiskControlCategory getCategoriesForControlsWithCategoryId(long categoryID) {

        StringBuilder getCategoriesSql = new StringBuilder();
        // The numeric id is written inside quotes, so categoryID 7 produces "where CategoryID =
        // '7'"; getFirstResult returns the first row, or null when none matches or the query
        // fails.
        getCategoriesSql
                .append("SELECT ").append("CategoryID").append(", ")
                .append("CategoryName").append(", ")
                .append("ParentCategoryID").append(" ")
                .append("FROM ").append("ReduceRiskControlCategory")
                .append(" where ").append("CategoryID").append(" = ").append("'").append(categoryID).append("'")
                .append(" ORDER BY ")
                .append("CategoryName");

        ReduceRiskControlCategory result = null;
        try {
            result = queryRaw(getCategoriesSql.toString(), getRawRowMapper()).getFirstResult();
        } catch (SQLException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 on SQLException. When no category has this name, queryForFirst gives null and
     * 0 is returned as well.
     */
    public long getIdForCategoryName(String categoryName) {

        long categoryId = 0;
        try {
            // When several categories share a name, whichever row the database returns first
            // supplies the id.
            ReduceRiskControlCategory category = queryBuilder().where().eq("CategoryName", categoryName).queryForFirst();
            if (category != null) categoryId = category.categoryId;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categoryId;
    }

}
