/*
 * Looks up custom field item rows for five kinds of owner: actions, auditees, audits, findings and
 * reduce-risk controls. The owner is told apart by the RegisterID column, which is set from a
 * CustomFieldItem.CustomFieldOwner id. Category, type, template and control lookups first ask a
 * link-table helper for link rows, gather the linked CustomFieldItemID values into a set, and then
 * query this table for those ids under the matching RegisterID. The "for all" lookups filter on
 * AppliesForAll instead. The ...ByCustomFields methods collect customFieldId values from per-owner
 * custom field rows and share one private query on CustomFieldID. Every method uses one lazily
 * created instance and rethrows SQLException as an unchecked exception.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditeeCustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemActionCategory;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemAuditQTemplate;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemControl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCustomField;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ORMLite DAO for CustomFieldItem rows keyed by Long, adding owner-specific read queries on top of
 * CMOBaseDaoImpl.
 */
public class CustomFieldItemHelper extends CMOBaseDaoImpl<CustomFieldItem, Long> {
    /**
     * Typed as the base DAO class and cast back in getInstance; only getInstance assigns it, so it
     * always holds a CustomFieldItemHelper.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so that concurrent first calls build a single instance from HelperFactory's
     * connection source. A failed construction leaves the field null, so a later call tries again.
     */
    public static synchronized CustomFieldItemHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CustomFieldItemHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        CustomFieldItem.class);
            } catch (SQLException e) {
                throw new IllegalStateException(
                        "cannot create helper instance", e);
            }
        }

        return (CustomFieldItemHelper) instance;
    }

    protected CustomFieldItemHelper(ConnectionSource connectionSource,
                                    Class<CustomFieldItem> type) throws SQLException {
        super(connectionSource, type);
    }

    /**
     * The key is "CustomFieldItem" plus the item id, so item 42 is stored under
     * "CustomFieldItem42"; getCustomFieldValueFromBundle builds the same key, and the two must
     * stay in step.
     */
    public static void putCustomFieldValueToBundle(DataBundle data, CustomFieldItem customFieldItem, String value) {
        data.putObject("CustomFieldItem" + customFieldItem.customFieldItemId, value);
    }

    /**
     * Casts to String, so a non-String object stored under the same key throws ClassCastException
     * here.
     */
    public static String getCustomFieldValueFromBundle(DataBundle data, CustomFieldItem customFieldItem) {
        return (String) data.getObject("CustomFieldItem" + customFieldItem.customFieldItemId);
    }

    /**
     * Two-step lookup: the link rows for the category give item ids, and then only items
     * registered to the Action owner are returned. A null or empty link result returns a new empty
     * list without querying, which also keeps the IN clause from being empty.
     */
    public List<CustomFieldItem> getByActionCategory(long actionCategoryId) {
        List<CustomFieldItemActionCategory> customFieldItemActionCategories = CustomFieldItemActionCategoryHelper
                .getInstance().getByActionCategory(actionCategoryId);
        if(customFieldItemActionCategories == null || customFieldItemActionCategories.isEmpty()) {
            return new ArrayList<CustomFieldItem>();
        }

        // A set drops repeated ids when several link rows point at one item; for example, links 5,
        // 5 and 7 become {5, 7}.
        Set<Long> customFieldItemIds = new HashSet<>();

        for(CustomFieldItemActionCategory customFieldItemActionCategory : customFieldItemActionCategories) {
            customFieldItemIds.add(customFieldItemActionCategory.customFieldItemID);
        }

        // The eq and in calls add clauses to this same Where object, and and(...) joins them into
        // one AND condition, so the clauses must be built through this where.
        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID",
                            CustomFieldItem.CustomFieldOwner.Action.getId()),
                    where.in("CustomFieldItemID", customFieldItemIds)
            ).query();
        } catch (SQLException e) {
            // SQL failures surface as the exception built by Commons.getISException for the entity
            // class.
            throw Commons.getISException(CustomFieldItem.class, e);
        }
    }

    /**
     * Returns Action-owner items flagged AppliesForAll, whatever the category.
     */
    public List<CustomFieldItem> getForAllActions() {
        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("AppliesForAll", true),
                    where.eq("RegisterID",
                            CustomFieldItem.CustomFieldOwner.Action.getId())
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get CustomFieldItem for all action categories", e);
        }
    }

    /**
     * Returns Auditee-owner items flagged AppliesForAll.
     */
    public List<CustomFieldItem> getForAllAuditees() {
        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID",
                            CustomFieldItem.CustomFieldOwner.Auditee.getId()),
                    where.eq("AppliesForAll", true)
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get CFItems for auditees", e);
        }
    }

    /**
     * Unlike the action and finding category lookups, this one also requires AppliesForAll =
     * false. Items that apply to all auditees therefore come only from getForAllAuditees. The type
     * id list is passed as given to the link helper.
     */
    public List<CustomFieldItem> getByAuditeeTypes(List<Long> values) {
        List<CustomFieldItemAuditeeType> customFieldItemAuditeeTypes =
                CustomFieldItemAuditeeTypeHelper.getInstance().getByAuditeeType(values);

        if(customFieldItemAuditeeTypes == null || customFieldItemAuditeeTypes.isEmpty()) {
            return new ArrayList<>();
        }

        Set<Long> customFieldItemIds = new HashSet<>();
        for(CustomFieldItemAuditeeType customFieldItemAuditeeType : customFieldItemAuditeeTypes) {
            customFieldItemIds.add(customFieldItemAuditeeType.customFieldItemID);
        }

        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("AppliesForAll", false),
                    where.eq("RegisterID",
                            CustomFieldItem.CustomFieldOwner.Auditee.getId()),
                    where.in("CustomFieldItemID", customFieldItemIds)
            ).query();
        } catch (SQLException e) {
            throw Commons.getISException(CustomFieldItem.class, e);
        }
    }

    /**
     * Resolves the audit's template through QTemplateHelper by qTemplateId. The result is the
     * Audit-owner AppliesForAll items first, followed by the items linked to that template's
     * uniqueTemplateId. The list returned by getForAllQtemplates is the one appended to.
     */
    public List<CustomFieldItem> getByAudit(Audit audit) {
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(audit.qTemplateId);

        List<CustomFieldItem> ret = getForAllQtemplates();
        ret.addAll(getByUniqueQTemplateId(qTemplate.uniqueTemplateId));

        return ret;
    }

    /**
     * Link rows are matched on the unique template id string rather than the numeric template id.
     * A null or empty link list returns an empty list without a query.
     */
    public List<CustomFieldItem> getByUniqueQTemplateId(String uniqueQTemplateId) {
        List<CustomFieldItemAuditQTemplate> customFieldItemAuditQTemplates =
                CustomFieldItemAuditQTemplateHelper.getInstance().getByQtemplateId(uniqueQTemplateId);
        if (customFieldItemAuditQTemplates == null || customFieldItemAuditQTemplates.isEmpty()) {
            return new ArrayList<>();
        }

        Set<Long> customFieldItemIds = new HashSet<>();

        for (CustomFieldItemAuditQTemplate customFieldItemAuditQTemplate : customFieldItemAuditQTemplates) {
            customFieldItemIds.add(customFieldItemAuditQTemplate.customFieldItemID);
        }

        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Audit.getId()),
                    where.in("CustomFieldItemID", customFieldItemIds)
            ).query();
        } catch (SQLException e) {
            throw Commons.getISException(CustomField.class, e);
        }
    }

    /**
     * Audit-owner items flagged AppliesForAll, which are shared by every template.
     */
    public List<CustomFieldItem> getForAllQtemplates() {
        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Audit.getId()),
                    where.eq("AppliesForAll", true)
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get CustomFieldItem entries", e);
        }
    }

    /**
     * Same two-step pattern as getByActionCategory, with the Finding owner and no AppliesForAll
     * filter.
     */
    public List<CustomFieldItem> getByFindingCategory(long findingCategoryId) {
        List<CustomFieldItemFindingCategory> customFieldItemFindingCategories =
                CustomFieldItemFindingCategoryHelper.getInstance().getByFindingCategory(findingCategoryId);
        if(customFieldItemFindingCategories == null || customFieldItemFindingCategories.isEmpty()) {
            return new ArrayList<CustomFieldItem>();
        }

        Set<Long> customFieldItemIds = new HashSet<>();

        for(CustomFieldItemFindingCategory customFieldItemFindingCategory : customFieldItemFindingCategories) {
            customFieldItemIds.add(customFieldItemFindingCategory.customFieldItemID);
        }

        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID",
                            CustomFieldItem.CustomFieldOwner.Finding.getId()),
                    where.in("CustomFieldItemID", customFieldItemIds)
            ).query();
        } catch (SQLException e) {
            throw Commons.getISException(CustomFieldItem.class, e);
        }
    }

    /**
     * The control id is a String and is handed to the control link helper; the matching items must
     * be registered to the ReduceRiskControl owner.
     */
    public List<CustomFieldItem> getByControl(String reduceRiskControlId) {
        List<CustomFieldItemControl> customFieldItemControls =
                CustomFieldItemControlHelper.getInstance().getByControl(reduceRiskControlId);

        if(customFieldItemControls == null || customFieldItemControls.isEmpty()) {
            return new ArrayList<>();
        }

        Set<Long> customFieldItemIds = new HashSet<>();
        for(CustomFieldItemControl customFieldItemControl : customFieldItemControls) {
            customFieldItemIds.add(customFieldItemControl.customFieldItemID);
        }

        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.ReduceRiskControl.getId()),
                    where.in("CustomFieldItemID", customFieldItemIds)
            ).query();
        }
        catch (SQLException e) {
            throw Commons.getISException(CustomFieldItem.class, e);
        }
    }

    /**
     * Finding-owner items flagged AppliesForAll.
     */
    public List<CustomFieldItem> getForAllFindings() {
        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Finding.getId()),
                    where.eq("AppliesForAll", true)
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings custom field items", e);
        }
    }

    /**
     * ReduceRiskControl-owner items flagged AppliesForAll.
     */
    public List<CustomFieldItem> getForAllControls() {
        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.ReduceRiskControl.getId()),
                    where.eq("AppliesForAll", true)
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings custom field items", e);
        }
    }

    /**
     * Collects each finding custom field's customFieldId into a list, duplicates kept. For
     * example, fields with ids 3 and 9 give items where RegisterID is the Finding id and
     * CustomFieldID is in (3, 9). A null or empty input returns an empty list before any query is
     * run.
     */
    public List<CustomFieldItem> getItemsForFindingByCustomFields(List<FindingCustomField> customFields) {
        if (customFields == null || customFields.isEmpty()) return new ArrayList<>();

        List<Long> customFieldIDs = new ArrayList<>();
        for (FindingCustomField customField : customFields) {
            customFieldIDs.add(customField.customFieldId);
        }

        return getItemsByCustomFieldsAndType(customFieldIDs,
                CustomFieldItem.CustomFieldOwner.Finding.getId());
    }

    /**
     * Same collection step as the finding variant, using the Auditee owner id.
     */
    public List<CustomFieldItem> getItemsForAuditeeByCustomFields(List<AuditeeCustomField> customFields) {
        if (customFields == null || customFields.isEmpty()) return new ArrayList<>();

        List<Long> customFieldIDs = new ArrayList<>();
        for (AuditeeCustomField customField : customFields) {
            customFieldIDs.add(customField.customFieldId);
        }

        return getItemsByCustomFieldsAndType(customFieldIDs,
                CustomFieldItem.CustomFieldOwner.Auditee.getId());
    }

    /**
     * Same collection step, using the Action owner id.
     */
    public List<CustomFieldItem> getItemsForActionByCustomFields(List<ActionCustomField> customFields) {
        if (customFields == null || customFields.isEmpty()) return new ArrayList<>();

        List<Long> customFieldIDs = new ArrayList<>();
        for (ActionCustomField customField : customFields) {
            customFieldIDs.add(customField.customFieldId);
        }

        return getItemsByCustomFieldsAndType(customFieldIDs,
                CustomFieldItem.CustomFieldOwner.Action.getId());
    }

    /**
     * registerId is compared with RegisterID. Every caller returns early on an empty id list,
     * so the IN clause always has values.
     */
    private List<CustomFieldItem> getItemsByCustomFieldsAndType(List<Long> customFieldIDs, int registerId) {
        // Matches on CustomFieldID, the parent field, rather than on CustomFieldItemID as the
        // link-table lookups do.
        Where<CustomFieldItem, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RegisterID", registerId),
                    where.in("CustomFieldID", customFieldIDs)
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get custom field items", e);
        }
    }

    /**
     * Same collection step, using the ReduceRiskControl owner id.
     */
    public List<CustomFieldItem> getItemsForControlByCustomFields(List<ReduceRiskControlCustomField> customFields) {
        if (customFields == null || customFields.isEmpty()) return new ArrayList<>();

        List<Long> customFieldIDs = new ArrayList<>();
        for (ReduceRiskControlCustomField customField : customFields) {
            customFieldIDs.add(customField.customFieldId);
        }

        return getItemsByCustomFieldsAndType(customFieldIDs,
                CustomFieldItem.CustomFieldOwner.ReduceRiskControl.getId());
    }
}
