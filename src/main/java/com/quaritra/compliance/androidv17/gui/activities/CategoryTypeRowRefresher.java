package com.quaritra.compliance.androidv17.gui.activities;

/**
 * Runnable that recomputes whether the category type row is shown, using the activity's state at
 * the time it runs.
 */
class NewAuditActivity$1 implements Runnable {
	final /* synthetic */ NewAuditActivity this$0;

	NewAuditActivity$1(final NewAuditActivity this$0) {
		this.this$0 = this$0;
	}

	@Override
	public void run() {
		this.this$0.showOrHideCategoryTypeRow();
	}
}
