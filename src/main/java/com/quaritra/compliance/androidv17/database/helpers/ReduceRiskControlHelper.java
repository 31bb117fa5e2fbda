/*
 * Reads ReduceRiskControl rows and passes controls or control-id lists between components through
 * a DataBundle. getControls builds raw SQL from optional filters: -2 in a field, or one fixed
 * auditee id, turns that filter off, and rows flagged IsDeleted are always left out. Other methods
 * read modification times for rows with IsNew = 0, add up a control's attachment and hyperlink
 * counts from the two sibling helpers, and select or count the non-deleted controls of an audit
 * question. getInstance hands out one shared helper, although the constructor is public.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReduceRiskControlHelper extends CMOBaseDaoImpl<ReduceRiskControl, String> {
	/**
	 * Holds the helper created by getInstance and is cast back to this class there.
	 */
	private static CMOBaseDaoImpl instance;

    /**
     * Column names used by the audit-question queries. The IsDeleted clauses compare it with
     * false.
     */
    private static final String COLUMN_IS_DELETED = "IsDeleted";
    public static final String COLUMN_AUDIT_QUESTION_ID = "AuditQuestionID";

    /**
     * Public, so code can build helpers of its own besides the one held by getInstance.
     */
    public ReduceRiskControlHelper(ConnectionSource source, Class<ReduceRiskControl> aClass) throws SQLException {
        super(source, aClass);
    }

    public static synchronized ReduceRiskControlHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ReduceRiskControlHelper(HelperFactory.getHelper().getConnectionSource(),
                        ReduceRiskControl.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (ReduceRiskControlHelper)instance;
    }

    /**
     * Stores the control under the key "ReduceRiskControl"; getObjectFromBundle reads it back from
     * the same key.
     */
    public static void putObjectToBundle(DataBundle dataBundle, ReduceRiskControl control) {
        dataBundle.putObject("ReduceRiskControl", control);
    }

    public static ReduceRiskControl getObjectFromBundle(DataBundle dataBundle) {
        return (ReduceRiskControl)dataBundle.getObject("ReduceRiskControl");
    }

    /**
     * Unchecked cast, so a list holding other element types only fails when an element is read.
     */
    public static List<ReduceRiskControl> getListFromBundle(DataBundle dataBundle) {
        return (List<ReduceRiskControl>) dataBundle.getList("ReduceRiskControl");
    }

    /**
     * Id lists use their own key from getIdListKeyForBundle, not the "ReduceRiskControl" key used
     * for control lists.
     */
    public static List<String> getIdListFromBundle(DataBundle dataBundle) {
        return (List<String>) dataBundle.getList(getIdListKeyForBundle());
    }

    public static void putListToBundle(DataBundle dataBundle, List<ReduceRiskControl> list) {
       dataBundle.putList("ReduceRiskControl", list);
    }

    public static void putIdListToBundle(DataBundle bundle, List<String> idList) {
        bundle.putList(getIdListKeyForBundle(), idList);
    }

    /**
     * Each filter is appended only when set. The first clause opens with " where " and later ones
     * with " and ", chosen by looking for "where" in the text built so far. Auditee and template
     * values go into arguments in the same order as their "?" placeholders; category and status
     * values are written straight into the SQL.
     */
    public List<ReduceRiskControl> getControls(BushTree tree, long auditFunctionId, String auditeeId,
                                               QTemplate qTemplate, ReduceRiskControlCategory reduceRiskControlCategory,
                                               ReduceRiskControl reduceRiskControl) {
        List<ReduceRiskControl> controls;
        // values bound to the "?" placeholders of the query
        final List<String> arguments = new ArrayList<>();

        // The base text contains no "where", so the first filter added always opens the WHERE
        // clause.
        String query = "SELECT * FROM ReduceRiskControl";

        // -2 means that the filter is not set
        if (auditFunctionId != -2) {
            query = query + " where GroupID in ";
            // The id list of the tree node is turned into SQL by swapping brackets: a list
            // printing as [5, 8] becomes " where GroupID in (5, 8)".
            query = query + Commons.getListFromBushTreeNode(tree, auditFunctionId)
                    .toString().replace("[", "(").replace("]", ")");
        }

        // this auditee ID disables the auditee filter
        if (!"7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId)) {
            if (query.contains("where")) {
                query = query + " and AuditeeID = ?";
            }else {
                query = query + " where AuditeeID = ?";
            }
            // A null auditeeId does not equal the constant, so the filter is kept and
            // String.valueOf binds the text "null".
            arguments.add(String.valueOf(auditeeId));
        }

        // Keeps controls whose QuestionID belongs to any QTemplate row with the given
        // UniqueTemplateID. The bound value is lowercased before it is bound.
        if (qTemplate != null && qTemplate.qTemplateId != -2) {
            if (query.contains("where")) {
                query = query + " and QuestionID"
                            + " in (SELECT QTemplateID"
                            + " from " + QTemplate.class.getSimpleName()
                            + " where UniqueTemplateID = ?)";
            }else {
                query = query + " where QuestionID"
                            + " in (SELECT QTemplateID"
                            + " from " + QTemplate.class.getSimpleName()
                            + " where UniqueTemplateID = ?)";
            }
            arguments.add(qTemplate.uniqueTemplateId.toLowerCase());
        }

        if (reduceRiskControlCategory != null && reduceRiskControlCategory.categoryId != -2) {
            if (query.contains("where")) {
                // The category id is quoted inline and not bound, so nothing is added to arguments
                // here.
                query = query + " and CategoryID = \'" + reduceRiskControlCategory.categoryId + "\'";
            }else {
                query = query + " where CategoryID = \'"  + reduceRiskControlCategory.categoryId + "\'";
            }
        }

        // Only statusId is read from reduceRiskControl; the object serves as a filter holder.
        if (reduceRiskControl != null && reduceRiskControl.statusId != -2) {
            if (query.contains("where")) {
                query = query + " and StatusID = " + reduceRiskControl.statusId;
            }else {
                query = query + " where StatusID = " + reduceRiskControl.statusId;
            }
        }

        // Always appended, so rows with IsDeleted set never come back, even when no other filter
        // is set.
        if (query.contains("where")) {
            query = query +" and IsDeleted = 0";
        }else {
            query = query +" where IsDeleted = 0";
        }

        try {
            // The raw row mapper turns each result row into a ReduceRiskControl. On SQLException
            // the stack trace is printed and null is returned, so callers must handle null here,
            // unlike the methods below, which throw.
            controls = this.queryRaw(query, this.getRawRowMapper(),
                    arguments.toArray(new String[0])).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

        return controls;
    }


    /**
     * Maps each control id to its ModifiedDateTime for rows with IsNew = 0. DATE_LONG reads the
     * column as epoch milliseconds into a Date. A row with a null id or null time aborts the whole
     * read with an exception.
     */
    public Map<String, Date> getAllControlsModifiedDateTime() {
        final Map<String, Date> map = new HashMap<>();

        final String query = getAllControlsModifiedDateTimeQuery();
        final DataType[] dataTypes = {DataType.STRING, DataType.DATE_LONG};
        final GenericRawResults<Object[]> genericRawResults;

        try {
            genericRawResults = this.queryRaw(query, dataTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get controls modified date/time", e);
        }

        // Guard kept before iterating; when it applies, the caller gets an empty map.
        if (genericRawResults == null) {
            return map;
        }

        for (Object[] objectArray : genericRawResults) {
            Object reduceRiskControlID = objectArray[0];
            Object modifiedDateTime = objectArray[1];
            if (reduceRiskControlID == null || modifiedDateTime == null) {
                // Closes the raw results before throwing, because the loop exits early and leaves
                // the underlying cursor open.
                IOUtils.closeQuietly(genericRawResults);
                throw new IllegalStateException("cannot get controls modified date/time");
            }
            map.put(reduceRiskControlID.toString(), (Date)modifiedDateTime);
        }

        return map;
    }

    /**
     * Adds the non-deleted attachment count to the non-deleted hyperlink count; for example, 2
     * attachments and 1 hyperlink give 3. An SQLException from either count becomes an
     * IllegalStateException.
     */
    public int countAttachments(ReduceRiskControl control) {
        final int attachmentsCount;
        final int hyperlinksCount;

        try {
            attachmentsCount = countControlAttachments(control);
            hyperlinksCount = countControlHyperlinks(control);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count Attachments for control", e);
        }

        return attachmentsCount + hyperlinksCount;
    }

    private int countControlAttachments(ReduceRiskControl control) throws SQLException {
        return ReduceRiskControlAttachmentHelper.getInstance().countByReduceRiskControlId(control.reduceRiskControlId);
    }

    private int countControlHyperlinks(ReduceRiskControl control) throws SQLException {
        return ReduceRiskControlHyperlinkHelper.getInstance().countByReduceRiskControlId(control.reduceRiskControlId);
    }


    /**
     * Return controls with modified date/time after the specified date/time
     */
    public List<ReduceRiskControl> getModifiedAfter(Date modifiedDateTime) {

        List<ReduceRiskControl> controls;

        try {
            final QueryBuilder<ReduceRiskControl, String> qB = queryBuilder();
            final Where<ReduceRiskControl, String> wB = qB.where();
            // gt is a strict comparison, so a control whose ModifiedDateTime equals the given time
            // is not returned.
            wB.gt("ModifiedDateTime", modifiedDateTime);
            controls = qB.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get controls after specified date", e);
        }

        return controls;
    }

    /**
     * The postfix and() joins the two eq clauses before it. On SQLException the error is printed
     * and 0 is returned, which looks the same as a question with no live controls.
     */
    public long count(AuditQuestion auditQuestion) {
        try {
            final QueryBuilder<ReduceRiskControl, String> qB = queryBuilder();
            final Where<ReduceRiskControl, String> wB = qB.where();

            wB.eq(COLUMN_AUDIT_QUESTION_ID, auditQuestion.auditQuestionId);
            // Without this call the second eq would leave the where clause incomplete, and the
            // query would fail.
            wB.and();
            wB.eq(COLUMN_IS_DELETED, false);

            return wB.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Same filter as count, but it returns the rows. A null result is replaced with an empty list,
     * and failures are thrown.
     */
    public List<ReduceRiskControl> selectControlHavingIsDeletedFalse(AuditQuestion auditQuestion) {
        try {
            final QueryBuilder<ReduceRiskControl, String> qB = queryBuilder();
            final Where<ReduceRiskControl, String> wB = qB.where();

            wB.eq(COLUMN_AUDIT_QUESTION_ID, auditQuestion.auditQuestionId);
            wB.and();
            wB.eq(COLUMN_IS_DELETED, false);

            final List<ReduceRiskControl> result = qB.query();

            return result == null ? new ArrayList<ReduceRiskControl>() : result;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions", e);
        }
    }

    /**
     * Only rows with IsNew = 0 are listed, so controls still marked new are absent from the
     * modification-time map.
     */
    private String getAllControlsModifiedDateTimeQuery() {
        return "SELECT ReduceRiskControlID, ModifiedDateTime"
                + " FROM " + ReduceRiskControl.class.getSimpleName()
                + " WHERE IsNew = 0";
    }

    /**
     * Gives the bundle key "ReduceRiskControl:ReduceRiskControlID", kept apart from the key used
     * for control objects.
     */
    private static String getIdListKeyForBundle() {
        return ReduceRiskControl.class.getSimpleName() + ":ReduceRiskControlID";
    }



}
