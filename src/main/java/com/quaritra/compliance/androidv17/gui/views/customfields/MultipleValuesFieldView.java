package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.view.View;

import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableRole;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldAvailableRoleHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * MultipleValuesFieldView is responsible for displaying options present in the database,
 * its main focus is for dropdown fields
 */
public abstract class MultipleValuesFieldView extends CustomFieldView
{
	private CustomFieldItem customFieldItem;
	private List<Long> values;

	/**
	 * Class Constructor
	 *
	 * @param entity         the associated CustomFieldItem entity
	 * @param dataBundle     the DataBundle container
	 * @param parentDivision the parent division
	 */
	public MultipleValuesFieldView(CustomFieldItem entity, DataBundle dataBundle, View parentDivision)
	{
		super(entity, dataBundle, parentDivision);
		// Kept so getPossibleValues can look up roles by customFieldId.
		this.customFieldItem = entity;
	}

	/**
	 * Query CustomFieldAvailableRoleHelper to retrieve all roles specific to this customField
	 *
	 * @return a list containing the ids of all specific roles
	 * available for this custom field
	 */
	protected List<Long> getPossibleValues()
	{
		// Filled once and cached, so later database changes are not seen by this view.
		if (values == null)
		{
			// With no customFieldAvailableRole the list stays empty. Otherwise it holds each
			// role's specificRoleId, in the helper's order.
			if (customFieldAvailableRole == null)
			{
				values = new ArrayList<>();
			}
			else
			{
				values = new ArrayList<>();
				List<CustomFieldAvailableRole> customFieldRoles = CustomFieldAvailableRoleHelper.getInstance().getCustomField(customFieldItem.customFieldId);
				List<Long> roleIds = new ArrayList<>();
				for (int i = 0; i < customFieldRoles.size(); i++)
				{
					roleIds.add(customFieldRoles.get(i).specificRoleId);
				}
				values.addAll(roleIds);
			}
		}
		return values;
	}
}
