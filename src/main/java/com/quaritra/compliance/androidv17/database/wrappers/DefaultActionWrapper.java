/*
 * Lets a default action come from either a DefaultAction or a StandaloneDefaultAction and reads it
 * through one set of getters. The constructor decides which field is set, and each getter falls
 * back to the standalone entity only when defaultAction is null. The class also acts as a
 * Comparator that orders wrappers by their text, ignoring case.
 */
package com.quaritra.compliance.androidv17.database.wrappers;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.androidv17.utils.Identifiable;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class DefaultActionWrapper implements Identifiable, Comparator<DefaultActionWrapper> {

	private final DefaultAction defaultAction;
	private final StandaloneDefaultAction standaloneDefaultAction;

	public DefaultActionWrapper(DefaultAction defaultAction) {
		this.defaultAction = defaultAction;
		standaloneDefaultAction = null;
	}

	public DefaultActionWrapper(StandaloneDefaultAction standaloneDefaultAction) {
		defaultAction = null;
		this.standaloneDefaultAction = standaloneDefaultAction;
	}

	@Override
	public Object getId() {
		return defaultAction == null ? standaloneDefaultAction.defaultActionId : defaultAction.defaultActionId;
	}

	/**
	 * A missing due date on either source is reported as 0 rather than null.
	 */
	public int getDueDate() {
		int i = 0;
		if (defaultAction == null) {
			if (standaloneDefaultAction.defaultActionDueDate != null) {
				i = standaloneDefaultAction.defaultActionDueDate;
			}
		} else {
			if (defaultAction.defaultActionDueDate != null) {
				i = defaultAction.defaultActionDueDate;
			}
		}
		return i;
	}

	public Long getActionCategoryId() {
		return defaultAction == null ? Objects.requireNonNull(standaloneDefaultAction).categoryId : defaultAction.categoryId;
	}

	@NonNull
	@Override
	public String toString() {
		return defaultAction == null ? standaloneDefaultAction.defaultActionText : defaultAction.defaultActionText;
	}

	public boolean isDefaultActionType() {
		return defaultAction != null;
	}

	@Override
	public int compare(DefaultActionWrapper o1, DefaultActionWrapper o2) {
		// Both texts are lowercased with the default locale before comparing, so "apple" sorts
		// before "Banana".
		return o1.toString().toLowerCase(Locale.getDefault()).compareTo(o2.toString().toLowerCase(Locale.getDefault()));

	}
}
