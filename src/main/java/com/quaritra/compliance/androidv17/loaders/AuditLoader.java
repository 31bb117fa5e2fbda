package com.quaritra.compliance.androidv17.loaders;

import android.os.Bundle;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.services.AuditStructureService;

/**
 * Holds the AuditBundle of one audit for PerformAuditFragment: the bundle is added to the
 * fragment's child FragmentManager under AuditBundle.TAG when the loader is made (on the main
 * thread, so it is attached at once) and loaded by the first getBundle call.
 */
public class AuditLoader {

	private final AuditBundle bundle = new AuditBundle();
	private boolean loaded;

	public AuditLoader(String auditId, PerformAuditFragment fragment) {
		Bundle arguments = new Bundle();
		arguments.putString(AuditBundle.AUDIT_ID_TAG, auditId);
		bundle.setArguments(arguments);
		fragment.getChildFragmentManager().beginTransaction().add(bundle, AuditBundle.TAG).commitNowAllowingStateLoss();
	}

	/**
	 * The first call loads the bundle (the fragment calls it off the main thread); later calls
	 * return it as it is. loadAudit comes first, and the workflow data is loaded before the
	 * sections, whose visibility checks read the event template.
	 */
	public synchronized AuditBundle getBundle() {
		if (!loaded) {
			bundle.loadAudit();
			bundle.loadWorkflowData();
			bundle.loadSections();
			AuditStructureService.getInstance().onAuditLoaded(bundle);
			loaded = true;
		}
		return bundle;
	}
}
