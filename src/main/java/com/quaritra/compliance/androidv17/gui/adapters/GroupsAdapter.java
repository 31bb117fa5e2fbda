/*
 * Supplies the group choices of a tree-shaped selector built on BushTreeAdapter. Every constructor
 * creates a synthetic default group with ID -2, labelled "all" or "select", and registers it as
 * the tree's default node. update loads all groups, optionally narrows them to the selected
 * template's groups when the adapter is used for a dashboard event, and stores both the list and a
 * BushTree in the DataBundle. It then makes sure the bundle's selected group is still in that
 * list, and otherwise falls back to the default.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class GroupsAdapter extends BushTreeAdapter {

	private final Group defaultGroup;
	private boolean isCalledFromDashboardEvent = false;

	public GroupsAdapter(Context context, DataBundle dataBundle) {
		super(context, dataBundle);

		final CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());

		// An anonymous Group subclass with an instance initializer; this constructor always uses
		// the plural "all" label.
		defaultGroup = new Group() {{
			groupId = -2L;
			groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);
		}};

		bushTreeMapper.setDefaultTreeNode(defaultGroup);
	}

	public GroupsAdapter(Context context, DataBundle dataBundle, boolean isWithOutDefault) {
		super(context, dataBundle);

		final CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());

		defaultGroup = new Group();
		defaultGroup.groupId = -2L;

		// true gives a "select" prompt label instead of the "all" label.
		if (isWithOutDefault) {
			defaultGroup.groupName = formatter.format(R.string.select, CustomNames.GROUP);
		} else {
			defaultGroup.groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);
		}

		bushTreeMapper.setDefaultTreeNode(defaultGroup);
	}

	public GroupsAdapter(Context context, DataBundle dataBundle, boolean isCalledFromDashboardEvent, boolean isWithOutDefault) {
		super(context, dataBundle);

		final CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());

		defaultGroup = new Group();
		defaultGroup.groupId = -2L;

		if (isWithOutDefault) {
			defaultGroup.groupName = formatter.format(R.string.select, CustomNames.GROUP);
		} else {
			defaultGroup.groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);
		}

		bushTreeMapper.setDefaultTreeNode(defaultGroup);

		this.isCalledFromDashboardEvent = isCalledFromDashboardEvent;
	}

	@Override
	public void update() {
		final GroupHelper helper = GroupHelper.getInstance();
		List<Group> list = helper.queryForAll();

		// Narrowing happens only for dashboard events whose template has a type code that
		// restricts by group or by groups; otherwise all groups are kept.
		if (isCalledFromDashboardEvent) {
			QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

			boolean isGroup = false;
			boolean isGroups = false;
			if (qTemplate != null && qTemplate.qTemplateTypeCode != null) {
				isGroup = QTemplateHelper.getInstance().isRestrictionsByGroup(qTemplate.qTemplateTypeCode);
				isGroups = QTemplateHelper.getInstance().isRestrictionsByGroups(qTemplate.qTemplateTypeCode);
			}

			// When both restrictions apply, the "groups" mode (2) takes precedence.
			if (isGroup || isGroups) {
				// 2 when restricted by groups, 1 when restricted by a single group
				int qTemplateType = isGroups ? 2 : 1;
				list = helper.getGroupsWithQTemplate(qTemplate, qTemplateType);
			}
		}

		// The list is stored before selectValidGroup runs, because that method reads it back from
		// the bundle.
		GroupHelper.putListToBundle(dataBundle, list);
		BushTree bushTree = new BushTree(list);
		GroupHelper.putBushTreeToBundle(dataBundle, bushTree);
		setBushTree(bushTree);

		selectValidGroup();
	}

	/**
	 * Keeps the current selection only if a group with the same ID is in the freshly stored list.
	 * A null selection is treated as the default group; a selection missing from the list is
	 * replaced by the default.
	 */
	private void selectValidGroup() {
		Group selectedGroup = GroupHelper.getObjectFromBundle(dataBundle);
		if (selectedGroup == null) {
			selectedGroup = defaultGroup;
		}

		List<Group> groups = GroupHelper.getListFromBundle(dataBundle);
		boolean foundInList = false;
		for (Group group : groups) {
			if (group.groupId == selectedGroup.groupId) {
				GroupHelper.putObjectToBundle(dataBundle, selectedGroup);
				foundInList = true;
				break;
			}
		}

		if (!foundInList) {
			GroupHelper.putObjectToBundle(dataBundle, defaultGroup);
		}
	}

	public Group getDefaultValue() {
		return defaultGroup;
	}

	public void setFilter() {
		setDataFilter(new DataFilter());
	}
}
