/*
 * Reads custom-field answers from a DataBundle, decides which custom field items are mandatory for
 * the logged-in user, and moves answers between the bundle and the database for audits and
 * actions. An item counts as mandatory only when it carries the mandatory option and the user's
 * specific roles allow editing it. Both the validation check and the red-title marking build on
 * that test. Audit answers are written with an update-or-create keyed by custom field id. Action
 * answers are rebuilt by prepareCustomFieldsToSave and then replaced wholesale by
 * saveCustomFields, and fillCustomFields copies stored action answers back into the bundle.
 */
package com.quaritra.compliance.androidv17.services;

import android.graphics.Color;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemEditByRole;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemOption;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemEditByRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemOptionHelper;
import com.quaritra.compliance.androidv17.database.types.CustomFieldType;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class CustomFieldService {

    public static final String TAG = CustomFieldService.class.getSimpleName();

    /**
     * A comparator to sort the custom field items based upon seq
     */
    public static Comparator<CustomFieldItem> customFieldItemComparator = new Comparator<CustomFieldItem>() {
        @Override
        public int compare(CustomFieldItem lhs, CustomFieldItem rhs) {
            // Orders items ascending by seq, so an item with seq 3 sorts before one with seq 7;
            // equal seq values compare as 0.
            if (lhs.seq < rhs.seq) {
                return -1;
            } else if (lhs.seq > rhs.seq){
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Checks if the Custom Field Item is mandatory for the current user
     * by checking if it contains the Option #0 (Mandatory) and if the user
     * has access to the Custom Field Item
     *
     * @param item - item to check
     * @return {@code true} if the Custom Field Item is mandatory
     */
    public static boolean isCustomFieldMandatory(final CustomFieldItem item) {
        // True when the item has the mandatory option attached; the role check below can still
        // clear it.
        boolean mandatory = CustomFieldItemOptionHelper.getInstance().getByCustomFieldItemAndOption(item, CustomFieldItemOption.MANDATORY_OPTION);
        // A mandatory item that the current user may not edit is treated as optional, since that
        // user could not supply the answer.
        if (mandatory && !isCFIEditableByRole(item)) {
            mandatory = false;
        }

        return mandatory;
    }

    /**
     * Checks if all Mandatory Custom Fields have been answered in the given
     * Bundle
     *
     * @param bundle, the data bundle to check
     * @return {@code true} if all of the Mandatory Custom Fields have been filled
     */
    public static boolean isMandatoryCustomFieldsAnswered(CustomFieldsInflater customFieldsInflater, DataBundle bundle) {
        // Only the views the inflater currently holds are checked, and the method returns false at
        // the first unanswered mandatory field. True means none failed, which includes the case
        // where there are no views at all.
        for (CustomFieldView currentCustomFieldView : customFieldsInflater.getCustomFieldsViews()) {
            CustomFieldItem currentItem = currentCustomFieldView.getCustomFieldItem();
            CustomField currentCustomField = currentCustomFieldView.getCustomField();
            String value = CustomFieldItemHelper.getCustomFieldValueFromBundle(bundle, currentItem);
            // For a GPS field, a stored value of exactly "@" counts as no answer.
            if (currentCustomField.customFieldType == CustomFieldType.GPS && "@".equals(value)) {
                value = null;
            }
            // A mandatory item with a null or empty value returns here, which also guarantees that
            // value is non-null when value.length() is reached in the multiple-select check below.
            if (isCustomFieldMandatory(currentItem) && Strings.isNullOrEmpty(value)) {
                return false;
            }
            // For a multiple-select field, a value of two characters or fewer also counts as
            // unanswered, even though it is not empty.
            if (isCustomFieldMandatory(currentItem) && currentCustomField.customFieldType == CustomFieldType.MULTIPLE_SELECT && value.length() <= 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Convenience overload that checks by the item's customFieldItemId.
     */
    public static boolean isCFIEditableByRole(CustomFieldItem customFieldItem) {
        return isCFIEditableByRole(customFieldItem.customFieldItemId);
    }

    /**
     * An item with no edit-by-role rows is editable by everyone; otherwise the logged-in user must
     * hold at least one listed role, matched by specificRoleID against the keys of the user's role
     * map. For example, rows for roles 4 and 9 with a user holding role 9 give true, while a user
     * holding only role 2 gets false.
     */
    public static boolean isCFIEditableByRole(long cfiId) {
        CustomFieldItemEditByRoleHelper cfierDao = CustomFieldItemEditByRoleHelper.getInstance();
        List<CustomFieldItemEditByRole> cfierCollection = cfierDao.getForCFItem(cfiId);
        if (cfierCollection.isEmpty()) { return true; }

        boolean canEdit = false;
        Map<Long, SpecificRole> usersSpecificRoles = CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles();
        for (CustomFieldItemEditByRole customFieldItemEditByRole : cfierCollection) {
            // One matching role is enough, so the loop stops at the first hit.
            if (usersSpecificRoles.containsKey(customFieldItemEditByRole.specificRoleID)) {
                canEdit = true;
                break;
            }
        }
        return canEdit;
    }

    /**
     * Returns a list of {@link com.quaritra.compliance.androidv17.database.entities.AuditCustomField}
     * from the current {@link com.quaritra.compliance.androidv17.bundles.AuditBundle}
     *
     * @param bundle - {@link com.quaritra.compliance.androidv17.bundles.AuditBundle} to get custom fields from
     * @return list of {@link com.quaritra.compliance.androidv17.database.entities.AuditCustomField}
     */
    public static List<AuditCustomField> getAuditCustomFields(DataBundle bundle) {
        // Despite its name, this writes to the database. Each audit custom field item with a
        // non-empty value in the bundle either updates the stored row for its customFieldId or
        // gets a new row, and only those written rows are returned. Items whose bundle value is
        // null or empty are skipped, so any row already stored for them stays as it was.
        Audit currentAudit = AuditHelper.getObjectFromBundle(bundle);


        CustomFieldItemHelper customFieldItemHelper = CustomFieldItemHelper.getInstance();
        AuditCustomFieldHelper auditCustomFieldHelper = AuditCustomFieldHelper.getInstance();

        List<AuditCustomField> auditCustomFields = auditCustomFieldHelper.selectByAuditId(AuditHelper.getObjectFromBundle(bundle).auditId);
        // Existing rows keyed by customFieldId; if two rows share an id, the later one in the list
        // wins.
        Map<Long, AuditCustomField> notUpdatedAuditCustomField = new HashMap<>();
        for (AuditCustomField auditCustomField : auditCustomFields) {
            notUpdatedAuditCustomField.put(auditCustomField.customFieldId, auditCustomField);
        }

        List<CustomFieldItem> customFieldItems = customFieldItemHelper.getByAudit(AuditHelper.getObjectFromBundle(bundle));
        List<AuditCustomField> updatedAuditCustomField = new ArrayList<>();
        for (CustomFieldItem customFieldItem : customFieldItems) {
            String value = CustomFieldItemHelper.getCustomFieldValueFromBundle(bundle, customFieldItem);
            if (!Strings.isNullOrEmpty(value)) {
                AuditCustomField auditCustomField;
                // Reuses the stored row so its identity is kept and only the value changes.
                if (notUpdatedAuditCustomField.containsKey(customFieldItem.customFieldId)) {
                    auditCustomField = notUpdatedAuditCustomField.get(customFieldItem.customFieldId);
                    auditCustomField.auditCustomFieldValue = value;
                    auditCustomFieldHelper.update(auditCustomField);
                } else {
                    auditCustomField = new AuditCustomField(currentAudit.auditId, customFieldItem.customFieldId, value);
                    auditCustomFieldHelper.create(auditCustomField);
                }
                updatedAuditCustomField.add(auditCustomField);
            }

        }
        return updatedAuditCustomField;
    }

    /**
     * Colours each mandatory field's title red when its value is missing and resets it to the
     * highlighted text colour otherwise; non-mandatory fields are left untouched. A value counts
     * as missing when it is null or empty, when it is a multiple-select value of two characters or
     * fewer, or when it is a GPS value of exactly "@", matching isMandatoryCustomFieldsAnswered.
     */
    public static void markEmptyMandatoryCustomFields(List<CustomFieldView> customFieldsViews, DataBundle bundle) {
        for (CustomFieldView view : customFieldsViews) {
            if (!isCustomFieldMandatory(view.getCustomFieldItem())) {
                continue;
            }
            boolean isEmpty = Strings.isNullOrEmpty(CustomFieldItemHelper.getCustomFieldValueFromBundle(bundle, view.getCustomFieldItem()));
            CustomField currentCustomField = view.getCustomField();
            // For multiple-select the length rule replaces the plain empty check, so a
            // two-character value such as "ab" still counts as empty here.
            if (currentCustomField.customFieldType == CustomFieldType.MULTIPLE_SELECT) {
                String value = CustomFieldItemHelper.getCustomFieldValueFromBundle(bundle, view.getCustomFieldItem());
                isEmpty = Strings.isNullOrEmpty(value) || value.length() <= 2;
            }
            // && binds tighter than ||, so this reads (GPS field and value "@") or isEmpty.
            isEmpty = currentCustomField.customFieldType == CustomFieldType.GPS
                    && "@".equals(CustomFieldItemHelper.getCustomFieldValueFromBundle(bundle, view.getCustomFieldItem()))
                    || isEmpty;

            if (isEmpty) {
                view.setTitleColor(Color.RED);
            } else {
                // Answered fields get the highlighted colour, which also clears a red title set by
                // an earlier call.
                view.setTitleColor(CmoApplication.getInstance().getBaseContext()
                        .getResources().getColor(R.color.text_highlighted));
            }
        }
    }

    /**
     * Builds, but does not store, the action's custom field rows: one per view. Each reuses the
     * stored row for the same customFieldId and action when there is one, and otherwise gets a new
     * row with a random UUID id. Every row takes the bundle value as-is, even when it is null or
     * empty. A null inflater throws, and a null or empty view list gives an empty list.
     */
    public static List<ActionCustomField> prepareCustomFieldsToSave(CustomFieldsInflater customFieldsInflater,
                                                                    Action action, DataBundle bundle) {
        if (customFieldsInflater == null) {
            throw new NullPointerException("customFieldInflater");
        }
        // Taken once so every row prepared in one call carries an identical modifiedDateTime.
        Date currentTime = new Date();
        List<CustomFieldView> customFieldViews = customFieldsInflater.getCustomFieldsViews();
        if (customFieldViews == null || customFieldViews.isEmpty()) {
            return new ArrayList<>();
        }
        List<ActionCustomField> actionCustomFieldsToSave = new ArrayList<>();
        for (CustomFieldView customFieldView : customFieldsInflater.getCustomFieldsViews()) {
            CustomField currentCustomField = customFieldView.getCustomField();
            ActionCustomField currentActionCustomField = ActionCustomFieldHelper.getInstance().
                    getByTmplIdAndAction(currentCustomField.customFieldId, action.actionId);
            if (currentActionCustomField == null) {
                currentActionCustomField = new ActionCustomField();
                currentActionCustomField.customFieldId = currentCustomField.customFieldId;
                currentActionCustomField.actionId = action.actionId;
                // Only new rows get a fresh id; reused rows keep theirs.
                currentActionCustomField.actionCustomFieldId = UUID.randomUUID().toString();
            }
            currentActionCustomField.modifiedDateTime = currentTime;
            currentActionCustomField.actionCustomFieldValue = CustomFieldItemHelper
                    .getCustomFieldValueFromBundle(bundle, customFieldView.getCustomFieldItem());
            actionCustomFieldsToSave.add(currentActionCustomField);
        }
        return actionCustomFieldsToSave;
    }

    /**
     * Saves the current Action Custom Fields into the DB
     *
     * @param bundle - bundle to save data from
     */
    public static void saveCustomFields(CustomFieldsInflater customFieldsInflater, Action action, DataBundle bundle) {
        // Preparing runs before the delete because it looks up the stored rows to reuse their ids;
        // deleting first would hand every field a new UUID. A null inflater also throws here,
        // before anything is deleted. The action's rows are then removed and recreated from the
        // prepared list, which also drops rows for custom fields that have no view.
        List<ActionCustomField> actionCustomFieldsToSave = prepareCustomFieldsToSave(customFieldsInflater, action, bundle);
        ActionCustomFieldHelper.getInstance().deleteByAction(action);
        for (ActionCustomField actionCustomField : actionCustomFieldsToSave) {
            ActionCustomFieldHelper.getInstance().create(actionCustomField);
        }
    }
    
    /**
     * Copies each stored action answer into the bundle under the first custom field item with the
     * same customFieldId. A row with no matching item is logged and skipped. Nothing happens when
     * the action has no stored rows.
     */
    public static void fillCustomFields(Action action, DataBundle bundle) {
        List<ActionCustomField> actionCustomFields = ActionCustomFieldHelper.getInstance().select(action);
        if (actionCustomFields == null || actionCustomFields.isEmpty()) {
            return;
        }

        // Items are fetched once for the whole set of rows and then searched linearly for each
        // row.
        List<CustomFieldItem> customFieldItems = CustomFieldItemHelper.getInstance().getItemsForActionByCustomFields(actionCustomFields);
        CustomFieldItem currentCustomFieldItem;
        for (ActionCustomField actionCustomField : actionCustomFields) {
            boolean founded = false;
            for (int j = 0; j < customFieldItems.size();) {
                currentCustomFieldItem = customFieldItems.get(j);
                if (currentCustomFieldItem.customFieldId == actionCustomField.customFieldId) {
                    founded = true;
                    CustomFieldItemHelper.putCustomFieldValueToBundle(bundle, currentCustomFieldItem, actionCustomField.actionCustomFieldValue);
                    break;
                }
                j++;
            }
            if (!founded) {
                Timber.e("fillCustomFields: have not found custom field item for Action custom field id: " + actionCustomField.actionCustomFieldId);
            }
        }
    }
}
