/*
 * Supplies the auditee-type choices for a tree-based selector and keeps the shared DataBundle in
 * step with them. update() reads any auditee list or selected auditee from the bundle and picks
 * which types to load. It stores the list, a single-entry selection and a BushTree built from that
 * list back into the bundle, then hands the tree to the base adapter. selectValidAuditeeType()
 * runs last and settles which type object ends up as the selection. A synthetic "all" entry with
 * id -1 is made in each constructor and registered with the mapper as its default node before
 * update() can run.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class AuditeeTypesAdapter extends BushTreeAdapter {

    /**
     * Only the three-argument constructor can set this. When true, getAuditeeTypeList may narrow
     * the types to those linked to the template held in the bundle.
     */
    private boolean isCalledFromDashboardEvent = false;
    /**
     * The synthetic "all" entry: id -1, with a label formatted from the plural custom name for
     * auditee types. selectValidAuditeeType substitutes this same instance for a stored selection
     * with id -2.
     */
    private final AuditeeType defaultAuditeeType;

    /**
     * Leaves isCalledFromDashboardEvent false, so getAuditeeTypeList loads every type through
     * queryForAll.
     */
    public AuditeeTypesAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        final CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());

        defaultAuditeeType = new AuditeeType() {{
            auditeeTypeId = -1L;
            auditeeTypeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE_TYPE);
        }};

        bushTreeMapper.setDefaultTreeNode(defaultAuditeeType);
    }

    /**
     * Builds the same "all" entry as the two-argument constructor, then records whether the
     * adapter serves the dashboard, which enables template-based narrowing.
     */
    public AuditeeTypesAdapter(Context context, DataBundle dataBundle, boolean isCalledFromDashboardEvent) {
        super(context, dataBundle);
        final CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());

        defaultAuditeeType = new AuditeeType();
        defaultAuditeeType.auditeeTypeId = -1L;
        defaultAuditeeType.auditeeTypeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE_TYPE);

        bushTreeMapper.setDefaultTreeNode(defaultAuditeeType);
        this.isCalledFromDashboardEvent = isCalledFromDashboardEvent;
    }

    public void update() {
        AuditeeTypeHelper auditeeTypeHelper = AuditeeTypeHelper.getInstance();


        List<Auditee> auditeeList = AuditeeHelper.getListFromBundle(dataBundle);

        // With exactly one auditee in the bundle's list, that auditee becomes the selected
        // auditee. The branch below can then narrow the types by it.
        if((auditeeList != null)&&(auditeeList.size() == 1))
            AuditeeHelper.putObjectToBundle(dataBundle, auditeeList.get(0));

        List<AuditeeType> data;

        // The full or template-narrowed list is used when no auditee is selected, when its id or
        // name is null, or when the company does not put auditee before auditee type. Otherwise
        // only the types linked to that auditee are loaded.
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        if(auditee == null){
            data = getAuditeeTypeList(auditeeTypeHelper);
        }

        else {
            if (auditee.auditeeId == null || auditee.auditeeName == null) {
                data = getAuditeeTypeList(auditeeTypeHelper);
            }
            else{
                if(CmoApplication.getInstance().getCompany().isAuditeeBeforeAuditeeType) {
                    data = auditeeTypeHelper.getAuditeeTypeList(auditee.auditeeId);
                }
                else{
                    data = getAuditeeTypeList(auditeeTypeHelper);
                }
            }
        }
        // A single result is stored as the selection automatically. The list itself is stored
        // whatever its size, because selectValidAuditeeType reads it back from the bundle.
        if(data.size() == 1)
            AuditeeTypeHelper.putObjectToBundle(dataBundle, data.get(0));

            AuditeeTypeHelper.putListToBundle(dataBundle, data);

        // The tree is stored and set on the adapter before selectValidAuditeeType runs, because
        // that step reads the mapper's node map at key 0.
        BushTree bushTree = new BushTree(data);
        AuditeeTypeHelper.putBushTreeToBundle(dataBundle, bushTree);
        setBushTree(bushTree);
        selectValidAuditeeType();
    }

    /**
     * Narrows the result only when all three hold: dashboard mode, a template in the bundle with a
     * non-null type code, and the helper reporting restrictions by auditee type for that code. In
     * that case the types linked to the template's id are returned; in every other case the result
     * is every type.
     */
    private List<AuditeeType> getAuditeeTypeList(AuditeeTypeHelper auditeeTypeHelper) {
        List<AuditeeType> data;

        if (isCalledFromDashboardEvent) {

            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

            boolean isRestrictionsByAuditeeType = false;
            if (qTemplate != null && qTemplate.qTemplateTypeCode != null) {
                isRestrictionsByAuditeeType = QTemplateHelper.getInstance().isRestrictionsByAuditeeType(qTemplate.qTemplateTypeCode);
            }
            // isRestrictionsByAuditeeType can only become true inside the null checks above, so
            // qTemplate is non-null here.
            if (isRestrictionsByAuditeeType) {
                data = auditeeTypeHelper.getAuditeeTypesWithQTemplate(qTemplate.qTemplateId);
            } else {
                data = auditeeTypeHelper.queryForAll();
            }

        } else {
            data = auditeeTypeHelper.queryForAll();
        }
        return data;
    }

    /**
     * With no selected type in the bundle, the node at key 0 is stored instead. -2 maps to
     * the "all" entry. The selection is then swapped for the list instance with the same id, and
     * the last match wins.
     */
    private void selectValidAuditeeType() {
        AuditeeType newSelected = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
        if (newSelected != null && newSelected.auditeeTypeId == -2) {
            newSelected = defaultAuditeeType;
        }

        for (AuditeeType e : AuditeeTypeHelper.getListFromBundle(dataBundle)) {
            if (newSelected != null && e.auditeeTypeId == newSelected.auditeeTypeId) {
                newSelected = e;
            }
        }

        if (newSelected == null) {
            AuditeeType defaultObject = (AuditeeType) bushTreeMapper.getTreeNodeMap().get(0);
            AuditeeTypeHelper.putObjectToBundle(dataBundle, defaultObject);
        } else {
            AuditeeTypeHelper.putObjectToBundle(dataBundle, newSelected);
        }

        // This second step sets the final stored value. When no auditee is selected, the key-0
        // node replaces whatever was chosen above; when one is, newSelected is stored again.
        if (AuditeeHelper.getObjectFromBundle(dataBundle) == null) {
            AuditeeType defaultObject = (AuditeeType) bushTreeMapper.getTreeNodeMap().get(0);
            AuditeeTypeHelper.putObjectToBundle(dataBundle, defaultObject);
        } else {
            AuditeeTypeHelper.putObjectToBundle(dataBundle, newSelected);
        }
    }

    /**
     * Returns the same instance that was registered with the mapper and that replaces id -2, so
     * callers can recognise the "all" entry by identity or by id -1.
     */
    public AuditeeType getDefaultAuditeeType() {
        return defaultAuditeeType;
    }

    /**
     * Replaces the current filter with a newly constructed DataFilter.
     */
    public void setFilter() {
        DataFilter filter = new DataFilter();
        setDataFilter(filter);
    }
}
