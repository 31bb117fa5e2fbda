package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.view.View;

import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableValue;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldAvailableValueHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

/**
 * MultipleValuesFieldViewDropDownMultiSelect is responsible for displaying options present in the database,
 * its main focus is for dropdown fields
 */
public abstract class MultipleValuesFieldViewDropDownMultiSelect extends CustomFieldView
{
    private CustomFieldItem customFieldItem;
    private String values[];

    /**
     * Class Constructor
     *
     * @param entity         the associated CustomFieldItem entity
     * @param dataBundle     the DataBundle container
     * @param parentDivision the parent division
     */
    public MultipleValuesFieldViewDropDownMultiSelect(CustomFieldItem entity, DataBundle dataBundle, View parentDivision)
    {
        super(entity, dataBundle, parentDivision);
        this.customFieldItem = entity;

    }

    /**
     * Query CustomFieldAvailableValueHelper to retrieve all values specific to this customField
     *
     * @return a String array containing all values
     * available for this custom field
     */
    protected String[] getPossibleValues()
    {

        // Built once and cached, so the dialog's item index and getCheckedValuesFlags both refer
        // to the same array.
        if (values == null)
        {
            // With no customFieldAvailableValue there are zero options and the dialog lists
            // nothing.
            if (customFieldAvailableValue == null)
            {
                values = new String[0];
            }
            else
            {
                List<CustomFieldAvailableValue> customFieldAvailableValueLst = CustomFieldAvailableValueHelper.getInstance().getCustomField(customFieldItem.customFieldId);
                String[] customFieldValues = new String[customFieldAvailableValueLst.size()];
                for (int i = 0; i < customFieldAvailableValueLst.size(); i++)
                {
                    // Only the value string is used; it serves both as the item label and as the
                    // stored answer.
                    customFieldValues[i] = customFieldAvailableValueLst.get(i).value;
                }
                values = customFieldValues;
            }

        }
        return values;
    }
}
