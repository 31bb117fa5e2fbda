/*
 * Runnable that, when run, makes the given NewAuditActivity show or hide its category type row.
 */
package com.quaritra.compliance.androidv17.gui.activities;

class CategoryTypeRowRefresher implements Runnable {
	final NewAuditActivity activity;

	CategoryTypeRowRefresher(final NewAuditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.showOrHideCategoryTypeRow();
	}
}
